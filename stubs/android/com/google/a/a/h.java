// Stand-in for libphonenumber's PhoneNumberUtil (h in com.google.a.a). Hands on to
// com.googlecode.libphonenumber.
package com.google.a.a;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

public final class h {

    private static final h INSTANCE = new h();

    private final PhoneNumberUtil mUtil = PhoneNumberUtil.getInstance();

    /** getInstance */
    public static h a() {
        return INSTANCE;
    }

    /** parse */
    public j.a_2 a(String number, String defaultRegion) throws g {
        j.a_2 parsed = new j.a_2();
        try {
            mUtil.parse(number, defaultRegion, parsed);
        } catch (NumberParseException e) {
            throw new g(e);
        }
        return parsed;
    }

    /** formatOutOfCountryCallingNumber */
    public String a(j.a_2 number, String regionCallingFrom) {
        return mUtil.formatOutOfCountryCallingNumber(number, regionCallingFrom);
    }
}
