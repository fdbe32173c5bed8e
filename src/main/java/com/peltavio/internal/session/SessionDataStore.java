package com.peltavio.internal.session;

public interface SessionDataStore {
    void clearData();

    long getFirstLaunchDispatchTime();

    /**
     * @return The time of the last successful launch.
     */
    long getLastSuccessfulLaunch();

    int getSessionDelaySeconds();

    int getSessionLaunchDelaySeconds();

    /**
     * @param value true if the install launch should be skipped.
     */
    void setShouldSkipInstallLaunch(boolean value);

    boolean shouldSkipInstall();

    void storeFirstLaunchDispatched(long dispatchTime);

    void storeLastSuccessfulLaunch(long lastSuccessfulLaunch);

    void storeSessionDelaySeconds(int delaySeconds);

    void storeSessionLaunchDelaySeconds(int delaySeconds);
}
