/*
 * Before each test, initPrimer runs and UTestActivity is built and set up; tests click its buttons
 * by their label and check the dialogs, preferences, started activities and toasts that follow.
 * They cover adding a token, clearing the user id, relaunching into ClientLaunchActivity, showing
 * the user state and consuming purchases. After each test the "gold" product is consumed so
 * IabHelper's owned purchases start empty.
 */
package com.peltavio.app;

import static com.peltavio.PrimerTestSupport.find;
import static com.peltavio.PrimerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.peltavio.Primer;
import com.peltavio.PrimerTestSupport;
import com.peltavio.internal.model.ExperienceType;
import com.peltavio.libs.google.IabHelper;
import com.peltavio.libs.google.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UTestActivityTest {

    private ActivityController<UTestActivity> mController;
    private UTestActivity mActivity;

    @Before
    public void open() throws Exception {
        PrimerTestSupport.initPrimer();
        // The controller is kept so a test can move the activity through its lifecycle.
        mController = Robolectric.buildActivity(UTestActivity.class).setup();
        mActivity = mController.get();
    }

    @After
    public void consumeOwned() {
        // what a test added to the billing stand-in would stay for the next test classes
        IabHelper.consume(new Purchase("gold", 0));
    }

    private void click(String button) {
        // Buttons are looked up by their text anywhere in the window, not by id.
        find(mActivity.getWindow().getDecorView(), button).performClick();
    }

    private Dialog latestDialog() {
        // assertNotNull fails at once if the click opened no dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void addedTokenIsSelectedAndSaved() {
        click("Add token");
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText("new-token");
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main looper before the spinner and preferences are
        // read.
        shadowOf(mActivity.getMainLooper()).idle();

        Spinner spinner = mActivity.findViewById(R.id.spinner_token);
        // The added token must be both the spinner's selection and the saved preference.
        assertEquals("new-token", spinner.getSelectedItem());
        assertEquals("new-token", DemoApplication.getInstance().getAppPrefs()
                .getString(UTestActivity.TOKEN_KEY, null));
    }

    @Test
    public void clearDataDialogClearsWhatIsChecked() {
        // A user is logged in first so clearing the id has something to remove.
        Primer.loginUser("someone");
        click("Clear data");
        Dialog dialog = latestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkBoxClearUserId)).setChecked(true);
        dialog.findViewById(R.id.buttonClearStuffs).performClick();

        assertNull(Primer.getCurrentUser().getUserId());
        // Clearing also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void relaunchRestartsTheSdkIntoClientLaunchActivity() throws Exception {
        click("Relaunch");
        // The activity is paused and stopped after the click, and only then is the recorded start
        // awaited.
        mController.pause().stop();

        waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ClientLaunchActivity.class.getName(), started.getComponent().getClassName());
        // The restart carries the Automatic experience type under the "exp_type" extra.
        assertEquals(ExperienceType.Automatic, started.getSerializableExtra("exp_type"));
    }

    @Test
    public void userStateDialogShowsTheUser() {
        Primer.loginUser("ann");
        click("User state");
        // The dialog shows the id in the exact "User id : " form.
        assertNotNull(find(latestDialog().getWindow().getDecorView(), "User id : ann"));
    }

    @Test
    public void consumePurchasesEmptiesTheOwnedProducts() throws Exception {
        // One owned product gives the consume flow something to remove.
        IabHelper.addOwnedPurchase(new Purchase("gold", 0));
        click("Consume purchases");

        // The click starts ClientPurchaseActivity for a result; Robolectric only records it, so
        // the test builds that activity from the intent.
        Intent started = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        ClientPurchaseActivity purchases = Robolectric
                .buildActivity(ClientPurchaseActivity.class, started).setup().get();
        // The purchase activity finishes itself and must report RESULT_OK.
        waitFor(purchases::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(purchases).getResultCode());
        // Consuming "gold" again returns false once the flow has consumed it.
        assertFalse(IabHelper.consume(new Purchase("gold", 0)));

        // The result is handed back to UTestActivity by hand, which then shows the toast.
        shadowOf(mActivity).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals("All purchases consumed", ShadowToast.getTextOfLatestToast());
    }
}
