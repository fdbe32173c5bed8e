package com.google.android.gms.common.stats;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import com.google.android.gms.common.util.ClientLibraryUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Process-wide singleton that binds and unbinds services, refusing to bind into a package that is
 * stopped.
 */
public class ConnectionTracker {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ConnectionTracker sInstance;
    private static final Object sLock = new Object();

    /**
     * Cached by getLogLevel and null until its first call.
     */
    private static Integer sLogLevel;

    private TimedEntryMap mConnectEntries;
    private TimedEntryMap mDisconnectEntries;

    /**
     * After construction, each list is either empty or the comma-split flag value, and none is
     * ever null.
     */
    private final List<String> mPackageFlags;
    private final List<String> mServiceFlags;
    private final List<String> mIntentFlags;
    private final List<String> mHostFlags;

    private ConnectionTracker() {
        // When isLoggingOff() holds, every flag list stays empty and the entry maps are never
        // assigned, so they remain null.
        if (isLoggingOff()) {
            mPackageFlags = Collections.emptyList();
            mServiceFlags = Collections.emptyList();
            mIntentFlags = Collections.emptyList();
            mHostFlags = Collections.emptyList();
            return;
        }

        // each value is a comma-separated list
        String packageFlags = ConnectionTrackerFlags.PACKAGES.get();
        // A null flag gives an empty list; otherwise "x,y" splits into ["x", "y"], and the list
        // cannot grow because Arrays.asList is fixed-size.
        mPackageFlags = packageFlags == null ?
                Collections.EMPTY_LIST : Arrays.asList(packageFlags.split(","));

        // Same rule as the package list: a null flag gives an empty list.
        String serviceFlags = ConnectionTrackerFlags.SERVICES.get();
        mServiceFlags = serviceFlags == null ?
                Collections.EMPTY_LIST : Arrays.asList(serviceFlags.split(","));

        String intentFlags = ConnectionTrackerFlags.INTENTS.get();
        mIntentFlags = intentFlags == null ?
                Collections.EMPTY_LIST : Arrays.asList(intentFlags.split(","));

        String hostFlags = ConnectionTrackerFlags.HOSTS.get();
        mHostFlags = hostFlags == null ?
                Collections.EMPTY_LIST : Arrays.asList(hostFlags.split(","));

        // Both maps are built from the same arguments, a limit of 1024 entries and the value of
        // WINDOW_MILLIS, but they are separate instances.
        mConnectEntries = new TimedEntryMap(1024, ConnectionTrackerFlags.WINDOW_MILLIS.get());
        mDisconnectEntries = new TimedEntryMap(1024, ConnectionTrackerFlags.WINDOW_MILLIS.get());
    }

    /**
     * Never returns null, because the instance is created on the first call if it is absent.
     */
    public static ConnectionTracker getInstance() {
        // Creation runs under the lock so concurrent first callers get one instance; the later
        // read of sInstance happens outside the lock.
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new ConnectionTracker();
            }
        }

        return sInstance;
    }

    /**
     * True only when the intent names a component whose package ClientLibraryUtils reports as
     * stopped.
     */
    private boolean isStoppedTarget(Context context, Intent intent) {
        ComponentName component = intent.getComponent();
        // An intent with no explicit component is never treated as targeting a stopped package.
        return component == null ? false : ClientLibraryUtils.isPackageStopped(context, component.getPackageName());
    }

    /**
     * getLogLevel only ever stores LOG_LEVEL_OFF, so this returns true on every call.
     */
    private boolean isLoggingOff() {
        return getLogLevel() == LoggingConstants.LOG_LEVEL_OFF;
    }

    private static int getLogLevel() {
        // sLogLevel is filled lazily and is not synchronized, but both branches assign the same
        // value, so a race only repeats the work.
        if (sLogLevel == null) {
            try {
                sLogLevel = LoggingConstants.LOG_LEVEL_OFF;
            } catch (SecurityException e) {
                sLogLevel = LoggingConstants.LOG_LEVEL_OFF;
            }
        }

        return sLogLevel;
    }

    @SuppressLint("UntrackedBindService")
    public void unbindService(Context context, ServiceConnection connection) {
        // Unbinds directly, with nothing recorded in either entry map.
        context.unbindService(connection);
    }

    /**
     * A no-op: calling it changes no state.
     */
    public void logConnectService(Context context, ServiceConnection connection, String name,
                                  Intent intent) {
        // intentionally empty
    }

    /**
     * Returns false without binding when the target package is stopped.
     */
    public boolean bindService(Context context, Intent intent, ServiceConnection connection,
                               int flags) {
        // The calling context's class name is passed as the name for the overload below.
        return bindService(context, context.getClass().getName(), intent, connection, flags);
    }

    @SuppressLint("UntrackedBindService")
    public boolean bindService(Context context, String name, Intent intent,
                                      ServiceConnection connection, int flags) {
        // Binding into a stopped package is refused with a warning, and bindService is never
        // called in that case.
        if (isStoppedTarget(context, intent)) {
            Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED " +
                    "package.");
            return false;
        }

        // The result is what Context.bindService reports, and false means no binding was made.
        return context.bindService(intent, connection, flags);
    }

    public void logDisconnectService(Context context, ServiceConnection connection) {
        // intentionally empty
    }
}
