/*
 * Phone-number field that formats its text with libphonenumber for a selected country. The country
 * starts as the first entry of Countries.COUNTRIES and changes through the picker listener, which
 * a CountryBroadcastReceiver registered while attached also calls. On a change, the national
 * number is kept and shown with the new dial code. After each edit longer than one character, the
 * text is parsed and reformatted for the current country.
 */
package com.peltavio.internal.ui.views.widgets;

import android.content.Context;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.peltavio.internal.model.Countries;
import com.peltavio.internal.model.Country;
import com.peltavio.internal.ui.CountryBroadcastReceiver;
import com.peltavio.internal.utils.log.PrimerLog;

import java.util.Locale;

import org.json.JSONObject;

public class PrimerPhoneInput extends PrimerEditText implements TextWatcher {

    public interface CountryPickerListener {

        void onCountryChanged(Country country);
    }

    private static final String TAG = "PrimerPhoneInput";

    /**
     * Current country, read by both the country-change path and the per-edit formatting.
     */
    Country mCountry = Countries.COUNTRIES.get(0);

    CountryPickerListener mCountryPickerListener = new CountryPickerListener() {
        @Override
        public void onCountryChanged(Country country) {
            // The old country is needed to parse the existing text in its original region before
            // switching.
            Country lastCountry = mCountry;
            mCountry = country;

            String output = getText().toString();
            if (output.length() > 0) {
                // Try to convert the current number to the new format
                try {
                    PhoneNumberUtil numberUtils = PhoneNumberUtil.getInstance();
                    PhoneNumber currentNumber = numberUtils.parse(
                            output, lastCountry.getCode().toUpperCase(Locale.US));
                    // Only the national number survives from the old parse; the country code is
                    // swapped for the new dial code. The result is then formatted as dialled from
                    // the new country.
                    PhoneNumber newNumber = new PhoneNumber()
                            .setCountryCodeSource(
                                    PhoneNumber.CountryCodeSource.FROM_NUMBER_WITH_PLUS_SIGN)
                            .setCountryCode(mCountry.getDialCode())
                            .setNationalNumber(currentNumber.getNationalNumber());
                    output = numberUtils.formatOutOfCountryCallingNumber(newNumber,
                            mCountry.getCode().toUpperCase(Locale.US));
                    // setText triggers afterTextChanged, which parses the new text again under the
                    // new country.
                    setText(output);
                    setSelection(getText().length());
                } catch (NumberParseException e) {
                    PrimerLog.e(TAG, "NumberParseException was thrown", e);
                }
            }
        }
    };

    /**
     * Created during field initialisation, before the constructor body runs, and registered only
     * while attached.
     */
    CountryBroadcastReceiver mReceiver = new CountryBroadcastReceiver(mCountryPickerListener);

    public PrimerPhoneInput(Context context, String name, JSONObject json) {
        super(context, name, json);
        addTextChangedListener(this);
        // Formats any initial text under the default country. Here the last and new country are
        // the same, and empty text skips formatting.
        mCountryPickerListener.onCountryChanged(mCountry);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // One-character inputs are not formatted
        if (s.length() > 1) {
            try {
                PhoneNumberUtil numberUtils = PhoneNumberUtil.getInstance();
                PhoneNumber parsedNumber = numberUtils.parse(s.toString(),
                        mCountry.getCode().toUpperCase(Locale.US));
                String formatted = numberUtils.formatOutOfCountryCallingNumber(parsedNumber,
                        mCountry.getCode());
                // Skipping setText when the text is already formatted ends the loop in which
                // setText calls afterTextChanged again.
                if (!getText().toString().equals(formatted)) {
                    setText(formatted);
                    // Moves the caret to the end after the text is replaced.
                    setSelection(getText().length());
                }
            } catch (NumberParseException e) {
                // Text that cannot be parsed is left exactly as typed.
                PrimerLog.e(TAG, "NumberParseException was thrown", e);
            }
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public CountryPickerListener getCountryPickerListener() {
        return mCountryPickerListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Listens for the "primer_receiver_country" action only while attached.
        if (mReceiver != null) {
            getContext().registerReceiver(mReceiver,
                    new IntentFilter("primer_receiver_country"));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The receiver is kept, so a later attach registers it again.
        if (mReceiver != null) {
            // Paired with the registration in onAttachedToWindow.
            getContext().unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
