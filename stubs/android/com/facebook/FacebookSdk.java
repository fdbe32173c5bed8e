// Stand-in for Facebook's FacebookSdk, part of the sign-in stand-in: the app id comes from the manifest's com.facebook.sdk.ApplicationId meta-data.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk {

    private static String sApplicationId;

    public static void sdkInitialize(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            sApplicationId = info.metaData == null ? null
                    : info.metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            sApplicationId = null;
        }
    }

    public static String getApplicationId() {
        return sApplicationId;
    }

    /**
     * Fixed text in this stub, unlike the real SDK, which returns its version string.
     */
    public static String getSdkVersion() {
        return "stand-in";
    }
}
