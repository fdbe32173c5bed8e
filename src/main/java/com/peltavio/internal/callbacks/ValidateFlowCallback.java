/*
 * Delivers a validation result with a screen key, and separately the result of a password reset.
 */
package com.peltavio.internal.callbacks;

import com.peltavio.callbacks.ValidationResult;

public interface ValidateFlowCallback {

    public void onValidationComplete(final ValidationResult result, final String screenKey);

    public void onResetPasswordComplete(final ValidationResult result);
}
