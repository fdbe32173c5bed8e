package com.peltavio.internal.session;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

@SuppressLint("CommitPrefEdits")
public class SessionSharedPreferencesDataStore implements SessionDataStore {

    private static final String SESSION_DELAY_KEY = "session_delay";
    private static final String SESSION_LAUNCH_DELAY_KEY = "session_launch_delay";
    static final String LAST_SUCCESSFUL_LAUNCH_KEY = "last_successful_launch";
    static final String FIRST_LAUNCH_DISPATCH_TIME_KEY = "first_launch_dispatch_time";
    static final String IS_USER_UPGRADED_KEY = "is_user_upgraded";

    private final SharedPreferences mPreferences;

    public SessionSharedPreferencesDataStore(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    @Override
    public void clearData() {
        mPreferences.edit().clear().commit();
    }

    @Override
    public long getFirstLaunchDispatchTime() {
        return mPreferences.getLong(FIRST_LAUNCH_DISPATCH_TIME_KEY, -1);
    }

    @Override
    public long getLastSuccessfulLaunch() {
        return mPreferences.getLong(LAST_SUCCESSFUL_LAUNCH_KEY, -1);
    }

    @Override
    public int getSessionDelaySeconds() {
        return mPreferences.getInt(SESSION_DELAY_KEY, -1);
    }

    @Override
    public int getSessionLaunchDelaySeconds() {
        return mPreferences.getInt(SESSION_LAUNCH_DELAY_KEY, -1);
    }

    @Override
    public void setShouldSkipInstallLaunch(boolean value) {
        mPreferences.edit().putBoolean(IS_USER_UPGRADED_KEY, value).commit();
    }

    @Override
    public boolean shouldSkipInstall() {
        return mPreferences.getBoolean(IS_USER_UPGRADED_KEY, false);
    }

    @Override
    public void storeFirstLaunchDispatched(long dispatchTime) {
        mPreferences.edit().putLong(FIRST_LAUNCH_DISPATCH_TIME_KEY, dispatchTime).commit();
    }

    @Override
    public void storeLastSuccessfulLaunch(long lastSuccessfulLaunch) {
        mPreferences.edit().putLong(LAST_SUCCESSFUL_LAUNCH_KEY, lastSuccessfulLaunch).commit();
    }

    @Override
    public void storeSessionDelaySeconds(int delaySeconds) {
        mPreferences.edit().putInt(SESSION_DELAY_KEY, delaySeconds).commit();
    }

    @Override
    public void storeSessionLaunchDelaySeconds(int delaySeconds) {
        mPreferences.edit().putInt(SESSION_LAUNCH_DELAY_KEY, delaySeconds).commit();
    }
}
