/*
 * Walks the handoff-token flow through each point where it hands control to the demo app, and
 * checks that the app's answer picks the next screen. signUp opens the account screen, fills the
 * named inputs and signs a new user up. answer runs the activity the experience started and lets
 * the test act as its user. It then returns that activity's result to the experience, as the
 * system would.
 */
package com.peltavio.activity;

import static com.peltavio.PrimerTestSupport.eventsNamed;
import static com.peltavio.PrimerTestSupport.waitFor;
import static com.peltavio.activity.ExperienceTest.launch;
import static com.peltavio.activity.ExperienceTest.see;
import static com.peltavio.activity.ExperienceTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import com.peltavio.Primer;
import com.peltavio.app.ClientLaunchActivity;
import com.peltavio.app.DemoApplication;
import com.peltavio.app.DivergeFlowActivity;
import com.peltavio.app.FirebaseUserManager;
import com.peltavio.app.MockPurchaseActivity;
import com.peltavio.app.R;
import com.peltavio.internal.model.ExperienceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.UUID;
import java.util.function.Consumer;

/** Where the flow hands over to the host app, and the app's answers. */
@RunWith(RobolectricTestRunner.class)
public class HandOffTest {

    /**
     * Sets the text of the input that the screen JSON names, found through ExperienceTest.view.
     */
    private static void type(ClientLaunchActivity activity, String input, String text) {
        ((TextView) ExperienceTest.view(activity, input)).setText(text);
    }

    /** Answers the activity that the experience started through that activity, as its user would. */
    private static void answer(ClientLaunchActivity activity, Class<? extends Activity> expected,
            Consumer<Activity> user) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        // Built from the very intent the experience sent, so the activity sees the extras it was
        // started with.
        Activity answering = Robolectric.buildActivity(expected, started).setup().get();
        user.accept(answering);
        // The user step must finish the activity; only then are its result code and data, read
        // from its shadow, handed to the experience's onActivityResult.
        assertTrue(answering.isFinishing());
        shadowOf(activity).receiveResult(started, shadowOf(answering).getResultCode(),
                shadowOf(answering).getResultIntent());
    }

    private static ClientLaunchActivity signUp(String email) throws Exception {
        // Logging out first lets a test call signUp more than once.
        if (Primer.getCurrentUser() != null) {
            // a signed-in user skips the experience: sign out first
            Primer.logout();
        }
        ClientLaunchActivity activity = launch("handoff-token");
        see(activity, "Account screen");
        type(activity, "email", email);
        type(activity, "password", "secret");
        tap(activity, "Sign up");
        return activity;
    }

    @Test
    public void eachHandOffGoesOnWithTheAppsAnswer() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        ClientLaunchActivity activity = signUp(email);
        see(activity, "Fields screen");
        // After sign-up, the SDK's current user must carry the id the demo sign-in service gave
        // the new account.
        assertEquals(DemoUser.id(), Primer.getCurrentUser().getUserId());

        tap(activity, "Send");
        // DivergeFlowActivity finishes without setting a result, so the experience gets
        // RESULT_CANCELED with no data and must still go on to the shop screen.
        answer(activity, DivergeFlowActivity.class, Activity::finish);
        see(activity, "Shop screen");

        tap(activity, "Buy");
        answer(activity, MockPurchaseActivity.class,
                purchase -> ((MockPurchaseActivity) purchase).successTapped(null));
        see(activity, "Allow screen");

        // The permission is granted in the shadow before Allow, and the result callback is then
        // called by hand, since no system dialog answers under Robolectric.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(activity, "Allow");
        activity.onRequestPermissionsResult(666, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        see(activity, "Facebook screen");

        // the sign-in stand-in signs its test account in; the app asks sign up or log in
        tap(activity, "Facebook");
        // The dialog comes up asynchronously, so the test waits until it is showing before
        // pressing its positive button, which must lead to the end screen.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        see(activity, "End screen");
    }

    @Test
    public void aTakenEmailAndACancelledPurchaseTakeTheirFailurePaths() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        signUp(email);
        // The second sign-up with the same email is rejected, and the sign-in service's error text
        // must appear on the screen.
        ClientLaunchActivity again = signUp(email);
        see(again, "The email address is already in use by another account.");

        // a failed purchase is told to the server; the cancelled action goes back
        ClientLaunchActivity shop = signUp(UUID.randomUUID() + "@example.com");
        tap(shop, "Send");
        answer(shop, DivergeFlowActivity.class, Activity::finish);
        // Counted before the purchase so that only this failure raises the number.
        int failed = eventsNamed("PMR In-App Purchase Failed");
        tap(shop, "Buy");
        answer(shop, MockPurchaseActivity.class,
                purchase -> ((MockPurchaseActivity) purchase).failureTapped(null));
        waitFor(() -> eventsNamed("PMR In-App Purchase Failed") > failed);
        // The shop screen is still shown after the failure, so Buy can be tapped again; cancelling
        // this time must lead to the fields screen.
        tap(shop, "Buy");
        answer(shop, MockPurchaseActivity.class,
                purchase -> ((MockPurchaseActivity) purchase).cancelTapped(null));
        see(shop, "Fields screen");
    }

    @Test
    public void aFieldsAnswerWithAScreenKeyShowsThatScreen() throws Exception {
        ClientLaunchActivity activity = signUp(UUID.randomUUID() + "@example.com");
        tap(activity, "Send");
        // A screen key typed into the form before finishing must send the flow straight to that
        // screen, here end.
        answer(activity, DivergeFlowActivity.class, diverge -> {
            ((EditText) diverge.findViewById(R.id.screenKey)).setText("end");
            diverge.finish();
        });
        see(activity, "End screen");
    }

    @Test
    public void logInAndPasswordRecoveryGoToTheAppsUsers() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        signUp(email);
        Primer.logout();

        // The same email and password now go through the Login experience type, which opens the
        // login screen.
        ClientLaunchActivity login = launch("handoff-token", ExperienceType.Login);
        see(login, "Login screen");
        type(login, "email", email);
        type(login, "password", "secret");
        tap(login, "Log in");
        see(login, "End screen");
        Primer.logout();

        ClientLaunchActivity reset = launch("handoff-token", ExperienceType.RecoverPassword);
        see(reset, "Reset screen");
        type(reset, "email", "nobody-" + email);
        tap(reset, "Reset");
        String unknown = "There is no user record corresponding to this identifier.";
        // An unknown address must bring the service's error up in a dialog; the test waits for
        // that exact message, dismisses it and retries on the same screen with the real address.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && unknown.equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        type(reset, "email", email);
        tap(reset, "Reset");
        see(reset, "End screen");
    }

    /** The user that the demo app's sign-in service has signed in. */
    static final class DemoUser {
        static String id() {
            // Reads the id from the app's validation callback, which must be a FirebaseUserManager
            // for the cast to succeed.
            return ((FirebaseUserManager) DemoApplication.getInstance().getValidationCallback())
                    .getCurrentUserId();
        }
    }
}
