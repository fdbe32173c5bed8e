package com.peltavio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peltavio.PrimerTestSupport;
import com.peltavio.callbacks.ValidationResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class FirebaseUserManagerTest {

    private final FirebaseUserManager mManager = new FirebaseUserManager();
    private final String mEmail = UUID.randomUUID() + "@example.com";
    private ValidationResult mResult;
    private String mUserId;

    @Before
    public void start() throws Exception {
        PrimerTestSupport.initPrimer();
    }

    private Map<String, Object> fields(String password) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("email", mEmail);
        fields.put("password", password);
        return fields;
    }

    @Test
    public void logInOfANewEmailSignsUpAndLogOutSignsOut() {
        mManager.logInWithFields(fields("secret"), (result, userId) -> {
            mResult = result;
            mUserId = userId;
        });
        assertNull(mResult);
        assertNotNull(mUserId);
        assertEquals(mUserId, mManager.getCurrentUserId());

        mManager.logoutUser();
        assertNull(mManager.getCurrentUserId());

        mManager.logInWithFields(fields("wrong"), (result, userId) -> mResult = result);
        assertFalse(mResult.isValid());
    }

    @Test
    public void signUpOfATakenEmailIsAnEmailFieldError() {
        mManager.signUpWithFields(fields("secret"), (result, userId) -> mUserId = userId);
        assertNotNull(mUserId);

        mManager.signUpWithFields(fields("secret"), (result, userId) -> mResult = result);
        assertEquals(1, mResult.getInvalidFields().size());
        assertTrue(mResult.getErrorMessagesForFields().containsKey("email"));
    }

    @Test
    public void passwordResetIsSentToAKnownEmailOnly() {
        final boolean[] answered = new boolean[1];
        mManager.recoverPasswordsWithFields(fields(null), result -> {
            mResult = result;
            answered[0] = true;
        });
        assertFalse(mResult.isValid());

        mManager.signUpWithFields(fields("secret"), (result, userId) -> mUserId = userId);
        mResult = null;
        mManager.recoverPasswordsWithFields(fields(null), result -> mResult = result);
        assertNull(mResult);
        assertTrue(answered[0]);
    }
}
