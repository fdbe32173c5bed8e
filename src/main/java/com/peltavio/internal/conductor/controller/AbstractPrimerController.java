/*
 * Base for the library's Conductor controllers. Each subclass supplies a log tag, and the attach,
 * detach, view-destroy and destroy callbacks first run the superclass behaviour, then write a
 * debug line under that tag. It also re-exports the activity result codes so controllers can
 * compare results without referring to Activity.
 */
package com.peltavio.internal.conductor.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.peltavio.internal.utils.log.PrimerLog;
import com.bluelinelabs.conductor.Controller;

/**
 * Base controller that logs its lifecycle callbacks under the tag from {@link #getLogTag()}.
 */
public abstract class AbstractPrimerController extends Controller {

    /** Activity's result codes, for the controllers' activity results. */
    public static final int RESULT_OK = Activity.RESULT_OK;
    public static final int RESULT_CANCELED = Activity.RESULT_CANCELED;

    /**
     * The bundle goes straight to Conductor's Controller, which hands it back through getArgs().
     */
    public AbstractPrimerController(final Bundle args) {
        super(args);
    }

    /**
     * Called from every lifecycle hook below; the shown subclasses return a fixed TAG.
     */
    protected abstract String getLogTag();

    @Override
    protected void onAttach(View view) {
        super.onAttach(view);
        PrimerLog.d(getLogTag(), "onAttach()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrimerLog.d(getLogTag(), "onDestroy()");
    }

    @Override
    protected void onDestroyView(View view) {
        super.onDestroyView(view);
        PrimerLog.d(getLogTag(), "onDestroyView()");
    }

    @Override
    protected void onDetach(View view) {
        super.onDetach(view);
        PrimerLog.d(getLogTag(), "onDetach()");
    }
}
