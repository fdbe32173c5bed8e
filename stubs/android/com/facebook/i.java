// Stand-in for Facebook's FacebookException (i in com.facebook).
package com.facebook;

public class i extends RuntimeException {
    public i(String message) {
        super(message);
    }
}
