// Stand-in for Facebook's LoginResult (o in com.facebook.c).
package com.facebook.c;

import com.facebook.a_2;

public class o {

    private final a_2 mToken;

    o(a_2 token) {
        mToken = token;
    }

    /** getAccessToken */
    public a_2 a() {
        return mToken;
    }
}
