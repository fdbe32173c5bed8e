/*
 * Returns a Facebook sign-in's result, user id and sign-up flag.
 */
package com.peltavio.callbacks;

public interface FacebookUserValidationCallback {
    void submit(ValidationResult validationResult, String userId, boolean isSignup);
}
