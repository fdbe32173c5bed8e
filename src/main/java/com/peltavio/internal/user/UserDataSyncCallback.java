/*
 * Receives the sync response when SyncUserDataAsyncTask completes.
 */
package com.peltavio.internal.user;

import org.json.JSONObject;

public interface UserDataSyncCallback {
    void handlePropSyncResponse(JSONObject response);
}
