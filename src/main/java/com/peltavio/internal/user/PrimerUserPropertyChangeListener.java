package com.peltavio.internal.user;

/**
 * Internal listener for any change to the Primer user properties
 */
public interface PrimerUserPropertyChangeListener {
    /**
     * Pass through when the interface property change is fired
     *
     * @param propertyName The name of the property being changed
     */
    void onPropertyChange(String propertyName);
}
