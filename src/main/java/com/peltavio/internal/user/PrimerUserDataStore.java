/*
 * Persistence contract for the current user's id, name, properties, ABN test assignments and last
 * viewed variation, plus a separate logged-in-lifetime flag with its own store and read methods.
 */
package com.peltavio.internal.user;

import com.peltavio.PrimerUser;
import com.peltavio.internal.model.UserABNTest;

import java.util.List;

import org.json.JSONObject;

public interface PrimerUserDataStore {

    void clearUserData();

    List<UserABNTest> getABNTests();

    String getId();

    String getLastViewedVariation();

    String getName();

    JSONObject getUserProperties();

    boolean isLoggedInLifetime();

    void storeLoggedInLifetime(boolean loggedInLifetimeValue);

    void storeUserData(PrimerUser user);
}
