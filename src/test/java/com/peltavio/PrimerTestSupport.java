package com.peltavio;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltavio.internal.PrimerGlobalHelper;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Starts the SDK afresh for a test, as a host app's Application does, and reads back what the
 * stand-in server (started by the build, see pom.xml) received.
 */
public final class PrimerTestSupport {

    /**
     * The token and port must match the server the build starts. awaitServer uses the same port.
     */
    public static final String TOKEN = "demo-token";
    public static final String SERVER = "http://127.0.0.1:8765";

    private PrimerTestSupport() {
    }

    public static Application initPrimer() throws Exception {
        return initPrimer(TOKEN);
    }

    public static Application initPrimer(String token) throws Exception {
        awaitServer();
        // Both statics are cleared so init runs as in a new process and is not ignored as a
        // repeat.
        clear(Primer.class, "sPrimerHelper");
        clear(PrimerGlobalHelper.class, "sInstance");
        Application app = RuntimeEnvironment.getApplication();
        Primer.init(app, PrimerOptions.builder().withToken(token).build());
        // the object graph is built in the background; getCoreComponent waits for it
        PrimerGlobalHelper.getInstance().getCoreComponent();
        // Runs what init posted to the main thread before the test goes on.
        ShadowLooper.idleMainLooper();
        return app;
    }

    /** Puts the app in the foreground, where events are delivered. */
    public static Activity foreground() {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Lets the app's clock run, as on a device (Robolectric's stands still), until the condition
     * holds, for at most 30 seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Wall-clock limit of 30 seconds. The sleep lets background threads run between ticks.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** @return the events that the server received with this token and name. */
    public static int eventsNamed(String name) throws Exception {
        JSONArray events = new JSONArray(get("/events"));
        int count = 0;
        for (int i = 0; i < events.length(); i++) {
            // Matches the quoted name anywhere in the event JSON. "PMR Login" does not match "PMR
            // Login Failed", but a property value equal to the name also counts.
            if (events.getJSONObject(i).toString().contains("\"" + name + "\"")) {
                count++;
            }
        }
        return count;
    }

    /** Sends the operator's plain JSON to the server, as curl would. */
    public static void post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        // The request is only sent once the response is read. HttpURLConnection throws here when
        // the status is an error.
        connection.getInputStream().close();
    }

    public static String get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** @return whether a text view of the activity's window shows the text. */
    public static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    public static View find(View view, String text) {
        // Searches depth-first and returns the first visible match. isShown is false if any
        // ancestor is hidden.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the server that the build starts; sets what a device's runtime would. */
    public static void awaitServer() throws Exception {
        // OkHttp's user agent header comes from it
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)");
        // Waits up to 180 seconds, trying every 500 ms. The last connection error is rethrown when
        // time runs out.
        long end = System.currentTimeMillis() + 180000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", 8765)) {
                return;
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // Works only on static fields, because the owner passed is null.
        f.set(null, null);
    }
}
