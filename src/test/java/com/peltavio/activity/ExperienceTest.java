/*
 * Tests the actions of the nav-token flow and provides the launch, tap, see and view helpers that
 * EventsTest and HandOffTest reuse. launch restarts the SDK with the given token, signs the demo
 * app's user out and opens ClientLaunchActivity. tap and see poll the window through waitFor, so
 * every step waits for its screen to render.
 */
package com.peltavio.activity;

import static com.peltavio.PrimerTestSupport.find;
import static com.peltavio.PrimerTestSupport.shows;
import static com.peltavio.PrimerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.peltavio.PrimerTestSupport;
import com.peltavio.app.ClientLaunchActivity;
import com.peltavio.app.DemoApplication;
import com.peltavio.app.DivergeFlowActivity;
import com.peltavio.app.FirebaseUserManager;
import com.peltavio.internal.model.ExperienceType;
import com.peltavio.libs.FlexLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The experience as a user meets it: the demo app's experience activity, the test flows. */
@RunWith(RobolectricTestRunner.class)
public class ExperienceTest {

    public static ClientLaunchActivity launch(String token) throws Exception {
        return launch(token, ExperienceType.NewUser);
    }

    public static ClientLaunchActivity launch(String token, ExperienceType type) throws Exception {
        // initPrimer restarts the SDK under this token; the experience type travels as the
        // exp_type extra, NewUser when none is given.
        PrimerTestSupport.initPrimer(token);
        // the sign-in stand-in keeps its user for the process; a signed-in user skips the flow
        ((FirebaseUserManager) DemoApplication.getInstance().getValidationCallback()).logoutUser();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientLaunchActivity.class)
                .putExtra("exp_type", type);
        return Robolectric.buildActivity(ClientLaunchActivity.class, intent).setup().get();
    }

    static void tap(ClientLaunchActivity activity, String text) throws Exception {
        // Waits until a visible text view shows the text, then clicks the first such view found
        // depth-first from the decor view.
        waitFor(() -> shows(activity, text));
        find(activity.getWindow().getDecorView(), text).performClick();
    }

    /** @return the view of the shown screen that the screen JSON names. */
    static <T extends View> T view(ClientLaunchActivity activity, String name) {
        // FlexLayout.getViewIdForString turns the name from the screen JSON into the id the view
        // was given.
        return activity.getWindow().getDecorView()
                .findViewById(FlexLayout.getViewIdForString(name));
    }

    static void see(ClientLaunchActivity activity, String text) throws Exception {
        waitFor(() -> shows(activity, text));
    }

    @Test
    public void navigationActionsMoveBetweenScreens() throws Exception {
        ClientLaunchActivity activity = launch("nav-token");
        // a button with no action does nothing
        tap(activity, "Idle");
        see(activity, "Start screen");
        // a screen sets the status bar's flags and keeps the window's others
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        tap(activity, "Next");
        see(activity, "Second screen");
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_STABLE) != 0);
        // Back returns to Start, Jump opens Third, Pop from Third shows Start again, Swap on Third
        // shows Second and Close finishes the activity.
        tap(activity, "Back");
        see(activity, "Start screen");
        tap(activity, "Jump");
        see(activity, "Third screen");
        tap(activity, "Pop");
        see(activity, "Start screen");
        tap(activity, "Jump");
        tap(activity, "Swap");
        see(activity, "Second screen");
        tap(activity, "Close");
        waitFor(activity::isFinishing);
    }

    @Test
    public void alertDelayAndStartFlowActions() throws Exception {
        ClientLaunchActivity activity = launch("nav-token");
        // the alert's button that isn't an object is left out
        tap(activity, "Alert");
        // The latest dialog Robolectric recorded is the one the Alert action built; its positive
        // button must lead to the second screen.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Go on?", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        see(activity, "Second screen");
        tap(activity, "Back");

        // Later reaches the second screen only after a delay, which see waits out while advancing
        // the main looper's clock.
        tap(activity, "Later");
        see(activity, "Second screen");
        tap(activity, "Back");

        // A start-flow action; the test expects the login screen to follow.
        tap(activity, "Login");
        see(activity, "Login screen");
    }

    @Test
    public void openUrlAndOpenSettingsStartTheirActivities() throws Exception {
        ClientLaunchActivity activity = launch("nav-token");
        // Registers a browser entry for this exact URL so that Robolectric's package manager has
        // an activity to resolve the view intent to.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/help"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);

        tap(activity, "Web");
        // peekNextStartedActivity leaves the intent queued and getNextStartedActivity takes it, so
        // the Settings check sees only the next one.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

        tap(activity, "Settings");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void triggersRunTheirScreensActions() throws Exception {
        ClientLaunchActivity activity = launch("nav-token");
        // submitTrigger hands the trigger to the app, which answers through DivergeFlowActivity
        tap(activity, "Jump");
        tap(activity, "Ask");
        // Ask on the third screen starts DivergeFlowActivity; its result, fed back with success
        // set, must move the flow on to the fourth screen.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(DivergeFlowActivity.class.getName(), asked.getComponent().getClassName());
        shadowOf(activity).receiveResult(asked, android.app.Activity.RESULT_OK,
                new Intent().putExtra("success", true));
        see(activity, "Fourth screen");

        tap(activity, "Back");
        see(activity, "Third screen");
        // fireTrigger runs the skip trigger from outside the screen and must return true, taking
        // the flow from the third screen to the fourth.
        assertTrue(activity.fireTrigger("skip"));
        see(activity, "Fourth screen");

        // a screen's onViewDidAppear trigger runs when it shows
        tap(activity, "Appear");
        // No tap follows Appear, so reaching the second screen rests on that appear trigger alone.
        see(activity, "Second screen");
    }
}
