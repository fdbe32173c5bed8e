package com.peltavio.internal.utils;

import android.os.Looper;

/**
 * Helper class to perform useful pre-condition checks.
 */
public class Conditions {

    /**
     * Checks if we are in main thread.
     * Throws {@link IllegalStateException} in case the check fails
     */
    public static void checkMain() {
        // Throws rather than logs, so a wrong-thread call fails at once instead of corrupting UI
        // state later.
        if (!isMain()) {
            throw new IllegalStateException("Cannot call this from a non-ui thread. Method call " +
                    "should happen from the main thread.");
        }
    }

    /**
     * Checks if we are outside the main thread.
     * Throws {@link IllegalStateException} only on Dalvik (Android) in case the check fails
     */
    public static void checkNotMain() {
        // Off Android this check never throws, which lets the same code run in plain JVM unit
        // tests where every thread may look like the main one.
        if (isMain() && "Dalvik".equals(System.getProperty("java.vm.name"))) {
            // Only throw on Android; on other JVMs the check is skipped.
            throw new IllegalStateException("Method call should not happen" +
                    " from the main thread.");
        }
    }

    /**
     * Compares the main looper's thread with the calling thread, so it holds only after the main
     * looper exists.
     */
    static boolean isMain() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

}
