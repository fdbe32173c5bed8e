package com.peltavio.internal.exception;

import java.util.concurrent.TimeoutException;

/**
 * Thrown when the SDK times out while downloading an image to a File
 */
public class PMRImageDownloadTimeoutException extends TimeoutException {
    /**
     * A checked TimeoutException, unlike most exceptions here, so callers must handle or declare
     * it.
     */
    public PMRImageDownloadTimeoutException(String message) {
        super(message);
    }
}
