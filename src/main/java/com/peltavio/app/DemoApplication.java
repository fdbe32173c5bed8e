package com.peltavio.app;

import com.peltavio.callbacks.PrimerValidationCallback;

/**
 * The demo app's Application, with its users kept by the sign-in service.
 */
public class DemoApplication extends AbstractDemoApplication {

    private FirebaseUserManager mUserManager;

    public static DemoApplication getInstance() {
        return (DemoApplication) AbstractDemoApplication.getInstance();
    }

    @Override
    public void onCreate() {
        // Created before super.onCreate, which starts the SDK, so getValidationCallback is
        // non-null from its first use.
        mUserManager = new FirebaseUserManager();
        super.onCreate();
    }

    public PrimerValidationCallback getValidationCallback() {
        return mUserManager;
    }
}
