/*
 * Tears down the SDK's process-wide state so it can be initialised again. shutDownPrimer tells the
 * events manager that the app went to the background, closes the database and unregisters the
 * SDK's lifecycle handlers. It then clears two static singleton fields by reflection. A throwable
 * at any step skips the remaining steps, is logged, and makes the method return false.
 */
package com.peltavio.app;

import android.app.Application;

import com.peltavio.Primer;
import com.peltavio.internal.PrimerActivityLifecycleHandler;
import com.peltavio.internal.PrimerGlobalHelper;
import com.peltavio.internal.database.DatabaseManager;
import com.peltavio.internal.utils.log.PrimerLog;

import java.lang.reflect.Field;
import java.util.List;

public class Utils {

    /**
     * Uses reflection to set the helper runtime class's static sInstance and Primer's
     * sPrimerHelper to null. It throws if either field is missing or access is refused.
     */
    public static void nullOutGlobalObjects()
            throws IllegalAccessException, NoSuchFieldException {
        PrimerGlobalHelper helper = PrimerGlobalHelper.getInstance();
        Field instance = helper.getClass().getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(helper, null);

        Field primerHelper = Primer.class.getDeclaredField("sPrimerHelper");
        primerHelper.setAccessible(true);
        // The field is static, so set takes no target object.
        primerHelper.set(null, null);
    }

    public static boolean shutDownPrimer(AbstractDemoApplication context) {
        boolean retVal = true;
        try {
            PrimerGlobalHelper.getInstance().getCoreComponent().getEventsManager()
                    .onAppBackgrounded();

            // close the database connections
            new DatabaseManager(context).closeDatabase();

            tearDownAppLifecycleListeners(context);

            Utils.nullOutGlobalObjects();
        } catch (Throwable t) {
            retVal = false;
            PrimerLog.e(Utils.class.getSimpleName(), "error destroying primer", t);
        }
        return retVal;
    }

    /**
     * Only callbacks that are PrimerActivityLifecycleHandler instances are cleared and
     * unregistered; all other callbacks stay registered.
     */
    public static void tearDownAppLifecycleListeners(AbstractDemoApplication app) {
        List<Application.ActivityLifecycleCallbacks> callbacks = app.getLifecycleCallbacks();
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            if (callback instanceof PrimerActivityLifecycleHandler) {
                ((PrimerActivityLifecycleHandler) callback).clearListeners();
                app.unregisterActivityLifecycleCallbacks(callback);
            }
        }
    }
}
