package com.peltavio;

import android.app.Application;

import com.peltavio.internal.PrimerGlobalHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/** Starts the SDK afresh for a test, as a host app's Application does. */
public final class PrimerTestSupport {

    public static final String TOKEN = "demo-token";

    private PrimerTestSupport() {
    }

    public static Application initPrimer() throws Exception {
        clear(Primer.class, "sPrimerHelper");
        clear(PrimerGlobalHelper.class, "sInstance");
        Application app = RuntimeEnvironment.getApplication();
        Primer.init(app, PrimerOptions.builder().withToken(TOKEN).build());
        // the object graph is built in the background; getCoreComponent waits for it
        PrimerGlobalHelper.getInstance().getCoreComponent();
        ShadowLooper.idleMainLooper();
        return app;
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
