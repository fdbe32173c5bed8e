/*
 * Starts UTestActivity, writes one debug and one error line, and calls launchLogcat, whose service
 * intent Robolectric records without running. The test runs that service by hand through a
 * ServiceController, finds the overlay window it added to the WindowManager, and checks the list
 * shows both lines, keeps only the error after the error filter is chosen, and loses the window
 * once the service is destroyed.
 */
package com.peltavio.app;

import static com.peltavio.PrimerTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.peltavio.PrimerTestSupport;
import com.velsavio.service.LogcatViewerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class LogViewerTest {

    @Test
    public void launchLogcatListsTheAppsLogFiltersByPriorityAndCloses() throws Exception {
        PrimerTestSupport.initPrimer();
        UTestActivity activity = Robolectric.buildActivity(UTestActivity.class).setup().get();
        // Overlay drawing is allowed before the service starts.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        Log.d("LogViewerTest", "a debug line");
        Log.e("LogViewerTest", "an error line");

        activity.launchLogcat(null);
        // The started service is only recorded, so it is built from that intent and given one
        // start command with flags 0 and start id 1.
        Intent started = shadowOf(activity).getNextStartedService();
        ServiceController<LogcatViewerService> service =
                Robolectric.buildService(LogcatViewerService.class, started).create()
                        .startCommand(0, 1);
        WindowManager windows = (WindowManager) activity.getSystemService(android.content.Context.WINDOW_SERVICE);
        View window = null;
        // Keeps the window manager's view that holds the log list; window stays null if none does.
        for (View view : ((ShadowWindowManagerImpl) shadowOf(windows)).getViews()) {
            if (view.findViewById(R.id.list) != null) {
                window = view;
            }
        }
        ListView list = window.findViewById(R.id.list);
        // The list fills asynchronously, with lines in priority letter, tag and message form.
        waitFor(() -> shown(list, "E/LogViewerTest: an error line"));
        waitFor(() -> shown(list, "D/LogViewerTest: a debug line"));

        window.findViewById(R.id.radioError).performClick();
        // Choosing Error must drop the debug line while the error line stays.
        waitFor(() -> !shown(list, "D/LogViewerTest: a debug line"));
        waitFor(() -> shown(list, "E/LogViewerTest: an error line"));

        // Close stops the service; the system then destroys it, which removes the window
        window.findViewById(R.id.close).performClick();
        // Robolectric doesn't destroy a self-stopped service, so the test does it before checking
        // the window is removed.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(((ShadowWindowManagerImpl) shadowOf(windows)).getViews().contains(window));
    }

    /**
     * Scans every adapter item for an exact equals match.
     */
    private static boolean shown(ListView list, String line) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (line.equals(list.getAdapter().getItem(i))) {
                return true;
            }
        }
        return false;
    }
}
