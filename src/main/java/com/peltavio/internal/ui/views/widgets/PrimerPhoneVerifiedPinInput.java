/*
 * Phone input with no behaviour of its own: it formats numbers and tracks the country exactly as
 * PrimerPhoneInput does.
 */
package com.peltavio.internal.ui.views.widgets;

import android.content.Context;
import android.text.TextWatcher;

import org.json.JSONObject;

public class PrimerPhoneVerifiedPinInput extends PrimerPhoneInput implements TextWatcher {

    public PrimerPhoneVerifiedPinInput(Context context, String name, JSONObject json) {
        super(context, name, json);
    }
}
