/*
 * A background service fetches a per-user API key, binds a pub/sub socket service with it, and
 * passes the socket's profile events on to registered observers. onCreate stops at once unless a
 * certificate login exists. Otherwise it reuses a key cached in preferences or starts a GetApiKey
 * task; that task's result is cached and passed to connectToSocket, and I/O failures or lost
 * network trigger retries at doubling delays. Once bound, the connection callback registers this
 * service as the socket's IProfileUpdate observer and connects. Each socket callback maps to a
 * WHAT_ code that dispatchProfileEvent turns into IProfileChange calls. onDestroy undoes the
 * binding, any pending retry and a running task.
 */
package com.tallavik.android.ui.services;

import android.app.Service;
import android.content.ComponentName;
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
import com.tallavik.android.auth.ws.ServicePubSubSocket;
import com.tallavik.android.core.ApiRequestHelper;
import com.tallavik.android.ui.utils.UiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONObject;

public class ProfilePubsubListener extends Service implements ServicePubSubSocket.IProfileUpdate {
    /**
     * Broadcast action sent at the end of onCreate, only on the logged-in path.
     */
    public static String KEY_SERVICE_FILTER = "KEY_SERVICE_STARTED";
    private static final String KEY_api = "API_KEY";
    /**
     * Null before onCreate and after onDestroy, so getInstance returns null whenever the service
     * is not alive.
     */
    private static ProfilePubsubListener instance;
    private volatile String uuid;
    SharedPreferences prefs;
    private ServicePubSubSocket.PubSubBinder mPubSubBinder;
    private Collection<IProfileChange> profileChangeObserver;
    private AsyncTask lastTask;
    private Handler restryGetAPiHandler;
    /**
     * Base delay in milliseconds; each failed fetch doubles it before posting, so successive
     * retries wait 1000, 2000, 4000 ms and so on.
     */
    private long retryTime = 500;
    private boolean socketBound = false;
    ServicePubSubSocket mServicePubSubSocket;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            // connectToSocket also sets this flag right after bindService, so onDestroy unbinds
            // even if this callback has not arrived yet.
            socketBound = true;
            mPubSubBinder = (ServicePubSubSocket.PubSubBinder) service;
            mServicePubSubSocket = mPubSubBinder.getService();
            // Registering as observer before connect means events emitted as soon as the socket
            // connects already find this listener.
            mPubSubBinder.addProfileUpdateObserver(ProfilePubsubListener.this);
            mServicePubSubSocket.connect();
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            mPubSubBinder.removeProfileUpdateObserver(ProfilePubsubListener.this);
            if (mServicePubSubSocket != null)
                mServicePubSubSocket.disconnect();
            mServicePubSubSocket = null;
        }
    };

    public static ProfilePubsubListener getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        restryGetAPiHandler = new Handler();
        // The synchronized wrapper lets observers be added from any thread; dispatch iterates over
        // a copy rather than this collection.
        profileChangeObserver = Collections.synchronizedCollection(new ArrayList<IProfileChange>());
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Without a certificate login there is no UUID or token to use, so the service stops
        // itself and skips the started broadcast.
        if (!CertAuthenticationModel.getInstance().isCertLoggedIn()) {
            stopSelf();
            return;
        }
        uuid = CertAuthenticationModel.getInstance().getLoggedInUUid();
        // An empty stored value is treated like a missing one and triggers a fresh fetch.
        if (prefs.contains(createKEy()) && !TextUtils.isEmpty(prefs.getString(createKEy(), ""))) {
            connectToSocket(prefs.getString(createKEy(), ""));
        } else
            lastTask = new GetApiKey().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        sendBroadcast(new Intent(KEY_SERVICE_FILTER));
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        super.onStartCommand(intent, flags, startId);
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        if (mServicePubSubSocket != null)
            mServicePubSubSocket.disconnect();
        if (socketBound)
            unbindService(mServiceConnection);
        // Removing the pending retry prevents a new GetApiKey task from starting after
        // destruction.
        restryGetAPiHandler.removeCallbacks(retryGetApi);
        // Only a task still in the RUNNING state is cancelled; a finished task needs nothing.
        if (lastTask != null && lastTask.getStatus().equals(AsyncTask.Status.RUNNING))
            lastTask.cancel(true);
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

    public synchronized void addProfileChangeObserver(IProfileChange observer) {
        profileChangeObserver.add(observer);
    }

    public synchronized void removeProfileChangeObserver(IProfileChange observer) {
        profileChangeObserver.remove(observer);
    }

    private void dispatchProfileEvent(int what, Object info) {
        if (!profileChangeObserver.isEmpty()) {
            // Iterating a snapshot lets an observer add or remove itself inside its callback
            // without a ConcurrentModificationException.
            Iterator<IProfileChange> itr = new ArrayList<IProfileChange>(profileChangeObserver).iterator();
            while (itr.hasNext()) {
                IProfileChange observer = itr.next();
                // The codes are distinct, so each event triggers exactly one callback per
                // observer.
                if (what == WHAT_EMAIL_VERIFY)
                    observer.onEmailVerify();
                if (what == WHAT_PROFILE_UPDATE)
                    observer.onProfileUpdate();
                if (what == WHAT_ACCOUNT_DELETED)
                    observer.onAccountDeleted();
            }
        }
    }

    private Runnable retryGetApi = new Runnable() {
        @Override
        public void run() {
            lastTask = new GetApiKey().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    private String createKEy() {
        // For uuid "u1" with the test-server flag on, the key is "API_KEYu1qa"; with it off,
        // "API_KEYu1prod", so each user and environment caches a separate API key.
        return new StringBuilder(KEY_api).append(uuid).append(ConfigurationHelper.getInstance(this).getBoolean("KEY_BOOLEAN_USE_TEST_SERVER") ? "qa" : "prod").toString();
    }

    /**
     * doInBackground returns either the api_key string or the caught exception, leaving
     * onPostExecute on the main thread to choose between caching and retrying.
     */
    private class GetApiKey extends AsyncTask<String, String, Object> {
        @Override
        protected Object doInBackground(final String... strings) {
            try {
                String token = CertAuthenticationModel.getInstance().getLoggedInJWTToken();
                JSONObject json = new JSONObject();
                json.put("access_token", token);
                // Posts the login JWT as access_token to the apikey endpoint of the test or
                // production host, chosen by the same flag createKEy uses.
                String result = ApiRequestHelper.rawPostRawUrl(ConfigurationHelper.getInstance(ProfilePubsubListener.this).serverAddress(ConfigurationHelper.getInstance(ProfilePubsubListener.this).getBoolean("KEY_BOOLEAN_USE_TEST_SERVER") ? "https://pubsub-api-staging.vendor.example" : "https://pubsub-api.vendor.example") + "/apikey", 200, json, null);
                JSONObject resultObject = new JSONObject(result);
                System.out.print("");
                return resultObject.getString("api_key");
            } catch (Exception e) {
                Log.e("exceptionCaught", "exception:" + e.getMessage());
                return e;
            }
        }

        @Override
        protected void onPostExecute(final Object s) {
            super.onPostExecute(s);

            // The key is committed synchronously before connecting, so the next onCreate for this
            // user takes the cached path.
            if (s instanceof String && !TextUtils.isEmpty((String) s)) {
                prefs.edit().putString(createKEy(), (String) s).commit();
                connectToSocket((String) s);
            } else if (s instanceof IOException || !UiUtils.hasNetwork(ProfilePubsubListener.this)) {
                retryTime *= 2;
                restryGetAPiHandler.postDelayed(retryGetApi, retryTime);
            }
        }
    }

    private void connectToSocket(String apiKey) {
        if (TextUtils.isEmpty(apiKey))
            return;
        Intent i = new Intent(this, ServicePubSubSocket.class);
        i.putExtra("api_key", apiKey);
        // The logged-in UUID travels with the key so the socket service can identify the user.
        i.putExtra("razerId", uuid);
        bindService(i, mServiceConnection, Service.BIND_AUTO_CREATE);
        socketBound = true;
    }

    /**
     * Event codes passed from the three socket callbacks to dispatchProfileEvent.
     */
    private int
            WHAT_EMAIL_VERIFY = 0,
            WHAT_PROFILE_UPDATE = 1,
            WHAT_ACCOUNT_DELETED = 2;

    public interface IProfileChange {
        void onAccountDeleted();

        void onProfileUpdate();

        void onEmailVerify();
    }


    /**
     * onBind returns an instance of this binder, which declares no methods for bound clients to
     * call.
     */
    public class ProfileSubBinder extends Binder {

    }

    private ProfileSubBinder thisBinder = new ProfileSubBinder();
}
