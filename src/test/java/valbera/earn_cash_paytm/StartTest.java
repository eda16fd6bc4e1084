/*
 * Tests what happens at start-up: the welcome page on the first run, the no-network dialog, and
 * the update and maintenance dialogs driven by the server's settings. Dialogs are read through
 * dialog and message. Server settings are changed only inside try blocks and put back in finally,
 * because the server is shared by all tests.
 */
package valbera.earn_cash_paytm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import valbera.earn_cash_paytm.config.AppConstants;
import valbera.earn_cash_paytm.pocket.FirstActivity;
import valbera.earn_cash_paytm.pocket.LoginActivity;
import valbera.earn_cash_paytm.pocket.R;
import valbera.earn_cash_paytm.pocket.SplashActivity;

/** Jobs 1 and 2: the start-up check and the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void startServer() throws Exception {
        AppHost.server();
    }

    /**
     * The latest dialog is the one the launch just showed, as each check reads it right after the
     * launch.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the dialog's message view by the platform id android.R.id.message.
     */
    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void firstRunShowsWelcomeThenLoginAfterIt() {
        FirstActivity welcome = (FirstActivity) AppHost.launch();
        WebView page = welcome.findViewById(R.id.webView_welcome);
        assertEquals(AppConstants.welcomeUrl, shadowOf(page).getLastLoadedUrl());
        // The welcome URL must be built on the rewards.url property that AppHost.server sets, so
        // the page is served by the local server.
        assertTrue(AppConstants.welcomeUrl.startsWith(System.getProperty("rewards.url")));

        welcome.findViewById(R.id.button_first).performClick();
        assertTrue(AppHost.settle() instanceof LoginActivity);
        // Leaving the welcome screen finishes it, so it is not left on the back stack.
        assertTrue(welcome.isFinishing());

        // A second start skips the welcome screen and opens login directly.
        assertTrue(AppHost.launch() instanceof LoginActivity);
    }

    @Test
    public void noNetworkOffersOnlyExit() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the splash screen's dialog must offer only exit, and its button
        // finishes the splash activity.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = (SplashActivity) AppHost.launch();
        assertEquals("Please connect to internet and try again", message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void olderVersionAsksForUpdateAndMaintenanceSaysSo() throws Exception {
        Properties settings = AppHost.server().settings;
        // The server advertises version 9, which the app must treat as newer than itself and ask
        // for an update; the finally puts 8 back.
        settings.setProperty("version", "9");
        try {
            AppHost.launch();
            assertEquals("Please update your app", message(dialog()));
            assertEquals("EXIT", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            // The positive button sends the store link as an outside intent.
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.settle();
            assertEquals("market://details?id=valbera.earn_cash_paytm.pocket",
                    AppHost.outside.get(0).getDataString());

            // Maintenance is switched on with version 9 still set; the launch must stop on the
            // splash screen with the maintenance message.
            settings.setProperty("maintenance", "true");
            assertTrue(AppHost.launch() instanceof SplashActivity);
            assertEquals("Server Under Maintenance!!! Please Try Again After Some Time", message(dialog()));
        } finally {
            settings.setProperty("version", "8");
            settings.setProperty("maintenance", "false");
        }
    }
}
