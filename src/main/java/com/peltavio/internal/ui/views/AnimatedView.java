package com.peltavio.internal.ui.views;

/**
 * This interface marks a view as being capable of handling {@link AnimationData} containing
 * animation info for the view.
 */
public interface AnimatedView {
    /**
     * Implementations receive the data object as built; text may be null because no constructor
     * sets it.
     */
    void applyAnimationData(AnimationData animationData);
}
