package com.peltavio.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.peltavio.PrimerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a unit test (Surefire's default includes skip this name): starts the demo app under
 * Robolectric, its host here, as a user would, and writes pictures of its windows to
 * target/demo/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoLauncher {

    @Test
    public void launch() throws Exception {
        // The server is awaited before the main activity starts.
        PrimerTestSupport.awaitServer();
        LiveEditMainActivity main = Robolectric.buildActivity(LiveEditMainActivity.class)
                .setup().get();
        picture(main, "launcher.png");

        // the example flow's key, as a user types it
        ((EditText) main.findViewById(R.id.flowKey)).setText("12345");
        main.findViewById(R.id.launchFlowButton).performClick();
        PrimerTestSupport.waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        // The experience is built from the intent that main started, so it gets the flow's extras.
        Activity experience = Robolectric.buildActivity(LiveEditPrimerExperienceActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        // The picture is taken only once the flow's first screen text shows.
        PrimerTestSupport.waitFor(() -> PrimerTestSupport.shows(experience, "Welcome!"));
        picture(experience, "flow.png");
    }

    /**
     * Draws the window's decor view into an ARGB_8888 bitmap of the window's own size and writes
     * it as target/demo/name.
     */
    static void picture(Activity activity, String name) throws Exception {
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Real pixels are drawn only because the class runs in native graphics mode.
        window.draw(new Canvas(bitmap));
        File file = new File("target/demo", name);
        // mkdirs creates target/demo on the first run; a folder that already exists is left as it
        // is.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window of " + activity.getClass().getSimpleName() + ": " + file);
    }
}
