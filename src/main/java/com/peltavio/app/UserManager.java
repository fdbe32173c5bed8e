/*
 * Stores the client user id under one key in the given SharedPreferences. Login and signup both
 * write it, logout removes it, and getCurrentUserId returns null when no id is stored.
 */
package com.peltavio.app;

import android.content.SharedPreferences;

public class UserManager implements ClientUserManager {

    SharedPreferences mPrefs;

    private static final String CLIENT_ID_KEY = "client_userId";

    public UserManager(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    @Override
    public String getCurrentUserId() {
        return mPrefs.getString(CLIENT_ID_KEY, null);
    }

    @Override
    public void loginUser(String clientUserId) {
        // commit writes synchronously, so the id is on disk when this returns.
        mPrefs.edit().putString(CLIENT_ID_KEY, clientUserId).commit();
    }

    @Override
    public void logoutUser() {
        mPrefs.edit().remove(CLIENT_ID_KEY).commit();
    }

    @Override
    public void signupUser(String clientUserId) {
        mPrefs.edit().putString(CLIENT_ID_KEY, clientUserId).commit();
    }

}
