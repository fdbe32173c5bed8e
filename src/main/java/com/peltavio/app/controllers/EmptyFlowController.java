/*
 * Controller that shows only the empty-flow layout, inflated without attaching so Conductor can
 * add the returned view itself.
 */
package com.peltavio.app.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltavio.app.R;
import com.bluelinelabs.conductor.Controller;

public class EmptyFlowController extends Controller {
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.empty_flow_layout, container, false);
    }
}
