/*
 * Long-running service that keeps device connections and notification effects going. onCreate
 * records a static instance and registers receivers for the kill, device-remove, USB-detach,
 * power-save, Bluetooth ACL-connect and firmware-updating broadcasts. It then starts
 * rebindRunnable on a main-looper Handler. onDestroy unregisters the receivers, cancels the
 * runnable and closes all device connections. onStartCommand can promote the service to the
 * foreground, with a notification whose tap sends the kill broadcast. The static instance and
 * firmwareUpdating are its shared static state.
 */
package com.daltanor.chromaconfigurator.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.daltanor.chromaconfigurator.R;
import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.RazerDeviceManager;
import com.daltanor.chromaconfigurator.model.ReconnectedEvent;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice;
import com.daltanor.chromaconfigurator.presenters.NotificationEffectPresenter;
import com.daltanor.chromaconfigurator.utils.SharedDeviceUtil;
import com.daltanor.chromaconfigurator.view.EffectView;
import com.daltanor.commonbluetooth.base.BasePresenter;
import com.daltanor.commonbluetooth.base.BaseService;

import org.greenrobot.eventbus.EventBus;

public final class RazerChromaService extends BaseService implements EffectView {


    /**
     * Set in onCreate and cleared in onDestroy; startIfNotStarted sends a start intent only while
     * this is null.
     */
    private static RazerChromaService instance;
    private NotificationEffectPresenter effectPresenter = NotificationEffectPresenter.Companion.getInstance();
    /**
     * Fired by tapping the foreground notification. It stops the service and cancels the rebind
     * loop, then sets connection_state to -1 on each Bluetooth device and asks its adapter to
     * disconnect. An exception on one device is caught, so the remaining devices are still tried.
     */
    BroadcastReceiver killReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopService();
            handler.removeCallbacks(rebindRunnable);

            try {
                for (ChromaDevice dcd : RazerDeviceManager.getInstance().devices) {
                    try {
                        if (dcd instanceof BluetoothChromaDevice) {
                            dcd.connection_state = -1;
                            RazerDeviceManager.getInstance().getAdapterTypeByProductId(dcd).disconnect(dcd);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    static RazerChromaService getInstance() {
        return instance;
    }
    public static boolean startIfNotStarted(Context context) {
       return startIfNotStarted(context,true);
    }

    /**
     * Returns true whenever instance was null, even if startService threw, and false once an
     * instance exists. instance is only set when onCreate runs, so a second call made before then
     * also sends an intent and returns true.
     */
    static boolean startIfNotStarted(Context context,boolean isSticky) {
        if (instance == null) {
            Intent i = new Intent(context, RazerChromaService.class);
            i.putExtra("sticky",isSticky);
            try {
                context.startService(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

     // A null intent, as the platform passes when recreating a sticky service, leaves isSticky
     // unchanged.
     if(intent!=null) {
                isSticky = intent.getBooleanExtra("sticky", false);
            }

      if (isSticky) {


                Intent iKill = new Intent(FILTER_SERVICE_KILL);
                // The request code is the current time cast to int, so starts in different
                // milliseconds get separate PendingIntents; FLAG_IMMUTABLE keeps the kill intent
                // fixed.
                PendingIntent pIntentLogin = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), iKill, PendingIntent.FLAG_IMMUTABLE);

                String CHANNEL_ID = "chroma_service";
                String CHANNEL_NAME = "ChromaKitMode Service";

                // Creating a channel whose id already exists does not fail, so this runs on every
                // sticky start.
                NotificationChannel chan = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(chan);

                Notification notification = new Notification.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_ths_notif)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.chroma_service_running))
                        .setAutoCancel(true)
                        .setContentIntent(pIntentLogin)
                        .build();

                Log.e("home_button", "home button");
                // Only sticky starts reach this; others leave the service in the background. The
                // notification id is 1.
                startForeground(1, notification);

        }

        // Returned for sticky and non-sticky starts alike, so the system may recreate the service
        // after killing it.
        return START_STICKY;
    }

    @Override
    public BasePresenter[] getPresenters() {
        // The shared notification effect presenter is the only presenter handed to the base
        // service.
        return new BasePresenter[]{effectPresenter};
    }

    public static final String FILTER_SERVICE_STARTED = "com.daltanor.chromathirdpartysdk.UsbHostService.started";
    public static final String FILTER_SERVICE_KILL = "com.daltanor.chromathirdpartysdk.UsbHostService.KILL";


    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the receivers are registered, so startIfNotStarted returns false from this
        // point on.
        instance = this;
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        Log.e("usb", "onCreate");
        sendBroadcast(new Intent(FILTER_SERVICE_STARTED));

        // Only this app sends the kill broadcast; the remove and updating broadcasts come from
        // other apps, so those receivers are exported. The remove deletes a device, so only a
        // sender holding the signature permission (an app signed like this one) is heard.
        registerReceiver(killReceiver, new IntentFilter(FILTER_SERVICE_KILL), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(removeDeviceReceiver, new IntentFilter("com.daltanor.device.remove"),
                "com.daltanor.rgb.permission.REMOVE_DEVICE", null, Context.RECEIVER_EXPORTED);
        // Registered on the application context; onDestroy must unregister from that same context.
        getApplicationContext().registerReceiver(detaccheUsbBroadcastRecevier, new IntentFilter(
                UsbManager.ACTION_USB_DEVICE_DETACHED));


        // Applies the current power-save state once, before the receiver below starts reporting
        // changes.
        checPowerSaver();
        registerReceiver(powerSaverReceiever, new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));



        registerReceiver(bluetoothClassicConnected, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));

        // Starts the 30-second rebind loop immediately.
        rebind();



        registerReceiver(dfuReceiver, new IntentFilter("com.daltanor.audio.updating"), Context.RECEIVER_EXPORTED);

    }

   /**
    * Removing pending callbacks first keeps a single chain of rebindRunnable; without it each call
    * would add another self-rescheduling loop.
    */
   private void rebind()
   {
       handler.removeCallbacks(rebindRunnable);
       handler.post(rebindRunnable);
   }

    /**
     * Cycles the notification listener component from disabled back to enabled with DONT_KILL_APP,
     * so this process keeps running; errors are only printed.
     */
    private void toggleOnNotifService() {
        try {

            ComponentName componentName = new ComponentName(this, RazerNotificationEffectService.class);

            PackageManager p = getPackageManager();
            p.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            p.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private PowerManager powerManager;

    /**
     * Outside power-save mode every device effect is restarted; inside it the presenter's
     * powerSave runs instead. Called at creation and on each mode change.
     */
    private void checPowerSaver() {
        if (!powerManager.isPowerSaveMode()) {

            NotificationEffectPresenter.Companion.getInstance().restartAllDeviceEffects();
        } else {
            NotificationEffectPresenter.Companion.getInstance().powerSave();
        }
    }

    public void stopService() {
        // Removes the foreground notification, then asks the service to stop, which leads to
        // onDestroy.
        stopForeground(true);
        stopSelf();
    }

    private void serviceReleaseConnection() {
        Log.e("usb", "serviceReleaseConnection");
        RazerDeviceManager.getInstance().closeAllConnections();
    }

    private void serviceReleaseAndDestroy() {
        Log.e("usb", "serviceReleaseAndDestroy");
        serviceReleaseConnection();
    }

    BroadcastReceiver detaccheUsbBroadcastRecevier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sends the detached device's product id as a decimal string, e.g. 123 becomes "123",
            // with type "remove".
            UsbDevice top = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

            sendToThemestore(top.getProductId() + "", "remove");

        }
    };

    /**
     * Launches a fixed activity in another app, passing the id, the type and a constant extra. If
     * that app is missing, startActivity throws and the exception is ignored.
     */
    void sendToThemestore(String unique_id, String type) {
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.putExtra("unique_id", unique_id);
        launchIntent.putExtra("charlie", "true");
        launchIntent.putExtra("type", type);
        launchIntent.setClassName("com.tallavik.themestorelite", "com.tallavik.themestorelite.activities.apply.ApplyActivity");
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(launchIntent);
        } catch (Exception e) {

        }
    }

    /**
     * Defaults to false, so a start without the extra runs in the background.
     */
    boolean isSticky = false;

    @Override
    public void onDestroy() {
        // Cleared first so startIfNotStarted can start a fresh instance.
        instance = null;
        // Each unregister has its own try, so one receiver that fails to unregister does not stop
        // the rest of the teardown.
        try {
            unregisterReceiver(removeDeviceReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(killReceiver);
        } catch (Exception e) {
        }

        try {
            unregisterReceiver(powerSaverReceiever);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(bluetoothClassicConnected);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(dfuReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            getApplicationContext().unregisterReceiver(detaccheUsbBroadcastRecevier);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cancels the rebind loop before connections close, so it does not post again after
        // destruction.
        handler.removeCallbacks(rebindRunnable);
        serviceReleaseAndDestroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding.
        return null;
    }



    @Override
    public void effectApplied(ChromaDevice chromaDevice) {

    }

    @Override
    public Context getContext() {
        return this;
    }

    BroadcastReceiver powerSaverReceiever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checPowerSaver();
        }
    };


    /**
     * Deletes from the database the first Bluetooth device whose MAC address exactly matches the
     * address extra. The match is case-sensitive and untrimmed. An empty or missing address, or no
     * match, does nothing.
     */
    BroadcastReceiver removeDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String address = intent.getStringExtra("address");
            if (TextUtils.isEmpty(address))
                return;


            BluetoothChromaDevice toRemove = null;


            for (ChromaDevice device : RazerDeviceManager.getInstance().devices) {
                if (!(device instanceof BluetoothChromaDevice)) {
                    continue;
                }

                if (((BluetoothChromaDevice) device).macAddress.contentEquals(address)) {
                    toRemove = (BluetoothChromaDevice) device;

                    break;
                }

            }


            if (toRemove != null) {
                RazerDeviceManager.getInstance().removeChromaDeviceFromDb(toRemove);


            }
        }
    };
    BroadcastReceiver bluetoothClassicConnected = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The ACL address is normalized with trimMac and compared case-insensitively below,
            // unlike the exact match in removeDeviceReceiver.
            BluetoothDevice dvc = ((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
          String address  = BluetoothChromaDevice.trimMac(dvc.getAddress());

            // Any ACL connection, even from a device that is not in the list, restarts the rebind
            // loop and runs the cross-app removal check.
            rebind();
            SharedDeviceUtil.INSTANCE.checkFoCrossAppRemovedDevices(context);

            for (ChromaDevice device : RazerDeviceManager.getInstance().devices) {
                if (device instanceof BluetoothChromaDevice) {

                    final BluetoothChromaDevice dcd = (BluetoothChromaDevice) device;
                    if(BluetoothChromaDevice.trimMac(dcd.macAddress).equalsIgnoreCase(address)) {
                        boolean isConnected = RazerDeviceManager.getInstance().isConnected(device);

                        if (!isConnected ) {

                            // Only disconnected devices whose notificationOn is true get
                            // reconnection attempts; a null flag counts as off.
                            if( device.notificationOn !=null && device.notificationOn){
                                System.out.println();
                                // Retry the connection for a few seconds after the ACL link comes up
                                new Thread() {


                                    @Override
                                    public void run() {

                                        super.run();
                                        // Up to four tries, one second apart, about four seconds
                                        // in all. Each try connects if the device is still
                                        // disconnected. The first time it reports connected, the
                                        // loop sets connection_state to 1, posts a
                                        // ReconnectedEvent and stops. An exception in one try is
                                        // printed and the next try still runs.
                                        for (int i = 0; i < 4; i++) {
                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                if (!(RazerDeviceManager.getInstance().isConnected(dcd))) {
                                                    RazerDeviceManager.getInstance().getAdapterTypeByProductId(dcd).connect(dcd);
                                                }
                                                if (RazerDeviceManager.getInstance().isConnected(dcd)) {
                                                    dcd.connection_state = 1;
                                                    EventBus.getDefault().post(new ReconnectedEvent(dcd));

                                                    break;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }


                                        }
                                    }
                                }.start();
                            }

                        }
                    }
                }

            }
            System.out.println();
        }
    };

    /**
     * Each updating broadcast sets the flag and restarts an 11-second timer; for example,
     * broadcasts at 0 s and 5 s keep it true until 16 s.
     */
    BroadcastReceiver dfuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            firmwareUpdating = true;
            handler.removeCallbacks(revertDfuState);
            handler.postDelayed(revertDfuState, 11000);
        }
    };
    /**
     * Volatile, so reads on any thread see the latest value written by the receiver and the
     * handler.
     */
    public static volatile boolean firmwareUpdating = false;

    private Runnable revertDfuState = new Runnable() {
        @Override
        public void run() {
            firmwareUpdating = false;
        }
    };
    Runnable rebindRunnable = new Runnable() {
        @Override
        public void run() {


            try {
                // Requests a rebind of the notification listener, then starts that service. Each
                // step has its own try, so a failure in one does not skip the other or the toggle
                // below.
                RazerNotificationEffectService.requestRebind(new ComponentName(getApplicationContext(), RazerNotificationEffectService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                RazerNotificationEffectService.start(RazerChromaService.this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            toggleOnNotifService();
            // Reschedules itself every 30 s until removeCallbacks is called, which happens in the
            // kill receiver, in rebind and in onDestroy.
            handler.postDelayed(this, 30000);
            Log.e("notification","notification listener rebinding");
        }
    };

    /**
     * Bound to the main looper, so rebindRunnable and revertDfuState run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
}
