/*
 * Robolectric tests of the public Primer calls against the local test server. Each test starts the
 * SDK afresh with initPrimer and calls the API. It then checks the local state at once, and
 * through waitFor what arrived under /users or /events. Event checks read the count before acting
 * and wait for it to rise, so events left on the server by earlier tests do not count.
 */
package com.peltavio;

import static com.peltavio.PrimerTestSupport.eventsNamed;
import static com.peltavio.PrimerTestSupport.foreground;
import static com.peltavio.PrimerTestSupport.get;
import static com.peltavio.PrimerTestSupport.initPrimer;
import static com.peltavio.PrimerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.peltavio.callbacks.TargetingLinkCallback;
import com.peltavio.internal.PrimerGlobalHelper;
import com.peltavio.internal.exception.PMRIllegalArgumentException;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PrimerTest {

    @Test
    public void initRejectsNullArgumentsAndIgnoresASecondInit() throws Exception {
        Application app = initPrimer();
        PrimerGlobalHelper helper = PrimerGlobalHelper.getInstance();

        // A second init with another token must leave the helper built by the first init in place.
        Primer.init(app, PrimerOptions.builder().withToken("other").build());
        assertSame(helper, PrimerGlobalHelper.getInstance());

        // With the static helper cleared, the next init counts as a first one, so the null options
        // reach its argument check and must throw.
        PrimerTestSupport.clear(Primer.class, "sPrimerHelper");
        try {
            Primer.init(app, null);
            throw new AssertionError("null options accepted");
        } catch (PMRIllegalArgumentException expected) {
        }
    }

    @Test
    public void userStateIsKeptSyncedAndItsEventsSent() throws Exception {
        initPrimer();
        // The started activity is what lets the signup, logout and login events reach the server
        // here.
        foreground();
        final String userId = "user-" + UUID.randomUUID();
        final int signups = eventsNamed("PMR Signup");
        final int logouts = eventsNamed("PMR Logout");
        final int logins = eventsNamed("PMR Login");

        Primer.signupUser(userId);
        assertEquals(userId, Primer.getCurrentUser().getUserId());
        Primer.logout();
        assertNull(Primer.getCurrentUser().getUserId());
        Primer.loginUser(userId);
        assertEquals(userId, Primer.getCurrentUser().getUserId());

        // The user id is random, so finding it under /users shows this run's sync arrived.
        waitFor(() -> get("/users").contains(userId));
        waitFor(() -> eventsNamed("PMR Signup") > signups && eventsNamed("PMR Logout") > logouts
                && eventsNamed("PMR Login") > logins);
    }

    @Test
    public void aLogoutDropsTheAnswerOfTheLoginsSync() throws Exception {
        initPrimer();
        final String userId = "user-" + UUID.randomUUID();
        final String value = UUID.randomUUID().toString();
        Primer.loginUser(userId);
        Primer.appendUserProperties(Collections.singletonMap("favourite", value));
        waitFor(() -> get("/users").contains(value));
        Primer.logout();

        // the login's sync has its answer, the user's properties, when the app logs out
        Primer.loginUser(userId);
        // The second login's sync task is awaited directly: get returns once its background work
        // is done, while its result is posted to the main looper, which Robolectric runs only when
        // idled; the logout therefore falls between the answer and its delivery, and the old
        // properties must not be applied afterwards.
        Object users = field(PrimerGlobalHelper.getInstance(), "mUserManager");
        ((AsyncTask<?, ?, ?>) field(users, "mUserPropertiesSyncTask")).get(30, TimeUnit.SECONDS);
        Primer.logout();
        ShadowLooper.idleMainLooper();
        assertFalse(Primer.getCurrentUser().getUserProperties().has("favourite"));
    }

    /**
     * getDeclaredField looks only at the owner's own class, not at its superclasses.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void appendedPropertiesAreSavedAndSynced() throws Exception {
        initPrimer();
        final String value = UUID.randomUUID().toString();

        Primer.appendUserProperties(Collections.singletonMap("favourite", value));

        // Checked without waiting, so the property must be on the current user before
        // appendUserProperties returns.
        assertEquals(value, Primer.getCurrentUser().getUserProperties().getString("favourite"));
        waitFor(() -> get("/users").contains(value));
    }

    @Test
    public void trackedEventReachesTheServer() throws Exception {
        initPrimer();
        foreground();
        final String name = "event-" + UUID.randomUUID();

        Primer.trackEventWithName(name, new JSONObject().put("plan", "gold"));

        // The random name makes exactly one matching event the expected count.
        waitFor(() -> eventsNamed(name) == 1);
    }

    @Test
    public void targetingLinkIsAnsweredAndANullTypeIsAnError() throws Exception {
        initPrimer();
        final AtomicReference<String> link = new AtomicReference<>();
        final AtomicReference<String> error = new AtomicReference<>();
        TargetingLinkCallback callback = new TargetingLinkCallback() {
            @Override
            public void onSmartLinkCreated(String created) {
                link.set(created);
            }

            @Override
            public void onError(String message) {
                error.set(message);
            }
        };

        Primer.getTargetingLink("invite", new JSONObject().put("friend", "ann"), callback);
        waitFor(() -> link.get() != null);
        // The link type is expected upper-cased in the path, with the given properties as query
        // parameters.
        assertTrue(link.get(), link.get().contains("/link/INVITE?") && link.get().contains("friend=ann"));

        Primer.getTargetingLink(null, null, callback);
        // Asserted without waiting, so a null type must reach onError before getTargetingLink
        // returns.
        assertTrue(error.get() != null);
    }

    /**
     * Picasso.setSingletonInstance throws once a singleton exists, so the test clears it first and
     * then installs one whose memory cache it holds, as a host app would before init.
     */
    @Test
    public void imageCachesAreEmptied() throws Exception {
        // the app builds Picasso's singleton for its own images before init
        PrimerTestSupport.clear(Picasso.class, "singleton");
        Application app = RuntimeEnvironment.getApplication();
        LruCache memory = new LruCache(app);
        Picasso.setSingletonInstance(new Picasso.Builder(app).memoryCache(memory).build());
        initPrimer();
        memory.set("image", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        File cache = new File(app.getCacheDir(), "picasso-cache");
        assertTrue(cache.mkdirs() && new File(cache, "image").createNewFile());

        // The disk cache is the picasso-cache folder in the app's cache directory; clearing it
        // deletes the folder and returns true, while a null context returns false.
        assertTrue(Primer.clearImageDiskCache(app));
        assertFalse(cache.exists());
        assertFalse(Primer.clearImageDiskCache(null));
        Primer.clearImageMemCache(app);
        assertEquals(0, memory.size());
    }
}
