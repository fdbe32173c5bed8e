package com.peltavio;

import android.app.Application;

import com.peltavio.callbacks.TargetingLinkCallback;
import com.peltavio.internal.PrimerGlobalHelper;
import com.peltavio.internal.exception.PMRIllegalArgumentException;
import com.peltavio.internal.exception.PMRIllegalStateException;
import com.peltavio.internal.utils.CommonUtils;
import com.peltavio.internal.utils.log.PrimerLog;
import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Field;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static facade over one PrimerGlobalHelper; every call except init and the image-cache helpers
 * needs init to have run first.
 */
public class Primer {
    private static final String TAG = "Primer";

    // Public Keys
    // used for extracting data from intent
    public static final String INTENT_EXTRA_KEY_DID_JUST_LOG_OUT = "did_just_logout";

    public static final String INTENT_EXTRA_KEY_DEFERRED_APP_LINK_URL_STRING = "LaunchOptionsDeferredAppLinkURL";

    public static final String PMREvent = "PrimerLocalEvent";

    public static final String PMREventAction = "com.peltavio.event.intent.action";

    // private fields
    private static PrimerGlobalHelper sPrimerHelper = null;

    // Picasso's disk cache folder under the app's cache folder
    private static final String PICASSO_CACHE = "picasso-cache";

    private Primer() {
        // no-op
    }

    /**
     * Allows you to add extra user specific data that will be associated with the user in Primer.
     * @param userProperties - A Map<String, String> containing the key values you want to add in primer.
     */
    public static void appendUserProperties(Map<String, String> userProperties) {

        ensureInitialized();
        sPrimerHelper.appendUserProperties(userProperties);
    }

    /**
     * Clears the Disk Cache that is used by Picasso.
     */
    public static boolean clearImageDiskCache(Application context) {

        boolean didClearCache = false;
        if (context != null) {
            // Needs no initialization and returns false when context is null.
            didClearCache = deleteRecursively(new File(context.getCacheDir(), PICASSO_CACHE));

            PrimerLog.d(TAG, "cleared disk cache == " + didClearCache);
        }

        return didClearCache;
    }

    /**
     * Clears the memory cache used by Picasso
     */
    public static void clearImageMemCache(Application context) {

        if (context != null) {
            // the singleton that the SDK's images load through, whether the app or the SDK built
            // it; Picasso keeps its memory cache to itself
            try {
                Field cache = Picasso.class.getDeclaredField("cache");
                cache.setAccessible(true);
                ((Cache) cache.get(Picasso.with(context))).clear();
            } catch (ReflectiveOperationException e) {
                PrimerLog.e(TAG, "Exception trying to clear Picasso's memory cache", e);
            }
        }
    }

    private static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * Ensure that Primer has been initialized.
     */
    private static void ensureInitialized() {

        // Callers get a PMRIllegalStateException here instead of a NullPointerException on
        // sPrimerHelper.
        if (sPrimerHelper == null) {
            throw new PMRIllegalStateException("Cannot interact with Primer until you initialize with token. (Primer.init(app, String)");
        }
    }

    /**
     * Retrieve the current user details.
     * @return A PrimerUser object.
     */
    public static PrimerUser getCurrentUser() {
        ensureInitialized();
        return sPrimerHelper.getCurrentUser();
    }

    /**
     * Retrieve the install attribution information.
     * @return  PrimerAttribution,  containing the install attribution information.
     */
    public static PrimerAttribution getInstallAttribution() {

        ensureInitialized();

        return sPrimerHelper.getInstallAttribution();
    }

    /**
     * Retrieve the latest attribution information.
     * @return  PrimerAttribution,  containing the latest attribution information.
     */
    public static PrimerAttribution getLatestAttribution() {

        ensureInitialized();

        return sPrimerHelper.getLatestAttribution();
    }

    public static void getTargetingLink(String type, JSONObject data, TargetingLinkCallback targetingLinkCallback) {

        ensureInitialized();

        // Without a callback nothing can be reported, so the request is dropped with only a log
        // line.
        if(targetingLinkCallback == null) {
            PrimerLog.w(TAG, "please provide a callback for retrieving the smart link url");
            return;
        }

        // Errors, including JSONException from building the request, reach the caller through
        // onError rather than as exceptions.
        if(type == null) {

            targetingLinkCallback.onError("No target specified. Please see developer docs for specifying a target");
        }else {
            try {
                sPrimerHelper.getTargetingLink(type, data, targetingLinkCallback);
            } catch(JSONException e) {
                targetingLinkCallback.onError("Error trying to create targeting request.");
            }
        }
    }

    /**
     * Initialize the Primer Library.
     * @param application   Your apps Application object.
     * @param options       PrimerOptions object.
     */
    public static void init(Application application, PrimerOptions options) {

        PrimerLog.d(TAG, "init()");

        // A second init is ignored with a warning, and the first options stay in effect.
        if(sPrimerHelper != null) {

            PrimerLog.w(TAG, "Primer is already initialized.");
        }else {
            // applies a memory leak fix for the Application.
            CommonUtils.applyMemLeakFix(application);

            if (application == null || options == null) {

                throw new PMRIllegalArgumentException("please provide both an Application object, and PrimerOptions");
            }

            // Nothing is synchronized here, so concurrent first calls to init may each build a
            // helper.
            sPrimerHelper = new PrimerGlobalHelper(application, options);
        }
    }

    /**
     * Log in a user.
     * @param userId    The id of the user.
     */
    public static void loginUser(String userId) {

        ensureInitialized();

        sPrimerHelper.handleLogIn(userId);
    }

    /**
     * Log out the current user.
     */
    public static void logout() {

        ensureInitialized();

        sPrimerHelper.handleLogout();
    }

    /**
     * Sign up a user.
     * @param userId    The id of the user.
     */
    public static void signupUser(String userId) {

        ensureInitialized();

        sPrimerHelper.handleSignup(userId);
    }

    /**
     * Allows you to track events in Primer.
     * @param eventName   The name of the event.
     * @param properties  Any properties that you may want associated with the event.
     */
    public static void trackEventWithName(String eventName, JSONObject properties) {

        ensureInitialized();

        sPrimerHelper.trackEventWithName(eventName, properties);
    }
}
