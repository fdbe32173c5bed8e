/*
 * IllegalStateException subtype with a single constructor taking only a message.
 */
package com.peltavio.internal.exception;

public class PrimerInvalidConfigurationException extends IllegalStateException {

    public PrimerInvalidConfigurationException(String s) {
        super(s);
    }
}
