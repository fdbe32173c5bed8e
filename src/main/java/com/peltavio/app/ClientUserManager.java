package com.peltavio.app;

/**
 * The demo app's own record of who is signed in.
 */
public interface ClientUserManager {

    /** @return the signed-in user's id, or null. */
    String getCurrentUserId();

    /**
     * Each of these changes the record that getCurrentUserId reports.
     */
    void loginUser(String userId);

    void logoutUser();

    void signupUser(String userId);
}
