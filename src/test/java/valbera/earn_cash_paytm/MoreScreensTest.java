/*
 * Covers the notification list, the settings screen's rate, invite, how-to and log-out actions,
 * and what the next launch shows after logging out. Each test signs in a fresh user through
 * AppHost and reads outside intents, views and shared preferences afterwards.
 */
package valbera.earn_cash_paytm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valbera.earn_cash_paytm.config.AppConstants;
import valbera.earn_cash_paytm.pocket.Howtouse;
import valbera.earn_cash_paytm.pocket.LoginActivity;
import valbera.earn_cash_paytm.pocket.MainActivity;
import valbera.earn_cash_paytm.pocket.NotificationAct;
import valbera.earn_cash_paytm.pocket.R;

/** Jobs 10, 11 and 12: notifications, settings and how to use. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {
    @Before
    public void startServer() throws Exception {
        AppHost.server();
    }

    @Test
    public void notificationsAreListedAndCounted() {
        MainActivity main = (MainActivity) AppHost.signIn("more1", "");
        main.onOptionsItemSelected(MainScreenTest.menuItem(R.id.notification));
        NotificationAct screen = (NotificationAct) AppHost.settle();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // No frame is drawn here, so the RecyclerView has no child rows until it is measured and
        // laid out; 480 by 1600 leaves room for both rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Welcome", ((TextView) first.findViewById(R.id.tv_noti_title)).getText().toString());
        assertEquals("View ads every day to earn cash in your wallet.",
                ((TextView) first.findViewById(R.id.tv_noti_message)).getText().toString());
        // Opening the list stores the number of notifications seen, 2, in the "notificationcount"
        // preferences.
        assertEquals(2, screen.getSharedPreferences("notificationcount", 0).getInt("count", 0));
    }

    @Test
    public void settingsRateInviteHowToAndLogOut() {
        AppHost.signIn("more2", "");
        AppHost.click(R.id.setting);
        // Rate, then invite, so their intents are outside entries 0 and 1 in that order.
        AppHost.click(R.id.rate);
        AppHost.click(R.id.invite);
        assertEquals("market://details?id=valbera.earn_cash_paytm.pocket", AppHost.outside.get(0).getDataString());
        String invite = AppHost.outside.get(1).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(invite.startsWith("Hello, This is more2."));
        assertTrue(invite.contains("Code : " + AppConstants.currentUser.getReferCode() + "\n"));

        Howtouse howTo = (Howtouse) AppHost.click(R.id.howtouse);
        WebView page = howTo.findViewById(R.id.webView);
        assertEquals(AppConstants.howToUseUrl, shadowOf(page).getLastLoadedUrl());
        // finish followed by settle removes the how-to screen and resumes the settings screen
        // beneath it.
        howTo.finish();
        AppHost.settle();

        assertTrue(AppHost.click(R.id.log_out) instanceof LoginActivity);
        assertNull(AppConstants.currentUser);
        // The default is true, so passing proves the flag was stored as false rather than simply
        // being absent.
        assertFalse(AppHost.top().getSharedPreferences("login", 0).getBoolean("isLog", true));
        // With the login flag cleared, a new start stops at the login screen.
        assertTrue(AppHost.launch() instanceof LoginActivity);
    }
}
