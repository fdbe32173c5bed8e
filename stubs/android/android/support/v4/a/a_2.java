// Stand-in for the support library's ActivityCompat (a_2 in android.support.v4.a).
package android.support.v4.a;

import android.app.Activity;

public class a_2 {

    /** requestPermissions */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
