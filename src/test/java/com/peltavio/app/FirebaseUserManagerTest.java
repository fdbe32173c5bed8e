/*
 * Runs FirebaseUserManager's log in and log out after PrimerTestSupport.initPrimer: logging in
 * with a new email answers a null result and a user id that becomes the current user, logging out
 * clears it, and a wrong password answers an invalid result without logging anyone in.
 */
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
    /**
     * A random address per instance makes the account new on each run, so the first login has to
     * create it.
     */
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

    /** Logs in and asserts that the callback ran; mResult and mUserId hold what it answered. */
    private void logIn(String password) {
        // A one-element array lets the lambda set a flag; asserting it right after the call
        // requires the callback to run before logInWithFields returns.
        final boolean[] answered = new boolean[1];
        // Cleared first so an answer from an earlier call can't pass the assertions.
        mResult = null;
        mUserId = null;
        mManager.logInWithFields(fields(password), (result, userId) -> {
            answered[0] = true;
            mResult = result;
            mUserId = userId;
        });
        assertTrue(answered[0]);
    }

    @Test
    public void logInOfANewEmailSignsUpAWrongPasswordIsRefusedAndLogOutSignsOut() {
        logIn("secret");
        // A null result is how a successful login is answered.
        assertNull(mResult);
        assertNotNull(mUserId);
        assertEquals(mUserId, mManager.getCurrentUserId());

        mManager.logoutUser();
        assertNull(mManager.getCurrentUserId());

        logIn("wrong");
        assertFalse(mResult.isValid());
        assertNull(mManager.getCurrentUserId());
    }
}
