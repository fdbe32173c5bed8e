package com.peltavio.app;

import static com.peltavio.PrimerTestSupport.shows;
import static com.peltavio.PrimerTestSupport.waitFor;

import com.peltavio.PrimerTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Live edit: what the server pushes over socket.io changes the shown flow. */
@RunWith(RobolectricTestRunner.class)
public class LiveEditTest {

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

        // the client listens once its socket is connected: push until the edit shows
        JSONObject partial = new JSONObject().put("targets",
                new JSONObject().put("title", new JSONObject().put("text", "Edited title")));
        waitFor(() -> {
            push("partialScreenUpdate", "welcome", partial);
            Thread.sleep(200);
            return shows(activity, "Edited title");
        });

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
}
