package com.peltavio.app;

import static com.peltavio.PrimerTestSupport.shows;
import static com.peltavio.PrimerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltavio.PrimerTestSupport;
import com.peltavio.internal.PrimerGlobalHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Live edit: what the server pushes over socket.io changes the shown flow. */
@RunWith(RobolectricTestRunner.class)
public class LiveEditTest {

    /**
     * Posts a live edit message for demo-token; actionData is sent as a JSON string, and with a
     * null key only the action is sent, so actionData may then be null.
     */
    private static void push(String action, String key, JSONObject actionData) throws Exception {
        JSONObject message = new JSONObject().put("action", action);
        if (key != null) {
            message.put("key", key).put("actionData", actionData.toString());
        }
        PrimerTestSupport.post("/live_edit/demo-token", message.toString());
    }

    @Test
    public void pushedUpdatesChangeTheShownScreenAndRefreshRelaunches() throws Exception {
        PrimerTestSupport.initPrimer("demo-token");
        LiveEditPrimerExperienceActivity activity = Robolectric
                .buildActivity(LiveEditPrimerExperienceActivity.class).setup().get();
        waitFor(() -> shows(activity, "Welcome!"));

        // the client listens once its socket is connected: push until the edit shows. A target
        // that isn't on the screen is passed over, a message without targets changes nothing,
        // and the flow keeps every target's edit of a screen not shown yet.
        JSONObject partial = new JSONObject().put("targets", new JSONObject()
                .put("missing", new JSONObject().put("text", "Nowhere"))
                .put("title", new JSONObject().put("text", "Edited title")));
        JSONObject later = new JSONObject().put("targets", new JSONObject()
                .put("title", new JSONObject().put("text", "Edited done"))
                .put("close", new JSONObject().put("states",
                        new JSONObject().put("normal", new JSONObject().put("text", "Finish")))));
        // Each round is pushed again until the title edit shows, and the done screen's edit is
        // sent first in every round.
        waitFor(() -> {
            push("partialScreenUpdate", "done", later);
            push("partialScreenUpdate", "welcome", new JSONObject());
            push("partialScreenUpdate", "welcome", partial);
            // Gives each round's messages time to arrive before the check.
            Thread.sleep(200);
            return shows(activity, "Edited title");
        });
        // The done screen isn't shown, so its edits are read from the flow manager's JSON.
        String done = PrimerGlobalHelper.getInstance().getCoreComponent().getFlowManager()
                .getScreenForKey("done").getJsonScreen().toString();
        assertTrue(done.contains("Edited done") && done.contains("Finish"));

        JSONObject screen = new JSONObject().put("labels", new JSONObject().put("title",
                new JSONObject("{\"x\": \"10%\", \"y\": \"20%\", \"width\": \"80%\","
                        + " \"height\": \"60\", \"zLayer\": \"2\", \"text\": \"A new screen\"}")));
        push("screenUpdate", "welcome", screen);
        waitFor(() -> shows(activity, "A new screen"));

        // a refresh launches the flow again (its screens keep their live edits)
        final int started = PrimerTestSupport.eventsNamed("PMR Flow Start");
        Thread.sleep(2100);
        push("refresh", null, null);
        waitFor(() -> PrimerTestSupport.eventsNamed("PMR Flow Start") > started);
        waitFor(() -> shows(activity, "A new screen"));
    }

    @Test
    public void aFailedLaunchIsRetriedAfterAPause() throws Exception {
        // the server doesn't know this token and answers 404
        PrimerTestSupport.initPrimer("unknown-token");
        Robolectric.buildActivity(LiveEditPrimerExperienceActivity.class).setup();
        // Failures are the activity's log lines that start with "launch Error".
        Callable<Long> failures = () -> ShadowLog.getLogsForTag(LiveEditPrimerExperienceActivity.TAG)
                .stream().filter(item -> item.msg.startsWith("launch Error")).count();
        waitFor(() -> failures.call() > 0);
        // two seconds, on the app's clock too
        for (int i = 0; i < 20; i++) {
            // Each step moves the main looper's clock 100 ms and sleeps 100 ms: 20 × 100 ms = 2 s
            // on both clocks.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        // After those two seconds exactly one failure has been logged.
        assertEquals(1L, (long) failures.call());
    }
}
