package com.peltavio.app;

import android.app.Application;
import android.content.SharedPreferences;

import com.peltavio.Primer;
import com.peltavio.PrimerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The demo app's Application: starts the SDK with the saved token and keeps track of the
 * registered activity lifecycle callbacks, so that the SDK can be torn down and started again.
 */
public abstract class AbstractDemoApplication extends Application {

    /**
     * Set in onCreate, so it is null before the application has been created.
     */
    private static AbstractDemoApplication sInstance;

    private final List<ActivityLifecycleCallbacks> mLifecycleCallbacks = new ArrayList<>();

    public static AbstractDemoApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before initPrimer, so getInstance() is already non-null while the SDK starts.
        sInstance = this;
        initPrimer();
    }

    public SharedPreferences getAppPrefs() {
        return getSharedPreferences("prefs", MODE_PRIVATE);
    }

    /** Starts the SDK with the saved token, else the default one. */
    public void initPrimer() {
        String token = getAppPrefs().getString(UTestActivity.TOKEN_KEY,
                getString(R.string.default_token));
        Primer.init(this, PrimerOptions.builder().withToken(token).build());
    }

    /** @return a copy of the registered lifecycle callbacks. */
    public List<ActivityLifecycleCallbacks> getLifecycleCallbacks() {
        // The copy is made under the lock, so callers can iterate it while others register or
        // unregister.
        synchronized (mLifecycleCallbacks) {
            return new ArrayList<>(mLifecycleCallbacks);
        }
    }

    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        // The framework registers first and then the callback is recorded; registering the same
        // callback twice stores it twice, and each unregister removes one entry.
        super.registerActivityLifecycleCallbacks(callback);
        synchronized (mLifecycleCallbacks) {
            mLifecycleCallbacks.add(callback);
        }
    }

    @Override
    public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        super.unregisterActivityLifecycleCallbacks(callback);
        synchronized (mLifecycleCallbacks) {
            mLifecycleCallbacks.remove(callback);
        }
    }
}
