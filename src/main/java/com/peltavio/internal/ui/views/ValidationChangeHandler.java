package com.peltavio.internal.ui.views;

/**
 * Callbacks a validated view uses to tell its container about validity changes and requests to
 * show errors.
 */
public interface ValidationChangeHandler {
    /**
     * This event is raised when a ValidationItem's property valid changes.
     */
    public void onValidityChanged();

    /**
     * This event is raised when a view asks for the errors of invalid items to be shown.
     */
    public void onViewInvalidated();
}
