package com.peltavio.callbacks;

import java.util.Map;

/**
 * The host app's side of a flow's hand-offs: sign-up, log-in, password recovery, Facebook
 * sign-in, submitted fields, triggers, and the flow's close.
 */
public interface PrimerValidationCallback {

    void signUpWithFields(Map<String, Object> fields, UserValidationCallback callback);

    void logInWithFields(Map<String, Object> fields, UserValidationCallback callback);

    void recoverPasswordsWithFields(Map<String, Object> fields, ResetPasswordCallback callback);

    void authenticateFacebookWithFields(Map<String, Object> fields,
            FacebookUserValidationCallback callback);

    /**
     * The ValidationCallback answers with null when the fields are valid, and otherwise with a
     * ValidationResult.
     */
    void validateFields(Map<String, Object> fields, ValidationCallback callback);

    /**
     * The callback's handled flag reports whether the trigger succeeded.
     */
    void handleTrigger(String triggerName, TriggerCallback callback);

    void willCloseWithFields(Map<String, Object> fields);
}
