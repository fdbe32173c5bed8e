/*
 * Maps the SDK's own permission type names (camera, contacts, location variants, microphone,
 * photos, notifications) to Android manifest permissions and back, checks whether those
 * permissions are declared and granted, and starts runtime requests. getPermissionsArray and
 * checkPermissionForType translate type names with the same table: location-when-in-use and
 * location-always both become ACCESS_FINE_LOCATION, photos becomes READ_EXTERNAL_STORAGE, and the
 * notification types map to nothing. The request methods pass fixed request codes, which come back
 * to the activity's onRequestPermissionsResult, where isAllGranted can evaluate the results.
 */
package com.peltavio.internal.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.peltavio.internal.utils.log.PrimerLog;

import java.util.ArrayList;

/**
 * Wrapper class to deal with all the different Permission methods on Android M (API 23) and before
 */
public class PermissionUtils {
    private static final String TAG = "PermissionUtils";
    /**
     * Request code for requestPermission; the activity receives it in onRequestPermissionsResult
     * and uses it to tell which request answered.
     */
    public static final int REQUEST_MULTIPLE_PERMISSIONS = 666;
    /**
     * The single camera request and the single read-storage request each get their own code, so
     * their results can be told apart from the multi-permission request.
     */
    public static final int REQUEST_ONE_TIME_CAMERA = 4565767;
    public static final int REQUEST_ONE_TIME_READ_STORAGE = 4565768;

    /**
     * LOCATION_FINE and LOCATION_COARSE are produced only by the reverse mapping and by event
     * naming; getPermissionsArray and checkPermissionForType send both to their default branch.
     */
    public static class PermissionTypes {
        public static final String CAMERA = "camera";

        public static final String NOTIFICATIONS_LOCAL = "notificationsLocal";

        public static final String NOTIFICATIONS_PUSH = "notificationsPush";

        public static final String CONTACTS = "contacts";

        public static final String LOCATION_COARSE = "locationCoarse";
        public static final String LOCATION_FINE = "locationFine";
        public static final String LOCATION_WHEN_IN_USE = "locationWhenInUse";
        public static final String LOCATION_ALWAYS = "locationAlways";
        public static final String MICROPHONE = "microphone";
        public static final String PHOTOS = "photos";
    }

    /**
     * Display labels returned by getPrettyPrimerPermissionNameFromPrimerPermission.
     */
    public static class PermissionTypesPretty {

        public static final String CAMERA_PRETTY = "Camera";

        public static final String CONTACTS_PRETTY = "Contacts";

        public static final String LOCATION_PRETTY = "Location";

        public static final String MICROPHONE_PRETTY = "Microphone";

        public static final String PHOTOS_PRETTY = "Photos";
    }

    /**
     * Runtime permission requests exist from API 23 (M) onward; below that, permissions are
     * granted at install time.
     */
    public static boolean canRequestPermissionsAtRuntime() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts at true, so notification types, unknown names and photos below API 16 all report
     * granted; for example, camera checks CAMERA alone. A null type throws NullPointerException
     * from the string switch.
     */
    static boolean checkPermissionForType(Context context, String permissionType) {
        boolean hasPermission = true;
        switch (permissionType) {
            case PermissionUtils.PermissionTypes.CAMERA:
                hasPermission = checkPermission(context, Manifest.permission.CAMERA);
                break;
            case PermissionUtils.PermissionTypes.CONTACTS:
                hasPermission = checkPermission(context, Manifest.permission.READ_CONTACTS);
                break;
            case PermissionUtils.PermissionTypes.LOCATION_WHEN_IN_USE:
            case PermissionUtils.PermissionTypes.LOCATION_ALWAYS:
                hasPermission = checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
                break;
            case PermissionUtils.PermissionTypes.MICROPHONE:
                hasPermission = checkPermission(context, Manifest.permission.RECORD_AUDIO);
                break;
            case PermissionUtils.PermissionTypes.NOTIFICATIONS_LOCAL:
                break;
            case PermissionUtils.PermissionTypes.NOTIFICATIONS_PUSH:
                break;
            case PermissionUtils.PermissionTypes.PHOTOS:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    hasPermission = checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            default:
                break;
        }
        return hasPermission;
    }

    /**
     * Collapses both location variants to locationFine, so locationAlways gives locationFine; any
     * other name, unknown ones included, is returned unchanged.
     */
    public static String getEventNameForPrimerPermissionString(String primerPermissionName) {
        String eventName;
        switch (primerPermissionName) {
            case PermissionUtils.PermissionTypes.LOCATION_ALWAYS:
            case PermissionUtils.PermissionTypes.LOCATION_WHEN_IN_USE:
                eventName = PermissionUtils.PermissionTypes.LOCATION_FINE;
                break;
            default:
                eventName = primerPermissionName;
                break;
        }
        return eventName;
    }

    /**
     * Builds the system permission list in input order. Types without a mapping add nothing, so
     * the result can be shorter than the input or empty, and repeated location types give repeated
     * ACCESS_FINE_LOCATION entries. For example, [camera, notificationsPush, locationAlways] gives
     * [CAMERA, ACCESS_FINE_LOCATION].
     */
    static String[] getPermissionsArray(String[] permissions) {
        ArrayList<String> permissionsList = new ArrayList<>();
        for (String permissionType : permissions) {
            switch (permissionType) {
                case PermissionTypes.CAMERA:
                    permissionsList.add(Manifest.permission.CAMERA);
                    break;
                case PermissionTypes.CONTACTS:
                    permissionsList.add(Manifest.permission.READ_CONTACTS);
                    break;
                case PermissionTypes.LOCATION_WHEN_IN_USE:
                case PermissionTypes.LOCATION_ALWAYS:
                    permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    break;
                case PermissionTypes.MICROPHONE:
                    permissionsList.add(Manifest.permission.RECORD_AUDIO);
                    break;
                case PermissionTypes.NOTIFICATIONS_LOCAL:
                    break;
                case PermissionTypes.NOTIFICATIONS_PUSH:
                    break;
                case PermissionTypes.PHOTOS:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    break;
                default:
                    break;
            }
        }
        return permissionsList.toArray(new String[permissionsList.size()]);
    }

    /**
     * Returns null for names without a label, both notification types included.
     */
    public static String getPrettyPrimerPermissionNameFromPrimerPermission(String primerPermission) {
        String permissionStringPretty;
        switch (primerPermission) {
            case PermissionTypes.CAMERA:
                permissionStringPretty = PermissionTypesPretty.CAMERA_PRETTY;
                break;
            case PermissionTypes.CONTACTS:
                permissionStringPretty = PermissionTypesPretty.CONTACTS_PRETTY;
                break;
            case PermissionTypes.LOCATION_ALWAYS:
            case PermissionTypes.LOCATION_WHEN_IN_USE:
            case PermissionTypes.LOCATION_FINE:
            case PermissionTypes.LOCATION_COARSE:
                permissionStringPretty = PermissionTypesPretty.LOCATION_PRETTY;
                break;
            case PermissionTypes.MICROPHONE:
                permissionStringPretty = PermissionTypesPretty.MICROPHONE_PRETTY;
                break;
            case PermissionTypes.PHOTOS:
                permissionStringPretty = PermissionTypesPretty.PHOTOS_PRETTY;
                break;
            default:
                permissionStringPretty = null;
                break;
        }

        return permissionStringPretty;
    }

    /**
     * Reverse mapping from Android permission strings: ACCESS_FINE_LOCATION always comes back as
     * locationFine, not as the when-in-use or always variant, and permissions not listed give
     * null.
     */
    public static String getPrimerPermissionNameForAndroidPermission(String systemPermissionType) {
        String permissionName;
        switch(systemPermissionType) {
            case Manifest.permission.CAMERA:
                permissionName = PermissionTypes.CAMERA;
                break;
            case Manifest.permission.READ_CONTACTS:
                permissionName = PermissionTypes.CONTACTS;
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                permissionName = PermissionTypes.LOCATION_FINE;
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                permissionName = PermissionTypes.LOCATION_COARSE;
                break;
            case Manifest.permission.RECORD_AUDIO:
                permissionName = PermissionTypes.MICROPHONE;
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                permissionName = PermissionTypes.PHOTOS;
                break;
            default:
                permissionName = null;
                break;
        }
        return permissionName;
    }

    /**
     * Scans the app's requested permissions as reported by PackageManager; a missing package, or
     * an app that declares no permissions, gives false.
     */
    public static boolean hasPermissionInManifest(Context context, String permissionName) {
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] declaredPermissions = packageInfo.requestedPermissions;
            if (declaredPermissions != null && declaredPermissions.length > 0) {
                for (String p : declaredPermissions) {
                    if (p.equals(permissionName)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Stops at the first undeclared permission and logs it; an empty array returns true.
     */
    public static boolean hasPermissionInManifest(Context context, String[] permissions) {
        for (String permission: permissions) {
            if (!hasPermissionInManifest(context, permission)) {
                PrimerLog.d(TAG, "Permission " + permission + " is not declared in manifest file");
                return false;
            }
        }

        return true;

    }

    /**
     * Null or empty results count as not granted; otherwise every entry must equal
     * PERMISSION_GRANTED, so [GRANTED, DENIED] ends false, and once false the result stays false.
     */
    public static boolean isAllGranted(int[] grantResults) {
        boolean isGranted = false;
        if (grantResults != null && grantResults.length > 0) {
            isGranted = true;
            for (int i : grantResults) {
                if (isGranted && i == PackageManager.PERMISSION_GRANTED) {
                    isGranted = true;
                } else {
                    isGranted = false;
                }
            }
        }

        return isGranted;
    }

    /**
     * True when CAMERA is either not declared in the manifest or not granted yet.
     */
    public static boolean isCameraPermissionNotGranted(Context context) {
        return !isPermissionGranted(context, Manifest.permission.CAMERA);
    }

    /**
     * Needs both a manifest declaration and a runtime grant, so an undeclared permission reads as
     * not granted.
     */
    static boolean isPermissionGranted(Context context, String permissionName) {
        return hasPermissionInManifest(context, permissionName) && checkPermission(context, permissionName);
    }

    /**
     * Works on SDK type names rather than on system permissions; it keeps looping after a failure,
     * and an empty array returns true.
     */
    public static boolean isPermissionGranted(Context context, String[] permissionTypes) {
        boolean isPermissionGranted = true;
        for (String permissionType : permissionTypes) {
            boolean currentPermission = checkPermissionForType(context, permissionType);
            if (isPermissionGranted && currentPermission) {
                isPermissionGranted = true;
            } else {
                isPermissionGranted = false;
            }
        }
        return isPermissionGranted;
    }

    /**
     * True when READ_EXTERNAL_STORAGE is either missing from the manifest or not granted.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean isReadStoragePermissionNotGranted(Context context) {
        return !isPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Uses the camera-only request code, so the result callback can handle this request apart from
     * requestPermission.
     */
    public static void requestCameraPermissionForAndroidM(Activity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_ONE_TIME_CAMERA);
    }

    /**
     * Translates the type names first; if none of them maps to a system permission, an empty array
     * is passed to requestPermissions.
     */
    public static void requestPermission(Activity activity, String[] permissionTypes) {
        activity.requestPermissions(PermissionUtils.getPermissionsArray(permissionTypes), PermissionUtils.REQUEST_MULTIPLE_PERMISSIONS);
    }

    /**
     * Uses the read-storage-only request code.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void requestReadStoragePermissionForAndroidM(Activity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_ONE_TIME_READ_STORAGE);
    }
}
