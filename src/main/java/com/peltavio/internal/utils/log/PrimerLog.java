/*
 * Formats and filters the SDK's log lines. Each public method fixes a priority and hands its tag,
 * format and arguments to one shared routine. That routine drops the line when its priority is
 * below the level set through setMinPriorityLevel, then formats it, adds any stack trace and
 * writes it with Log.println.
 */
package com.peltavio.internal.utils.log;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * The SDK's logger: printf-style messages through android.util.Log, below the minimum priority
 * dropped. A Throwable given as the last argument is logged with its stack trace.
 */
public final class PrimerLog {

    private static final String DEFAULT_TAG = "Primer";

    /**
     * Volatile so a level set on one thread is seen by logging on every other thread; at WARN by
     * default, verbose, debug and info lines are dropped until it is lowered.
     */
    private static volatile int sMinPriorityLevel = Log.WARN;

    private PrimerLog() {
    }

    public static void setMinPriorityLevel(int priorityLevel) {
        sMinPriorityLevel = priorityLevel;
    }

    public static void v(String tag, String format, Object... args) {
        log(Log.VERBOSE, tag, null, format, args);
    }

    /**
     * Passes no arguments, so the message never goes through String.format and a percent sign in
     * it stays as written.
     */
    public static void d(String message) {
        log(Log.DEBUG, DEFAULT_TAG, null, message);
    }

    public static void d(String tag, String format, Object... args) {
        log(Log.DEBUG, tag, null, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        log(Log.INFO, tag, null, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        log(Log.WARN, tag, null, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        log(Log.ERROR, tag, null, format, args);
    }

    public static void e(String tag, Throwable throwable, String format, Object... args) {
        log(Log.ERROR, tag, throwable, format, args);
    }

    private static void log(int priority, String tag, Throwable throwable, String format,
            Object... args) {
        if (priority < sMinPriorityLevel) {
            return;
        }
        // The trailing Throwable also stays in args, and String.format ignores surplus arguments,
        // so w(tag, "failed %s", "x", ex) logs "failed x" followed by the stack trace of ex.
        if (throwable == null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            throwable = (Throwable) args[args.length - 1];
        }
        // String.valueOf turns a null format into the text "null" instead of failing.
        String message = String.valueOf(format);
        if (args.length > 0) {
            try {
                message = String.format(message, args);
            } catch (IllegalFormatException ignored) {
                // the message is logged as given
            }
        }
        if (throwable != null) {
            message += '\n' + Log.getStackTraceString(throwable);
        }
        Log.println(priority, tag, message);
    }
}
