package cn.zaldarix.app;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would: the launcher activity, then the first screen after it. Prints that screen's
 * activity and texts and saves target/start-screen.png. Run through the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        AppHost.launch();
        Activity first = AppHost.follow(20000);
        // An extra second for replies and pictures that come after the first screen.
        AppHost.run(1000);
        System.out.println("Screen: " + first.getClass().getName());
        for (String text : AppHost.texts(first.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        // The path is relative to the working directory. NATIVE graphics mode makes the drawing
        // produce real pixels.
        AppHost.screenshot(first, "target/start-screen.png");
        System.out.println("Saved target/start-screen.png");
    }
}
