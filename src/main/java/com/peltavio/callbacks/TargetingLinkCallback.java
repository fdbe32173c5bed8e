/*
 * Returns a created smart link, or an error message instead.
 */
package com.peltavio.callbacks;

public interface TargetingLinkCallback {
    void onSmartLinkCreated(String link);

    void onError(String errorMessage);
}
