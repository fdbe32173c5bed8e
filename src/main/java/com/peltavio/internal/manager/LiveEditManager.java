/*
 * Keeps a Socket.IO connection to a live-edit server, sends a pulse over it every second, and
 * turns incoming messages into PrimerEventBus posts. connectToLiveEdit builds and connects the
 * socket and registers listeners for lifecycle and error events and for an event named by the
 * token. The first socket also starts the pulse timer, which later sockets reuse because each tick
 * reads the current mSocket. Token messages go through handleLiveEditMessage, which parses on the
 * socket's thread and posts the action to mHandler, where refreshes are throttled and screen
 * updates forwarded. Lifecycle and error callbacks are reported through EventsManager as
 * LiveEditEvent objects, and handleOnDestroy ends both socket and timer.
 */
package com.peltavio.internal.manager;

import android.os.Handler;

import com.peltavio.activity.PrimerExperienceDaggerHolder;
import com.peltavio.internal.PrimerActivityLifecycleHandler;
import com.peltavio.internal.PrimerEventBus;
import com.peltavio.internal.PrimerGlobalHelper;
import com.peltavio.internal.events.deliverables.BasePrimerEvent;
import com.peltavio.internal.model.DeviceInfo;
import com.peltavio.internal.utils.liveedit.FullScreenUpdateLiveEditMessage;
import com.peltavio.internal.utils.liveedit.PartialScreenUpdateLiveEditMessage;
import com.peltavio.internal.utils.liveedit.RefreshFlowLiveEditMessage;
import com.peltavio.internal.utils.log.PrimerLog;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveEditManager {
    private static final String SOCKET_IO_CLASS_NAME = "io.socket.client.Socket"; // used just to check if its installed correctly

    private static final String TAG = "LiveEditManager";
    public static final String LIVE_EDIT_URL = "https://live-edit.example";

    /**
     * These are the keys and values of the JSON received on the token event: "action" selects one
     * of the three action names, while "actionData" and "key" carry the payload for the two screen
     * updates.
     */
    static final String LIVE_EDIT_ACTION_REFRESH = "refresh";
    static final String LIVE_EDIT_ACTION_PARTIAL_UPDATE = "partialScreenUpdate";
    static final String LIVE_EDIT_ACTION_SCREEN_UPDATE = "screenUpdate";
    static final String LIVE_EDIT_ACTION_KEY = "action";
    static final String LIVE_EDIT_ACTION_DATA = "actionData";
    static final String LIVE_EDIT_KEY_KEY = "key";

    /**
     * This is the period of the pulse timer; the first pulse goes out with no delay.
     */
    @SuppressWarnings("MagicNumber") static final int PULSE_INTERVAL_MS = 1000; // one second
    /**
     * This is the minimum gap between posted refreshes; a refresh arriving no more than this many
     * seconds after the last posted one is dropped.
     */
    @SuppressWarnings("MagicNumber") private static int REFRESH_INTERVAL_SECONDS = 2;

    private final String mToken;
    private final Handler mHandler;
    private final EventsManager mEventsManager;
    private final AttributionManager mAttributionManager;
    private final PrimerActivityLifecycleHandler mPrimerActivityLifecycleHandler;
    /**
     * This is the current socket, replaced on each fresh connect attempt, and it is null until
     * connectToLiveEdit first runs; the pulse task reads this field anew at every tick.
     */
    Socket mSocket;

    private final Emitter.Listener mDisconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            PrimerLog.d(TAG, "Socket disconnected from live updates");
            mEventsManager.dispatchImmeditately(new LiveEditEvent("Disconnect"));
        }
    };

    private final Emitter.Listener mConnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mEventsManager.dispatchImmeditately(new LiveEditEvent("Connect"));
            PrimerLog.d(TAG, "Socket connected to live updates");
        }
    };

    private final Emitter.Listener mTokenListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Only the first argument is used, and an event with no arguments is ignored.
            if (args.length >= 1) {
                handleLiveEditMessage(args[0].toString());
            }
        }
    };

    private final Emitter.Listener mErrorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            // Each argument gets a trailing separator, so args ("timeout") give "timeout, " and no
            // args give an empty string; the other error listeners build their text the same way.
            StringBuilder errorMesage = new StringBuilder();
            for (Object arg : args) {
                errorMesage.append(arg.toString()).append(", ");
            }

            mEventsManager.dispatchImmeditately(new LiveEditEvent("Error", errorMesage.toString()));
            PrimerLog.d(TAG, "Socket connection error");
        }
    };

    private final Emitter.Listener mConnectTimeoutListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            StringBuilder errorMesage = new StringBuilder();
            for (Object arg : args) {
                errorMesage.append(arg.toString()).append(", ");
            }

            mEventsManager.dispatchImmeditately(new LiveEditEvent("Connect Timeout",
                  errorMesage.toString()));
            PrimerLog.d(TAG, "Socket connect time out: " + errorMesage.toString());
        }
    };

    private final Emitter.Listener mConnectErrorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            StringBuilder errorMesage = new StringBuilder();
            for (Object arg : args) {
                errorMesage.append(arg.toString()).append(", ");
            }

            mEventsManager.dispatchImmeditately(new LiveEditEvent("Connect Error",
                  errorMesage.toString()));
            PrimerLog.d(TAG, "Socket error connecting : " + errorMesage.toString());
        }
    };

    private final Emitter.Listener mReconnectErrorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            StringBuilder errorMesage = new StringBuilder();
            for (Object arg : args) {
                errorMesage.append(arg.toString()).append(", ");
            }

            mEventsManager.dispatchImmeditately(new LiveEditEvent("Reconnect Error",
                  errorMesage.toString()));
            PrimerLog.d(TAG, "Socket error reconnecting: " + errorMesage.toString());
        }
    };

    private final Emitter.Listener mReconnectFailedListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            StringBuilder errorMesage = new StringBuilder();
            for (Object arg : args) {
                errorMesage.append(arg.toString()).append(", ");
            }

            mEventsManager.dispatchImmeditately(new LiveEditEvent("Reconnect Failed",
                  errorMesage.toString()));
            PrimerLog.d(TAG, "Socket error reconnect failed: " + errorMesage.toString());
        }
    };

    /**
     * This is set at construction, so a refresh arriving within the first two seconds of the
     * manager's life is also dropped. It is read and written only inside the runnable posted to
     * mHandler.
     */
    private long mLastTimeRefreshPosted = System.currentTimeMillis();
    /**
     * One timer serves the manager's whole life and carries the single pulse task started with the
     * first socket.
     */
    private final Timer mPulseTimer = new Timer();

    /**
     * The constructor takes its collaborators and token from the holder's fields; nothing connects
     * until connectToLiveEdit is called.
     */
    public LiveEditManager(Handler handler, PrimerExperienceDaggerHolder daggerHolder) {
        mHandler = handler;
        mEventsManager = daggerHolder.mEventsManager;
        mPrimerActivityLifecycleHandler = daggerHolder.mPrimerActivityLifecycleHandler;
        mAttributionManager = daggerHolder.mAttributionManager;
        mToken = daggerHolder.mToken;
    }

    public void connectToLiveEdit() {
        PrimerLog.d(TAG, "connectToLiveEdit()");
        try { // we have to include Socket.IO in our build.gradle so this works
            // Probing the class by name turns a missing Socket.IO library into a log line and an
            // early return instead of a crash at first use.
            Class.forName(SOCKET_IO_CLASS_NAME);
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            PrimerLog.d(TAG + "-SOCKET", "Socket.IO not included in build.gradle. "
                  + "Please see developer docs on our website.");
            return;
        }

        // A live connection is left alone, so repeated calls do nothing while connected; a null or
        // disconnected socket is replaced.
        if (mSocket == null || !mSocket.connected()) {
            try {
                PrimerLog.d(TAG, "trying to connect to our live edit server");
                IO.Options options = new IO.Options();
                // forceNew gives each attempt its own Socket.IO manager instead of a cached one
                // for the same URL, and reconnection lets the library retry on its own after a
                // drop.
                options.forceNew = true;
                options.reconnection = true;
                // a socket that never connected is closed, not left reconnecting; its pulse goes on
                boolean pulsing = mSocket != null;
                if (pulsing) {
                    mSocket.disconnect();
                }
                mSocket = IO.socket(PrimerGlobalHelper.getInstance().getLiveEditUrl(), options);
                // All listeners are attached before connect(), so the connect event and early
                // token messages cannot fire unobserved.
                mSocket.on("connect", mConnectListener)
                      .on(mToken, mTokenListener)
                      .on("disconnect", mDisconnectListener)
                      .on("error", mErrorListener)
                      .on("connect_error", mConnectErrorListener)
                      .on("reconnect_error", mReconnectErrorListener)
                      .on("reconnect_failed", mReconnectFailedListener)
                      .on("connect_timeout", mConnectTimeoutListener);
                mSocket.connect();
                // Only the first socket starts the pulse; later sockets are picked up by the
                // running task through mSocket.
                if (!pulsing) {
                    startPingTask();
                }
            } catch (URISyntaxException e) {
                PrimerLog.e(TAG, "exception with sockets", e);
            }
        }
    }

    /**
     * Builds the payload sent with every pulse: client time, the fixed token "pulse", the
     * advertiser id and the device name. A JSONException skips the remaining puts, and the partly
     * filled object is still returned.
     */
    JSONObject getPulseJson() {
        JSONObject pulseJson = new JSONObject();
        try {
            pulseJson.put("clientTime", System.currentTimeMillis());
            pulseJson.put("token", "pulse");
            pulseJson.put("advertiserId", mAttributionManager.getAdvertiserId());
            pulseJson.put("deviceName", DeviceInfo.getDeviceName());
        } catch (JSONException ignored) {
        }

        return pulseJson;
    }

    /**
     * Expects a JSON object such as
     * {"action":"partialScreenUpdate","actionData":"...","key":"..."}. Invalid JSON or a missing
     * action is dropped silently, and an unknown action reaches the switch and does nothing.
     */
    void handleLiveEditMessage(String liveEditMessageString) {
        PrimerLog.d(TAG, "received live edit message == %s", liveEditMessageString);
        try {
            JSONObject liveEditMessage = new JSONObject(liveEditMessageString);
            final String action = liveEditMessage.optString(LIVE_EDIT_ACTION_KEY, null);
            final String actionDataString = liveEditMessage.optString(LIVE_EDIT_ACTION_DATA, null);
            final String keyString = liveEditMessage.optString(LIVE_EDIT_KEY_KEY, null);

            // handle the action on the main thread
            if (action != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (action) {
                            case LIVE_EDIT_ACTION_REFRESH:
                                long now = System.currentTimeMillis();
                                // The comparison is strictly greater: with the last post at 10000
                                // ms and an interval of 2 s, a refresh at 12000 is dropped, while
                                // one at 12001 is posted and becomes the new mark.
                                if (now - mLastTimeRefreshPosted > TimeUnit.SECONDS.toMillis(REFRESH_INTERVAL_SECONDS)) {
                                    PrimerLog.d(TAG, "we have not posted a refresh in the last " + REFRESH_INTERVAL_SECONDS
                                          + " seconds. posting");
                                    PrimerEventBus.getBus().post(new RefreshFlowLiveEditMessage());
                                    mLastTimeRefreshPosted = now;
                                } else {
                                    PrimerLog.d(TAG, "already posted a refresh in the last " + REFRESH_INTERVAL_SECONDS
                                          + " seconds. Will wait");
                                }
                                break;
                            case LIVE_EDIT_ACTION_PARTIAL_UPDATE:
                                // do partial screen update
                                if (actionDataString != null && keyString != null) {
                                    PrimerEventBus.getBus()
                                          .post(new PartialScreenUpdateLiveEditMessage(actionDataString, keyString));
                                }
                                break;
                            case LIVE_EDIT_ACTION_SCREEN_UPDATE:
                                // do full screen update
                                if (actionDataString != null && keyString != null) {
                                    PrimerEventBus.getBus()
                                          .post(new FullScreenUpdateLiveEditMessage(actionDataString, keyString));
                                }
                                break;
                        }
                    }
                });
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * The socket is disconnected first to stop traffic, then the Timer is cancelled to end the
     * pulse. A cancelled Timer accepts no new tasks, so startPingTask cannot run on this manager
     * afterwards.
     */
    public void handleOnDestroy() {
        if (mSocket != null) {
            mSocket.disconnect();
        }
        mPulseTimer.cancel();
    }

    void startPingTask() {
        PrimerLog.d(TAG, "starting the pulse timer task ever 1 second");
        // Fixed-rate scheduling sends the first pulse at once and then one every
        // PULSE_INTERVAL_MS, catching up on late ticks. The task runs on the timer's own thread,
        // not on mHandler.
        mPulseTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                PrimerLog.d(TAG, "sending pulse...");
                // The pulse is sent as a "message" event with an acknowledgement; the ack only
                // logs, and a missing ack changes nothing.
                mSocket.emit("message", new Object[]{getPulseJson()}, new Ack() {

                    @Override
                    public void call(Object... args) {
                        PrimerLog.d(TAG, "pulse received");
                    }
                });
            }
        }, 0, PULSE_INTERVAL_MS);
    }

    /**
     * This is an inner (non-static) class so each event can read the enclosing manager's lifecycle
     * handler. The first argument to super is "Live Edit - " plus the type, e.g. "Live Edit -
     * Connect Error".
     */
    class LiveEditEvent extends BasePrimerEvent {
        private static final String EVENT_TYPE = "Live Edit - ";

        public LiveEditEvent(String type) {
            this(type, null);
        }

        public LiveEditEvent(String type, String extras) {
            super(EVENT_TYPE + type, type);
            try {
                // When extras is null, as from the one-argument constructor, Android's
                // JSONObject.put removes the key instead of storing null. isBackground records
                // whether the app was out of the foreground when the event was built.
                mJson.put("extras", extras);
                mJson.put("isBackground", !mPrimerActivityLifecycleHandler.isInForeground());
            } catch (JSONException e) {
            }
        }
    }
}
