package com.lanvirel.jumpskunk;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command, not part of the test run: launches the game as Android does, plays
 * its frames, prints the screen shown and saves a screenshot (target/start.png).
 * Run with: mvn -q test -Dtest=Start -Dframes=N
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        GameHost host = GameHost.start();
        host.frames(Integer.getInteger("frames", 200));
        Fragment screen = host.screen();
        System.out.println("screen state: " + GameSettings.gameState);
        System.out.println("screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        if (screen != null) {
            System.out.println("texts: " + GameHost.texts(screen.getView()));
        }
        Fragment scores = host.activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_scores);
        if (scores != null && scores.isVisible()) {
            System.out.println("score panel: " + scores.getClass().getSimpleName() + " " + GameHost.texts(scores.getView()));
        }
        File png = new File("target/start.png");
        host.screenshot(png);
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
