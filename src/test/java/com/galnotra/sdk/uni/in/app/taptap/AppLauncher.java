/*
 * Runs the app under Robolectric so its first dialog can be looked at by hand.
 */
package com.galnotra.sdk.uni.in.app.taptap;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.galnotra.sdk.inde.base.MainActivity;
import com.galvadex.isoland2.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The host's part: starts the game server's stand-in and MainActivity, and prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        // The server's answer comes from the system property "answer", so -Danswer=0 replaces the
        // default "1".
        GameServer server = new GameServer(18080, System.getProperty("answer", "1"));
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = UniInappTapTapTest.dialog();
        // Prints the latest dialog's message and both button labels on one line.
        System.out.println(shadowOf(dialog).getMessage() + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                + "] [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
        server.stop();
    }
}
