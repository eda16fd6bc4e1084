/*
 * Checks the main screen after sign-in. Rates and limits are loaded from the server into
 * AppConstants, and the bottom buttons swap the fragment in frame_layout and the toolbar title.
 * Back with the drawer open closes the drawer, the notification icon changes once notifications
 * are read, and the toolbar's rate and share items start outside intents. Menu items are looked up
 * on the toolbar's menu and fired through onOptionsItemSelected; settle then collects any started
 * intents into AppHost.outside.
 */
package valbera.earn_cash_paytm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import valbera.earn_cash_paytm.config.AppConstants;
import valbera.earn_cash_paytm.pocket.EarnFragment;
import valbera.earn_cash_paytm.pocket.EarningFragment;
import valbera.earn_cash_paytm.pocket.MainActivity;
import valbera.earn_cash_paytm.pocket.NotificationAct;
import valbera.earn_cash_paytm.pocket.PaytmFragment;
import valbera.earn_cash_paytm.pocket.R;
import valbera.earn_cash_paytm.pocket.SettingsFragment;

/** Job 5: the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void startServer() throws Exception {
        AppHost.server();
    }

    /**
     * The cast holds because a successful signIn leaves MainActivity on top.
     */
    static MainActivity signIn(String name) {
        return (MainActivity) AppHost.signIn(name, "");
    }

    /**
     * Finds the item on the toolbar's own menu, which is the menu onOptionsItemSelected is given
     * here.
     */
    static MenuItem menuItem(int id) {
        return ((Toolbar) AppHost.top().findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /**
     * The resource the icon drawable was created from tells which badge is shown.
     */
    static int iconId() {
        return shadowOf(menuItem(R.id.notification).getIcon()).getCreatedFromResId();
    }

    @Test
    public void loadsRatesAndSwapsScreens() {
        MainActivity main = signIn("main1");
        // All these values are loaded from the server during sign-in; a delta of 0 demands exact
        // equality.
        assertEquals(0.05, AppConstants.impressionReward, 0);
        assertEquals(0.2, AppConstants.clickReward, 0);
        assertEquals(0.4, AppConstants.installReward, 0);
        assertEquals(3, AppConstants.impressionCount, 0);
        assertEquals(2, AppConstants.clickCount, 0);
        assertEquals(1, AppConstants.videoCount, 0);
        // 10000 ms is the ten-second wait the ad screen announces.
        assertEquals(10000, AppConstants.adDurationMillis);
        assertEquals(20, AppConstants.maxImpression, 0);
        assertEquals(20, AppConstants.minimumPayout, 0);

        // The three arrays are parallel: button i must put screens[i] in frame_layout and set
        // titles[i] as the title.
        int[] buttons = {R.id.earning, R.id.paytm_req, R.id.setting, R.id.task};
        Class<?>[] screens = {EarningFragment.class, PaytmFragment.class, SettingsFragment.class, EarnFragment.class};
        String[] titles = {"My Earnings", "Paytm Recharge", "Settings", "Task"};
        for (int i = 0; i < buttons.length; i++) {
            AppHost.click(buttons[i]);
            assertEquals(screens[i], main.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getClass());
            assertEquals(titles[i], main.getSupportActionBar().getTitle());
        }

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is fully open at once.
        drawer.openDrawer(Gravity.START, false);
        // Back with the drawer open must only close the drawer and must leave the activity
        // running.
        main.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        drawer.computeScroll(); // the closing slide, which a drawn frame would run
        // settle runs what the close leaves queued before the drawer state is read.
        AppHost.settle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());
    }

    @Test
    public void badgeShowsNewNotificationsUntilTheyAreRead() {
        MainActivity main = signIn("main2");
        // A freshly signed-in user has unread notifications, shown by the newnoti drawable.
        assertEquals(R.drawable.newnoti, iconId());
        main.onOptionsItemSelected(menuItem(R.id.notification));
        assertTrue(AppHost.settle() instanceof NotificationAct);

        // The relaunch rebuilds MainActivity after the notifications were opened, and it must now
        // show the plain noti icon.
        AppHost.launch();
        assertEquals(R.drawable.noti, iconId());
    }

    @Test
    public void menuRatesAndInvites() {
        MainActivity main = signIn("main3");
        // These first rate and share calls run without activity checking, so their intents are
        // recorded as outside entries 0 and 1.
        main.onOptionsItemSelected(menuItem(R.id.rate));
        AppHost.settle();
        main.onOptionsItemSelected(menuItem(R.id.share));
        AppHost.settle();
        // without a store app the store's web page opens in the browser
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=valbera.earn_cash_paytm.pocket")), browser);
        main.onOptionsItemSelected(menuItem(R.id.rate));
        AppHost.settle();
        assertEquals("market://details?id=valbera.earn_cash_paytm.pocket", AppHost.outside.get(0).getDataString());
        assertEquals("http://play.google.com/store/apps/details?id=valbera.earn_cash_paytm.pocket",
                AppHost.outside.get(2).getDataString());
        // Entry 1 is the share intent; its text must name the user and carry the refer code on its
        // own line.
        String invite = AppHost.outside.get(1).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(invite.startsWith("Hello, This is main3."));
        assertTrue(invite.contains("Code : " + AppConstants.currentUser.getReferCode() + "\n"));
    }
}
