package com.peltavio.app;

/**
 * Build settings of the demo app.
 */
public final class BuildConfig {

    /** The tokens offered on the test screen, besides the default one. */
    public static final String[] TOKENS = {"demo-token"};

    private BuildConfig() {
    }
}
