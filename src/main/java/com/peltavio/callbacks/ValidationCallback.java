package com.peltavio.callbacks;

/**
 * Answers one validateFields call after the host app has checked the fields.
 */
public interface ValidationCallback {
    /** @param validationResult null when the fields are valid. */
    void submit(ValidationResult validationResult);
}
