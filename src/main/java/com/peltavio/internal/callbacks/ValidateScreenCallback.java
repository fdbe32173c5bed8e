/*
 * Delivers one validation result for a screen, without a screen key.
 */
package com.peltavio.internal.callbacks;

import com.peltavio.callbacks.ValidationResult;

public interface ValidateScreenCallback {

    public void onValidationComplete(final ValidationResult result);
}
