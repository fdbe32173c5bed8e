/*
 * PIN entry field that starts invalid and, while attached, validates each edit through an injected
 * PhoneManager, storing the trimmed text as its value. Whenever an edit leaves the value valid, it
 * calls onPinAccepted on its handler, which must be a PinValidationChangeHandler. Injection
 * happens on each attach; the watcher and the manager are dropped on detach.
 */
package com.peltavio.internal.ui.views.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import com.peltavio.internal.PrimerGlobalHelper;
import com.peltavio.internal.exception.PMRIllegalArgumentException;
import com.peltavio.internal.manager.PhoneManager;
import com.peltavio.internal.ui.views.ValidationChangeHandler;

import javax.inject.Inject;

import org.json.JSONObject;

public class PrimerPhonePinInput extends PrimerEditText {

    private TextWatcher mTextWatcher;

    @Inject
    PhoneManager mPhoneManager;

    public PrimerPhonePinInput(Context context, String name, JSONObject json) {
        super(context, name, json);
    }

    @Override
    void initValidation() {
        // The field stays invalid until a PIN passes validatePIN.
        mValidationItem.setIsValid(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Injection must come before the watcher is added, because the watcher calls
        // mPhoneManager.
        PrimerGlobalHelper.getInstance().getCoreComponent().inject(this);

        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString().trim();
                mValidationItem.setValue(input);
                mValidationItem.setIsValid(mPhoneManager.validatePIN(input));

                // Called on every edit that leaves the value valid, not just the first.
                if (mValidationChangeHandler != null && mValidationItem.isValid()) {
                    ((PinValidationChangeHandler) mValidationChangeHandler).onPinAccepted();
                }
            }
        };
        addTextChangedListener(mTextWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The watcher is removed before the manager is cleared, so later edits do not reach a null
        // manager.
        removeTextChangedListener(mTextWatcher);
        mPhoneManager = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void setValidationChangeHandler(ValidationChangeHandler validationChangeHandler) {
        if (validationChangeHandler != null) {
            // Rejecting other handler types here means the cast in the watcher holds. A null
            // handler is allowed.
            if (!(validationChangeHandler instanceof PinValidationChangeHandler)) {
                throw new PMRIllegalArgumentException(
                        "ValidationChangeHandler param must be of type - PinValidationChangeHandler");
            }
        }
        super.setValidationChangeHandler(validationChangeHandler);
    }

    public interface PinValidationChangeHandler extends ValidationChangeHandler {
        void onPinAccepted();
    }
}
