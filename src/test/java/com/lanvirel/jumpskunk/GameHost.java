package com.lanvirel.jumpskunk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanvirel.jumpskunk.host.GLDevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

/**
 * The host's part for runs and tests: starts JumpSkunk from the manifest's launcher intent, as
 * Android does, delivers the connectivity broadcast the receiver gets on registering, and plays
 * the GL device, which Robolectric lacks: it calls the renderer's surface
 * callbacks and then one onDrawFrame per frame with the GL stand-in, letting the main looper run
 * a frame's time between frames.
 */
final class GameHost {

    final ActivityController<JumpSkunk> controller;
    final JumpSkunk activity;
    final SkunkRenderer renderer;
    final GL11 gl = GLDevice.create();
    /**
     * The game started last. Starting another one ends it first, as a new process would: its
     * fragments leave their manager, so the activity's static fragment fields can be shown again.
     */
    private static GameHost last;

    private GameHost(Intent intent) {
        if (last != null && !last.activity.isDestroyed()) {
            last.controller.pause().stop().destroy();
        }
        last = this;
        controller = Robolectric.buildActivity(JumpSkunk.class, intent).setup();
        activity = controller.get();
        renderer = activity.skunkView.state;
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, activity.widthPixels, activity.heightPixels);
        // Android delivers the sticky connectivity broadcast to a receiver when it registers;
        // Robolectric does not. A new process's receiver starts offline, so the broadcast
        // counts as a change. Tests that need the game offline turn the network off through
        // ShadowConnectivityManager and send the broadcast again.
        ConnectivityReceiver.isConnected = false;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    static GameHost start() {
        return new GameHost(launcherIntent());
    }

    static GameHost start(Intent intent) {
        return new GameHost(intent);
    }

    /**
     * Runs n frames, each followed by one frame time on the main looper.
     */
    void frames(int n) {
        for (int i = 0; i < n; i++) {
            renderer.onDrawFrame(gl);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Runs frames until the screen state is reached, at most max frames.
     */
    void framesUntil(GameEnums.ScreenState screen, int max) {
        for (int i = 0; i < max && GameSettings.gameState != screen; i++) {
            frames(1);
        }
    }

    /**
     * The fragment shown in fragment_container.
     */
    Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * The texts of the visible text views under a view.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Draws the window into a PNG file.
     */
    void screenshot(File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
