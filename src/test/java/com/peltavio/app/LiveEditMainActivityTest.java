/*
 * Builds LiveEditMainActivity after PrimerTestSupport.awaitServer and drives it as a user would,
 * typing a flow key and pressing launch. A known key starts LiveEditPrimerExperienceActivity and
 * stores its token in the app's preferences; an empty key sets an error on the field and an
 * unknown one opens an "Unrecognized Key" dialog.
 */
package com.peltavio.app;

import static com.peltavio.PrimerTestSupport.shows;
import static com.peltavio.PrimerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.peltavio.PrimerTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LiveEditMainActivityTest {

    private LiveEditMainActivity mMain;

    @Before
    public void launch() throws Exception {
        PrimerTestSupport.awaitServer();
        mMain = Robolectric.buildActivity(LiveEditMainActivity.class).setup().get();
    }

    /**
     * Goes through the same text field and button a user touches, so the activity's own key checks
     * run.
     */
    private void enterKey(String key) {
        ((EditText) mMain.findViewById(R.id.flowKey)).setText(key);
        mMain.findViewById(R.id.launchFlowButton).performClick();
    }

    @Test
    public void flowKeyOpensItsFlowInTheLiveEditExperience() throws Exception {
        enterKey("12345");

        waitFor(() -> shadowOf(mMain).peekNextStartedActivity() != null);
        Intent started = shadowOf(mMain).getNextStartedActivity();
        assertEquals(LiveEditPrimerExperienceActivity.class.getName(),
                started.getComponent().getClassName());
        // Key "12345" is saved as the token "demo-token" under UTestActivity.TOKEN_KEY.
        assertEquals("demo-token", DemoApplication.getInstance().getAppPrefs()
                .getString(UTestActivity.TOKEN_KEY, null));
        // Robolectric only records the start, so the experience is built from the recorded intent
        // before waiting for its first screen.
        LiveEditPrimerExperienceActivity experience = Robolectric
                .buildActivity(LiveEditPrimerExperienceActivity.class, started).setup().get();
        waitFor(() -> shows(experience, "Welcome!"));
    }

    @Test
    public void emptyKeyIsAFieldErrorAndAnUnknownKeyADialog() throws Exception {
        enterKey("");
        // getError returns a CharSequence, so String.valueOf makes it comparable to a String.
        assertEquals("please provide a 5 digit key",
                String.valueOf(((EditText) mMain.findViewById(R.id.flowKey)).getError()));

        enterKey("99999");
        // The unknown key's dialog appears only after an asynchronous answer, so the test polls
        // for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Unrecognized Key", shadowOf(dialog).getTitle().toString());
    }
}
