package com.peltavio.internal.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;


import com.peltavio.PrimerTestSupport;
import com.peltavio.internal.ui.views.PrimerRootView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        root.layout(0, 0, 360, 640);

        View title = root.findViewByName("title");
        assertEquals(36, title.getLeft());
        assertEquals(20, title.getTop());
        assertEquals(180, title.getWidth());
        assertEquals(40, title.getHeight());
    }
}
