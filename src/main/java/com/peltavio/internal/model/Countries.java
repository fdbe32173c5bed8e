/*
 * Builds the list once, when the class is first used. Every region PhoneNumberUtil supports
 * becomes a Country with its dial code, and the result is sorted and made read-only.
 */
package com.peltavio.internal.model;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Every region that libphonenumber knows, with its dial code, in the order of their English
 * names.
 */
public final class Countries {

    public static final List<Country> COUNTRIES = Collections.unmodifiableList(load());

    private Countries() {
    }

    private static List<Country> load() {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        List<Country> countries = new ArrayList<>();
        for (String region : util.getSupportedRegions()) {
            // Locale.US keeps the lower-casing independent of the device language.
            countries.add(new Country(region.toLowerCase(Locale.US),
                    util.getCountryCodeForRegion(region)));
        }
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                // A plain String comparison of English names, which orders by character code
                // rather than by locale collation.
                return a.getName().compareTo(b.getName());
            }
        });
        return countries;
    }
}
