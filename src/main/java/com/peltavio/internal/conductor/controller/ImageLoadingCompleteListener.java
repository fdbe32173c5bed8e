/*
 * Reports, as a single success flag, whether all required images loaded.
 */
package com.peltavio.internal.conductor.controller;

public interface ImageLoadingCompleteListener {

    public void onRequiredImagesLoaded(final boolean success);
}
