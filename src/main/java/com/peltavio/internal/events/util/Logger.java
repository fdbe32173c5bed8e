package com.peltavio.internal.events.util;

import android.util.Log;

/**
 * An internal logger class responsible for internally logging messages that would be useful for
 * debugging. Logging can be disabled through the options, and logging statements are filtered by
 * the log level specified in the options.
 */
public class Logger {
    /**
     * Read on every call, so changes to the options take effect without a new Logger.
     */
    private SendenOptions mOptions;

    /**
     * Constructs a Logger associated with the given Options.
     */
    public Logger(SendenOptions options) {
        mOptions = options;
    }

    /**
     * Second gate: even a message that passes the level check is dropped while the logger is
     * disabled.
     */
    private void log(int priority, String tag, String msg) {
        if (!mOptions.isLoggerDisabled()) {
            Log.println(priority, tag, msg);
        }
    }

    /**
     * Logs the given message with the {@link android.util.Log#DEBUG} priority. Only occurs if the
     * logger is not disabled and the configured log level allows it.
     *
     * @param tag     indicates where this message originates from.
     * @param message the message to log.
     */
    public void d(String tag, String message) {
        // The level is compared with android.util.Log priorities (VERBOSE 2 up to ERROR 6); a
        // configured level of INFO (4) lets i, w and e through and drops d and v.
        if (mOptions.getLogLevel() <= Log.DEBUG) {
            log(Log.DEBUG, tag, message);
        }
    }

    /**
     * Logs the give message with the {@link android.util.Log#ERROR} priority. Only occurs if the
     * logger is not disabled and the configured log level allows it.
     *
     * @param tag     indicates where this error originates from.
     * @param message the error to log
     */
    public void e(String tag, String message) {
        // ERROR is the highest priority used here, so error messages pass unless the level is set
        // above 6.
        if (mOptions.getLogLevel() <= Log.ERROR) {
            log(Log.ERROR, tag, message);
        }
    }

    /**
     * Logs the give message with the {@link android.util.Log#INFO} priority. Only occurs if the
     * logger is not disabled and the configured log level allows it.
     *
     * @param tag     identifies the source of this message.
     * @param message the message to log.
     */
    public void i(String tag, String message) {
        if (mOptions.getLogLevel() <= Log.INFO) {
            log(Log.INFO, tag, message);
        }
    }

    /**
     * Logs the give message with the {@link android.util.Log#VERBOSE} priority. Only occurs if the
     * logger is not disabled and the configured log level allows it.
     *
     * @param tag     identifies the source of this message.
     * @param message the message to log.
     */
    public void v(String tag, String message) {
        // VERBOSE is the lowest priority, so this passes only when the level is VERBOSE or lower.
        if (mOptions.getLogLevel() <= Log.VERBOSE) {
            log(Log.VERBOSE, tag, message);
        }
    }

    /**
     * Logs the give message with the {@link android.util.Log#WARN} priority. Only occurs if the
     * logger is not disabled and the configured log level allows it.
     *
     * @param tag     identifies the source of this message.
     * @param message the message to log.
     */
    public void w(String tag, String message) {
        if (mOptions.getLogLevel() <= Log.WARN) {
            log(Log.WARN, tag, message);
        }
    }
}
