package com.peltavio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ClientLaunchActivityTest {

    @Test
    public void divergeFlowAnswersWithItsChoices() {
        DivergeFlowActivity diverge = Robolectric.buildActivity(DivergeFlowActivity.class)
                .setup().get();
        ((CheckBox) diverge.findViewById(R.id.successCheckBox)).setChecked(false);
        ((EditText) diverge.findViewById(R.id.screenKey)).setText("done");
        diverge.finish();

        ShadowActivity shadow = shadowOf(diverge);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent answer = shadow.getResultIntent();
        assertFalse(answer.getBooleanExtra("success", true));
        assertEquals("done", answer.getStringExtra("screen"));
    }

    @Test
    public void mockPurchaseAnswersSuccessCancelAndFailure() {
        assertTrue(purchaseAnswer("successTapped").getBooleanExtra("purchase_succeed", false));
        assertEquals(-1005, purchaseAnswer("cancelTapped")
                .getIntExtra("purchase_result_response", 0));
        assertEquals(44, purchaseAnswer("failureTapped")
                .getIntExtra("purchase_result_response", 0));
    }

    private Intent purchaseAnswer(String button) {
        MockPurchaseActivity purchase = Robolectric.buildActivity(MockPurchaseActivity.class)
                .setup().get();
        try {
            MockPurchaseActivity.class.getMethod(button, android.view.View.class)
                    .invoke(purchase, (Object) null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        assertTrue(purchase.isFinishing());
        return shadowOf(purchase).getResultIntent();
    }
}
