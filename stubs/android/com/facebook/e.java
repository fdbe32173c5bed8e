// Stand-in for Facebook's CallbackManager (e in com.facebook): the sign-in stand-in answers
// without an activity, so no activity result is ever its own.
package com.facebook;

import android.content.Intent;

public interface e {

    /** onActivityResult */
    boolean a(int requestCode, int resultCode, Intent data);

    class a_2 {
        /** create */
        public static e a() {
            return new e() {
                @Override
                public boolean a(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
