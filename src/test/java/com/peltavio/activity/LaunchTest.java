package com.peltavio.activity;

import static com.peltavio.PrimerTestSupport.waitFor;
import static com.peltavio.activity.ExperienceTest.launch;
import static com.peltavio.activity.ExperienceTest.see;
import static com.peltavio.activity.ExperienceTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.peltavio.app.ClientLaunchActivity;
import com.peltavio.app.UTestActivity;
import com.peltavio.internal.LaunchAsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.FutureTask;

/** Launching the experience: from the server, from the cache, resumed, empty and failing. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void laterLaunchShowsTheFlowFromTheCache() throws Exception {
        // The first launch fills the cache and is finished before the second launch starts.
        ClientLaunchActivity first = launch("nav-token");
        see(first, "Start screen");
        first.finish();

        // the launch now lists the cached screen versions, and the server leaves their JSON out
        see(launch("nav-token"), "Start screen");
    }

    @Test
    public void aServerErrorFallsBackToTheCachedFlow() throws Exception {
        // A successful launch first, so a cached flow exists to fall back on.
        see(launch("nav-token"), "Start screen");

        // the server doesn't know this token and answers 404
        see(launch("unknown-token"), "Start screen");
    }

    @Test
    public void aRequiredScreenIsResumedOnTheNextLaunch() throws Exception {
        ClientLaunchActivity first = launch("required-token");
        tap(first, "Next");
        see(first, "Must screen");
        // The activity is finished only once the required screen has been reached.
        first.finish();

        see(launch("required-token"), "Must screen");
    }

    @Test
    public void aFailingImageOrAGoneContainerEndsTheFirstScreensLoad() throws Exception {
        // the first screen's required image can't be had: the launch fails and the app goes on
        ClientLaunchActivity activity = launch("image-token");
        // A failed launch starts UTestActivity, the app's next activity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(UTestActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the container view was collected before the first screen was laid out in it
        LaunchAsyncTask task = new LaunchAsyncTask(null, "NEWUSER", null, null, false);
        FutureTask<Boolean> load = new FutureTask<>(() -> task.loadFirstScreenForFlow(null));
        new Thread(load).start();
        waitFor(load::isDone);
        assertTrue(load.get());
    }

    @Test
    public void emptyAndPausedFlowsCompleteTheExperience() throws Exception {
        // An empty flow and a paused one must both go straight on to UTestActivity.
        for (String token : new String[]{"empty-token", "paused-token"}) {
            ClientLaunchActivity activity = launch(token);
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals(UTestActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
