/*
 * Keeps a pub/sub socket connection alive for the user logged in by certificate and passes its
 * profile events on to registered listeners. onCreate must run first: it records the static
 * instance and the user id, then takes the API key cached in default shared preferences or fetches
 * one with GetApiKey, which retries with growing delays. With a key, connectToSocket binds
 * ServicePubSubSocket; the connection callback registers this service as the socket's observer and
 * connects. Socket callbacks become event codes that dispatchProfileEvent sends to every
 * IProfileChange added through the instance returned by getInstance.
 */
package com.tallavik.android.auth.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.auth.utils.Utils;
import com.tallavik.android.auth.ws.ServicePubSubSocket;
import com.tallavik.android.core.ApiRequestHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONObject;

public class ProfilePubsubListener extends Service implements ServicePubSubSocket.IProfileUpdate {
    public static final String KEY_SERVICE_FILTER = "KEY_SERVICE_STARTED";
    private static final String TAG = "ProfilePubsubListener";
    private static final String KEY_api = "API_KEY";
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever the service
     * is not running.
     */
    private static ProfilePubsubListener instance;
    private AsyncTask lastTask;
    private Handler restryGetAPiHandler;
    /**
     * Doubled before each retry is scheduled, so the first retry waits 1000 ms, the second 2000
     * ms, then 4000 ms.
     */
    private long retryTime = 500;

    /**
     * Set once in onCreate after the login check; it is part of the preference key and is passed
     * to the socket service.
     */
    private volatile String uuid;
    SharedPreferences prefs;
    ServicePubSubSocket mServicePubSubSocket;
    private ServicePubSubSocket.PubSubBinder mPubSubBinder;
    private boolean socketBound = false;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
            socketBound = true;
            mPubSubBinder = (ServicePubSubSocket.PubSubBinder) iBinder;
            mServicePubSubSocket = mPubSubBinder.getService();
            // Registers before connect so that callbacks from the new connection are routed into
            // dispatchProfileEvent.
            mPubSubBinder.addProfileUpdateObserver(ProfilePubsubListener.this);
            mServicePubSubSocket.connect();
        }

        @Override
        public void onServiceDisconnected(final ComponentName componentName) {
            // Uses the binder kept from onServiceConnected to unregister before the socket
            // reference is dropped.
            mPubSubBinder.removeProfileUpdateObserver(ProfilePubsubListener.this);
            socketBound = false;
            if (mServicePubSubSocket != null) {
                mServicePubSubSocket.disconnect();
            }
            mServicePubSubSocket = null;

        }
    };
    /**
     * Posted by the handler for each retry; the new task is kept in lastTask so onDestroy can
     * cancel it.
     */
    private Runnable retryGetApi = new Runnable() {
        @Override
        public void run() {
            lastTask = new GetApiKey().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };
    private ProfileSubBinder thisBinder = new ProfileSubBinder();
    /**
     * Event codes passed to dispatchProfileEvent, one for each IProfileUpdate callback.
     */
    private int WHAT_EMAIL_VERIFY = 0;
    private int WHAT_PROFILE_UPDATE = 1;
    private int WHAT_ACCOUNT_DELETED = 2;


    private Collection<IProfileChange> profileChangeObserver;

    public static ProfilePubsubListener getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        restryGetAPiHandler = new Handler();

        // Synchronized because observers can be added and removed from threads other than the one
        // delivering events.
        profileChangeObserver = Collections.synchronizedCollection(new ArrayList<IProfileChange>());
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Without a certificate login the service stops at once, before any key fetch, and does
        // not send the started broadcast.
        if (!CertAuthenticationModel.getInstance().isCertLoggedIn()) {
            stopSelf();
            return;
        }
        uuid = CertAuthenticationModel.getInstance().getLoggedInUUid();

        // Use the cached API key if present, otherwise fetch one first
        if (!prefs.contains(createKEy()) || TextUtils.isEmpty(prefs.getString(createKEy(), ""))) {
            lastTask = new GetApiKey().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            connectToSocket(prefs.getString(createKEy(), ""));
        }

        // Announces that the service was created, so receivers can call getInstance and register
        // observers.
        sendBroadcast(new Intent(KEY_SERVICE_FILTER));
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY lets the system recreate the service after it is killed, which runs
        // onCreate and its login check again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        // Tears down in order: disconnect the socket, unbind only if a binding exists, drop
        // pending retries, then cancel a running key fetch.
        if (mServicePubSubSocket != null) {
            mServicePubSubSocket.disconnect();
        }
        if (socketBound) {
            ProfilePubsubListener.this.unbindService(mServiceConnection);
        }

        restryGetAPiHandler.removeCallbacks(retryGetApi);
        if (lastTask != null && lastTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            lastTask.cancel(true);
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return thisBinder;
    }

    @Override
    public void onEmailVerfied() {
        dispatchProfileEvent(WHAT_EMAIL_VERIFY, null);
    }

    @Override
    public void onAccountDeleted() {
        dispatchProfileEvent(WHAT_ACCOUNT_DELETED, null);
    }

    @Override
    public void onProfileUpdate() {
        dispatchProfileEvent(WHAT_PROFILE_UPDATE, null);
    }

    public synchronized void addProfileChangeObserver(final IProfileChange profileChange) {
        profileChangeObserver.add(profileChange);
    }

    public synchronized void removeProfileChangeObserver(final IProfileChange profileChange) {
        profileChangeObserver.remove(profileChange);
    }

    private void dispatchProfileEvent(int what, final Object data) {
        if (!profileChangeObserver.isEmpty()) {
            // Iterates over a copy, so an observer may add or remove observers inside its callback
            // without disturbing the loop.
            Iterator<IProfileChange> iterator = new ArrayList<IProfileChange>(profileChangeObserver).iterator();
            while (iterator.hasNext()) {
                IProfileChange observer = iterator.next();
                if (what == WHAT_EMAIL_VERIFY) {
                    observer.onEmailVerify();
                }
                if (what == WHAT_PROFILE_UPDATE) {
                    observer.onProfileUpdate();
                }
                if (what == WHAT_ACCOUNT_DELETED) {
                    observer.onAccountDeleted();
                }
            }
        }
    }

    private boolean isQa() {
        return ConfigurationHelper.getInstance(this).getBoolean("KEY_BOOLEAN_USE_TEST_SERVER");
    }

    // Preference key for the API key, per user and per server environment
    private String createKEy() {
        // For a user id "abc" with the test server off this gives "API_KEYabcprod", so keys for
        // different users and environments never overwrite each other.
        return new StringBuilder(KEY_api).append(uuid).append(isQa() ? "qa" : "prod").toString();
    }



    private void connectToSocket(String api) {
        // An empty key means no binding is attempted.
        if (TextUtils.isEmpty(api))
            return;

        Intent intent = new Intent(ProfilePubsubListener.this, ServicePubSubSocket.class);
        intent.putExtra("api_key", api);
        intent.putExtra("razerId", uuid);
        // BIND_AUTO_CREATE starts the socket service if needed; it receives the API key and user
        // id as extras.
        ProfilePubsubListener.this.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public interface IProfileChange {
        void onEmailVerify();

        void onAccountDeleted();

        void onProfileUpdate();
    }

    public class ProfileSubBinder extends Binder {

    }

    /**
     * Returns either the key string or the caught exception, and onPostExecute tells them apart by
     * type.
     */
    private class GetApiKey extends AsyncTask<String, String, Object> {
        @Override
        protected Object doInBackground(final String... strings) {
            try {
                String token = CertAuthenticationModel.getInstance().getLoggedInJWTToken();
                JSONObject object = new JSONObject();
                object.put("access_token", token);
                // Posts the login token as access_token to the staging or production endpoint,
                // depending on the same test-server flag used for the preference key.
                String result = ApiRequestHelper.rawPostRawUrl(isQa() ? "https://pubsub-api-staging.example/apikey" : "https://pubsub-api.example/apikey", 200, object, null);
                JSONObject jsonObject = new JSONObject(result);
                System.out.print("");
                return jsonObject.getString("api_key");
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                // The exception is returned rather than thrown so onPostExecute can decide whether
                // to retry.
                return e;
            }
        }

        @Override
        protected void onPostExecute(final Object o) {
            super.onPostExecute(o);
            if (o instanceof String && !TextUtils.isEmpty((String) o)) {
                // commit writes synchronously, so the key is stored before the socket binding
                // starts.
                prefs.edit().putString(createKEy(), (String) o).commit();
                connectToSocket((String) o);
            } else {
                // Retry with exponential backoff on network failures
                if (o instanceof IOException || !Utils.hasNetwork(ProfilePubsubListener.this)) {
                    retryTime *= 2;
                    restryGetAPiHandler.postDelayed(retryGetApi, retryTime);
                }
            }
        }

    }
}
