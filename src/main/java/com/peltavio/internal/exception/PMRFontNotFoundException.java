package com.peltavio.internal.exception;

/**
 * Thrown when the SDK is unable to find a font.
 */
public class PMRFontNotFoundException extends RuntimeException {
    public PMRFontNotFoundException(String message) {
        super(message);
    }

    public PMRFontNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
