/*
 * Builds screens from JSON with ViewParser, measures them and lays them out on a 360 by 640 pixel
 * root, then finds views by their JSON names to check what the options became: label bounds in
 * percent, plain and dp units, group nesting, keyboard type, font fitting, a selection limit and a
 * live-edited corner radius.
 */
package com.peltavio.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Path;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.peltavio.PrimerTestSupport;
import com.peltavio.internal.ui.views.PrimerRootView;
import com.peltavio.internal.ui.views.widgets.PrimerButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ViewParserTest {

    @Test
    public void screenJsonLabelIsLaidOutAtItsBounds() throws Exception {
        JSONObject screen = new JSONObject("{\"labels\": {\"title\": {\"x\": \"10%\", \"y\": \"20\","
                + " \"width\": \"50%\", \"height\": \"40dp\", \"text\": \"Hello\"}}}");
        PrimerRootView root = ViewParser.createLayoutFromJson(
                PrimerTestSupport.initPrimer(), screen, "welcome");
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        // Positions and sizes are only set by layout, which uses what measure found, so both calls
        // are needed in this order.
        root.layout(0, 0, 360, 640);

        View title = root.findViewByName("title");
        // A percent x is taken of the parent width: 10% of 360 gives 36, and 50% of 360 gives the
        // width of 180.
        assertEquals(36, title.getLeft());
        // Plain 20 and 40dp stay 20 and 40 pixels, since Robolectric's default screen density is
        // 1.
        assertEquals(20, title.getTop());
        assertEquals(180, title.getWidth());
        assertEquals(40, title.getHeight());
    }

    @Test
    public void screenJsonOptionsAreBuiltIntoTheirViews() throws Exception {
        String box = "\"x\": \"0\", \"y\": \"0\", \"width\": \"100\", \"height\": \"40\"";
        String gradient = "\"backgroundGradient\": {\"colors\": [\"#FFFFFF\", \"#EEEEEE\"]}";
        JSONObject screen = new JSONObject("{"
                // decimal sizes and corner radii, a border colour without a size
                + "\"labels\": {\"note\": {" + box + ", \"size\": \"14.5\", \"text\": \"Hi\"},"
                + " \"fit\": {\"x\": \"0\", \"y\": \"0\", \"width\": \"30\", \"height\": \"60\","
                + " \"size\": \"30\", \"adjustsFontSizeToFitWidth\": true,"
                + " \"text\": \"A text far too long to fit at thirty\"}},"
                + "\"images\": {\"photo\": {" + box + ", \"image\": \"p.png\", \"cornerRadius\": \"4.5\","
                + " \"borderColor\": \"#000000\", " + gradient + "}},"
                + "\"inputs\": {\"code\": {" + box + ", \"keyboardType\": \"numberPad\"},"
                + " \"plan\": {" + box + ", \"cornerRadius\": \"2.5\", \"borderSize\": \"1\","
                + " \"borderColor\": \"#000000\", " + gradient + ","
                + " \"picker\": {\"pickerType\": \"custom\", \"pickerData\": [\"Free\"]}}},"
                + "\"buttons\": {\"upload\": {" + box + ", \"buttonType\": \"imageUpload\","
                + " \"cornerRadius\": \"3.5\", \"states\": {\"normal\": {}}},"
                + " \"go\": {" + box + "},"
                + " \"a\": {" + box + "}, \"b\": {" + box + "}, \"c\": {" + box + "}},"
                // at most two of three toggles
                + "\"selectionGroups\": {\"choice\": {" + box + ", \"maximumSelection\": 2,"
                + " \"elements\": {\"a\": \"A\", \"b\": \"B\", \"c\": \"C\"}}},"
                // a group inside a group that comes after it
                + "\"groups\": {\"outer\": {" + box + ", \"elements\": [\"inner\"]},"
                + " \"inner\": {" + box + ", \"elements\": [\"note\"]}}}");
        // Only some views are asserted; the other entries, like decimal sizes, gradients, the
        // picker and the image upload button, pass when building and laying out the screen throws
        // nothing.
        PrimerRootView root = ViewParser.createLayoutFromJson(
                PrimerTestSupport.initPrimer(), screen, "options");
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 640);

        // Its direct parent must be inner, not outer or the root, so groups resolve whatever the
        // key order.
        assertSame(root.findViewByName("inner"), root.findViewByName("note").getParent());
        // Masking with TYPE_MASK_CLASS drops the variation and flag bits, leaving only the input
        // class that numberPad maps to.
        assertEquals(InputType.TYPE_CLASS_NUMBER,
                ((TextView) root.findViewByName("code")).getInputType() & InputType.TYPE_MASK_CLASS);

        // a shorter text grows again to the largest size that fits
        TextView fit = (TextView) root.findViewByName("fit");
        // The size reached with the long text is the baseline that the shorter text must beat.
        float small = fit.getTextSize();
        fit.setText("Hi");
        assertTrue(fit.getTextSize() > small);

        // Clicking a, then b, then c: once two are selected, maximumSelection of 2 keeps the third
        // from being selected.
        for (String name : new String[]{"a", "b", "c"}) {
            root.findViewByName(name).performClick();
        }
        assertFalse(root.findViewByName("c").isSelected());

        // a corner radius that a live edit gives the laid out button clips it
        PrimerButton go = (PrimerButton) root.findViewByName("go");
        // go was declared without a cornerRadius, so any clip path must come from this edit, which
        // is applied after layout has already run.
        go.handleChangedJsonFromLiveEdit(new JSONObject("{\"cornerRadius\": 8}"));
        Field clip = PrimerButton.class.getDeclaredField("mClipPath");
        clip.setAccessible(true);
        assertFalse(((Path) clip.get(go)).isEmpty());
    }
}
