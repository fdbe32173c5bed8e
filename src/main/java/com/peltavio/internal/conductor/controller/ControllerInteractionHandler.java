package com.peltavio.internal.conductor.controller;

import android.content.Intent;

import com.peltavio.internal.model.action.Action;

/**
 * Lets an underlying controller send messages outward, e.g. user actions on a screen or
 * requests to start an {@link android.app.Activity}.
 */
public interface ControllerInteractionHandler {

    /**
     * primerViewName names the view on the screen that sent the action.
     */
    public void handleButtonClickedWithAction(final Action action,
                                              final String primerViewName);

    public void handleReturnAction(final Action action,
                                   final String nextScreenKey);

    /**
     * Routes an Intent up to the hosting activity.
     */
    public void requestStartActivity(final Intent intent);

    /**
     * The requestCode comes back later in onActivityResult, so callers can tell their results
     * apart.
     */
    public void requestStartActivityForResult(final Intent intent, int requestCode);
}
