/*
 * Tests the task screen's daily counters and how the ad screen credits views, clicks and videos.
 * Each test signs in a fresh user, opens AdActivity with the earn button, then advances time with
 * ShadowLooper and AppHost.settle. It checks the credit dialog, the task screen's counters and the
 * statics in AppConstants. watchCount is set before the ad screen opens, to select which kind of
 * ad is offered. confirmCredit then closes the dialog and expects the main screen back with
 * rewardGranted cleared.
 */
package valbera.earn_cash_paytm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import valbera.earn_cash_paytm.config.AppConstants;
import valbera.earn_cash_paytm.model.UserInfo;
import valbera.earn_cash_paytm.pocket.AdActivity;
import valbera.earn_cash_paytm.pocket.MainActivity;
import valbera.earn_cash_paytm.pocket.R;

/** Jobs 6 and 7: the task screen and earning by ads. */
@RunWith(RobolectricTestRunner.class)
public class EarnTest {
    @Before
    public void startServer() throws Exception {
        AppHost.server();
    }

    /**
     * Reads a TextView of the current top activity, so the result depends on which screen settle
     * left on top.
     */
    static String text(int id) {
        return ((TextView) AppHost.top().findViewById(id)).getText().toString();
    }

    /** The credit's dialog is shown; its OK and the interstitial's close bring back the task screen. */
    static void confirmCredit() {
        // Takes the most recently created dialog, which must be the credit dialog and still
        // showing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Ad Successfully Viewed", StartTest.message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the OK click and the interstitial's close run through the looper until
        // MainActivity is on top again.
        assertTrue(AppHost.settle() instanceof MainActivity);
        assertFalse(AppConstants.rewardGranted);
    }

    @Test
    public void impressionIsCreditedAfterTheCountdown() {
        AppHost.signIn("earn1", "");
        assertEquals("0", text(R.id.tv_today_views));
        assertTrue(AppHost.click(R.id.button_earn) instanceof AdActivity);
        assertEquals("Please wait 10 second to earn", text(R.id.tv_ad));
        // leaving the screen before the end stops the countdown; it starts again on return
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // After 5 of the 10 seconds the ad activity is paused and resumed; the countdown restarts,
        // so a full 10 more seconds must pass before the credit appears.
        AppHost.stack.get(AppHost.stack.size() - 1).pause().stop().restart().resume();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        AppHost.settle();
        confirmCredit();
        assertEquals("1", text(R.id.tv_today_views));
        assertEquals(1, AppConstants.watchCount);
    }

    @Test
    public void clickIsCreditedOnlyAfterThirtySecondsAway() {
        AppHost.signIn("earn2", "");
        // With watchCount 4 the ad screen offers the click task instead of the impression
        // countdown, as the expected text shows.
        AppConstants.watchCount = 4;
        AppHost.click(R.id.button_earn);
        assertEquals("Click any one to earn and watch ad for 30 seconds to earn", text(R.id.tv_ad));
        ActivityController<?> ad = AppHost.stack.get(AppHost.stack.size() - 1);
        // The first round stays away 10 seconds, which is too short and shows no dialog; the
        // second stays 30 seconds and must show the credit dialog with AdActivity still on top.
        for (int seconds : new int[]{10, 30}) {
            AppHost.click(R.id.adView_ad1);
            ad.pause().stop();
            ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
            ad.restart().resume();
            AppHost.settle();
            assertEquals(seconds == 30, ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing() && AppHost.top() instanceof AdActivity);
        }
        // a later return (as after the interstitial) credits the click no more
        ad.pause().stop().restart().resume();
        // A later return, after the credit, must not credit the click again; confirmCredit still
        // finds only the one dialog.
        AppHost.settle();
        confirmCredit();
        // Only the click counter rises; the views counter stays at 0.
        assertEquals("1", text(R.id.tv_today_click));
        assertEquals("0", text(R.id.tv_today_views));
    }

    @Test
    public void watchedVideoIsCreditedAsInstall() {
        AppHost.signIn("earn3", "");
        // With watchCount 6 the ad shown is the video, whose credit counts as an install.
        AppConstants.watchCount = 6;
        AppHost.click(R.id.button_earn);
        confirmCredit();
        assertEquals("1", text(R.id.tv_today_install));
    }

    @Test
    public void dailyLimitShowsNoAdsAndARefusedCreditToasts() throws Exception {
        // The limit of 0 is served only while signing in, so the app loads it then; the finally
        // restores 20 for the tests that share the server.
        AppHost.server().settings.setProperty("max_impression", "0");
        try {
            AppHost.signIn("earn4", "");
        } finally {
            AppHost.server().settings.setProperty("max_impression", "20");
        }
        assertTrue(AppHost.click(R.id.button_earn) instanceof MainActivity);
        assertEquals("Sorry!!! No Ads For Today", StartTest.message((AlertDialog) ShadowDialog.getLatestDialog()));

        // Raising the app's own limit and using a user name the server does not know lets the ad
        // screen open. After the 10-second countdown, the server refuses the credit and the app
        // shows a toast.
        AppConstants.maxImpression = 20;
        AppConstants.currentUser = new UserInfo("unknown", "earn4", "REF0", "1");
        AppHost.click(R.id.button_earn);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(AppHost.settle() instanceof AdActivity);
        assertEquals("User not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nullViewsFromTheServerCountAsNone() throws Exception {
        AppHost.signIn("earn5", "");
        // the server's page is made to answer in place of today's counts
        Object page = AppHost.server().settings.setProperty("welcome.page",
                "{\"success\":1,\"data\":[{\"click\":\"0\",\"impression\":null,\"install\":\"0\"}]}");
        String todayEarnUrl = AppConstants.todayEarnUrl;
        // Pointing the today-earnings URL at the welcome page makes the app read the crafted JSON,
        // whose impression is null.
        AppConstants.todayEarnUrl = AppConstants.welcomeUrl;
        try {
            // Leaving for the earnings screen and coming back to the task screen reloads the day's
            // counts.
            AppHost.click(R.id.earning);
            AppHost.click(R.id.task);
        } finally {
            AppConstants.todayEarnUrl = todayEarnUrl;
            AppHost.server().settings.setProperty("welcome.page", (String) page);
        }
        // The null is displayed as the text "null", but the earn button still opens the ad screen
        // as if no views were counted.
        assertEquals("null", text(R.id.tv_today_views));
        assertTrue(AppHost.click(R.id.button_earn) instanceof AdActivity);
    }
}
