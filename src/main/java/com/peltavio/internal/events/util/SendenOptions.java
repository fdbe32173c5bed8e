/*
 * A mutable settings holder whose defaults are 30 packages per batch and 5 seconds between rounds,
 * with logging on at WARN. Builder.build only returns a default instance, so changes go through
 * the setters.
 */
package com.peltavio.internal.events.util;

import android.util.Log;

/**
 * Senden's settings: how many packages go in one delivery, the seconds between deliveries, and
 * its logging.
 */
public class SendenOptions {

    private int mBatchSize = 30;
    private int mDelay = 5;
    private boolean mLoggerDisabled;
    private int mLogLevel = Log.WARN;

    public static Builder builder() {
        return new Builder();
    }

    public int getBatchSize() {
        return mBatchSize;
    }

    /**
     * Senden reads this value on every round, both as the query limit and as the full-batch test,
     * so a change applies from the next round.
     */
    public void setBatchSize(int batchSize) {
        mBatchSize = batchSize;
    }

    /** @return the seconds between two deliveries. */
    public int getDelay() {
        return mDelay;
    }

    /**
     * Senden multiplies this by 1000 for its post delay.
     */
    public void setDelay(int delaySeconds) {
        mDelay = delaySeconds;
    }

    public boolean isLoggerDisabled() {
        return mLoggerDisabled;
    }

    public void setLoggerDisabled(boolean loggerDisabled) {
        mLoggerDisabled = loggerDisabled;
    }

    public int getLogLevel() {
        return mLogLevel;
    }

    public void setLogLevel(int logLevel) {
        mLogLevel = logLevel;
    }

    public static class Builder {
        public SendenOptions build() {
            return new SendenOptions();
        }
    }
}
