/*
 * Runs one ad-viewing session and reports the earnings to the server. onCreate compares
 * AppConstants.watchCount against the impression, click and video thresholds to pick a mode. The
 * modes are: banners with a countdown that pays the impression reward; banners the user clicks and
 * stays away from for 30 seconds to earn the click reward; or a rewarded video that pays the
 * install reward. Each payout goes through WallUpdateTask. A success leads to a dialog, then an
 * interstitial if one loaded, and finally to setting AppConstants.rewardGranted and closing the
 * screen. The boolean fields carry state between the ad listeners, the timers and onResume.
 */
package valbera.earn_cash_paytm.pocket;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;

import me.itangqi.waveloadingview.WaveLoadingView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import valbera.earn_cash_paytm.config.ApiRequest;
import valbera.earn_cash_paytm.config.AppConstants;
import valbera.earn_cash_paytm.config.NetworkChecker;

public class AdActivity extends AppCompatActivity {
    RewardedVideoAd mRewardedVideoAd;
    InterstitialAd mInterstitialAd;
    CountDownTimer countdownTimer;
    CountDownTimer watchTimer;
    NetworkChecker connectivityChecker;
    Toolbar toolbar;
    View clickArea;
    WaveLoadingView progressWave;

    /**
     * Set when a banner sends the user out of the app, and cleared once the click reward request
     * is sent.
     */
    Boolean adClicked = false;
    /**
     * Guards the countdown so that only the first banner to load starts it, and later banner loads
     * do nothing.
     */
    Boolean timerStarted = false;
    /**
     * Set when the countdown ends, so that onResume does not start it again.
     */
    Boolean countdownFinished = false;
    /**
     * Set by onRewarded; it is checked and then cleared when the video closes.
     */
    Boolean rewardEarned = false;
    /**
     * Becomes true only when the 30-second watchTimer runs out, and onResume reads it to decide
     * whether a click earned the reward.
     */
    Boolean watchedLongEnough = false;
    ProgressDialog progressDialog;
    TextView statusText;
    TextView timerText;


    /**
     * Turns remaining milliseconds into a percentage of adDurationMillis. For example, 7000 of
     * 10000 gives 70. The fraction is computed in double and truncated, so 7999 of 10000 gives 79.
     */
    private int toPercent(int duration) {
        int res=(int) (((double) duration / (double) AppConstants.adDurationMillis) * 100);
        Log.e("ssss", res + "");
        return res;

    }

    /**
     * The dialog cannot be cancelled, so the only way on is OK, which leads to the interstitial
     * and then to the end of the activity.
     */
    private void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AdActivity.this);
        builder.setTitle("Ad View");
        builder.setMessage("Ad Successfully Viewed");
        builder.setCancelable(false);
        builder.setIcon(getResources().getDrawable(R.mipmap.icon));
        builder.setPositiveButton("OK", new OkClickListener());
        builder.show();
    }

    private void setupRewardedAd() {
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(AdActivity.this);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedListener());
        loadRewardedAd();
    }

    private void loadRewardedAd() {
        // Requests a video only when none is already loaded, passing the "_noRefresh" extra to the
        // AdMob adapter with the request.
        if(!mRewardedVideoAd.isLoaded()) {
            Bundle extras = new Bundle();
            extras.putBoolean("_noRefresh", true);

            mRewardedVideoAd.loadAd(getString(R.string.admob_reward), new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build());
        }
    }

    /**
     * Called from onRewardedVideoAdLoaded, so the video opens as soon as it arrives.
     */
    private void showRewardedAd() {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }


    private void setupInterstitialAd() {
        mInterstitialAd = new InterstitialAd(AdActivity.this);
        // Loaded at start so that it can be ready by the time the success dialog is dismissed.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_intertestial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The listener that ends the activity on close is attached only when the ad is shown. If no ad
     * is loaded, the activity finishes at once with the reward flag set.
     */
    private void showInterstitialAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mInterstitialAd.setAdListener(new InterstitialListener());
        } else {
            finishWithReward();
        }
    }

    /**
     * Marks the reward for other screens through the shared flag, then closes this activity.
     */
    private void finishWithReward() {
        AppConstants.rewardGranted = true;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        setupInterstitialAd();
        toolbar = (Toolbar) findViewById(R.id.toolbar_ad);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        statusText = (TextView) findViewById(R.id.tv_ad);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        statusText.setAnimation(animation);
        timerText = (TextView) findViewById(R.id.tv_time);
        final AdView adViewOne = (AdView)
                findViewById(R.id.adView_appinstall2);
        final AdView adViewTwo = (AdView)
                findViewById(R.id.adView_appinstall);
        final AdView adViewThree = (AdView)
                findViewById(R.id.adView_appinstall3);
        AdView banner = (AdView)
                findViewById(R.id.adView_ad1);
        AdView banner2 = (AdView)
                findViewById(R.id.adView_ad2);
        clickArea = findViewById(R.id.view);
        progressWave = (WaveLoadingView) findViewById(R.id.progressBar);
        // The wave starts full, and the countdown drains it as time passes.
        progressWave.setProgressValue(100);
        connectivityChecker = new NetworkChecker(AdActivity.this);
        progressDialog = new ProgressDialog(AdActivity.this);
        progressDialog.setMessage("Updating...");
        progressDialog.setCancelable(false);
        // Ticks every second for adDurationMillis. With 10000 ms and 7000 left, toPercent gives
        // 70, so the wave shows 30 and the label shows 7 seconds.
        countdownTimer = new CountDownTimer(AppConstants.adDurationMillis, 1000) {
            @Override
            public void onTick(long l) {
                progressWave.setProgressValue(100 - toPercent((int) l));
                timerText.setText(l / 1000 +"");
            }

            @Override
            public void onFinish() {
                timerText.setText("0");
                progressWave.setProgressValue(100);
                // Recorded before any request is made, so onResume will not start the countdown
                // again.
                countdownFinished = true;
                // When offline, the dialog appears without posting the impression. When online,
                // the dialog comes from WallUpdateTask, and only if the server reports success.
                if (connectivityChecker.isConnected())
                try {
                    new WallUpdateTask().execute(String.valueOf(AppConstants.impressionReward), "Impression");
                } catch (Exception e) {
                    e.printStackTrace();
                } else {
                    showSuccessDialog();
                }
            }
        };
        // Counts the 30 seconds a user must stay in a clicked ad. Each tick keeps the flag false,
        // and only onFinish sets it true. onResume cancels the timer, so returning early leaves
        // the flag false.
        watchTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long l) {
                watchedLongEnough=false;
            }

            @Override
            public void onFinish() {
              watchedLongEnough=true;
            }
        };
        // All five banners get listeners that start the countdown on the first load and record a
        // click when an ad opens outside the app.
        banner.setAdListener(new BannerListenerThree());
        banner2.setAdListener(new BannerListenerTwo());
        adViewOne.setAdListener(new BannerListenerOne());
        adViewTwo.setAdListener(new BannerListenerOne());
        adViewThree.setAdListener(new BannerListenerOne());


        // Impression mode applies while watchCount is at or below impressionCount. The later
        // branches add the earlier thresholds, so each mode covers the next slice of watchCount,
        // and above the sum of all three nothing loads.
        if (AppConstants.watchCount <= AppConstants.impressionCount) {
            banner.loadAd(new AdRequest.Builder().build());
            banner2.loadAd(new AdRequest.Builder().build());
            adViewOne.loadAd(new AdRequest.Builder().build());
            adViewTwo.loadAd(new AdRequest.Builder().build());
            adViewThree.loadAd(new AdRequest.Builder().build());
            statusText.setText("Please wait " + (AppConstants.adDurationMillis / 1000) + " second to earn");
            clickArea.setOnClickListener(new ButtonClickListener());
        } else if (AppConstants.watchCount <= AppConstants.impressionCount+AppConstants.clickCount) {
            adViewOne.loadAd(new AdRequest.Builder().build());
            adViewTwo.loadAd(new AdRequest.Builder().build());
            adViewThree.loadAd(new AdRequest.Builder().build());
            banner.loadAd(new AdRequest.Builder().build());
            banner2.loadAd(new AdRequest.Builder().build());
            statusText.setText("Click any one to earn and watch ad for 30 seconds to earn");
        } else if (AppConstants.watchCount <= AppConstants.impressionCount+AppConstants.clickCount + AppConstants.videoCount) {

            // Video mode resets the counter first, so the next session starts again in impression
            // mode under the default thresholds.
            AppConstants.watchCount = 0;
            setupRewardedAd();
            statusText.setText("Watch full video");
            if (AppConstants.watchCount == AppConstants.impressionCount+AppConstants.clickCount + AppConstants.videoCount) {
                AppConstants.watchCount = 0;
            }

        }

    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so that its callbacks do not touch the views of a destroyed
        // activity.
        countdownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The countdown stops while the activity is hidden. onResume starts it again from the full
        // adDurationMillis, because CountDownTimer.start begins a fresh count.
        countdownTimer.cancel();
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.e("time","no no no");
        // Returning to the app ends the watch window, so if 30 seconds have not passed,
        // watchedLongEnough stays false.
        watchTimer.cancel();
        if (timerStarted && !countdownFinished) {
            countdownTimer.start();
        }
        // The click reward is posted only when the user left through a banner and stayed away the
        // full 30 seconds. adClicked is cleared only when the request is sent, so an offline
        // return keeps it set for a later resume.
        if(adClicked) {
            Log.e("time","no");
            if(watchedLongEnough) {
                Log.e("time","yes");
                if (connectivityChecker.isConnected()) {
                    adClicked = false;
                    new WallUpdateTask().execute(String.valueOf(AppConstants.clickReward), "Click");
                }
            }
        }
        super.onResume();
    }


    /**
     * Posts one earning to the wall update endpoint on a background thread, showing the progress
     * dialog meanwhile. Its two parameters are the amount and an action label. The outcome is
     * carried in resultCode: 1 shows the success dialog and raises watchCount, and any other value
     * shows errorMessage as a toast.
     */
    public class WallUpdateTask
            extends AsyncTask<String, Void, Boolean> {

        private String balanceValue;
        private String errorMessage = "";
        private String errorDetail = "";
        private String actionType;
        /**
         * Stays 0 if the request, the JSON parsing or the success lookup fails, which sends
         * showResult down the error path.
         */
        int resultCode;

        protected Boolean postEarning(String... strings) {
            balanceValue = strings[0];
            actionType = strings[1];
            try {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // If currentUser is null this throws inside the outer try, leaving resultCode at 0
                // and errorMessage empty.
                nameValuePairs.add(new BasicNameValuePair("user_id", AppConstants.currentUser.getUserId()));
                nameValuePairs.add(new BasicNameValuePair("balance", balanceValue));
                nameValuePairs.add(new BasicNameValuePair("type", actionType));

                ApiRequest apiRequest = new ApiRequest();
                String jsonString = apiRequest.sendRequest(AppConstants.wallUpdateUrl, "POST", nameValuePairs);
                try {
                    // An empty or non-JSON body throws here and sets the generic connection
                    // message instead.
                    JSONObject jsonObject = new JSONObject(jsonString);
                    try {
                        resultCode = jsonObject.getInt(AppConstants.successKey);

                        // When the server reports failure, its error text becomes the toast
                        // message.
                        if (resultCode == 0) {
                            errorMessage = jsonObject.getString(AppConstants.errorEvent);
                            errorDetail = jsonObject.getString(AppConstants.errorKey);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    errorMessage = "Error connecting server";
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return true;
        }

        /**
         * Runs on the UI thread after the background step. The returned flag is always true, so
         * the decision rests on resultCode.
         */
        protected void showResult(Boolean result) {
            progressDialog.dismiss();
            if (resultCode == 1) {
                showSuccessDialog();
                // Raising the counter moves the next session on toward click mode and then video
                // mode.
                AppConstants.watchCount++;
            } else {
                Toast.makeText(AdActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return postEarning(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }
    }

    class OkClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            showInterstitialAd();
        }
    }

    /**
     * When the interstitial closes, a new one is requested and the activity ends with the reward
     * flag set.
     */
    class InterstitialListener extends AdListener {
        @Override
        public void onAdClosed() {
            setupInterstitialAd();
            finishWithReward();
            super.onAdClosed();
        }


    }

    class RewardedListener implements RewardedVideoAdListener {

        @Override
        public void onRewardedVideoAdLoaded() {
            showRewardedAd();
            Log.e("ad", "loaded");
        }

        @Override
        public void onRewardedVideoAdOpened() {
            Log.e("ad", "opened");
        }

        @Override
        public void onRewardedVideoStarted() {
            Log.e("ad", "started");
        }

        /**
         * The install reward is posted only if onRewarded fired during this showing and the device
         * is online. The flag is then cleared either way, so a later close cannot pay twice.
         */
        @Override
        public void onRewardedVideoAdClosed() {
            Log.e("ad", "closed");
            if (rewardEarned) {
                if(connectivityChecker.isConnected()) {
                    try {
                        new WallUpdateTask().execute(String.valueOf(AppConstants.installReward), "Install");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            rewardEarned = false;
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            Log.e("ad", "rewarded");
            rewardEarned = true;
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            Log.e("ad", "left");
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            Log.e("ad", "failed");
        }
    }

    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

    /**
     * The three banner listener classes behave the same. The first load starts the countdown once,
     * and leaving the app through an ad sets adClicked and starts the 30-second watch timer.
     */
    class BannerListenerOne extends AdListener {
        @Override
        public void onAdLoaded() {
            if (!timerStarted) {
                timerStarted = true;
                countdownTimer.start();
            }

            super.onAdLoaded();
        }

        /**
         * Called when a tap on the ad takes the user out of the app, which is what starts the
         * click-reward window.
         */
        @Override
        public void onAdLeftApplication() {
            adClicked = true;
            watchTimer.start();
            super.onAdLeftApplication();
        }
    }


    class BannerListenerTwo extends AdListener {
        @Override
        public void onAdLoaded() {
            if (!timerStarted) {
                timerStarted = true;
                countdownTimer.start();
            }

            super.onAdLoaded();
        }

        @Override
        public void onAdLeftApplication() {
            adClicked = true;
            watchTimer.start();
            super.onAdLeftApplication();
        }
    }

    class BannerListenerThree extends AdListener {
        @Override
        public void onAdLoaded() {
            if (!timerStarted) {
                timerStarted = true;
                countdownTimer.start();
            }

            super.onAdLoaded();
        }

        @Override
        public void onAdLeftApplication() {
            adClicked = true;
            watchTimer.start();
            super.onAdLeftApplication();
        }
    }



}
