/*
 * Hosts the main screen: a toolbar, a drawer layout and four image buttons that swap fragments
 * into frame_layout, with an options menu for notifications, rating the app and sharing a referral
 * invite. onCreate shows the task fragment first and then starts background tasks: one loads
 * reward rates into static AppConstants fields, one refreshes the current user's id from the
 * profile endpoint, and, only when online, one counts the server's notifications. That count is
 * compared with the one NotificationAct last saved in the "notificationcount" preferences, and a
 * difference changes the menu's notification icon. The profile task and the share item read
 * AppConstants.currentUser, so they rely on login having set it first.
 */
package valbera.earn_cash_paytm.pocket;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import valbera.earn_cash_paytm.model.NotificationItem;
import valbera.earn_cash_paytm.config.ApiRequest;
import valbera.earn_cash_paytm.config.AppConstants;
import valbera.earn_cash_paytm.config.NetworkChecker;

public class MainActivity extends AppCompatActivity {
    /**
     * Each button replaces the fragment in frame_layout with a new instance on every tap.
     */
    private ImageView taskButton, earningButton, rechargeButton, settingsButton;
    /**
     * Assigned in onCreate just before the first showFragment call, which needs it.
     */
    FragmentManager fragmentManager;
    ProgressDialog progressDialog;
    private NetworkChecker networkChecker;
    /**
     * Set in onCreateOptionsMenu; NotificationFetchTask uses it to swap the notification icon.
     */
    private Menu optionsMenu;


    /**
     * Replaces whatever sits in frame_layout and reuses the tag as the toolbar title, so each tag
     * is a user-visible string; the transaction is not added to the back stack, so Back leaves the
     * activity rather than stepping through fragments.
     */
    public void showFragment(Fragment fragment, String fragmentTag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Exit animation 0 means the outgoing fragment gets no animation.
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, 0);
        fragmentTransaction.replace(R.id.frame_layout, fragment, fragmentTag);
        fragmentTransaction.commit();
        getSupportActionBar().setTitle(fragmentTag);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        // Must precede showFragment, which sets the title through getSupportActionBar().
        setSupportActionBar(toolbar);
        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setMessage("Loading..");
        progressDialog.setCancelable(false);
        taskButton = (ImageView) findViewById(R.id.task);
        earningButton = (ImageView) findViewById(R.id.earning);
        rechargeButton = (ImageView) findViewById(R.id.paytm_req);
        settingsButton = (ImageView) findViewById(R.id.setting);
        taskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new EarnFragment(), "Task");
            }
        });
        earningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new EarningFragment(), "My Earnings");
            }
        });
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new PaytmFragment(), "Paytm Recharge");
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new SettingsFragment(), "Settings");
            }
        });
        fragmentManager = getSupportFragmentManager();
        showFragment(new EarnFragment(), "Task");
        // The rates and profile requests start without a network check; only the notification
        // fetch is gated on connectivity.
        new EarningRatesTask().execute();
        new UserProfileTask().execute();
        networkChecker = new NetworkChecker(getApplicationContext());
        if (networkChecker.isConnected()) {
            new NotificationFetchTask().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Error connecting server", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the actionbar menu layout
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Kept so the notification task can change an item's icon after the fetch.
        optionsMenu = menu;
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item on actionbar click
        final int itemId = item.getItemId();
        // Separate ifs, but a menu item has one id, so at most one branch runs.
        if (itemId == R.id.notification) {
            startActivity(new Intent(getApplicationContext(), NotificationAct.class));
        }
        if (itemId == R.id.rate) {
            final String appPackageName = getPackageName();
            Log.e("package:", appPackageName);
            try {
                // The market: URI opens an installed store app; when nothing handles it,
                // ActivityNotFoundException sends the user to the web page instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException ex) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }

        if (itemId == R.id.share) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            // Builds the invite from the logged-in user's name and referral code plus a store link
            // for this package.
            String sAux = "Hello, This is " + AppConstants.currentUser.getUserName()
                    + ". I want to invite you to the app that gives unlimited rupess on completing task and by doing referrals.\n\n" +
                    "Install app with Referral\n" + "Code : " + AppConstants.currentUser.getReferCode() + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(i);
        }

        // Returns the superclass result even after an item was handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads server-wide reward settings into static AppConstants fields. Each value arrives as a
     * string and is parsed, so a non-numeric one throws, stops the remaining assignments and
     * leaves the earlier ones updated.
     */
    public class EarningRatesTask extends AsyncTask<Void, Void, Boolean> {
        int status;

        protected Boolean fetchEarningRates(Void... params) {
            ApiRequest apiRequest = new ApiRequest();
            ArrayList<NameValuePair> urlParams = new ArrayList<NameValuePair>();
            try {
                String responseMessage = apiRequest.sendRequest(AppConstants.rateUrl, "GET", urlParams);
                final JSONObject responseObject = new JSONObject(responseMessage);
                try {
                    status = responseObject.getInt(AppConstants.successKey);
                    // Any other status keeps whatever values the fields already held.
                    if (status == 1) {
                        AppConstants.impressionReward = Double.parseDouble(responseObject.getString("impressionamount"));
                        AppConstants.clickReward = Double.parseDouble(responseObject.getString("clickamount"));
                        AppConstants.impressionCount = Double.parseDouble(responseObject.getString("impressioncount"));
                        AppConstants.clickCount = Double.parseDouble(responseObject.getString("clickcount"));
                        // Converts seconds to milliseconds: "30" becomes 30000.
                        AppConstants.adDurationMillis = Long.parseLong(responseObject.getString("timer")) * 1000L;
                        AppConstants.installReward = Double.parseDouble(responseObject.getString("video"));
                        AppConstants.videoCount = Double.parseDouble(responseObject.getString("videocount"));
                        AppConstants.maxImpression = Double.parseDouble(responseObject.getString("max_impression"));
                        AppConstants.minimumPayout = Double.parseDouble(responseObject.getString("min_request"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return true;
            }
            return true;
        }

        /**
         * Called from onPostExecute; dismisses the shared dialog that onPreExecute showed.
         */
        protected void onFetchDone(final Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return fetchEarningRates(params);
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            onFetchDone(result);
        }
    }

    /**
     * Posts the current user's id and overwrites it with the id in the first element of the
     * reply's "data" array.
     */
    public class UserProfileTask extends AsyncTask<Void, Void, Boolean>{
        private String errorMessage = "";
        private String responseMessage = "";
        private String userId;
        int status;

        protected Boolean fetchProfile(Void... params) {
            try {
                ArrayList<NameValuePair> urlParams = new ArrayList<NameValuePair>();
                // If currentUser is null this throws, and the outer catch logs it and ends the
                // task.
                urlParams.add(new BasicNameValuePair("user_id", AppConstants.currentUser.getUserId()));
                ApiRequest apiRequest = new ApiRequest();
                String responseMessage = apiRequest.sendRequest(AppConstants.profileUrl, "POST", urlParams);
                final JSONObject responseObject = new JSONObject(responseMessage);
                try {
                    status = responseObject.getInt(AppConstants.successKey);
                    if (status == 0) {
                        this.errorMessage = responseObject.getString(AppConstants.errorEvent);
                        this.responseMessage = responseObject.getString(AppConstants.errorKey);
                    } else {
                        final JSONArray dataArray = responseObject.getJSONArray("data");
                        final JSONObject dataObject = dataArray.getJSONObject(0);
                        userId = dataObject.getString(AppConstants.userIdKey);
                        // Changes the shared user object, so later readers such as fragments see
                        // the server's id.
                        AppConstants.currentUser.setUserId(userId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
            return true;
        }

        protected void handleResult(final Boolean success) {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return fetchProfile(params);
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            handleResult(result);
        }
    }

    /**
     * Counts the server's notifications so the menu can signal unseen ones.
     */
    public class NotificationFetchTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Filled on the worker thread and read in onPostExecute; each execute uses a new task
         * instance, so the list starts empty.
         */
        private ArrayList<NotificationItem> notifications = new ArrayList<>();
        int status;

        protected Boolean fetchNotifications(Void... params) {
            ApiRequest apiRequest = new ApiRequest();
            ArrayList<NameValuePair> urlParams = new ArrayList<NameValuePair>();
            try {
                String responseMessage = apiRequest.sendRequest(AppConstants.notificationUrl, "GET", urlParams);
                final JSONObject responseObject = new JSONObject(responseMessage);
                try {
                    status = responseObject.getInt(AppConstants.successKey);
                    // Only status 1 fills the list; on any other status or a parse error it stays
                    // empty and no badge change happens.
                    if (status == 1) {
                        final JSONArray notificationArray = responseObject.getJSONArray("notification");
                        for (int i = 0; i < notificationArray.length(); i++) {
                            JSONObject notificationObj = notificationArray.getJSONObject(i);
                            notifications.add(new NotificationItem(
                                    notificationObj.getString("title"),
                                    notificationObj.getString("msg")
                            ));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
            return true;
        }

        /**
         * Compares the fetched count with the one NotificationAct saved, default 0. Example:
         * stored 3, fetched 5 gives the new-notification icon; stored 5, fetched 5 leaves the icon
         * alone.
         */
        protected void showNotificationBadge(final Boolean result) {
            super.onPostExecute(result);
            if (notifications.size() != 0) {
                SharedPreferences prefs = getSharedPreferences("notificationcount", 0);
                int count = prefs.getInt("count", 0);
                if (count != notifications.size()) {
                    // Relies on optionsMenu having been set by onCreateOptionsMenu before this
                    // runs.
                    optionsMenu.findItem(R.id.notification).setIcon(R.drawable.newnoti);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return fetchNotifications(params);
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            showNotificationBadge(result);
        }

        @Override
        protected void onPreExecute() {
            // Shows the same dialog instance EarningRatesTask uses.
            progressDialog.show();
            super.onPreExecute();
        }
    }
}
