// Stand-in for libphonenumber's Phonenumber (j in com.google.a.a): a_2 is PhoneNumber, a_3 its
// CountryCodeSource. Hands on to com.googlecode.libphonenumber.
package com.google.a.a;

import com.google.i18n.phonenumbers.Phonenumber;

public final class j {

    public static class a_2 extends Phonenumber.PhoneNumber {

        public enum a_3 {
            FROM_NUMBER_WITH_PLUS_SIGN, FROM_NUMBER_WITH_IDD, FROM_NUMBER_WITHOUT_PLUS_SIGN,
            FROM_DEFAULT_COUNTRY
        }

        /** setCountryCodeSource */
        public a_2 a(a_3 source) {
            setCountryCodeSource(CountryCodeSource.valueOf(source.name()));
            return this;
        }

        /** setCountryCode */
        public a_2 a(int countryCode) {
            setCountryCode(countryCode);
            return this;
        }

        /** setNationalNumber */
        public a_2 a(long nationalNumber) {
            setNationalNumber(nationalNumber);
            return this;
        }

        /** getNationalNumber */
        public long b() {
            return getNationalNumber();
        }
    }
}
