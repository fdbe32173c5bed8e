// Stand-in for Facebook's FacebookSdk (l in com.facebook), part of the sign-in stand-in: the app
// id comes from the manifest's com.facebook.sdk.ApplicationId meta-data.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class l {

    private static String sApplicationId;

    /** sdkInitialize */
    public static void a(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            sApplicationId = info.metaData == null ? null
                    : info.metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            sApplicationId = null;
        }
    }

    /** getApplicationId */
    public static String i() {
        return sApplicationId;
    }

    /** getSdkVersion */
    public static String g() {
        return "stand-in";
    }
}
