/*
 * Passes a country chosen elsewhere to a phone input's country picker listener. A broadcast
 * carrying a parcelable Country under COUNTRY_EXTRA is unpacked in onReceive and forwarded through
 * onCountryChanged.
 */
package com.peltavio.internal.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltavio.internal.model.Country;
import com.peltavio.internal.ui.views.widgets.PrimerPhoneInput;

public class CountryBroadcastReceiver extends BroadcastReceiver {

    public static final String COUNTRY_EXTRA = "country";

    public static final String RECEIVER_ACTION = "primer_receiver_country";

    final PrimerPhoneInput.CountryPickerListener mListener;

    public CountryBroadcastReceiver(PrimerPhoneInput.CountryPickerListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Country selectedCountry = intent.getParcelableExtra(COUNTRY_EXTRA);
        // Broadcasts without the extra are ignored without error, and so is every broadcast when
        // the receiver was built with a null listener.
        if (selectedCountry != null && mListener != null) {
            mListener.onCountryChanged(selectedCountry);
        }
    }

}
