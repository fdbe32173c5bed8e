// Stand-in for the support library's TextViewCompat (x in android.support.v4.widget).
package android.support.v4.widget;

import android.widget.TextView;

public final class x {

    /** @return the text view's maximum line count. */
    public static int a(TextView textView) {
        return textView.getMaxLines();
    }
}
