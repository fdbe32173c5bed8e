/*
 * Conductor controller that shows a splash screen inflated from an Android layout resource.
 * newInstance stores the resource ID in the argument bundle, and onCreateView reads it back and
 * inflates that layout against the container.
 */
package com.peltavio.internal.conductor.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltavio.internal.exception.PMRIllegalStateException;
import com.peltavio.internal.utils.log.PrimerLog;

/**
 * Shows a splash layout given by its resource ID.
 */
public class SplashScreenController extends AbstractPrimerController {

    private static final String TAG = "SplashScreenController";
    private static final String ARG_KEY_LAYOUT = "layout_key";

    public SplashScreenController(Bundle args) {
        super(args);
    }

    public static SplashScreenController newInstance(int layoutResId) {
        Bundle args = new Bundle();
        args.putInt(ARG_KEY_LAYOUT, layoutResId);

        return new SplashScreenController(args);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        PrimerLog.d(getLogTag(), "onCreateView()");
        // A missing key yields -1, so a controller built without newInstance throws instead of
        // inflating an invalid ID.
        int layoutResId = getArgs().getInt(ARG_KEY_LAYOUT, -1);
        if (layoutResId < 0) {
            throw new PMRIllegalStateException("failed to provide a layout resource ID for the splash screen");
        }
        // attachToRoot is false: the view takes its layout params from the container but is
        // returned unattached.
        return inflater.inflate(layoutResId, container, false);
    }
}
