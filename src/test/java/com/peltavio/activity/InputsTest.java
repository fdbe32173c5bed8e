/*
 * Robolectric tests that launch ClientLaunchActivity for a test token, find widgets by name
 * through ExperienceTest's view, press Next with tap and wait for screen text with see. They check
 * pattern, phone and PIN validation, the country dropdown's flags and dial code, date, spinner,
 * text and toggle inputs, a gallery upload, and that a secure value stays out of the log. Two
 * tests change process-wide state, the PrimerLog minimum priority and the default Locale, and each
 * puts it back in a finally block so later tests see their usual settings.
 */
package com.peltavio.activity;

import static com.peltavio.PrimerTestSupport.shows;
import static com.peltavio.PrimerTestSupport.waitFor;
import static com.peltavio.activity.ExperienceTest.launch;
import static com.peltavio.activity.ExperienceTest.see;
import static com.peltavio.activity.ExperienceTest.tap;
import static com.peltavio.activity.ExperienceTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.peltavio.app.ClientLaunchActivity;
import com.peltavio.internal.model.Country;
import com.peltavio.internal.model.ExperienceType;
import com.peltavio.internal.model.ValidationGroup;
import com.peltavio.internal.model.ValidationItem;
import com.peltavio.internal.ui.views.PrimerValidatedView;
import com.peltavio.internal.ui.views.widgets.PrimerPhonePinInput;
import com.peltavio.internal.utils.log.PrimerLog;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The flow's inputs and their validation. */
@RunWith(RobolectricTestRunner.class)
public class InputsTest {

    @Test
    public void aPatternInputBlocksNextWithItsErrorUntilTheTextFits() throws Exception {
        // The token picks the flow; this one opens on a screen that shows "Form screen", which see
        // waits for.
        ClientLaunchActivity activity = launch("input-token");
        see(activity, "Form screen");
        TextView email = view(activity, "email");

        // Text that fails the field's pattern must keep Next from moving on: the error text shows
        // and the form stays up.
        email.setText("not an email");
        tap(activity, "Next");
        see(activity, "Enter an email");
        assertTrue(shows(activity, "Form screen"));

        // A well-formed address passes the pattern, so the same tap now reaches the next screen.
        email.setText("ann@example.com");
        tap(activity, "Next");
        see(activity, "Thanks screen");
    }

    @Test
    public void theCountryDropdownShowsFlagsAndSetsThePhoneDialCode() throws Exception {
        ClientLaunchActivity activity = launch("input-token");
        see(activity, "Form screen");
        Spinner country = view(activity, "country");
        TextView phone = view(activity, "phone");

        // Scans every adapter item for the Country whose code is "fr"; the last match wins.
        int france = -1;
        for (int i = 0; i < country.getCount(); i++) {
            if ("fr".equals(((Country) country.getItemAtPosition(i)).getCode())) {
                france = i;
            }
        }
        // A fresh dropdown row (null convertView) is inflated for France, so the check covers the
        // flag a user would see in the open list.
        ImageView flag = country.getAdapter().getDropDownView(france, null, country)
                .findViewById(com.peltavio.R.id.flag);
        assertNotNull(flag.getDrawable());

        // the field hears the dropdown again once it is shown again
        ViewGroup form = (ViewGroup) phone.getParent();
        // addView without an index appends, so the phone field is detached and attached again at
        // the end of the form.
        form.removeView(phone);
        form.addView(phone);
        // A US number is typed first, so choosing France must swap its "+1" prefix for "+33".
        phone.setText("+1 650 253 0000");
        country.setSelection(france);
        // Runs the selection callback the spinner posted to the main looper; waitFor then polls
        // until the text is rewritten.
        ShadowLooper.idleMainLooper();
        waitFor(() -> phone.getText().toString().startsWith("+33"));
        // Both sides keep only "+" and digits, so spacing or grouping in the field can't fail the
        // test: "+33 650 253 0000" becomes "+336502530000".
        assertEquals("+33 6502530000".replace(" ", ""),
                phone.getText().toString().replaceAll("[^+\\d]", ""));
    }

    @Test
    public void aSecureValueIsKeptOutOfTheLog() throws Exception {
        // The item is built directly from an empty JSON config, with no activity or screen
        // involved.
        ValidationItem password = new ValidationItem("password", new JSONObject());
        password.setValue("s3cret-word");
        password.setVisibilityLevel(ValidationItem.VisibilityLevel.Secure);
        ValidationGroup group = new ValidationGroup("form");
        group.addValidationItem("password", password);
        // DEBUG lets logStatus write its lines; the finally block sets WARN again even if logging
        // throws.
        PrimerLog.setMinPriorityLevel(Log.DEBUG);
        try {
            group.logStatus();
        } finally {
            PrimerLog.setMinPriorityLevel(Log.WARN);
        }
        // Every message Robolectric captured in this test is checked, not only those under one
        // tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg.contains("s3cret-word"));
        }
    }

    @Test
    public void pickersSuggestionsAndSelectionsFillTheScreen() throws Exception {
        // The Login experience type opens this token's flow on the screen that shows "More
        // screen".
        ClientLaunchActivity activity = ExperienceTest.launch("input-token",
                ExperienceType.Login);
        see(activity, "More screen");

        // a selection group needs one of its toggles
        tap(activity, "Next");
        // A second of main-looper time passes so a delayed screen change would have shown before
        // asserting it didn't.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(shows(activity, "Thanks screen"));

        // Clicking the birthday field opens a DatePickerDialog, taken as the latest dialog.
        view(activity, "birthday").performClick();
        DatePickerDialog date = (DatePickerDialog)
                ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 11 sets 31 December 1999.
        date.updateDate(1999, 11, 31);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Only the year is checked, so the test holds whatever date format the locale uses.
        assertTrue(((TextView) view(activity, "birthday")).getText().toString().contains("1999"));
        Spinner plan = view(activity, "plan");
        plan.setSelection(1);
        ((TextView) view(activity, "city")).setText("Paris");
        // Tapping the "Small" toggle satisfies the selection group that blocked the first Next.
        tap(activity, "Small");
        ShadowLooper.idleMainLooper();

        // With the date, plan, city and toggle filled, Next now reaches the thanks screen.
        tap(activity, "Next");
        see(activity, "Thanks screen");
    }

    @Test
    public void aPhoneNumberIsValidatedAndItsPinUnlocksNext() throws Exception {
        ClientLaunchActivity activity = launch("phone-token");
        see(activity, "Phone screen");
        // the server can't send an SMS to a number that can't be one
        ((TextView) view(activity, "phone")).setText("+93 12");
        // A number too short to be real is refused on the device: the check message shows and the
        // PIN screen doesn't open.
        tap(activity, "Next");
        see(activity, "Check your number");
        assertFalse(shows(activity, "PIN screen"));

        // the PIN doesn't depend on the device's digits
        Locale deviceLocale = Locale.getDefault();
        // The Unicode "nu-deva" extension makes the default locale use Devanagari digits, while
        // the number is typed with ASCII digits.
        Locale.setDefault(Locale.forLanguageTag("en-US-u-nu-deva"));
        try {
            ((TextView) view(activity, "phone")).setText("+16502530000");
            tap(activity, "Next");
            see(activity, "PIN screen");
        } finally {
            // Puts the default locale back so number formatting in later tests is unchanged.
            Locale.setDefault(deviceLocale);
        }

        // the PIN of the server's SMS, computed as the SDK does
        Field field = PrimerPhonePinInput.class.getDeclaredField("mPhoneManager");
        // The field and generatePIN are private, so setAccessible is needed to read the pin
        // widget's manager and call it with the same number.
        field.setAccessible(true);
        Object phones = field.get(view(activity, "pin"));
        Method generate = phones.getClass()
                .getDeclaredMethod("generatePIN", String.class);
        generate.setAccessible(true);
        String pin = (String) generate.invoke(phones, "+16502530000");

        ((TextView) view(activity, "pin")).setText("0000".equals(pin) ? "1111" : "0000");
        tap(activity, "Next");
        // Gives a second of looper time for any move to happen before asserting the wrong PIN
        // didn't verify.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(shows(activity, "Verified screen"));

        ((TextView) view(activity, "pin")).setText(pin);
        tap(activity, "Next");
        see(activity, "Verified screen");
    }

    @Test
    public void anImageUploadPicksFromTheGallery() throws Exception {
        ClientLaunchActivity activity = ExperienceTest.launch("input-token",
                ExperienceType.Login);
        see(activity, "More screen");
        // The storage read permission is granted before the upload view is clicked.
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE);

        // no camera here: the upload opens the gallery
        view(activity, "photo").performClick();
        // The chooser is started asynchronously, so the test waits for it and then takes it off
        // the recorded starts.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity)
                .getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        Uri photo = Uri.parse("file:///sdcard/photo.png");
        // Hands the activity a RESULT_OK whose data is the file Uri, as a picked gallery image
        // would come back.
        shadowOf(activity).receiveResult(chooser,
                Activity.RESULT_OK, new Intent().setData(photo));
        // Uri.equals only holds for another Uri, so the item must store the returned Uri itself as
        // its value.
        waitFor(() -> photo.equals(((PrimerValidatedView)
                view(activity, "photo")).getValidationItem().getValue()));
    }
}

