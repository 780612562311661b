package com.lanvirel.jumpskunk;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command, not part of the test run: launches the game as Android does and
 * plays its frames. Each screen it shows is printed (fragment and visible texts, and the score
 * panel beside it) and saved as target/start-N-Screen.png, in the frame it appears.
 * Run with: mvn -q test -Dtest=Start -Dframes=N
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        GameHost host = GameHost.start();
        int frames = Integer.getInteger("frames", 200);
        Fragment shown = null;
        int count = 0;
        for (int frame = 0; frame < frames; frame++) {
            host.frames(1);
            Fragment screen = host.screen();
            if (screen != shown) {
                shown = screen;
                print(host, screen, ++count);
            }
        }
        System.out.println("screen state after " + frames + " frames: " + GameSettings.gameState);
    }

    private static void print(GameHost host, Fragment screen, int count) throws Exception {
        String name = screen == null ? "none" : screen.getClass().getSimpleName();
        System.out.println("screen " + count + ": " + name + " (" + GameSettings.gameState + ")");
        if (screen != null) {
            System.out.println("  texts: " + GameHost.texts(screen.getView()));
        }
        Fragment scores = host.activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_scores);
        if (scores != null && scores.isVisible()) {
            System.out.println("  score panel: " + scores.getClass().getSimpleName() + " " + GameHost.texts(scores.getView()));
        }
        File png = new File("target/start-" + count + "-" + name + ".png");
        host.screenshot(png);
        System.out.println("  screenshot: " + png.getAbsolutePath());
    }
}
