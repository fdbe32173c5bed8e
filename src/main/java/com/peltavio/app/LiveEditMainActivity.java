package com.peltavio.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bluelinelabs.conductor.Conductor;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.peltavio.app.controllers.FlowLaunchController;

/**
 * The demo app's launcher: a flow key is traded for its token, the SDK is started again with it,
 * and the live-edit experience shows that flow.
 */
public class LiveEditMainActivity extends Activity
        implements FlowLaunchController.OnTokenReceivedListener {

    private FlowLaunchController mFlowLaunchController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_edit_main);
        Router router = Conductor.attachRouter(this,
                (ViewGroup) findViewById(R.id.flow_launch_container), savedInstanceState);
        // On recreation the router restores its backstack, so the root is set only the first time.
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.with(new FlowLaunchController()));
        }
        // The root controller sits at index 0, whether it was just set or restored.
        mFlowLaunchController = (FlowLaunchController) router.getBackstack().get(0).controller();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // the controller drops its listener when the activity stops
        mFlowLaunchController.setOnTokenReceivedListener(this);
    }

    @Override
    public void onTokenReceived(String token) {
        DemoApplication app = DemoApplication.getInstance();
        // commit writes synchronously, so the new token is stored before initPrimer reads it back.
        app.getAppPrefs().edit().putString(UTestActivity.TOKEN_KEY, token).commit();
        // The SDK is shut down before it starts again with the new token.
        Utils.shutDownPrimer(app);
        app.initPrimer();
        startActivity(new Intent(this, LiveEditPrimerExperienceActivity.class));
    }

    public void openTestSettings(View view) {
        startActivity(new Intent(this, UTestActivity.class));
    }
}
