/*
 * Bound Android service that keeps one OkHttp websocket to a pubsub server and reports its state
 * and profile events to registered observers. Public methods and the PubSubBinder post Message
 * codes to a looper thread, BGThread, whose handler opens or closes the socket. The listener
 * callbacks run on OkHttp's threads and record the live socket in mWebSocket. They schedule
 * reconnects on the main looper with a doubling delay, and they send parsed JSON events to
 * observers as runnables on the main thread. mWebSocket, the static socketClient and dontReconect
 * are shared by all three threads. onBind must supply api_key and razerId before the socket opens,
 * because onOpen subscribes with them.
 */
package com.tallavik.android.auth.ws;

import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tallavik.android.auth.utils.ConfigurationHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONObject;

/**
 * The mediator of the pubsub websocket class
 * Manages the connection of the application socket server
 **/

public class ServicePubSubSocket extends Service {
    private static final String TAG = "ServicePubSubSocket";

    //region RUNNABLE subs/unsubs
    private ConcurrentSkipListSet<String> topics;
    private ConcurrentHashMap<String, String> unsubScribeTopics;
    //endregion

    private static final int WHAT_CONNECT = 1;
    /**
     * These codes, with WHAT_CONNECT above, go to BGThread's handler. It acts only on connect and
     * disconnect; any other code just opens a socket if none is recorded.
     */
    private static final int WHAT_DISCONNECT = 2;
    private static final int WHAT_SUBSCRIBE_TO_TOPICS = 3;
    private static final int WHAT_UBSUBSCRIBE_TO_TOPICS = 4;
    private static final int WHAT_PUBLISH_MESSAGE = 5;
    private static final int WHAT_UNSUBTO_TOPIC_IMMEDIATELY = 6;
    private static final int WHAT_UNSUB_TO_ARRAY_OF_TOPICS = 7;
    private static final int WHAT_SUBCRIBE_TO_TOPIC_AND_SLEEP = 8;
    private static final int WHAT_TALKING = 9;


    public static boolean starting = false;
    private AccountManager am;

    /**
     * Written in onBind on the main thread and read in onOpen on an OkHttp thread, hence volatile.
     */
    private volatile String apiKey;

    /**
     * Set only when a new OkHttpClient is built, so the onOpen log gives the time in ms from
     * client creation to open.
     */
    volatile long startConnection = 0; //for speed

    //for observers
    private Collection<IConnectionInterface> connectionObservers;
    private Collection<IProfileUpdate> profileUpdateObservers;

    private volatile boolean discconnectBecauseOfLogin = false;

    private BGThread bgThread;
    private Handler mainLooper;

    /**
     * Created when the service is constructed, so reconnect attempts are posted to the main
     * thread's looper.
     */
    private Handler reconnectHandler = new Handler();
    /**
     * Skips the retry when a socket opened in the meantime; otherwise connect() queues
     * WHAT_CONNECT to the background thread.
     */
    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (mWebSocket != null) {
                log("already connected");
                return;
            }
            connect();
        }
    };

    /**
     * Starts at 1, is doubled after each failure and reset to 1 on open. Three failures in a row
     * schedule retries after 1, 2 and 4 s, and onClosed reuses the current value without doubling.
     */
    private long reconnectTimeSeconds = 1;

    private volatile long lastPostMessage = 0;
    private HashMap<String, HashSet<String>> likesSession = new HashMap<>();

    private boolean resusbAfterLogin = false;


    /**
     * Profile event codes used only inside processUserUpdateMessage and never sent to BGThread's
     * handler, so sharing value 1 with WHAT_CONNECT causes no clash.
     */
    private static final int WHAT_PROFILE_VERIFY = 0;
    private static final int WHAT_PROFILE_UPDATE = 1;
    private static final int WHAT_ACCOUNT_DELETED = 2;

    private PubSubBinder thisBinder = new PubSubBinder();
    /**
     * Set in onBind and sent with apiKey in the SubscribeMessage on every open.
     */
    String razerId;

    /**
     * Start of the 12 s window during which isConnnectingFromRelogORConnected reports true.
     */
    long starTime;

    @Override
    public void onCreate() {
        super.onCreate();
        am = (AccountManager) getSystemService(ACCOUNT_SERVICE);
        mainLooper = new Handler(getMainLooper());
        starTime = System.currentTimeMillis();
        log("oncreate");

        unsubScribeTopics = new ConcurrentHashMap<>();

        topics = new ConcurrentSkipListSet<>();

        // BGThread's handler exists only after run() has prepared its looper, which is why
        // connect() polls for it.
        bgThread = new BGThread();
        bgThread.start();
        // Synchronized because binder callers add and remove observers while the notify methods
        // copy the lists on other threads.
        connectionObservers = Collections.synchronizedCollection(new ArrayList<IConnectionInterface>());
        profileUpdateObservers = Collections.synchronizedCollection(new ArrayList<IProfileUpdate>());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int ret = super.onStartCommand(intent, flags, startId);
        System.out.print("");
        return ret;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        log("Removing reconnect handler if any");
        // Drops any retry already queued on the main looper so it cannot run after teardown.
        reconnectHandler.removeCallbacks(reconnectRunnable);
        // Called directly on the main thread; it sets dontReconect so the close callbacks schedule
        // no retry.
        disconnectSocket();
        if (bgThread != null) {
            bgThread.cleanup();
            bgThread.interrupt();
            bgThread = null;
        }
        log("serviceDestroyed");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The extras are kept for subscribeToSelf; a missing extra leaves the field null.
        apiKey = intent.getStringExtra("api_key");
        razerId = intent.getStringExtra("razerId");
        return thisBinder;
    }

    //connectionManagment

    private void log(final String log, boolean showToast) {
        // Nothing goes to logcat here, so with showToast false the call has no effect. Posting to
        // mainLooper lets socket and background threads show a toast.
        if (showToast) {
            mainLooper.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), log, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * This overload never shows a toast.
     */
    private void log(final String log) {
        log(log, false);
    }


    //region publicMethods

    public boolean isSubscribed(String topic) {
        // Checks only the local set, not what the server has acknowledged.
        return topics.contains(topic);
    }

    public void setWhatDisconnect() {
        disconnect();
    }

    //after websocket is connected or anything we can connect
    public void connect() {
        // handler stays null until BGThread.run has created it, so an early call waits for it (up to 1 s).
        for (int i = 0; i < 100 && bgThread != null && bgThread.handler == null; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        // If the thread is gone or its handler is still null after the wait, the request is
        // dropped without notice.
        if (bgThread != null && bgThread.handler != null) {
            Message.obtain(bgThread.handler, WHAT_CONNECT).sendToTarget();
        }
    }


    /**
     * A null or empty list does nothing.
     */
    public void subscribeToTopics(ArrayList<String> ptopics) {
        if (ptopics != null && !ptopics.isEmpty()) {
            String[] topics = new String[ptopics.size()];
            ptopics.toArray(topics);
            subscribeToTopics(topics);
        }
    }

    public void subscribeToTopics(String[] ptopics) {
        if (ptopics == null) {
            return;
        }
        // bgThread is null only after onDestroy, so calls after teardown are ignored.
        if (bgThread == null) {
            return;
        }
        // With {a} already held, ["a","b"] adds b and posts one message, while ["a"] posts
        // nothing.
        boolean subcribe = false;
        for (int c = 0; c < ptopics.length; c++) {
            String topic = ptopics[ c ];
            if (!topics.contains(topic)) {
                topics.add(topic);
                subcribe = true;
            }
        }

        // The whole live set travels as obj, but the handler uses only the code, to open a socket
        // if none is recorded.
        if (subcribe)
            Message.obtain(bgThread.handler, WHAT_SUBSCRIBE_TO_TOPICS, topics).sendToTarget();
    }


    public void subscribeToTopic(String topic) {
        topics.add(topic);
        log("subscribing to " + topic);
        // A dead thread is replaced and given a fixed 100 ms for run() to create its handler,
        // unlike the polling in connect().
        if (!bgThread.isAlive()) {
            bgThread = new BGThread();
            bgThread.start();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        Message.obtain(bgThread.handler, WHAT_SUBSCRIBE_TO_TOPICS, topics).sendToTarget();

    }

    /**
     * Null or empty topics are ignored; the topic leaves the local set before the message is
     * queued.
     */
    public void immediateUnsubscribe(String topic) {
        if (TextUtils.isEmpty(topic)) {
            return;
        }
        topics.remove(topic);
        log("immediateUnsub:" + topic);
        Message.obtain(bgThread.handler, WHAT_UNSUBTO_TOPIC_IMMEDIATELY, topic).sendToTarget();
    }



    /**
     * The close itself runs later, on the background thread.
     */
    public void disconnect() {
        if (bgThread == null) {
            return;
        }
        Message.obtain(bgThread.handler, WHAT_DISCONNECT).sendToTarget();


    }

    public boolean isConnnectingFromRelogORConnected() {
        // 1000 * 12 is 12000 ms, so a call 5000 ms after onCreate returns true even with no
        // socket.
        return isConnected() || System.currentTimeMillis() - starTime < 1000 * 12 || discconnectBecauseOfLogin;
    }

    public boolean isConnected() {
        // True from onOpen until a close, failure or forced disconnect clears the field.
        return mWebSocket != null;
    }

    //endregion

    //websocketListener
    private volatile WebSocket mWebSocket;
    /**
     * Static, so it is shared by every instance of the service. Nulling it on failure or
     * disconnect makes the next connectSocket build a new client and restart the timer.
     */
    private static OkHttpClient socketClient;
    /**
     * Set by disconnectSocket and cleared by connectSocket; while set, no reconnect is scheduled.
     */
    private volatile boolean dontReconect = false;

    /**
     * Every callback runs on an OkHttp thread, not the main or background thread.
     */
    WebSocketListener mWebSocketListener = new WebSocketListener() {
        @Override
        public void onOpen(final WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            // Observers hear onPubSubConnected only when no socket was recorded before this one.
            boolean firsTime = mWebSocket == null;
            mWebSocket = webSocket;
            // A successful open resets the backoff, so the next failure retries after 1 s.
            reconnectTimeSeconds = 1;
            if (firsTime) {
                sendObserversOnTalking();
            }

            long endConnnection = System.currentTimeMillis();

            log("socket onOpen: " + (endConnnection - startConnection) + "ms", false);

            // Runs on every open, including reconnects, so the user channel is subscribed again
            // each time.
            subscribeToSelf();
        }


        @Override
        public void onMessage(final WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            System.out.print("");
            log("messageReceived:\n" + text);
            try {
                // Expects {"event":"message","data":{"event":"profile_updated"}}. If data has no
                // inner event, getString throws and the catch below logs it.
                JSONObject jObj = new JSONObject(text);
                if (jObj.has("event")) {
                    String event = jObj.getString("event");
                    if (event.equalsIgnoreCase("message") && jObj.has("data")) {
                        JSONObject mObj = jObj.getJSONObject("data");
                        if (mObj.getString("event").equalsIgnoreCase("user_verified")) {
                            //email has been verified
                            processUserUpdateMessage(WHAT_PROFILE_VERIFY, null);
                        }
                        if (mObj.getString("event").equalsIgnoreCase("profile_updated")) {
                            processUserUpdateMessage(WHAT_PROFILE_UPDATE, null);
                        }

                        if (mObj.getString("event").equalsIgnoreCase("account_deleted")) {
                            processUserUpdateMessage(WHAT_ACCOUNT_DELETED, null);
                        }
                    }


                }
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            log("onClosing");
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            log("onClosed");
            // Only a close of the recorded socket clears it and schedules a retry. After
            // disconnectSocket the field is already null, so no retry follows even without
            // dontReconect.
            if (webSocket == mWebSocket) {
                mWebSocket = null;
                if (!dontReconect) {
                    reconnectHandler.postDelayed(reconnectRunnable, reconnectTimeSeconds * 1000);
                }
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            // Observers hear onPubSubDisconnected only while socketClient is still set. After
            // disconnectSocket or an earlier failure has cleared it, they are not told again.
            if (socketClient != null) {
                sendObserversOnDisconnected();
            }
            socketClient = null;
            mWebSocket = null;
            System.out.print("");
            // Returning here also skips the doubling, so the delay stays as it was.
            if (dontReconect) {
                return;
            }
            //reconnect:
            reconnectHandler.postDelayed(reconnectRunnable, reconnectTimeSeconds * 1000);
            // The retry uses the old value and the next one waits twice as long.
            reconnectTimeSeconds *= 2;
            t.printStackTrace();
            log("onFailure" + t.getMessage() + ", " + (response != null ? response.toString() : ""));
            log("next reconectTime:" + reconnectTimeSeconds);
        }
    };


    /**
     * Owns a Looper. handler is volatile because other threads poll it until run() assigns it.
     */
    private class BGThread extends Thread {
        public volatile Handler handler;
        private volatile String lastmessage = null;
        private long lastMessageSent = 0;
        private long lastPostMessage = 0;

        @Override
        public void run() {
            super.run();
            // The no-argument Handler binds to the current thread's looper, so prepare must come
            // first; loop then blocks until cleanup quits it.
            Looper.prepare();
            startHandler();
            Looper.loop();
        }

        public void cleanup() {
            // Quitting the looper lets run() return, and messages still queued are discarded.
            handler.getLooper().quit();
            interrupt();
        }

        private void startHandler() {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    //we connect anyway
                    if (msg.what != WHAT_CONNECT && msg.what != WHAT_DISCONNECT) {
                        if (mWebSocket == null) {
                            connectSocket();
                        }
                    }
                    // Only the two connection codes have cases; subscribe, unsubscribe, publish
                    // and the rest do nothing beyond the check above.
                    switch (msg.what) {
                        case WHAT_CONNECT:
                            connectSocket();
                            break;
                        case WHAT_DISCONNECT:
                            disconnectSocket();
                            break;
                    }
                }
            };
        }

    }


    /**
     * Setting dontReconect first stops the callbacks from this close from scheduling a retry.
     * Clearing mWebSocket makes onClosed's identity check fail.
     */
    private void disconnectSocket() {
        log("disconnectSocket");
        dontReconect = true;
        socketClient = null;
        if (mWebSocket != null) {
            // 1000 is the websocket status code for a normal closure.
            mWebSocket.close(1000, "force disconnectSocket()");
        }
        mWebSocket = null;
    }

    private synchronized void connectSocket() {
        // mWebSocket is set only in onOpen, so this guard covers open sockets, not handshakes
        // still in progress.
        if (mWebSocket != null) {
            return;
        }
        // Clears a flag left by an earlier forced disconnect, so retries resume.
        dontReconect = false;
        if (socketClient == null) {
            startConnection = System.currentTimeMillis();
            log("connecting to socket");
            // A read timeout of 0 disables it, so an idle socket is not dropped by the client.
            socketClient = new OkHttpClient.Builder()
                    .readTimeout(0, TimeUnit.NANOSECONDS)
                    .build();
        }
        // The URL is what serverAddress returns for this default, plus "/ws"; the log line below
        // prints fixed text, not this URL.
        Request request = new Request.Builder()
                .url(ConfigurationHelper.getInstance(this).serverAddress("wss://pubsub.example") + "/ws")
                .build();
        {
            log("connecting to: wss://pubsub.example/ws");
        }

        // Returns at once; the result arrives through onOpen or onFailure, and mWebSocket is set
        // only in onOpen.
        socketClient.newWebSocket(request, mWebSocketListener);
    }

    private void postSocketMessage(SocketMessage sMsg) throws IOException {

        String msg = sMsg.getSocketPayload();
        log("SendingToSocket:\n" + msg);
        try {
            // A null mWebSocket throws here and is reported to the caller as IOException "Not
            // connected".
            mWebSocket.send(msg);
        } catch (NullPointerException e) {
            throw new IOException("Not connected");
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw e;
        }
    }





    private void sendObserversOnTalking() {
        // Iterating a copy lets observers add or remove themselves during the callback, and each
        // callback runs on the main thread.
        for (final IConnectionInterface thisObserver : new ArrayList<>(connectionObservers)) {
            mainLooper.post(new Runnable() {
                @Override
                public void run() {
                    thisObserver.onPubSubConnected();
                }
            });
        }
    }

    private void sendObserversOnDisconnected() {
        for (final IConnectionInterface thisObserver : new ArrayList<>(connectionObservers)) {
            mainLooper.post(new Runnable() {
                @Override
                public void run() {
                    thisObserver.onPubSubDisconnected();
                }
            });
        }
    }

    private void sendCSR() {
    }


    /**
     * Returned to every client from onBind, and getService hands back the service object itself.
     */
    public class PubSubBinder extends Binder {


        public void connectSocket() {
            connect();
        }


        public void addConnectionObserver(IConnectionInterface observer) {
            if (observer == null) {
                return;
            }
            log("observer Connection add " + observer.toString());
            // Duplicates are not checked, so an observer added twice gets two callbacks per event,
            // and one remove drops only one entry.
            connectionObservers.add(observer);
        }

        public void addProfileUpdateObserver(IProfileUpdate observer) {
            if (observer == null) {
                return;
            }
            log("observer emailVerfication add " + observer.toString());
            profileUpdateObservers.add(observer);
        }

        public void removeProfileUpdateObserver(IProfileUpdate observer) {
            if (observer == null) {
                return;
            }
            log("observer emailVerfication remove " + observer.toString());
            profileUpdateObservers.remove(observer);
        }


        public void removeConnectionObserver(IConnectionInterface observer) {
            if (observer == null) {
                return;
            }
            log("observer Connection remove " + observer.toString());
            connectionObservers.remove(observer);
        }

        public ServicePubSubSocket getService() {
            return ServicePubSubSocket.this;
        }

    }

    private void subscribeToSelf() {
        try {
            // Subscribe to data channel when user logged in
            postSocketMessage(new SubscribeMessage(razerId, apiKey));
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }


    private void processUserUpdateMessage(final int what, Object message) {
        // Each observer gets its own runnable on the main thread, which captures the event code
        // passed in.
        for (final IProfileUpdate thisObserver : new ArrayList<>(profileUpdateObservers)) {
            mainLooper.post(new Runnable() {
                @Override
                public void run() {
                    if (what == WHAT_PROFILE_VERIFY) {
                        //email has been verified
                        thisObserver.onEmailVerfied();
                    }
                    if (what == WHAT_PROFILE_UPDATE) {
                        thisObserver.onProfileUpdate();
                    }
                    if (what == WHAT_ACCOUNT_DELETED) {
                        thisObserver.onAccountDeleted();
                    }
                }
            });
        }
    }

    /**
     * Called on the main thread, posted through mainLooper.
     */
    public interface IConnectionInterface {
        void onPubSubConnected();

        void onPubSubDisconnected();
    }

    /**
     * Called on the main thread, one method per profile event code.
     */
    public interface IProfileUpdate {
        void onEmailVerfied();
        void onProfileUpdate();
        void onAccountDeleted();
    }

    public interface ITalking {
        void onTalking(String topic, boolean isLast);
    }

    public interface ICertificate {
        void onCertificateReceived(String privateKey);
    }
}
