package com.peltavio.internal.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * A region a phone number can belong to: its ISO code, its dial code and its names.
 */
public class Country implements Parcelable {

    private final String mCode;
    private final int mDialCode;

    public Country(String code, int dialCode) {
        mCode = code;
        mDialCode = dialCode;
    }

    /** @return the lower-case ISO 3166 code, such as "us". */
    public String getCode() {
        return mCode;
    }

    public int getDialCode() {
        return mDialCode;
    }

    /** @return the English name. */
    public String getName() {
        // Computed on every call from the code rather than stored, so only the code and dial code
        // need to travel in a Parcel.
        return new Locale("", mCode).getDisplayCountry(Locale.ENGLISH);
    }

    /** @return the name in the device's language. */
    public String getDisplayName() {
        return new Locale("", mCode).getDisplayCountry();
    }

    /** @return the country_flag_&lt;code&gt; drawable, or 0 when there is none. */
    public int getResId(Context context) {
        // The drawable name is the prefix plus the lower-case code, for example "country_flag_us".
        return context.getResources().getIdentifier("country_flag_" + mCode, "drawable",
                context.getPackageName());
    }

    @Override
    public int describeContents() {
        // The object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in this order (code, then dial code), and createFromParcel must
        // read them in the same order.
        dest.writeString(mCode);
        dest.writeInt(mDialCode);
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel source) {
            return new Country(source.readString(), source.readInt());
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
