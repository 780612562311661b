package com.lanvirel.jumpskunk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.lanvirel.jumpskunk.host.GLDevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL11;

/**
 * The host's part for runs and tests: starts JumpSkunk from the manifest's launcher intent, as
 * Android does, delivers the connectivity broadcast the receiver gets on registering, and plays
 * the GL device, which Robolectric lacks: it calls the renderer's surface
 * callbacks and then one onDrawFrame per frame with the GL stand-in, letting the main looper run
 * a frame's time between frames.
 * It also holds the small view, network, message and file helpers the tests share.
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
    /**
     * The network the first game of this JVM had; turning the network on brings it back.
     */
    private static NetworkInfo network;

    private GameHost(Intent intent) {
        this(build(intent));
        // Android delivers the sticky connectivity broadcast to a receiver when it registers;
        // Robolectric does not. A new process's receiver starts offline, so the broadcast
        // counts as a change. Tests that need the game offline turn the network off through
        // ShadowConnectivityManager and send the broadcast again.
        ConnectivityReceiver.isConnected = false;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays the activity the controller holds: its surface is created and changed before the frames.
     */
    private GameHost(ActivityController<JumpSkunk> controller) {
        last = this;
        this.controller = controller;
        activity = controller.get();
        renderer = activity.skunkView.state;
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, activity.widthPixels, activity.heightPixels);
    }

    private static ActivityController<JumpSkunk> build(Intent intent) {
        if (last != null && !last.activity.isDestroyed()) {
            last.controller.pause().stop().destroy();
        }
        return Robolectric.buildActivity(JumpSkunk.class, intent).setup();
    }

    /**
     * The activity Android made again in place of this one (as on a rotation), played from its new surface.
     */
    GameHost remade() {
        return new GameHost(controller);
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
     * A game started to its main menu, with the options its files dir keeps.
     */
    static GameHost menu() {
        GameHost host = start();
        host.framesUntil(GameEnums.ScreenState.MAINMENU, 300);
        return host;
    }

    /**
     * A game at its main menu that is not a first start and has no review due.
     */
    static GameHost startAtMenu() {
        GameHost host = start();
        GameSettings.lastScore = 0;
        host.renderer.settings.saveOptionsFile();
        host = menu();
        host.frames(2);
        return host;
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
     * The fragment shown in fragment_container_scores, the score panel beside the menu.
     */
    Fragment scorePanel() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_scores);
    }

    /**
     * The view with that id in the shown screen.
     */
    <T extends View> T view(int id) {
        return screen().getView().findViewById(id);
    }

    /**
     * Clicks the view with that id in the shown screen; returns what performClick returns.
     */
    boolean click(int id) {
        return view(id).performClick();
    }

    /**
     * Puts a finger down on the view with that id in the shown screen, and leaves it there.
     */
    void touch(int id) {
        long now = SystemClock.uptimeMillis();
        view(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /**
     * The text of the text view with that id in the shown screen.
     */
    String text(int id) {
        return text(screen().getView(), id);
    }

    /**
     * The text of the text view with that id under a view.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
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

    /**
     * Turns the network on or off and sends the connectivity broadcast, which the receiver gets
     * when the main looper runs next (idle, or the next frame).
     */
    void network(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) {
            network = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(connected ? network : null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Hands a message to the messaging service on a worker thread, as the library does.
     */
    static void deliver(Map<String, String> data) throws InterruptedException {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Thread worker = new Thread(() -> service.onMessageReceived(new RemoteMessage.Builder("to").setData(data).build()));
        worker.start();
        worker.join(20000);
    }

    /**
     * Puts the stage colours a challenge message carries, all 0.5.
     */
    static void colours(Map<String, String> data) {
        for (String key : new String[]{"gc1", "gc2", "gc3", "sc1", "sc2", "sc3", "sc4", "sc5", "sc6"}) {
            data.put(key, "0.5");
        }
    }

    /**
     * The notification manager the game posts to.
     */
    static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The notifications posted so far (Robolectric keeps them for every context alike).
     */
    static List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }

    /**
     * The posted notification with that title, or null.
     */
    static Notification notification(String title) {
        for (Notification notification : notifications()) {
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                return notification;
            }
        }
        return null;
    }

    /**
     * Where GameSettings keeps its files: fixed when the class loads, so in one test JVM the
     * first game's files dir holds them for every test.
     */
    static File configDir() throws Exception {
        Field field = GameSettings.class.getDeclaredField("configDir");
        field.setAccessible(true);
        return (File) field.get(null);
    }

    /**
     * A field of the options file, where GameSettings keeps it.
     */
    static String option(int index) throws Exception {
        return read(new File(configDir(), "options.txt")).split(",")[index];
    }

    /**
     * The text of a file.
     */
    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }
}
