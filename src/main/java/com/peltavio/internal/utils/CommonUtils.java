package com.peltavio.internal.utils;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * @return the seconds since startTime (a System.currentTimeMillis() value).
     */
    public static double calculateDurationFromStartTime(long startTime) {
        // Wall-clock difference in milliseconds, divided to get seconds. For example, a start 1500
        // ms ago gives 1.5. A clock change in between moves the result.
        return (System.currentTimeMillis() - startTime) / 1000.0;
    }

    /**
     * Android's UserManager keeps the first context it is asked from; asking it from the
     * Application first keeps it from holding on to an activity.
     */
    public static void applyMemLeakFix(Application application) {
        // A null application is ignored. To have any effect, this must run before any activity
        // asks for the service.
        if (application != null) {
            application.getSystemService(Context.USER_SERVICE);
        }
    }

    /**
     * @return a new empty file for a camera picture in the app's pictures folder.
     */
    public static File createImageFile(Context context) throws IOException {
        // Locale.US keeps the digits ASCII whatever the device language is.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The external files directory is null when shared storage is not available, so the
        // picture goes to the internal cache instead.
        if (storageDir == null) {
            storageDir = context.getCacheDir();
        }
        // createTempFile adds a unique part between the prefix and ".jpg", so two pictures taken
        // in the same second still get different files.
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }

    public static boolean deleteFile(String path) {
        // Returns false for a null path, a missing file, or a failed delete.
        return path != null && new File(path).delete();
    }
}
