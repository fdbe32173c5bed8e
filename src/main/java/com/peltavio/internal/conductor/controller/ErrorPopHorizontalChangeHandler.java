/*
 * A horizontal slide change handler with no behaviour of its own; both constructors defer to
 * HorizontalChangeHandler, one with a custom animation duration.
 */
package com.peltavio.internal.conductor.controller;

import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler;

public class ErrorPopHorizontalChangeHandler extends HorizontalChangeHandler {

    public ErrorPopHorizontalChangeHandler() {
        super();
    }

    public ErrorPopHorizontalChangeHandler(long animationDuration) {
        super(animationDuration);
    }
}
