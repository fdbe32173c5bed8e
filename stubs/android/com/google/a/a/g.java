// Stand-in for libphonenumber's NumberParseException (g in com.google.a.a).
package com.google.a.a;

public class g extends Exception {
    public g(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
