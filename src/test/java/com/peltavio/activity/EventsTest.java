/*
 * Drives the demo app's experience activity through ExperienceTest's launch, tap and see helpers.
 * It then checks the server's event counts, the SDK's broadcasts and the attribution getters.
 */
package com.peltavio.activity;

import static com.peltavio.PrimerTestSupport.eventsNamed;
import static com.peltavio.PrimerTestSupport.waitFor;
import static com.peltavio.activity.ExperienceTest.launch;
import static com.peltavio.activity.ExperienceTest.see;
import static com.peltavio.activity.ExperienceTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.peltavio.Primer;
import com.peltavio.PrimerAttribution;
import com.peltavio.PrimerEvent;
import com.peltavio.app.ClientLaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** What the flow tells: its events, the attribution, and the variables in its texts. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Test
    public void flowEventsReachTheServerAndAreBroadcastInTheApp() throws Exception {
        final List<String> broadcast = new ArrayList<>();
        // Collects the name of every PrimerEvent broadcast with PMREventAction; delivery happens
        // on the main looper, which waitFor keeps idling.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PrimerEvent event = intent.getParcelableExtra(Primer.PMREvent);
                broadcast.add(event.getEventName());
            }
        }, new IntentFilter(Primer.PMREventAction), Context.RECEIVER_NOT_EXPORTED);
        // Counted before the launch, since the server keeps events from earlier tests.
        final int started = eventsNamed("PMR Flow Start");
        final int tapped = eventsNamed("PMR Action Tapped");

        ClientLaunchActivity activity = launch("nav-token");
        tap(activity, "Next");
        see(activity, "Second screen");

        waitFor(() -> eventsNamed("PMR Flow Start") > started
                && eventsNamed("PMR Action Tapped") > tapped);
        // Checked only after the server wait, which has already idled the main looper many times;
        // the list itself is the failure message.
        assertTrue(broadcast.toString(), broadcast.contains("PMR Flow Start")
                && broadcast.contains("PMR Displayed") && broadcast.contains("PMR Action Tapped"));
    }

    @Test
    public void theInstallReferrerBecomesTheAttributionOfTheLaunch() throws Exception {
        launch("nav-token");
        // The referrer is sent after a first launch has started the SDK, and idling the main
        // looper delivers the broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER")
                        .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                        .putExtra("referrer", "link_id=spring&utm_source=mail"));
        ShadowLooper.idleMainLooper();

        // Waiting for the second launch's first screen lets it finish starting before both the
        // install and the latest attribution are read back.
        see(launch("nav-token"), "Start screen");
        PrimerAttribution install = Primer.getInstallAttribution();
        assertEquals("spring", install.getLinkId());
        assertEquals("mail", install.getParameters().getString("utm_source"));
        assertEquals("spring", Primer.getLatestAttribution().getLinkId());
    }

    /**
     * The screen text holds a variable, and the test expects it replaced by that price.
     */
    @Test
    public void textsShowTheFlowsVariables() throws Exception {
        // the product's price in the store's answer to the launch's inventory query
        see(launch("handoff-token"), "Gold costs $0.99");
    }
}
