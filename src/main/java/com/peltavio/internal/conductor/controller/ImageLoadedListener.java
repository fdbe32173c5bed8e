package com.peltavio.internal.conductor.controller;

import com.peltavio.internal.ui.views.widgets.PrimerImageView;

/**
 * Notified when a {@link PrimerImageView} has finished loading its image, successfully or not.
 */
public interface ImageLoadedListener {

    public void onImageLoaded(final PrimerImageView imageView, final boolean loadSuccess);
}
