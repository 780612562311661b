/*
 * Plays a first start through the welcome screen, the notification permission request and the
 * skippable tutorial to the main menu. It then starts again in the same files dir to check that
 * the next start goes straight to the menu.
 */
package com.lanvirel.jumpskunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A first start (a new files dir: its own test class) before the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuFirstRunTest {

    @Test
    public void firstStartWelcomesAsksForNotificationsAndRunsTheTutorialOnce() {
        // menu() stops once the state is MAINMENU, yet on a first start the frames after it still
        // show the welcome screen.
        GameHost host = GameHost.menu();
        host.frames(3);
        assertTrue(host.screen() instanceof InitRequirementsFragment);
        assertTrue(GameHost.texts(host.screen().getView()).contains("Welcome!"));
        host.click(R.id.init_req_nextTV);
        host.frames(3);
        // Next on the welcome screen is what asks for the notification permission.
        assertEquals("android.permission.POST_NOTIFICATIONS",
                shadowOf(host.activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(host.screen() instanceof HowToPlayFragment);
        // The skip link shows on a first start; opened from Help, the same screen hides it.
        assertEquals(View.VISIBLE, host.view(R.id.howSkipTV).getVisibility());
        host.click(R.id.howSkipTV);
        host.frames(3);
        assertTrue(host.screen() instanceof MainMenuFragment);

        // A second start reads the options the first one saved, so no welcome or tutorial comes
        // before the menu.
        host = GameHost.menu();
        host.frames(3);
        assertTrue(host.screen() instanceof MainMenuFragment);
    }
}
