package com.peltavio.internal.ui.views;

import android.widget.TextView;

import com.peltavio.internal.model.action.Action;

/**
 * This interface must be implemented by classes capable of binding actions to keyboard buttons.
 */
public interface KeyboardActionPerformer {
    /**
     * Gets the action for the default button in the keyboard layout aka "return" action.
     */
    Action getReturnAction();

    /**
     * Sets an {@link android.widget.TextView.OnEditorActionListener} which handles the default return press.
     */
    void setPrimerOnActionListener(TextView.OnEditorActionListener actionListener);

    /**
     * Sets up the keyboard with actions it is capable of.
     */
    void setupKeyboardActions();
}
