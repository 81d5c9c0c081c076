package com.daltanor.commonbluetooth.base.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.daltanor.commonbluetooth.base.LogsHelper;

import io.shipbook.shipbooksdk.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Manages BLE connections to the devices and the command/response traffic over GATT.
 */
public class RazerBleAdapter {

    /**
     * Connection state names, used for logging.
     */
    @SuppressLint("UseSparseArrays")
    private static HashMap<Integer, String> state = new HashMap<>();

    /**
     * This is a literal constant needed for subscribing to the notify
     */
    private final static UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Counter bumped once per write and only printed in log lines; starting at -1 makes the first
     * write show 0. It is static, so every adapter instance shares one sequence.
     */
    static int sessionID = -1;

    /**
     * Time in ms of the last cancelPendingOperations call; volatile because connection threads
     * read it while a caller thread writes it.
     */
    private volatile static long lastForceCancel = 0;

    /**
     * True for 1000 ms after a cancel. Example: a cancel at t=5000 makes every check before t=6000
     * return true, so connection loops stop starting attempts and close what they opened.
     */
    private static boolean isRecentlyForcedCancel() {
        return System.currentTimeMillis() - lastForceCancel < 1000;
    }

    static {
        // Keys are the profile state codes that onConnectionStateChange receives as newState; the
        // map only turns them into readable text for the connection log.
        state.put(0, "Disconnected");
        state.put(3, "Disconnecting");
        state.put(1, "Connecting");
        state.put(2, "Connected");
    }

    /**
     * Source of the ids returned by getTransactionID; static and shared by every instance, it runs
     * from 1001 upward and wraps back to 1000.
     */
    private static long transactionId = 1000;
    /**
     * Last MTU reported by onMtuChanged per device address; changeMtu reads it to skip devices
     * already at the requested size, and closeConnections empties it. Static, so the table is
     * shared across adapter instances.
     */
    private static volatile HashMap<String, Integer> currentMtus = new HashMap<>();
    /**
     * Obtained once in the constructor; connectDeviceListString uses it to turn address strings
     * into devices, while other paths call getDefaultAdapter again each time.
     */
    protected BluetoothAdapter adapter;
    /**
     * Supplies the service, write, read and notify UUIDs, the MTU, the timeout and the retry count
     * read throughout; setRazerBleConfig can replace it, and later reads see the new values.
     */
    private RazerBleConfig mRazerBleConfig;
    private Context mContext;
    /**
     * Here we hold the current connection so we can send IO
     */
    @SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
    private List<BluetoothGatt> connectedDevice;

    /**
     * Until its connected, should be saved here.
     */
    private List<BluetoothGatt> connectingDevice;

    /**
     * Here we store client classes in order to inform them for any state change
     */
    private List<WeakReference<RazerBleConnectionListener>> connectionListeners;

    /**
     * Here we store client classes in order to inform them for any data response
     */
    private List<WeakReference<RazerBleDataListener>> dataListeners;

    /**
     * Pending synchronous commands keyed by the first byte of the command (or the key passed in).
     * Writers and onCharacteristicChanged both lock the map object itself, so a put and the
     * matching get-and-remove never interleave; one waiter per key can exist, and a new put for
     * the same key replaces the old latch.
     */
    private volatile HashMap<Byte, ResponseLatch> responseLatchHashMap;
    /**
     * One ConnectionLatch per device address while a connect is in progress. connectToDevice puts
     * it and waits; initGatt, the disconnect callback, the adapter-off checks and
     * cancelPendingOperations release it and remove the entry.
     */
    private ConcurrentHashMap<String, ConnectionLatch> gattConnectionHashMap;

    /**
     * Main-looper handler: every observer notification, discoverServices call and the delayed
     * bonding initialisation are posted here, so listeners run on the main thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Pairs of (service UUID, characteristic UUID) whose notifications initGatt enables on a
     * background thread after the main notify subscription; taken from the config only in the
     * constructor.
     */
    private Set<Pair<UUID, UUID>> extraNotifChracteristics;



    /**
     * One worker with a 40-slot queue; commands run in submission order, and when the queue is
     * full new ones are discarded without notice.
     */
    private ThreadPoolExecutor singlePool;

    /**
     * One worker with a 30-slot queue for fire-and-forget writes; when full, the oldest queued
     * write is dropped so the newest data gets through.
     */
    private ThreadPoolExecutor chromaPool;

    /**
     * Application context used by connectGatt and by checkProxy in the connect paths.
     */
    private Context mcontext;

    public RazerBleAdapter(Context context, RazerBleConfig config, boolean withBonding)
    {
        // Read by onServicesDiscovered to decide whether initGatt runs at once or 500 ms later on
        // the main looper.
        this.withBonding = withBonding;
        logsHandler = new Handler(Looper.getMainLooper());
        this.mRazerBleConfig = config;
        mContext = context.getApplicationContext();
        this.extraNotifChracteristics = mRazerBleConfig.getExtraNotifCharacteristics();
        //here you are actually running the proxy
        checkProxy(mContext);

        ThreadFactory factory = r -> {
            Thread t = new Thread(r);
            t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    //ignore
                }
            });
            return t;
        };

        // Bounded queues: beyond 30 pending writes for the fire-and-forget pool and 40 for the
        // ordered pool, the rejection policies set below decide what is dropped.
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(30);

        BlockingQueue<Runnable> workQueue2 = new LinkedBlockingQueue<>(40);

        // Core and maximum size are both 1, so the keep-alive never applies and the single worker
        // thread stays.
        singlePool =
                new ThreadPoolExecutor(1, 1,
                        2000L, TimeUnit.MILLISECONDS,
                        workQueue2);
        // DiscardPolicy: a command submitted while 40 are queued is dropped without an exception,
        // so callers of sendCommandToSinglePool get no signal of the loss.
        singlePool.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());

        chromaPool =
                new ThreadPoolExecutor(1, 1,
                        40, TimeUnit.MILLISECONDS,
                        workQueue);
        // DiscardOldestPolicy: on overflow the head of the queue is evicted and the new write is
        // queued, keeping the latest values.
        chromaPool.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());

        mcontext = context.getApplicationContext();
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Synchronised wrappers, because caller threads, the GATT callback and the connection
        // threads add and remove entries concurrently.
        connectedDevice = Collections.synchronizedList(new ArrayList<BluetoothGatt>());
        connectingDevice = Collections.synchronizedList(new ArrayList<BluetoothGatt>());
        // Listeners are held through WeakReference, so a listener no longer referenced elsewhere
        // stops receiving events; cleared references stay in the list and are skipped at notify
        // time.
        connectionListeners = Collections.synchronizedList(new ArrayList<WeakReference<RazerBleConnectionListener>>());
        dataListeners = Collections.synchronizedList(new ArrayList<WeakReference<RazerBleDataListener>>());
        responseLatchHashMap = new HashMap<>();

        gattConnectionHashMap = new ConcurrentHashMap<>();

        descriptorWriteLatchMap = new HashMap<>();

        // On STATE_OFF every connection is closed and connection listeners get onDisconnected with
        // a null gatt, so listeners must accept null. The other states are ignored.
        context.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // -1 is the default when the extra is missing and matches no case, so such intents
                // do nothing.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state)
                {
                    case BluetoothAdapter.STATE_OFF:
                        closeConnections();
                        sendObserversDisconnected(null);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        break;

                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

    }


    /**
     * Descriptor-write latches keyed by characteristic UUID; initGatt registers one for the notify
     * characteristic and onDescriptorWrite releases and removes it when the write for that UUID
     * completes.
     */
    volatile HashMap<UUID, ResponseLatch> descriptorWriteLatchMap;

    /**
     * Profile proxy set asynchronously by the listener in checkProxy; null until the service
     * connects and again after it disconnects. Used only as the target of the reflective
     * disconnect.
     */
    private BluetoothGatt gatProfile;

    /**
     * Registers a GATT profile proxy with the BT stack, used for the reflective disconnect.
     */
    private void checkProxy(Context mContext)
    {
        // Only registers when no proxy is held yet; because the result arrives later through
        // onServiceConnected, calls made before it lands register again.
        if(gatProfile == null) {
            BluetoothAdapter.getDefaultAdapter().getProfileProxy(mContext, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    gatProfile = (BluetoothGatt) proxy;
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    gatProfile = null;
                }
            }, BluetoothProfile.GATT);
        }
    }

    /**
     * Resolves the address through the default adapter; getRemoteDevice rejects a malformed
     * address with IllegalArgumentException, which closeConnections catches per address.
     */
    private void disconnectFromProxy(String address) throws  Exception
    {
        disconnectFromPRoxy(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));


    }

    public void disconnectFromPRoxy(BluetoothDevice device) throws  Exception
    {
        // Looks up the declared disconnect(BluetoothDevice) method of BluetoothGatt by reflection
        // and calls it on the profile proxy. Any failure, including a null proxy or a missing
        // method, is printed and swallowed, so the method returns normally.
        try {
            // disconnect through the hidden method of the profile proxy
            Method m = BluetoothGatt.class.
                    getDeclaredMethod("disconnect", BluetoothDevice.class);
            m.setAccessible(true);
            Object[] args = new Object[]{device};
            Object result = m.invoke(gatProfile, args);
            log("disconnecting from reflection:" + device.getAddress() + "result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Later commands and connections read the new UUIDs, MTU, timeout and retries; the extra
     * notify characteristics stay those captured in the constructor.
     */
    public void setRazerBleConfig(RazerBleConfig razerBleConfig)
    {
        this.mRazerBleConfig = razerBleConfig;
    }

    public boolean isConnected()
    {
        // True when at least one device finished connecting; entries are added only by
        // connectToDevice after its connection latch reports status 0.
        return connectedDevice.size() > 0;
    }

    public boolean isConnected(String address)
    {
        // Wraps the single address so the list overload does the case-insensitive match.
        List<String> addresses = new ArrayList<>();
        addresses.add(address);
        return isConnected(addresses);
    }

    public boolean isConnecting(String address)
    {
        // A device already in the connected list never counts as connecting.
        if (isConnected(address))
        {
            return false;
        }
        for (BluetoothGatt bluetoothGatt : connectingDevice)
        {
            // Side effect: finding a pending connection also posts onConnected to the connection
            // listeners with that gatt, before the connection has finished.
            if (bluetoothGatt != null && bluetoothGatt.getDevice().getAddress().equalsIgnoreCase(address))
            {
                sendObserversConnected(bluetoothGatt);
                return true;
            }
        }
        return false;
    }

    public boolean isConnected(List<String> addresses)
    {
        // With no connections nothing matches. Each address must appear in the connected list,
        // compared ignoring case; an empty address list returns true when at least one device is
        // connected.
        if (connectedDevice.size() == 0)
        {
            return false;
        }
        for (String address : addresses)
        {
            boolean found = false;
            for (BluetoothGatt bluetoothGatt : connectedDevice)
            {
                if (bluetoothGatt.getDevice().getAddress().equalsIgnoreCase(address))
                {
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                return false;
            }
        }
        return true;
    }

    /**
     *
     * @return phone bluetooth capibility or sucess on turning it on
     */
    public boolean isAdapterEnabled()
    {
        // False on a device without Bluetooth (null default adapter) as well as when Bluetooth is
        // turned off.
        return BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /**
     * See docu {@link #sendSynchronizeCommandByDevice(BluetoothGatt, byte[], byte, long)}
     */
    private byte[] sendSynchronizeCommandByDevice(BluetoothGatt gatt, byte[] cmd) throws BleDeviceTimeoutException, InterruptedException
    {

        // Key is the command's first byte and the wait is 1000 ms; an empty command throws
        // ArrayIndexOutOfBoundsException before anything is written.
        return sendSynchronizeCommandByDevice(gatt, cmd, cmd[0], 1000);
    }

    /**
     * See docu {@link #sendSynchronizeCommandByDevice(BluetoothGatt, byte[], byte, long)}
     */
    public byte[] sendSynchronizeCommandByDevice(BluetoothDevice device, byte[] cmd) throws BleDeviceTimeoutException, InterruptedException
    {
        // Device variant waits only 200 ms for the notification keyed by cmd[0]; it throws
        // BleDeviceTimeoutException when the device is not in the connected list.
        return sendSynchronizeCommandByDevice(device, cmd, cmd[0], 200);
    }

    /**
     * See docu {@link #sendSynchronizeCommandByDevice(BluetoothGatt, byte[], byte, long)}
     */
    public byte[] sendSynchronizeCommandByDevice(BluetoothDevice device, byte[] cmd, String logs) throws BleDeviceTimeoutException, InterruptedException
    {
        log("sending command:" + logs);
        return sendSynchronizeCommandByDevice(device, cmd);
    }




    public byte[] sendSchronizedCommandByAddress(String address, byte[] cmd, long timeout, String logs) throws BleDeviceTimeoutException, InterruptedException
    {
        log("sending command:" + logs);
        return sendSchronizedCommandByAddress(address, cmd, timeout);
    }


    public byte[] sendSchronizedCommandByAddress(String address, byte[] cmd, long timeout) throws BleDeviceTimeoutException, InterruptedException
    {

        BluetoothGatt tempGat = null;
        // Addresses are compared with exact equals here, so the caller must pass the same letter
        // case that BluetoothDevice.getAddress reports.
        for (BluetoothGatt bluetoothGatt : connectedDevice)
        {
            if (bluetoothGatt.getDevice().getAddress().equals(address))
            {
                tempGat = bluetoothGatt;
                break;
            }
        }
        if (tempGat == null)
        {
            // Not being connected is reported with the timeout exception type, so the retry
            // overload treats it like a missed reply and tries again.
            throw new BleDeviceTimeoutException("not connected");
        }


        // Delegates through the device overload, which searches the connected list again and keys
        // the reply on cmd[0].
        return sendSynchronizeCommandByDevice(tempGat.getDevice(), cmd, cmd[0], timeout);
    }

    public void sendUnSychronizedCommandByAddress(String address, byte[] cmd, boolean noResponse) throws BleDeviceTimeoutException, InterruptedException
    {

        BluetoothGatt tempGat = null;
        for (BluetoothGatt bluetoothGatt : connectedDevice)
        {
            if (bluetoothGatt.getDevice().getAddress().equals(address))
            {
                tempGat = bluetoothGatt;
                break;
            }
        }
        if (tempGat == null)
        {
            throw new BleDeviceTimeoutException("not connected");
        }


        // Writes without registering a response latch; any notification it triggers is handled by
        // onCharacteristicChanged like an unsolicited one.
        sendUnSynchronizeCommandByDevice(tempGat, cmd, noResponse) ;
    }




    public byte[] sendSchronizedCommandByAddress(String address, byte[] cmd, long timeout, int tries, String logs) throws BleDeviceTimeoutException, InterruptedException
    {
        log("sending command:" + logs);
        return sendSchronizedCommandByAddress(address, cmd, timeout, tries);
    }

    /**
     *
     * @param tries 1 is min
     *
     * @throws ProtocolException if the device answers with an error and returnFalseIfError is false
     */
    public byte[] sendSynchronizedCommandPenny(String address, byte[] cmd, long timeout, int tries, String logs, boolean returnFalseIfError) throws BleDeviceTimeoutException, InterruptedException, ProtocolException {

        // Zero or negative tries still makes one attempt.
        if(tries<=0) {
            tries = 1;
        }

        byte[] re = null;

        int i = 0;

        // Each outer attempt goes through the retrying overload with the same tries value, so
        // timeouts there are already retried before this loop sees them.
        for (; i < tries; i++) {
            try {
                re = sendSchronizedCommandByAddress(address, cmd, timeout, tries, logs);
                // Byte 1 equal to 0 is treated as success and ends the loop with the reply; with
                // returnFalseIfError any reply is returned as is. Example: a reply whose byte 1 is
                // 0x00 returns, while one whose byte 1 is 0x03 throws ProtocolException unless
                // returnFalseIfError is set.
                if (re[1]==0 || returnFalseIfError) {
                    break;
                } else {
                    throw new ProtocolException("(COMMAND_ERROR"+logs+": sent:"+ByteArrayhelper.toStringFlat(cmd)+" received:"+ByteArrayhelper.toStringFlat(re));
                }


            } catch (TimeoutException e)
            {
                throw e;
            } catch (ProtocolException e)
            {
                throw e;
            } catch (InterruptedException e)
            {

                throw e;
            } catch (Exception e) {
                //ignore
            }
        }

        // Reached after a break or when every attempt ended in a swallowed exception; in the
        // latter case re holds the last value assigned, which may be null.
        return re;
    }

    public byte[] sendSchronizedCommandByAddress(String address, byte[] cmd, long timeout, int tries) throws BleDeviceTimeoutException, InterruptedException
    {
        int i = 0;

        // Tries of 0 or less skip the loop and return null without sending. Example with tries 3:
        // failures at i 0 and 1 retry, and the third failure makes ++i equal 3 and rethrows that
        // exception.
        while (i < tries)
        {
            log("Try count:" + i + " vs max retry:" + tries);
            try
            {
                return sendSchronizedCommandByAddress(address, cmd, timeout);
            } catch (BleDeviceTimeoutException | InterruptedException e)
            {
                if (++i >= tries)
                {
                    log("exceeded retries:" + tries);
                    throw e;
                }
            }
        }

        return null;
    }

    /**
     * Used for commands that needs to happen after each other. Or those with time dependencies
     *
     *
     */
    public void sendCommandToSinglePool(final String address, final byte[] cmd, final long timeout, final int tries)
    {
        // Runs on the single worker, so queued commands reach the device one at a time, each
        // waiting for its reply before the next write. Replies are discarded and failures only
        // printed.
        singlePool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    sendSchronizedCommandByAddress(address, cmd, timeout, tries);
                } catch (BleDeviceTimeoutException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends a command without waiting for its response. When the queue is full the oldest pending command is dropped.
     */
    public void sendCommandToChromaPool(final String address, final byte[] cmd, final long timeout)
    {
        // Each task performs one write with no response latch; errors such as not being connected
        // are only printed.
        chromaPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    sendUnSychronizedCommandByAddress(address, cmd, false);
                    System.out.println();
                } catch (BleDeviceTimeoutException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes the command to the connected device and waits for the notification whose first byte matches the key.
     *
     * @return the notification data
     */
    @SuppressWarnings("WeakerAccess")
    public byte[] sendSynchronizeCommandByDevice(BluetoothDevice device, byte[] cmd, byte key, long timeout) throws BleDeviceTimeoutException, InterruptedException
    {
        // Resolves the caller's BluetoothDevice to the gatt held in the connected list by address,
        // so only devices connected through this adapter can be used.
        BluetoothGatt tempGat = null;
        for (BluetoothGatt bluetoothGatt : connectedDevice)
        {
            if (bluetoothGatt.getDevice().getAddress().equals(device.getAddress()))
            {
                tempGat =  bluetoothGatt;
                break;
            }
        }
        if (tempGat == null)
        {
            throw new BleDeviceTimeoutException("not connected");
        }


        return sendSynchronizeCommandByDevice(tempGat, cmd, key, timeout);

    }
    public boolean refresh(String address)
    {
       BluetoothGatt tempGat = null;
        for (BluetoothGatt bluetoothGatt : connectedDevice)
        {
            if (bluetoothGatt.getDevice().getAddress().equals(address))
            {
                tempGat = bluetoothGatt;
                break;
            }
        }

        // Calls BluetoothGatt's refresh method by reflection and returns its boolean; false when
        // the address is not connected or the reflective call fails.
        if(tempGat!=null) {
            try {
                Method localMethod = tempGat.getClass().getMethod("refresh");
                return ((Boolean) localMethod.invoke(tempGat)).booleanValue();
            } catch (NoSuchMethodException | InvocationTargetException| IllegalAccessException  e) {
                e.printStackTrace();
            }
        }
            return false;
    }

    public BluetoothGattCharacteristic getCharacteristic(String address, UUID service, UUID characteristic)
    {
        // Null when nothing is connected, the address is not connected, or the service is absent;
        // otherwise whatever the service returns for the characteristic UUID, which may also be
        // null.
        if(connectedDevice == null || connectedDevice.isEmpty()) return null;
        BluetoothGatt tempGat = null;
        for (BluetoothGatt bluetoothGatt : connectedDevice)
        {
            if (bluetoothGatt.getDevice().getAddress().equals(address))
            {
                tempGat = bluetoothGatt;
                break;
            }
        }

        if(tempGat!=null) {
            final BluetoothGattService s = tempGat.getService(service);
            if(s!=null){
                return s.getCharacteristic(characteristic);
            }
        }
        return null;
    }

    public boolean witeCharacteristic(String address, BluetoothGattCharacteristic characteristic)
    { if(connectedDevice == null || connectedDevice.isEmpty()) return false;
        BluetoothGatt tempGat = null;
        for (BluetoothGatt bluetoothGatt : connectedDevice)
        {
            if (bluetoothGatt.getDevice().getAddress().equals(address))
            {
                tempGat = bluetoothGatt;
                break;
            }
        }
        if(tempGat!=null) {
            // Writes the characteristic as the caller prepared it (value and write type); the
            // result only says whether the write was started.
            return tempGat.writeCharacteristic(characteristic);
        }
        return false;
    }


    private void sendUnSynchronizeCommandByDevice(BluetoothGatt gatt, byte[] cmd, boolean noresponse) throws BleDeviceTimeoutException, InterruptedException
    {
        // The id only tags log lines; the write's boolean status is logged and not returned, so
        // callers cannot tell whether the write started.
        final long transid = getTransactionID();

        sessionID++;

        if (gatt == null)
        {
            log(transid + " gatt null");
            return;
        }

        // Every command goes to the write characteristic of the configured service; a missing
        // service or characteristic is logged and the command is skipped without an exception.
        BluetoothGattService service = gatt.getService(mRazerBleConfig.getServiceUUid());
        if (service == null)
        {
            log(transid + " service null");
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(mRazerBleConfig.getWriteUuid());
        if (characteristic == null)
        {
            log(transid + " characteristic null");
            return;
        }
        final long start = System.currentTimeMillis();


        characteristic.setValue(cmd);

        if (noresponse)
        {
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        } else
        {
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        }
        log(transid + " data_ sendUnSynchronizeCommandByDevice" + sessionID + ":" + gatt.getDevice().getAddress());

        log(transid + " data_ sendUnSynchronizeCommandByDevice" + sessionID + ":" + ByteArrayhelper.toStringFlat(cmd) + " status:" + gatt.writeCharacteristic(characteristic));
    }

    public byte[] sendUAndReadCommandByDevice(String cmd, byte[] data, boolean noresponse, long timeout) throws BleDeviceTimeoutException, InterruptedException
    {

        // The first argument is used as the device address. Sends one chunk with no delay, waits
        // up to timeout for the notification keyed by the chunk's first byte, and allows 2 tries.
        return sendChunkedData(cmd, new byte[][]{data}, noresponse, 0, timeout, 2);

    }

    public byte[] readRequestFromCharacteristic(String address, String service, String characeristic, long timeout) throws BleDeviceTimeoutException, InterruptedException {
        ResponseLatch latch = new ResponseLatch();
        // The latch is queued before the gatt lookups, so an early null return leaves it in
        // protocol3Readlatch until the next onCharacteristicRead releases and clears every queued
        // latch.
        protocol3Readlatch.add(latch);
        BluetoothGatt gatt = null;

        for (BluetoothGatt bluetoothGatt : connectedDevice)
        {
            if (bluetoothGatt.getDevice().getAddress().equals(address))
            {
                gatt = bluetoothGatt;
                break;
            }
        }

        if (gatt == null)
        {
            log("readRequestFromCharacteristic: failed to do read. device not connected");
            return null;
        }


        // UUID.fromString throws IllegalArgumentException for a malformed service or
        // characteristic string.
        final BluetoothGattService gattService = gatt.getService(UUID.fromString(service));

        if(gattService==null) {
            log("readRequestFromCharacteristic: service not present");
            return null;
        }
        final BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID.fromString(characeristic));

        if(gattCharacteristic == null)
        {
            log("readRequestFromCharacteristic: char not found");
            return null;
        }


            log("readRequestFromCharacteristic reading from service:" + service + " char:" + characeristic);
            // The boolean from readCharacteristic is not checked; a read that never starts shows
            // up as the timeout below.
            gatt.readCharacteristic(gattCharacteristic);


        // Returns null on timeout instead of throwing, unlike the command methods. The data may
        // come from any characteristic read that completes first, since onCharacteristicRead hands
        // its value to all queued latches.
        if(latch.await(timeout, TimeUnit.MILLISECONDS)==false) {
            log("readRequestFromCharacteristic: timedout:" + timeout + "ms");
            return null;
        }
        return latch.getResponse();
    }

    /**
     * Latches waiting for a notification that no keyed command claims. onCharacteristicChanged
     * gives each unmatched notification to every latch here and then empties the list, holding the
     * list lock while it does.
     */
    private volatile List<ResponseLatch> sendAndWaitFor2ndNotification = Collections.synchronizedList(new ArrayList<ResponseLatch>());

    /**
     * Sends the data and, if the acknowledgement asks for it, blocks the thread until "timeout" or until a second
     * notification arrives.
     *
     * @return the second notification, or null
     */
    public byte[] sendAndWaitFor2ndNotification(String address, byte[] data, boolean noresponse, long timeout) throws BleDeviceTimeoutException, InterruptedException

    {


        long trans2 = getTransactionID();
        // Releases any latch left from an earlier call and empties the list, so only this call's
        // wait is registered afterwards.
        synchronized (sendAndWaitFor2ndNotification)
        {
            if (sendAndWaitFor2ndNotification.size() > 0)
            {

                for (CountDownLatch l : sendAndWaitFor2ndNotification)
                {
                    l.countDown();
                }
            }
            sendAndWaitFor2ndNotification.clear();
        }
        // Registered before the send so a second notification that comes right after the
        // acknowledgement is not lost.
        ResponseLatch responseLatch = new ResponseLatch();
        responseLatch.command = ByteArrayhelper.toString(data);
        this.sendAndWaitFor2ndNotification.add(responseLatch);

        byte[] re = null;

        // Blocks for the acknowledgement keyed by data[0], up to timeout, with 2 tries.
        re = sendUAndReadCommandByDevice(address, data, noresponse, timeout);
        //first latch
        log(trans2 + " sendAndWaitFor2ndNotification responded with ack");
        // Byte 7 of the acknowledgement equal to 0x02 is the only case in which a second
        // notification is awaited. Example: an 8-byte acknowledgement ending in 0x02 leads to a
        // wait of up to timeout ms; a shorter acknowledgement or any other byte 7 returns null at
        // once.
        if(re!=null && re.length>7 && re[7] == 0x02) {
            //second latch
            log(trans2 + " sendAndWaitFor2ndNotification creating latch with timeout:" + timeout);
            log(trans2 + " sendAndWaitFor2ndNotification current laches in memory size:" + sendAndWaitFor2ndNotification.size());
            // The second notification arrives through the unmatched path in
            // onCharacteristicChanged, which happens only while its first byte matches no pending
            // keyed command.
            if (responseLatch.await(timeout, TimeUnit.MILLISECONDS)) {

                byte[] data2 = responseLatch.getResponse();

                re = data2;
                String s = ByteArrayhelper.toString(data2);
                System.out.println();
                sendAndWaitFor2ndNotification.clear();
                return data2;
            } else {
                log(trans2 + " sendAndWaitFor2ndNotification timeout data:" + ByteArrayhelper.toStringFlat(data));
                sendAndWaitFor2ndNotification.clear();
            }
        }else{
            sendAndWaitFor2ndNotification.clear();
        }


        sendAndWaitFor2ndNotification.clear();

        return null;
    }

    public byte[] sendChunkedCommandWithNotifyReturn(String address, byte[][] data, boolean noresponse, long timeout) throws BleDeviceTimeoutException, InterruptedException

    {


        long trans2 = getTransactionID();

        // Unlike sendAndWaitFor2ndNotification, earlier waiters are not released first, so an
        // unmatched notification wakes all of them together.
        ResponseLatch responseLatch = new ResponseLatch();
        this.sendAndWaitFor2ndNotification.add(responseLatch);
        byte[] re = null;


        // Chunks are written 2 ms apart, the acknowledgement keyed by the first byte of chunk 0 is
        // awaited for a fixed 1000 ms, with 2 tries.
        re = sendChunkedData(address, data, noresponse, 2, 1000, 2);
        //first latch
        if(re!=null && re.length>7 && re[7] == 0x02) {
            //second latch
            log(trans2 + " sendChunkedCommandWithNotifyReturn creating latch");

            // Fixed 4000 ms wait for the second notification. On success the list needs no
            // clearing here, since onCharacteristicChanged emptied it when releasing the latch.
            if (responseLatch.await(4000, TimeUnit.MILLISECONDS)) {
                byte[] re2 = responseLatch.getResponse();
                log(trans2 + " sendChunkedCommandWithNotifyReturn reponse:" + ByteArrayhelper.toString(re2));
                System.out.println();
                return re2;
            } else {
                sendAndWaitFor2ndNotification.clear();
                // Chunk 1 is logged when there is one.
                log(trans2 + " sendChunkedCommandWithNotifyRetur timeout header:" + ByteArrayhelper.toStringFlat(data[0]) + " data:" + (data.length > 1 ? ByteArrayhelper.toStringFlat(data[1]) : ""));

            }
        }

        return null;
    }
    /**
     * Sends the data and, if the acknowledgement asks for it, explicitly reads the response from the read
     * characteristic.
     *
     * @return the read data, or null
     */
    public byte[] sendUAndExplicitReadCommandByDeviceProtocol3(String address, byte[] data, boolean noresponse, long timeout) throws BleDeviceTimeoutException, InterruptedException

    {
        byte[] re2 = null;
        // Same acknowledgement step as sendAndWaitFor2ndNotification, but the follow-up data is
        // fetched by an explicit read of the configured read characteristic instead of a
        // notification.
        re2 = sendUAndReadCommandByDevice(address, data, noresponse, timeout);
        //first latch
        if(re2!=null && re2.length>7 && re2[7] == 0x02) {

            ResponseLatch responseLatch2 = new ResponseLatch();
            log("sendUAndExplicitReadCommandByDeviceProtocol3 latch added:");
            log("sendUAndExplicitReadCommandByDeviceProtocol3 reponse:" + ByteArrayhelper.toString(responseLatch2.getResponse()));
            System.out.println();
            BluetoothGatt tempGat = null;
            for (BluetoothGatt bluetoothGatt : connectedDevice) {
                if (bluetoothGatt.getDevice().getAddress().equals(address)) {
                    tempGat = bluetoothGatt;
                    break;
                }
            }
            if (tempGat == null) {
                log("gatt null");
                return null;
            }

            // Service and read characteristic come from the config; missing ones return null
            // instead of throwing.
            BluetoothGattService service = tempGat.getService(mRazerBleConfig.getServiceUUid());
            if (service == null) {
                log("service null");
                return null;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(mRazerBleConfig.getReadUUID());
            if (characteristic == null) {
                log("characteristic null");
                return null;
            }
            // Registered before the read, so a value that comes back at once is not lost.
            final ResponseLatch responseLatch = new ResponseLatch();
            protocol3Readlatch.add(responseLatch);
            tempGat.readCharacteristic(characteristic);
            log("after read request");
            // The value is whatever the next onCharacteristicRead delivers to the queued latches.
            if (responseLatch.await(timeout, TimeUnit.MILLISECONDS)) {
                byte[] data2 = responseLatch.getResponse();
                log("explicity read success:" + ByteArrayhelper.toStringFlat(data2));
                return data2;
            } else
            {
                log("read latch timeout:" + timeout);
                return null;
            }
        }

        return null;
    }

    public byte[] sendChunkedData(String address, byte[][] data, boolean noresponse, long delayBetweenchunks, long readTimeout, int tries) throws BleDeviceTimeoutException, InterruptedException
    {
        // One id for the whole transfer, so every chunk and the response share it in the logs.
        final long trans2 = getTransactionID();


        // Zero or negative tries become a single attempt.
        if(tries<=0) tries = 1;

        for (int i = 0; i < tries; i++) {

            BluetoothGatt tempGat = null;
            for (BluetoothGatt bluetoothGatt : connectedDevice) {
                if (bluetoothGatt.getDevice().getAddress().equals(address)) {
                    tempGat = bluetoothGatt;
                    break;
                }
            }
            if (tempGat == null) {
                log(trans2 + " gatt null");
                return null;
            }


            // The response key is the first byte of the first chunk; once the device is found, an
            // empty outer array or empty first chunk throws ArrayIndexOutOfBoundsException.
            byte req = data[0][0];
            final long start = System.currentTimeMillis();
            final ResponseLatch responseLatch = new ResponseLatch();
            // A fresh latch per attempt replaces any earlier one under the same key, and it is
            // registered before the first chunk is written so an early reply is kept.
            if (readTimeout > 0) {
                synchronized (responseLatchHashMap) {
                    responseLatchHashMap.put(req, responseLatch);
                }
            }
            // Chunks go out in array order through the same write characteristic; each write's
            // boolean is only logged.
            for (int j = 0; j < data.length; j++)
            {
                byte[] d = data[j];

                sessionID++;

                BluetoothGatt gatt = tempGat;

                if (gatt == null) {
                    log(trans2 + " gatt null");
                    return null;
                }
                BluetoothGattService service = gatt.getService(mRazerBleConfig.getServiceUUid());
                if (service == null) {
                    log(trans2 + " service null");
                    return null;
                }
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(mRazerBleConfig.getWriteUuid());
                if (characteristic == null) {
                    log(trans2 + " characteristic null");
                    return null;
                }


                if (noresponse) {
                    characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                } else {
                    characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                }
                characteristic.setValue(d);

                log(trans2 + " data_ sendUnSynchronizeCommandByDevice" + sessionID + ":" + gatt.getDevice().getAddress());
                log(trans2 + " data_ sendUnSynchronizeCommandByDevice" + sessionID + ":" + ByteArrayhelper.toStringFlat(d) + " status:" + gatt.writeCharacteristic(characteristic));

                // The delay applies only between chunks, never after the last. Example: 3 chunks
                // with delay 2 sleep twice, about 4 ms in total. An interrupted sleep is printed
                // and the remaining chunks are still written.
                if (delayBetweenchunks > 0) {
                    try {
                        if (j < data.length - 1) {
                            log(trans2 + " data_ sendUnSynchronizeCommandByDevice" + sessionID + ":sleeping for: " + delayBetweenchunks + "ms");
                            Thread.sleep(delayBetweenchunks);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (readTimeout > 0) {
                // Returns at once when the reply was delivered while the chunks were still being
                // written.
                if (responseLatch.getResponse() != null) {
                    final long endTime = System.currentTimeMillis();
                    log(trans2 + " data_ already responded. too fast \n");
                    log(trans2 + " data_ sendUnSynchronizeCommandByDevice" + sessionID + " response:" + ByteArrayhelper.toString(responseLatch.getResponse()) + " responseTime:" + (endTime - start));

                    log(trans2 + " data_ \n");
                    log(trans2 + " data_ \n");
                    return responseLatch.getResponse();
                }
                // A timeout throws BleDeviceTimeoutException out of the method rather than
                // starting another try.
                if (responseLatch.await(readTimeout, TimeUnit.MILLISECONDS) == false) {
                    log(trans2 + " data_ sendUnSynchronizeCommandByDevice" + sessionID + " " + readTimeout + "ms responseTimeout for command" + ByteArrayhelper.toString(data[0]), true);
                    log("\n");
                    throw new BleDeviceTimeoutException(readTimeout + "ms responseTimeout for command" + ByteArrayhelper.toString(data[0]));
                } else {
                    final long endTime = System.currentTimeMillis();
                    log(trans2 + " data_ sendUnSynchronizeCommandByDevice" + sessionID + " response:" + ByteArrayhelper.toString(responseLatch.getResponse()) + " responseTime:" + (endTime - start));

                    log(trans2 + " data_ \n");
                    log(trans2 + " data_ \n");

                    return responseLatch.getResponse();

                }
            }
        }
        return null;


    }
    /**
     * Latches for explicit characteristic reads; onCharacteristicRead hands every queued latch the
     * same value and then clears the list, so concurrent reads all receive the first value read.
     */
    private volatile List<ResponseLatch> protocol3Readlatch = Collections.synchronizedList(new ArrayList<ResponseLatch>());




    /**
     * Generates a transaction id used to correlate the log lines of one operation.
     */
    private static long getTransactionID()
    {
        // The counter runs 1001, 1002 and so on up to 99999999; on the next call 99999999 + 1
        // exceeds the limit, so the value resets and 1000 is returned.
        transactionId++;
        if (transactionId > 99999999)
        {
            transactionId = 1000;
        }

        return transactionId;
    }

    /**
     * Writes the command and waits for the notification whose first byte matches the key.
     *
     * @param timeout 0 or less skips waiting for the response and returns null
     */
    private byte[] sendSynchronizeCommandByDevice(BluetoothGatt gatt, byte[] cmd, byte key, final long timeout) throws BleDeviceTimeoutException, InterruptedException
    {
        long transid = getTransactionID();

        sessionID++;

        if (gatt == null)
        {
            log(transid + "  gatt null");
            return null;

        }

        // Same service and write characteristic as the other send paths; any missing piece returns
        // null rather than throwing, so a caller expecting a reply gets null.
        BluetoothGattService service = gatt.getService(mRazerBleConfig.getServiceUUid());
        if (service == null)
        {
            log(transid + " service null");
            return null;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(mRazerBleConfig.getWriteUuid());
        if (characteristic == null)
        {
            log(transid + " characteristic null");
            return null;
        }


        final long start = System.currentTimeMillis();

        // The latch is registered before the write, so a reply that comes at once is not lost.
        // The key is the command's first byte unless the caller passes another. Example: cmd
        // {0x05, ...} with timeout 200 waits up to 200 ms for a notification starting with 0x05.
        // A second command with the same key replaces this latch.
        final ResponseLatch responseLatch = new ResponseLatch();
        if (timeout > 0)
        {
            synchronized (responseLatchHashMap)
            {
                responseLatchHashMap.put(key, responseLatch);
            }
        }

        // The write type is not set here, so the write uses whatever type the characteristic
        // object last had.
        characteristic.setValue(cmd);

        log(transid + " data_ sendSynchronizeCommandByDevice" + sessionID + ":" + gatt.getDevice().getAddress());
        log(transid + " data_ sendSynchronizeCommandByDevice" + sessionID + ":" + ByteArrayhelper.toStringFlat(cmd) + " status:" + gatt.writeCharacteristic(characteristic));


        if (timeout > 0)
        {
            // On timeout the latch stays in responseLatchHashMap until a notification with that
            // key arrives or a later command puts a new latch under the key.
            if (responseLatch.await(timeout, TimeUnit.MILLISECONDS) == false)
            {

                log(transid + " data_ sendSynchronizeCommandByDevice" + sessionID + " " + timeout + "ms responseTimeout for command" + ByteArrayhelper.toString(cmd), true);
                log(transid + " \n");

                throw new BleDeviceTimeoutException(timeout + "ms responseTimeout for command" + ByteArrayhelper.toString(cmd));
            } else
            {
                final long endTime = System.currentTimeMillis();
                log(transid + " data_ sendSynchronizeCommandByDevice" + sessionID + " response:" + ByteArrayhelper.toString(responseLatch.getResponse()) + " responseTime:" + (endTime - start));

                log(transid + " data_ \n");
                log(transid + " data_ \n");

                return responseLatch.getResponse();
            }

        }

        return null;

    }

    /**
     * Each listener is checked before posting and again when the runnable runs on the main looper,
     * because the referent can be collected in between. gatt is null when the adapter turned off.
     */
    private void sendObserversDisconnected(final BluetoothGatt gatt)
    {
        for (final WeakReference<RazerBleConnectionListener> listener : connectionListeners)
        {
            if (listener != null && listener.get() != null)
            {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && listener.get() != null)
                        {
                            listener.get().onDisconnected(gatt);
                        }
                    }
                });

            }
        }
    }

    /**
     * Called after a successful connect, for an address that is already connected, and from
     * isConnecting.
     */
    private void sendObserversConnected(final BluetoothGatt gatt)
    {
        for (final WeakReference<RazerBleConnectionListener> listener : connectionListeners)
        {
            if (listener != null && listener.get() != null)
            {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && listener.get() != null)
                        {
                            listener.get().onConnected(gatt);
                        }
                    }
                });

            }
        }
    }

    /**
     * Forwards each onMtuChanged value, including ones caused by changeMtu, on the main looper.
     */
    private void sendObserversMtuChange(final BluetoothGatt gatt, final int mtu)
    {
        for (final WeakReference<RazerBleConnectionListener> listener : connectionListeners)
        {
            if (listener != null && listener.get() != null)
            {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && listener.get() != null)
                        {
                            listener.get().onMtuChange(gatt, mtu);
                        }
                    }
                });

            }
        }
    }

    /**
     * Posts the exception to every live connection listener on the main looper.
     */
    private void sendExceptionToObservers(final Exception e)
    {
        for (final WeakReference<RazerBleConnectionListener> listener : connectionListeners)
        {
            if (listener != null && listener.get() != null)
            {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && listener.get() != null)
                        {
                            listener.get().onException(e);
                        }
                    }
                });

            }
        }
    }

    /**
     * Each notification that gets past latch handling reaches the data listeners, whether or not a
     * latch consumed it; the same byte array instance goes to each listener.
     */
    private void sendCharacteristicNotiy(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final byte[] data)
    {
        for (final WeakReference<RazerBleDataListener> listener : dataListeners)
        {
            if (listener != null && listener.get() != null)
            {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && listener.get() != null)
                        {
                            listener.get().onCharacteristicNotify(gatt, characteristic, data);
                        }
                    }
                });

            }
        }
    }

    /**
     * One callback instance serves every connection, so the state it touches is keyed by device
     * address or by notification content.
     */
    private class CustomBleCallback extends BluetoothGattCallback
    {
        /**
         * Holds the key byte of the last notification that matched a keyed latch; only written
         * here.
         */
        byte lastTransactionId = 0;

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            log("READ descriptor request of char owner" + descriptor.getCharacteristic().getUuid().toString() + ", status:" + status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

            super.onDescriptorWrite(gatt, descriptor, status);
            //this must release some lock


            log("descriptor write request of char owner" + descriptor.getCharacteristic().getUuid().toString() + "status:" + status);

            // Only a write for a characteristic with a registered latch releases it, with a null
            // response; other descriptor writes, such as the extra subscriptions, are just logged.
            if (descriptorWriteLatchMap != null) {
                if (descriptorWriteLatchMap.size() > 0) {

                    if (descriptorWriteLatchMap.containsKey(descriptor.getCharacteristic().getUuid())) {
                        descriptorWriteLatchMap.get(descriptor.getCharacteristic().getUuid()).returnResponse(null);
                        descriptorWriteLatchMap.remove(descriptor.getCharacteristic().getUuid());
                    } else {
                        System.out.println();
                    }

                }
            }

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            byte[] data =  characteristic.getValue();
            log("onCharacteristicChanged(" + characteristic.getUuid().toString() + "):" + ByteArrayhelper.toString(characteristic.getValue()));
            // The response key is the first byte of the notification, so an empty value fails
            // here. A keyed match removes only its own key, so commands waiting on other keys
            // keep waiting.
            final ResponseLatch latch;
            synchronized (responseLatchHashMap)
            {
                latch = responseLatchHashMap.get(data[0]);
                if (latch != null)
                {
                    responseLatchHashMap.remove(data[0]);
                }
            }
            if (latch != null)
            {
                log("onCharacteristicChanged: latch with transation id found");
                latch.returnResponse(data);
                lastTransactionId = data[0];
            } else
            {
                // No keyed command claimed this first byte, so the value goes to the waiters of
                // sendAndWaitFor2ndNotification and sendChunkedCommandWithNotifyReturn.
                log("onCharacteristicChanged: did not find matching transation id. latches size:" + sendAndWaitFor2ndNotification.size());
                //relase matching latch not by id but publish all
                synchronized (sendAndWaitFor2ndNotification)
                {
                    for (ResponseLatch responseLatch : sendAndWaitFor2ndNotification)
                    {
                        log("notify latch found. releasing latch. with command owner:" + responseLatch.command);
                        responseLatch.returnResponse(data);
                    }

                    sendAndWaitFor2ndNotification.clear();
                }
            }

            // Runs after latch handling, so blocked senders are released before listeners are
            // posted.
            sendCharacteristicNotiy(gatt, characteristic, data);
        }


        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            // The value goes to every latch queued by readRequestFromCharacteristic or the
            // protocol-3 path, whichever characteristic was read.
            byte[] data =  characteristic.getValue();
            log("data_ onCharacteristicReadRequest:" + ByteArrayhelper.toString(data));
            if(protocol3Readlatch!=null) {
                synchronized (protocol3Readlatch) {
                    for (ResponseLatch latch : protocol3Readlatch) {

                        latch.returnResponse(data);
                    }
                    protocol3Readlatch.clear();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            super.onServicesDiscovered(gatt, status);

            // With bonding the initialisation is postponed 500 ms on the main looper. The one
            // shared runnable is removed and reposted, so a second discovery inside those 500 ms,
            // even for another device, replaces the pending gatt.
            if(withBonding){
                uiHandler.removeCallbacks(thisDelayer);
                thisDelayer.gatt = gatt;
                thisDelayer.status = status;
                uiHandler.postDelayed(thisDelayer, 500);
            }else{
                // Without bonding initGatt runs directly on the callback's thread, including its
                // sleeps.
                initGatt(gatt);
            }
        }

        @Override
        public void onMtuChanged(final BluetoothGatt gatt, final int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            log("connection_" + gatt.getDevice().getAddress() + " ON_MTU_CHANGED newMtu:" + mtu + " status:" + status, true);
            sendObserversMtuChange(gatt, mtu);

            // An address in lateMtuAddresses came from changeMtu, so it is removed and discovery
            // is not restarted. Any other MTU change belongs to the connect flow, which waits 1000
            // ms and posts discoverServices to the main looper.
            if (!lateMtuAddresses.remove(gatt.getDevice().getAddress())) {

                try {
                    log("sleeping after connection success before discover service");
                    Thread.sleep(1000);
                } catch (InterruptedException e) {

                }
                System.out.println("$ARV$$" + Thread.currentThread().getName());
                uiHandler.post(()  -> gatt.discoverServices());
            }

            fromLateChangeMtu = false;


            try {

                // Stored after the discovery step so changeMtu can compare against it.
                currentMtus.put(gatt.getDevice().getAddress(), mtu);
                log("mtu saved for " + gatt.getDevice().getAddress() + " mtu" + mtu);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState)
        {
            super.onConnectionStateChange(gatt, status, newState);

            log("connection_" + gatt.getDevice().getAddress() + " ON_CONNECTION_STATE_CHANGE:" + gatt.getDevice().getName() + ":" + state.get(newState) + "  status:" + status, true);


            if (newState == BluetoothGatt.STATE_CONNECTED)
            {
                // Read by justScanEverything, which skips scanning for 15 s after a successful
                // link.
                lastSuccess = System.currentTimeMillis();

                // events are ignored while no connection attempt is pending
                try {
                    // Only gatts this adapter is connecting, matched by address ignoring case, are
                    // handled; a stray connected event returns early and leaves the connection
                    // latch untouched.
                    Iterator<BluetoothGatt> itemB = connectingDevice.iterator();
                    boolean pre3 = false;
                    while (itemB.hasNext()) {
                        BluetoothGatt b = itemB.next();
                        if (b.getDevice().getAddress().equalsIgnoreCase(gatt.getDevice().getAddress())) {
                            pre3 = true;
                            break;
                        }
                    }
                    if (!pre3) {
                        log("Ignore bluetooth event:" + gatt.getDevice().getAddress() + "not relevant to this app");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A repeat connected event for an address already in the connected list stops here
                // when no MTU is configured; with an MTU set the normal flow below runs again.
                Iterator<BluetoothGatt> it = connectedDevice.iterator();
                while (it.hasNext()) {
                    BluetoothGatt b = it.next();
                    try{
                    if (b.getDevice().getAddress().contains(gatt.getDevice().getAddress())) {
                        log("already connected existing");
                        connectingDevice.remove(gatt);
                        if (mRazerBleConfig.getMtu() == 0) {
                            log("no need to ask mtu change");
                            return;
                        }else{
                            log("going to normal flow. asking for mtu change");
                        }
                    }
                    }catch(Exception e){

                    }
                }


                // Removed from the connecting list now, but only connectToDevice adds it to the
                // connected list, after initGatt reports success.
                connectingDevice.remove(gatt);


                // With an MTU configured, discovery starts from onMtuChanged once the request
                // completes; only a refused request starts it here.
                if (mRazerBleConfig.getMtu() != 0)
                {
                    log("connection_" + gatt.getDevice().getAddress() + " REQUESTING NEW MTU:" + mRazerBleConfig.getMtu(), true);

                    final boolean success = gatt.requestMtu(mRazerBleConfig.getMtu());
                    if (success)
                    {
                        log("connection_ mtu change request success", true);
                    } else
                    {
                        log("connection_ mtu change request failed. most likely the same mtu", true);


                            log("sleep before gett services");
                            // the adapter may have been turned off meanwhile
                            if (BluetoothAdapter.getDefaultAdapter() == null || BluetoothAdapter.getDefaultAdapter().isEnabled() == false) {
                                log("canceling since adapter dead or off1 ");
                                connectedDevice.remove(gatt);
                                connectingDevice.remove(gatt);
                                ConnectionLatch connectionLatch = gattConnectionHashMap.get(gatt.getDevice().getAddress());
                                // The waiter is released with status 666; connectToDevice, on
                                // waking, finds the adapter off and throws.
                                if (connectionLatch != null) connectionLatch.returnFailedConncetion(666);
                                gattConnectionHashMap.remove(gatt.getDevice().getAddress());
                                return;
                            }
                            try {
                                // The 1000 ms pause runs on the callback thread before discovery
                                // is posted to the main looper.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {

                            }
                            uiHandler.post(()  -> gatt.discoverServices());

                    }


                    log("connection_" + gatt.getDevice().getAddress() + " CONNECTED", true);


                } else
                {

                    try {
                        log("sleep before gett services");
                        // the adapter may have been turned off meanwhile
                        if (BluetoothAdapter.getDefaultAdapter() == null || BluetoothAdapter.getDefaultAdapter().isEnabled() == false) {
                            ConnectionLatch connectionLatch = gattConnectionHashMap.get(gatt.getDevice().getAddress());
                            if (connectionLatch != null) {
                                connectionLatch.returnFailedConncetion(666);
                                log("releasing latch because of bluetooth adapter is off");
                            }
                            log("canceling since adapter dead or off 2 ");
                            connectedDevice.remove(gatt);
                            connectingDevice.remove(gatt);
                            gattConnectionHashMap.remove(gatt.getDevice().getAddress());
                            return;
                        }
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    uiHandler.post(()  -> gatt.discoverServices());

                }

            } else if (newState == BluetoothGatt.STATE_DISCONNECTED)
            {
                log("disconnection_" + gatt.getDevice().getAddress() + " DISCONNECTED", true);
                // While closeConnections runs, and for 300 ms afterwards, the lists are left
                // alone, since that method clears them itself.
                if (!closeExecuted)
                {
                    connectedDevice.remove(gatt);
                    connectingDevice.remove(gatt);

                }

                log("disconnection_" + gatt.getDevice().getAddress() + " CLOSING. RECEIVED STATUS " + status, true);
                try
                {
                    // Closed on every disconnect; connectToDevice creates a new gatt for each try.
                    gatt.close();
                } catch (Exception e)
                {
                }

                ConnectionLatch latch = gattConnectionHashMap.get(gatt.getDevice().getAddress());
                if (latch != null)
                {
                    // For statuses 133 and 22 the release is delayed 500 ms, which postpones
                    // connectToDevice's next try by the same amount.
                    if (status == 133 || status == 22)
                    {
                        try
                        {
                            Thread.sleep(500);
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    latch.returnFailedConncetion(status);

                }
                gattConnectionHashMap.remove(gatt.getDevice().getAddress());


                if (status == 133 || status == 22)
                {
                    // failed connection attempts are not reported to the observers
                } else
                {
                    // Other disconnects reach the connection listeners 300 ms later on the main
                    // looper.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendObserversDisconnected(gatt);
                        }
                    }, 300);
                }


            }
        }
    }

    /**
     * Main receiver for data. since we always connect to notify, therefore, response is here.
     */
    private CustomBleCallback callback = new CustomBleCallback();

    /**
     * Set while the connections are being closed, so disconnection callbacks leave the records alone.
     */
    private volatile boolean closeExecuted = false;


    /**
     * Addresses from the last connectDeviceList call; closeConnections runs the reflective proxy
     * disconnect on each of them even if they never connected.
     */
    private List<String> lastAdddresses = new ArrayList<>();

    public void addRazerDataListener(RazerBleDataListener razerBleDataListener)
    {

        if (razerBleDataListener != null)
        {
            // Duplicates are rejected by equals against live referents, so adding the same
            // listener twice keeps one entry.
            for (WeakReference<RazerBleDataListener> e : dataListeners)
            {
                if (e.get() != null && e.get().equals(razerBleDataListener))
                {
                    return;
                }
            }
            dataListeners.add(new WeakReference<>(razerBleDataListener));
        }
    }

    public void removeRazerDataListener(RazerBleDataListener razerBleDataListener)
    {
        if (razerBleDataListener != null)
        {
            // Only the first live match is removed; add prevents duplicates, so there is at most
            // one.
            int index = -1;
            int searchingIndex = 0;
            for (WeakReference<RazerBleDataListener> e : dataListeners)
            {
                if (e.get() != null && e.get().equals(razerBleDataListener))
                {
                    index = searchingIndex;
                    break;
                }
                searchingIndex++;
            }

            if (index > -1)
            {
                dataListeners.remove(index);
            }
        }
    }

    public void addRazerConnectionListener(RazerBleConnectionListener razerBleConnectionListener)
    {
        if (razerBleConnectionListener != null)
        {
            log("adding observer:" + razerBleConnectionListener.getClass().getCanonicalName());
            for (WeakReference<RazerBleConnectionListener> e : connectionListeners)
            {
                if (e.get() != null && e.get().equals(razerBleConnectionListener))
                {
                    return;
                }
            }

            connectionListeners.add(new WeakReference<>(razerBleConnectionListener));

        }
    }

    public void removeRazerConnectionListener(RazerBleConnectionListener razerBleConnectionListener)
    {
        if (razerBleConnectionListener != null)
        {
            int index = -1;
            int searchingIndex = 0;
            for (WeakReference<RazerBleConnectionListener> e : connectionListeners)
            {
                if (e.get() != null && e.get().equals(razerBleConnectionListener))
                {
                    index = searchingIndex;
                    break;
                }
                searchingIndex++;
            }

            if (index > -1)
            {
                connectionListeners.remove(index);
            }
        }
    }

    /**
     * Convenient metod for {@link #connectDeviceList(List, long, boolean)}} just in case you have string instead bluetooth device.
     */
    public List<BluetoothGatt> connectDeviceListString(List<String> addressLIst, long timeout, boolean isSynchronous) throws  InterruptedException
    {
        return connectDeviceListString(addressLIst, timeout, isSynchronous, false);
    }

    public List<BluetoothGatt> connectDeviceListString(List<String> addressLIst, long timeout, boolean isSynchronous, boolean scan) throws  InterruptedException
    {
        List<BluetoothDevice> bluetoothDevices = new ArrayList<>();
        for(String address : addressLIst){
            // getRemoteDevice throws IllegalArgumentException for a malformed address, before any
            // connection is attempted.
            bluetoothDevices.add(adapter.getRemoteDevice(address));
        }

        return connectDeviceList(bluetoothDevices, timeout, isSynchronous, scan);
    }

    /**
     * Main connection call.
     *
     * @param asyncConnection if true the devices are connected one after another by {@link #connectToDevices(List, long, boolean)},
     *                        otherwise all of them are connected in parallel by {@link #connectToDevicesAsync(List, long, boolean)}
     * @return the connected devices as {@link BluetoothGatt}, empty if the connection failed
     */
    public List<BluetoothGatt> connectDeviceList(List<BluetoothDevice> bluetoothDeviceList, long timeoutSecond, boolean asyncConnection) throws  InterruptedException
    {
        // Both overloads call checkProxy, so the proxy is requested again whenever it has not
        // arrived yet.
        checkProxy(mcontext);
        return connectDeviceList(bluetoothDeviceList, timeoutSecond, asyncConnection, false);
    }
        public List<BluetoothGatt> connectDeviceList(List<BluetoothDevice> bluetoothDeviceList, long timeoutSecond, boolean asyncConnection, boolean justScan) throws  InterruptedException
        {

        checkProxy(mcontext);

        try {
            // The address list is replaced on every call, so closeConnections targets the devices
            // of the latest request.
            lastAdddresses.clear();
            for (BluetoothDevice device : bluetoothDeviceList) {
                lastAdddresses.add(device.getAddress());
            }
        } catch (Exception e) {
        e.printStackTrace();
        }

        List<BluetoothGatt> successConnectedGatt;
        if (asyncConnection)
        {
            successConnectedGatt = connectToDevices(bluetoothDeviceList, timeoutSecond, justScan);

        } else
        {
            successConnectedGatt = connectToDevicesAsync(bluetoothDeviceList, timeoutSecond, justScan);

        }
        return successConnectedGatt;
    }

    /**
     * Connects to a single device, retrying up to the given number of tries.
     * Disconnects and closes are handled from {@link BluetoothGattCallback#onConnectionStateChange(BluetoothGatt, int, int)}.
     *
     * @return the BluetoothGatt of the connected device, or null
     */
    public BluetoothGatt connectToDevice(BluetoothDevice device, long timeout, int tries, boolean shouldScan) throws InterruptedException, RazerBleDeviceFailedToConnectException
    {
        // Tries below 1 become a single attempt.
        if(tries<1) tries = 1;

        final long trans2 = getTransactionID();
            // An address already connected is answered at once with the existing gatt, and
            // listeners get onConnected again.
            for (BluetoothGatt from : connectedDevice) {
                if (from.getDevice().getAddress().equalsIgnoreCase(device.getAddress())) {
                    sendObserversConnected(from);
                    return from;
                }
            }
            for (int tryCount = 1; tryCount<= tries; tryCount++) {
                // A cancel within the last 1000 ms aborts before each try, closes every connection
                // and returns null.
                if(isRecentlyForcedCancel()){
                    closeConnections();
                    return null;
                }

                log(trans2 + " connection_ connecting to:" + device.getAddress(), true);
                log(trans2 + " connection_ connection tries:" + tryCount + " out of:" + tries, true);
                // From the second try on, a scan of about 1.5 s runs first when requested, unless
                // justScanEverything's time windows skip it.
                if(shouldScan && tryCount>1) {
                    justScanEverything(device.getAddress());
                }
                BluetoothGatt gatt = null;

                try {

                    // autoConnect false with LE transport; the shared callback drives the rest. A
                    // throw from connectGatt ends all tries at once.
                    gatt = device.connectGatt(mcontext, false, callback, BluetoothDevice.TRANSPORT_LE);
                }catch (Exception e){
                    e.printStackTrace();
                    throw new RazerBleDeviceFailedToConnectException();
                }
                connectingDevice.add(gatt);

                final ConnectionLatch connectionLatch = new ConnectionLatch(device);
                // The latch replaces any earlier one for this address; initGatt or the disconnect
                // callback later releases it with a status.
                gattConnectionHashMap.put(device.getAddress(), connectionLatch);
                // The timeout is waited in two halves so the adapter check also runs midway.
                // Example: timeout 10000 gives two waits of 5000, the value being treated as
                // milliseconds.
                int split = 2;


                BluetoothGatt finalGatt = gatt;
                for (int i = 0; i < split; i++) {
                    log("split in " + split + " index:" + i);
                    if (connectionLatch.await(timeout / split, TimeUnit.MILLISECONDS)) {

                        if (BluetoothAdapter.getDefaultAdapter() == null || BluetoothAdapter.getDefaultAdapter().isEnabled() == false) {
                            log("canceling since adapter dead or off 00");
                            connectedDevice.remove(finalGatt);
                            connectingDevice.remove(finalGatt);
                            ConnectionLatch temLtch = gattConnectionHashMap.get(finalGatt.getDevice().getAddress());
                            if (temLtch != null) temLtch.returnFailedConncetion(666);
                            gattConnectionHashMap.remove(finalGatt.getDevice().getAddress());
                            throw new RazerBleDeviceFailedToConnectException();
                        }

                        // Status 0 is success: the gatt moves from connecting to connected and
                        // listeners hear about it.
                        if (connectionLatch.getConnectionStatus() == 0) {
                            log(trans2 + " connection_ connection success:" + device.getAddress(), true);

                            connectingDevice.remove(gatt);
                            connectedDevice.add(gatt);
                            sendObserversConnected(gatt);
                            return gatt;

                        }else {
                            // Any other status tears down this gatt; the next try opens a new one.
                            try {
                                if(gatt!=null) {
                                    gatt.disconnect();
                                    gatt.close();
                                    connectedDevice.remove(gatt);
                                    connectingDevice.remove(gatt);
                                }
                                android.util.Log.e(trans2 + " connection", "responseFailed:" + connectionLatch.getConnectionStatus());
                            } catch (Exception e) {
                            }
                            // On the last try only a failure handled in the second half throws; a
                            // failure in the first half loops once more on the same latch.
                            if (tries == tryCount) {
                                log(trans2 + " connection_ max retries reached. whole operation");
                                if (i > 0) {
                                    throw new RazerBleDeviceFailedToConnectException();
                                }
                            }
                            log(trans2 + " connection_ failed. continue to retry: " + tryCount + " vs retries:" + tries);


                        }

                    } else {

                        if (BluetoothAdapter.getDefaultAdapter() == null || BluetoothAdapter.getDefaultAdapter().isEnabled() == false) {
                            log("canceling since adapter dead or off 11");
                            connectedDevice.remove(finalGatt);
                            connectingDevice.remove(finalGatt);
                            ConnectionLatch temLtch = gattConnectionHashMap.get(finalGatt.getDevice().getAddress());
                            if (temLtch != null) temLtch.returnFailedConncetion(666);
                            gattConnectionHashMap.remove(finalGatt.getDevice().getAddress());
                            throw new RazerBleDeviceFailedToConnectException();

                        }

                        // A first-half timeout continues to the second half after the adapter
                        // check.
                        if (i < split - 1) {
                            continue;
                        }


                        // A full timeout disconnects and closes this attempt's gatt; the next try,
                        // if any, starts a new connection.
                        log(trans2 + " connection_ timeout connecting:" + device.getAddress() + " timeout set:" + timeout);
                        if (gatt!=null) {
                            try {
                                gatt.disconnect();
                                gatt.close();
                                connectedDevice.remove(gatt);
                                connectingDevice.remove(gatt);
                            } catch (Exception e) {
                            }
                        }
                        if (tries == tryCount) {
                            log(trans2 + " connection_ max retries reached. whole operation");
                            if (i > 0) {
                                throw new RazerBleDeviceFailedToConnectException();
                            }
                        }

                    }
                }
            }
            // Null means no try succeeded and none threw.
            return null;

        }

    /**
     * Time of the last completed scan; together with lastSuccess it gates justScanEverything.
     */
    volatile long lastScan = 0;
    private volatile long lastSuccess = 0;

    private void justScanEverything(String address) {

        try{
        final BluetoothLeScanner[] scanner = {null};
        // skip when scanned or connected recently
        if(System.currentTimeMillis() - lastScan < 150 * 1000 ||  System.currentTimeMillis() - lastSuccess < 15 * 1000){
            // Windows are 150 s since the last scan and 15 s since the last connection. Example: a
            // connection 10 s ago skips the scan, and so does a scan 100 s ago.
            log("ignore next scan. most likely scanned the other bud");
            return;
        }

            scanner[0] = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            try {
                Handler handler = new Handler(Looper.getMainLooper());
            // Start and stop are posted to the main looper; if posting throws, the call is made on
            // this thread instead. The calling thread blocks for 500 ms of scanning plus 1000 ms
            // afterwards.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                if (scanner[0] == null) {
                        scanner[0] = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
                }
                       scanner[0].startScan(justScanCallback);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                        }
            }
            });
        } catch (Exception e) {
                e.printStackTrace();
                try {
                if (scanner[0] == null) {
                    scanner[0] = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
                }
                  scanner[0].startScan(justScanCallback);
                } catch (Exception ee) {
                throw new RuntimeException(ee);
        }
                }
            Thread.sleep(500);
            try {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (scanner[0] == null) {
                                scanner[0] = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
                            }
                            scanner[0].stopScan(justScanCallback);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if (scanner[0] == null) {
                        scanner[0] = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
                    }
                    scanner[0].stopScan(justScanCallback);
                } catch (Exception ee) {
                    throw new RuntimeException(ee);
                }
            }
            Thread.sleep(1000);
            // lastScan is set only after the full sequence, so an exception before this point
            // leaves the 150 s window unstarted.
            lastScan = System.currentTimeMillis();
        }catch (Exception| Error e){
            // Both Exception and Error are caught and printed, so a scan problem does not break
            // the connect retry loop.
            e.printStackTrace();
        }
    }

    /**
     * Results are only logged on the main looper; nothing here feeds the connection logic.
     */
    ScanCallback justScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            super.onScanResult(callbackType, result);

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {

                    android.util.Log.e(TAG, "device scanned during recon:" + result.getDevice().getAddress());
                }
            });
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

    };

    /**
     * Sets forceClosed before closing, so a running connectToDevices returns an empty list after
     * its current device. A later connect call resets the flag at its start.
     */
    public void forceClose() {
        forceClosed = true;
        closeConnections();
    }

    volatile private boolean forceClosed =  false;


    /**
     * This connects each {@link BluetoothDevice} one after another.
     * The method returns the list of successfully connected gatts; each connection uses the given timeout.
     * <p>
     * This can be cancelled at any time by calling {@link #cancelPendingOperations()}
     * </p>
     *
     * @return list of {@link BluetoothGatt} for the connected devices
     * @see #checkProxy(Context)
     */
    private synchronized List<BluetoothGatt> connectToDevices(List<BluetoothDevice> bluetoothDeviceList, long timeoutSecond, boolean justScan) throws InterruptedException {

        // Cleared at the start, so only a forceClose during this call stops it.
        forceClosed = false;
        List<BluetoothGatt> successConnectedGatt = new ArrayList<>();


        long startTime = System.currentTimeMillis();
        if(isRecentlyForcedCancel() ||  forceClosed){
            closeConnections();
            return new ArrayList<>();
        }

        // One scan before the first connect, keyed to the first device; an empty list with
        // justScan throws IndexOutOfBoundsException.
        if(justScan) {
            justScanEverything(bluetoothDeviceList.get(0).getAddress());

        }


        if(forceClosed) {
            closeConnections();
            return new ArrayList<>();
        }

        boolean error = false;
        boolean wasForced = false;
        for (BluetoothDevice device : bluetoothDeviceList)
        {
            error = true;
            try
            {
                // A non-positive timeout falls back to the config timeout; retries come from the
                // config.
                BluetoothGatt connectedGatt = connectToDevice(device, (timeoutSecond == 0 || timeoutSecond <= 0)?mRazerBleConfig.getTimeout():timeoutSecond, mRazerBleConfig.getRetries(), justScan);
                successConnectedGatt.add(connectedGatt);
                error = false;
            } catch (RazerBleDeviceFailedToConnectException e)
            {
                e.printStackTrace();
                // One device failing discards the earlier successes, and error then closes every
                // connection.
                successConnectedGatt.clear();
                error = true;
                break;
            }
            if(forceClosed) {
                return new ArrayList<>();
            }

            // A cancel between devices stops the loop; wasForced then closes everything and
            // returns an empty list.
            if (isRecentlyForcedCancel()){
                error = false;
                wasForced = true;
                break;
            }

        }

        if (wasForced) {
            closeConnections();
            return new ArrayList<>();
        }

            long finishTime = System.currentTimeMillis();
            android.util.Log.e("connection", "asyncConnectionFinishTime:" + (finishTime - startTime));

        if(error) {
            closeConnections();
        }


            return successConnectedGatt;


    }

    /**
     * Each clear is guarded on its own so a failure in one still clears the other.
     */
    private void clearRecords() {
        try {
            connectingDevice.clear();
        } catch (Exception e) {

        }
        try {
            connectedDevice.clear();
        } catch (Exception e) {

        }
    }


    /**
     * This is like the {@link #connectToDevices(List, long, boolean)} but each {@link BluetoothDevice} is connected
     * on its own thread, every further device starting one second after the previous one.
     * <p>
     *     This can be cancelled at any time by calling {@link #cancelPendingOperations()}
     * </p>
     * @return list of {@link BluetoothGatt} for the connected devices, empty unless all of them connected
     * @see #checkProxy(Context)
     */
    private synchronized List<BluetoothGatt> connectToDevicesAsync(List<BluetoothDevice> bluetoothDeviceList, long timeoutSecond, boolean addShouldScan) throws InterruptedException
    {
        forceClosed = false;

        final List<BluetoothGatt> successConnectedGatt = Collections.synchronizedList(new ArrayList<BluetoothGatt>());

        // Counted down by each device thread after its attempt, so the wait can end before the
        // maximum.
        final CountDownLatch latch = new CountDownLatch(bluetoothDeviceList.size());


        long startTime = System.currentTimeMillis();
        // A non-positive timeout falls back to the config timeout, treated as milliseconds.
        if(timeoutSecond == 0 || timeoutSecond <= 0){
            timeoutSecond = mRazerBleConfig.getTimeout();
        }


        long m = timeoutSecond;
        if(isRecentlyForcedCancel() ||  forceClosed)
        {
            closeConnections();
            return new ArrayList<>();
        }

        long latchStart = System.currentTimeMillis();



        int index = 0;
        for (final BluetoothDevice device : bluetoothDeviceList)
        {
            if(isRecentlyForcedCancel() ||  forceClosed)
            {
                closeConnections();
                return new ArrayList<>();
            }

            // Thread n sleeps n seconds before connecting: with three devices they start at 0,
            // 1000 and 2000 ms.
            final int finalDelayMultiplier = index;
            final List<BluetoothGatt> sucessGatDevice = successConnectedGatt;
            final long timeoutToUse = m;

            Thread t = new Thread()
            {
                @Override
                public void run()
                {
                    super.run();
                    try
                    {
                        android.util.Log.e("connection", "starting");

                        long nowTime = System.currentTimeMillis();

                        if (finalDelayMultiplier > 0)
                        {
                            android.util.Log.e("connection","Adding delay to the second connection");
                            Thread.sleep(finalDelayMultiplier * 1000);
                        }
                        // Results are added to the shared synchronised list; a connect failure or
                        // interrupt clears it, so a single failure makes the final size check
                        // fail.
                        sucessGatDevice.add(connectToDevice(device, timeoutToUse, mRazerBleConfig.getRetries(), addShouldScan));
                        android.util.Log.e("connecton", "endTime:" + (System.currentTimeMillis() - nowTime));
                    } catch (RazerBleDeviceFailedToConnectException | InterruptedException e)
                    {
                        e.printStackTrace();
                        sucessGatDevice.clear();

                    }

                    latch.countDown();
                }
            };

            t.setPriority(Thread.MAX_PRIORITY);
            t.start();

            if(isRecentlyForcedCancel()){
                closeConnections();
                return new ArrayList<>();
            }

            index++;
        }

        long extraTimeForall = 3000;

        // Example: timeout 10000 with 2 retries gives 3000 + 20000 = 23000 ms. Threads still
        // running when the wait expires keep going in the background.
        long maxLatchTime =  extraTimeForall + (timeoutSecond * mRazerBleConfig.getRetries());
        android.util.Log.e("connection","maxWait for:"+ maxLatchTime);
        latch.await(maxLatchTime, TimeUnit.MILLISECONDS);
        long latchFinishTime = System.currentTimeMillis();
        android.util.Log.e("connection", "end wait" + (latchFinishTime - latchStart));
        long finishTime = System.currentTimeMillis();
        android.util.Log.e("connection", "asyncConnectionFinishTime:" + (finishTime - startTime));
        if(isRecentlyForcedCancel() ||  forceClosed){
            closeConnections();
            return new ArrayList<>();
        }

        // All or nothing: fewer entries than devices clears the result and closes every
        // connection, including those that did connect.
        if(successConnectedGatt.size()!=bluetoothDeviceList.size() || isRecentlyForcedCancel()) {
            successConnectedGatt.clear();
            closeConnections();
        }

        return successConnectedGatt;
    }



    public synchronized void closeConnections()
    {
        closeConnections(0);
    }
    public synchronized void closeConnections(int databildaydelayBetwen)
    {
        // Disconnection callbacks skip list removal while this flag is set; a separate thread
        // resets it 300 ms after the lists are cleared.
        closeExecuted = true;

        // MTU records are forgotten, so the next changeMtu requests again for every device.
        currentMtus.clear();


        // Stops a scan that justScanEverything may have left running; failures, including a
        // missing adapter, are printed.
        try {
            final BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            scanner.stopScan(justScanCallback);
        }catch (Exception | Error e){
            e.printStackTrace();
        }
        try {
            // Reflective proxy disconnect for each address of the last connect request.
            for (String ad : lastAdddresses) {
                try {
                    disconnectFromProxy(ad);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        log("disconnection_ start");



        try
        {
            for (BluetoothGatt gatt : connectedDevice)
            {
                try
                {
                    log("disconnection_ disconnecting:" + gatt.getDevice().getAddress());
                    gatt.disconnect();
                    log("disconnection_ disconnected:" + gatt.getDevice().getAddress());
                } catch (Exception e)
                {
                    e.printStackTrace();
                    log("disconnection_ close error" + e.getMessage());
                }

                // Optional pause between disconnect and close per device. Example:
                // closeConnections(200) waits 200 ms for each connected device. An interrupt
                // during the pause jumps to the outer catch and skips the remaining connected
                // devices; the connecting ones are still closed.
                if(databildaydelayBetwen>0) {
                    log("disconnection_ delayBeween close and discon " + databildaydelayBetwen + "ms");
                    TimeUnit.MILLISECONDS.sleep(databildaydelayBetwen);
                }else{
                    log("disconnection_ no delay");
                }

                try
                {
                    log("disconnection_ closing:" + gatt.getDevice().getAddress());
                    gatt.close();
                    log("disconnection_ closed:" + gatt.getDevice().getAddress());
                } catch (Exception e)
                {
                    e.printStackTrace();
                    log("disconnection_ close error" + e.getMessage());
                }
            }
        } catch (Exception e)
        {

        }
        try
        {
            // Pending connections are disconnected and closed too.
            for (BluetoothGatt gatt : connectingDevice)
            {
                try
                {
                    log("disconnection_ closing:" + gatt.getDevice().getAddress());
                    gatt.disconnect();
                } catch (Exception e)
                {

                }

                try
                {
                    gatt.close();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        } catch (Exception e)
        {

        }
        clearRecords();
        try
        {
            // Resets closeExecuted after 300 ms so disconnect callbacks arriving in that window
            // leave the freshly cleared lists alone.
            new Thread() {
                @Override
                public void run()
                {
                    super.run();
                    try
                    {
                        Thread.sleep(300);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    closeExecuted = false;
                }
            }.start();
        } catch (Exception e)
        {
        }
    }

    public boolean setCharacteristicNotification(String adress, BluetoothGattCharacteristic characteristic, boolean enable)
    {
        BluetoothGatt tempGat = null;
        for (BluetoothGatt bluetoothGatt : connectedDevice)
        {
            if (bluetoothGatt.getDevice().getAddress().equals(adress))
            {
                tempGat =  bluetoothGatt;
                break;
            }
        }

        // Not connected returns false rather than throwing.
        if (tempGat == null)
        {
            log("cannot set notify. not connected");
            return false;
        }


        return setCharacteristicNotification(tempGat, characteristic, enable);
    }

    public boolean setCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enable)
    {
        if (characteristic == null || gatt == null)
        {
            log("connection_" + (gatt == null ? null : gatt.getDevice().getAddress()) + " setCharacteristicNotification: objects null", true);

            return false;
        }

        // The descriptor must exist on the characteristic; without it nothing is enabled and false
        // is returned.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);
        if (descriptor == null)
        {
            log("connection_" + gatt.getDevice().getAddress() + " cannot " + (enable ? "enable" : "disable") + " notification for:" + characteristic.getUuid().toString());
            return false;
        }


        // The characteristic's write type is set to default before enabling notifications.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        // Enables local delivery of notifications; its result is not part of the return value,
        // which reflects only whether the descriptor write was started.
        boolean notify = gatt.setCharacteristicNotification(characteristic, enable);
        log("connection_" + gatt.getDevice().getAddress() + (enable ? "enabling" : "disabling") + " notification for:" + characteristic.getUuid().toString());
        // Writes the enable value, or two zero bytes to turn notifications off.
        byte[] value = (enable) ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : new byte[]{0x00, 0x00};

        descriptor.setValue(value);
        boolean success = gatt.writeDescriptor(descriptor);
        log("writing to descriptor success" + success);
        return  success;
    }


    public boolean setCharacteristicNotificationV3(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enable)
    {
        if (characteristic == null || gatt == null)
        {
            log("connection_" + (gatt == null ? null : gatt.getDevice().getAddress()) + " setCharacteristicNotification: objects null", true);

            return false;
        }

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);
        if (descriptor == null)
        {
            log("connection_" + gatt.getDevice().getAddress() + " cannot " + (enable ? "enable" : "disable") + " notification for:" + characteristic.getUuid().toString());
            return false;
        }
        // Same as setCharacteristicNotification except that the write type is left alone; initGatt
        // uses it for the extra characteristics.
        boolean notify = gatt.setCharacteristicNotification(characteristic, enable);
        log("connection_" + gatt.getDevice().getAddress() + (enable ? "enabling" : "disabling") + " notification for:" + characteristic.getUuid().toString());
        byte[] value = (enable) ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : new byte[]{0x00, 0x00};
        log("writing to descriptor"+ByteArrayhelper.toStringFlat(value));
        descriptor.setValue(value);
        boolean success = gatt.writeDescriptor(descriptor);
        log("writing to descriptor success" + success);
        return success;
    }

    public void cancelPendingOperations()
    {


        try {
            final BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            scanner.stopScan(justScanCallback);
        }catch (Exception | Error e){
            e.printStackTrace();
        }

        // Marks the cancel time so every connect loop that checks isRecentlyForcedCancel in the
        // next 1000 ms stops and closes.
        lastForceCancel = System.currentTimeMillis();
        // Counts down each pending connection latch so waiters in connectToDevice can wake before
        // their timeout.
        for (ConnectionLatch l : gattConnectionHashMap.values()) {
            l.countDown();
        }

        try
        {
            gattConnectionHashMap.clear();
        } catch (Exception e)
        {
        }
        try
        {
            for (BluetoothGatt gatt : connectedDevice)
            {
                try
                {
                    gatt.disconnect();
                } catch (Exception e)
                {

                }

                try
                {
                    gatt.close();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        } catch (Exception e)
        {


            try {
                // Reached only when iterating the connected list throws; the pass is repeated once
                // after 50 ms.
                Thread.sleep(50);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }


            try
            {
                for (BluetoothGatt gatt : connectedDevice)
                {
                    try
                    {
                        gatt.disconnect();
                    } catch (Exception e2)
                    {

                    }

                    try
                    {
                        gatt.close();
                    } catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
                }
            } catch (Exception e1)
            {

            }
        }

        try
        {
            for (BluetoothGatt gatt : connectingDevice)
            {
                try
                {
                    gatt.disconnect();
                    gatt.close();
                } catch (Exception e)
                {

                }
            }
        } catch (Exception e)
        {



            try {
                // Same single retry after 50 ms for the connecting list.
                Thread.sleep(50);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }

            try
            {
                for (BluetoothGatt gatt : connectingDevice)
                {
                    try
                    {
                        gatt.disconnect();
                        gatt.close();
                    } catch (Exception e1)
                    {

                    }
                }
            } catch (Exception e1)
            {

            }

        }
        try
        {
            // Lists are cleared last; unlike closeConnections this does not set closeExecuted.
            connectingDevice.clear();
        } catch (Exception e)
        {

        }
        try
        {
            connectedDevice.clear();
        } catch (Exception e)
        {

        }
    }
    private boolean fromLateChangeMtu = false;

    /**
     * Addresses whose next onMtuChanged was caused by changeMtu; that callback removes the address
     * and skips service discovery.
     */
    private final Set<String> lateMtuAddresses = Collections.synchronizedSet(new HashSet<String>());

    public void changeMtu(int mtu)
    {


        log("checking if needed mtu change" + currentMtus.keySet().toString());
        // Each address is recorded before its request, so the resulting onMtuChanged does not
        // restart service discovery.
        fromLateChangeMtu = true;

        // Only connected devices are considered. Example: a device recorded at 200 with mtu 200 is
        // skipped, while one recorded at 100 gets a request.
        for (BluetoothGatt gatt : connectedDevice)
        {
            boolean change = true;
            if (currentMtus.containsKey(gatt.getDevice().getAddress()))
            {
                log("mtu already changed");

                change = (currentMtus.get(gatt.getDevice().getAddress())!=(mtu));
                log("current mtu" + currentMtus.get(gatt.getDevice().getAddress())+  " vs new mtu" + mtu+  " need update:" + change);
                System.out.println();
            }
            if (change)
            {
                log("updating mtu" +mtu);
                lateMtuAddresses.add(gatt.getDevice().getAddress());
                // A refused request is unmarked at once so the address does not linger in the set.
                if (!gatt.requestMtu(mtu)) lateMtuAddresses.remove(gatt.getDevice().getAddress());
            }

        }
    }

    /**
     * Main-looper handler that delays the log flush.
     */
    private Handler logsHandler;
    StringBuffer shipbookLogsBuffer = new StringBuffer();
    long lastBufferSent = 0;
    private Runnable sendShipbookLogsBuffer = new Runnable() {
        @Override
        public void run() {
            // Runs on the main looper, and the sent text is removed from the buffer after sending.
            final String logs = shipbookLogsBuffer.toString();
            Log.d("RazerBleAdapter", logs);
            // Deleting by the snapshot length keeps text appended between toString and delete.
            // Example: snapshot "a|" is 2 chars; if "b|" is added meanwhile, delete(0, 2) leaves
            // "b|" for the next flush.
            shipbookLogsBuffer.delete(0, logs.length());
        }
    };

    private boolean beenAwhileSinceBufferSent(){
        return System.currentTimeMillis() - lastBufferSent > 10000;
    }

    private void log(String message)
    {
        log(message, false);
    }

    private void log(String message, boolean major)
    {


        // Every message also goes to logcat at error level under TAG.
        android.util.Log.e(TAG, message);

        // buffered lines are sent together once no new line arrived for 10 seconds
        LogsHelper helper = LogsHelper.getInstance();
        String logsinfo = "";
        if(helper!=null) logsinfo = helper.getStringKey();
        // Each entry is the message, a space, the helper's key (empty when there is no helper),
        // and a "|" separator.
        shipbookLogsBuffer.append(message +" "+ logsinfo+ "|");
        logsHandler.removeCallbacks(sendShipbookLogsBuffer);
        logsHandler.postDelayed(sendShipbookLogsBuffer, 10000);
    }



    /**
     * Posts log text to connection listeners on the main looper, with the same live-reference
     * checks as the other notifiers.
     */
    private void sendLogsToObservers(final String logs, boolean major)
    {
        for (final WeakReference<RazerBleConnectionListener> listener : connectionListeners)
        {
            if (listener != null && listener.get() != null)
            {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && listener.get() != null)
                        {
                            listener.get().onLogs(logs, major);
                        }
                    }
                });

            }
        }
    }
    private boolean withBonding = false;

    /**
     * Runs the service initialisation after a delay when bonding is used.
     */
    private class BuggyBluetoothStackHandlers implements Runnable{

        /**
         * Set from onServicesDiscovered right before posting; run uses only gatt.
         */
        public BluetoothGatt gatt;
        public int status;

        @Override
        public void run() {
            initGatt(gatt);
        }
    }

    private  void initGatt(final BluetoothGatt gatt ){
        // It is this step that releases the connection latch, so connectToDevice keeps waiting
        // through all of it.
        log("connection_" + gatt.getDevice().getAddress() + " ON_SERVICES_DISCOVERED", true);
        final List<BluetoothGattService> services = gatt.getServices();



        // Lists every discovered service and characteristic in the log.
        for (BluetoothGattService service : services)
        {
            log("discovered service:" + service.getUuid().toString() + ", " + service.toString());
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics())
            {
                log("      characteristic:" + characteristic.getUuid().toString() + ", " + characteristic.toString());
            }
        }
        final BluetoothGattService service = gatt.getService(mRazerBleConfig.getServiceUUid());
        if (service == null)
        {
            // A missing configured service fails the pending connect; the gatt stays open until
            // connectToDevice tears it down.
            ConnectionLatch latch = gattConnectionHashMap.get(gatt.getDevice().getAddress());
            if (latch != null)
            {
                //123 -- service missing on the device
                latch.returnFailedConncetion(123);
            }
            log("connection_" + gatt.getDevice().getAddress() + " KNOWN BUG on firmware. not displaying service AGAIN.. restart device. ", true);
            return;
        }

        // With extra characteristics and a notify UUID, a descriptor-write latch for the notify
        // characteristic is registered before subscribing, so onDescriptorWrite can release it.
        if (extraNotifChracteristics != null)
        {
            if (extraNotifChracteristics.size() > 0)
            {
                //if there are extra characteristice
                if (mRazerBleConfig.getNotifyUUid() != null)
                {
                    //if there are notify
                    log("creating subscription latch since there are 2 notify characteristic");
                    ResponseLatch latch = new ResponseLatch();

                    descriptorWriteLatchMap.put(mRazerBleConfig.getNotifyUUid(), latch);
                }

            }
        }

        try
        {
            // A 400 ms pause before the first subscription attempt.
            Thread.sleep(400);
            log("Sleeping for 1sec after connection.");
        } catch (InterruptedException e)
        {

        }
        int counter = 0;
        boolean able = false;
        // Up to three attempts with 1000 ms between them; success breaks out at once.
        for (; counter <= 2; counter++)
        {
            log("connection_" + gatt.getDevice().getAddress() + " SUBSCRIBING TO NOTIFY characteristic" + mRazerBleConfig.getNotifyUUid(), true);
            able = setCharacteristicNotification(gatt, service.getCharacteristic(mRazerBleConfig.getNotifyUUid()), true);
            log("connection_" + gatt.getDevice().getAddress() + " NOTIFY_SUBSCRIPTION STATE:" + able, true);
            if (able)
            {
                break;
            } else
            {
                // on failure the connection is dropped; only an error here leads to another try
                try
                {
                    gatt.disconnect();
                    connectedDevice.remove(gatt);
                    connectingDevice.remove(gatt);

                    if (gattConnectionHashMap.containsKey(gatt.getDevice().getAddress()))
                    {
                        gattConnectionHashMap.get(gatt.getDevice().getAddress()).returnFailedConncetion(33);
                    }
                    gattConnectionHashMap.remove(gatt.getDevice().getAddress());
                    return;
                } catch (Exception e)
                {

                }
            }

            try
            {
                Thread.sleep(1000);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }


        }

        if (extraNotifChracteristics != null)
        {
            if (extraNotifChracteristics.size() > 0)
            {

                // Extra subscriptions run on their own thread after 1600 ms, so this method
                // releases the connection latch without waiting for them.
                Thread t2 = new Thread()
                {
                    @Override
                    public void run()
                    {
                        super.run();

                        try
                        {
                            Thread.sleep(1600);
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        log("has extra notification to subscribe" + extraNotifChracteristics.toString());
                        for (Pair<UUID, UUID> p : extraNotifChracteristics)
                        {
                            // Each pair gets up to 5 attempts, 100 ms apart; a missing service or
                            // characteristic, or a descriptor write that does not start, counts as
                            // a failed attempt. Example: a pair that succeeds on the third attempt
                            // costs 200 ms of sleeps.
                            for (int i = 0; i < 5; i++)
                            {

                                if (i > 0)
                                {
                                    try
                                    {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }

                                final BluetoothGattService extraService = gatt.getService(p.first);
                                if (extraService != null)
                                {
                                    log("service not null");
                                    final BluetoothGattCharacteristic extraCharacteristic = extraService.getCharacteristic(p.second);
                                    if (extraCharacteristic != null)
                                    {
                                        log("characteristic not null");
                                        boolean subscription = setCharacteristicNotificationV3(gatt, extraCharacteristic, true);
                                        log("subscribing to extra service:" + extraService.getUuid().toString() + ", char:" + extraCharacteristic.getUuid().toString() + " success:" + subscription, true);
                                        if (subscription)
                                        {
                                            break;
                                        }
                                    }
                                }
                            }
                        }


                    }
                };

                t2.start();

            }
        }

        // Success passes the gatt to the waiter, otherwise status 22; either way the entry is
        // removed so later callbacks cannot release it again.
        final ConnectionLatch latch = gattConnectionHashMap.get(gatt.getDevice().getAddress());

        if (latch != null)
        {
            if (able)
            {
                latch.returnSuccessState(gatt);

            } else
            {
                latch.returnFailedConncetion(22);
            }


        }
        gattConnectionHashMap.remove(gatt.getDevice().getAddress());
    }
    /**
     * One runnable reused for every delayed initialisation.
     */
    private BuggyBluetoothStackHandlers thisDelayer = new BuggyBluetoothStackHandlers();
    private static final String TAG = "RazerBleAdapter";

}
