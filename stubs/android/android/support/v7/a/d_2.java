// Stand-in for the AppCompat AlertDialog (d_2 in android.support.v7.a) and its builder (a_2),
// on the framework's AlertDialog.
package android.support.v7.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class d_2 extends AlertDialog {

    protected d_2(Context context) {
        super(context);
    }

    public static class a_2 {

        private final Context mContext;
        private View mView;
        private boolean mCancelable = true;
        private CharSequence mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;

        public a_2(Context context) {
            mContext = context;
        }

        /** setView */
        public a_2 b(View view) {
            mView = view;
            return this;
        }

        /** setCancelable */
        public a_2 a(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /** setPositiveButton */
        public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        /** create */
        public d_2 b() {
            d_2 dialog = new d_2(mContext);
            dialog.setView(mView);
            dialog.setCancelable(mCancelable);
            if (mPositiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            }
            return dialog;
        }
    }
}
