package com.peltavio.callbacks;

/**
 * Answers one sign-up or log-in request made with submitted fields.
 */
public interface UserValidationCallback {
    /** @param userId the signed-in user, null with an invalid validationResult on failure. */
    void submit(ValidationResult validationResult, String userId);
}
