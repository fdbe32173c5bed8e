package com.peltavio.callbacks;

/**
 * Answers one recoverPasswordsWithFields call once the reset request is done.
 */
public interface ResetPasswordCallback {
    /** @param validationResult null when the reset mail was sent. */
    void submit(ValidationResult validationResult);
}
