/*
 * Shows the user's view, click and install counts for the day, fetched from a server, and runs an
 * earn button that plays an interstitial ad before opening AdActivity. onCreateView sets up two
 * banners, loads the first interstitial and starts a background fetch. onResume fetches again only
 * when AppConstants.rewardGranted is set, and clears that flag first. The fetch stores the day's
 * impression count in the static viewCount, which the button compares with
 * AppConstants.maxImpression to choose between the no-ads dialog and an ad. Closing an ad loads a
 * new interstitial before AdActivity opens.
 */
package valbera.earn_cash_paytm.pocket;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import valbera.earn_cash_paytm.config.ApiRequest;
import valbera.earn_cash_paytm.config.AppConstants;
import valbera.earn_cash_paytm.config.NetworkChecker;

public class EarnFragment extends Fragment {
    InterstitialAd interstitialAd;
    NetworkChecker networkChecker;
    TextView viewTextView, clickTextView, installTextView;
    AppCompatButton earnButton;

    /**
     * Static, so it is shared by all instances of this fragment and outlives view recreation. It
     * starts at "0" so the button's Integer.parseInt succeeds before any fetch finishes.
     */
    private static String viewCount = "0";

    private void showNoAdsDialog() {
        AlertDialog.Builder noAdsDialog = new AlertDialog.Builder(getActivity());
        noAdsDialog.setTitle("No Ads!!!");
        noAdsDialog.setMessage("Sorry!!! No Ads For Today");
        // Not cancelable, so the only way out is the OK button.
        noAdsDialog.setCancelable(false);
        noAdsDialog.setIcon(getResources().getDrawable(R.mipmap.icon));
        noAdsDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        noAdsDialog.show();
    }

    /**
     * Attached only after an interstitial is shown, so it runs when the user closes that ad.
     */
    class AdCloseListener extends AdListener
    {
        @Override
        public void onAdClosed() {
            // Replaces the closed ad with a new request, so a later click can have a loaded ad.
            loadInterstitial();
            openAdActivity();
            super.onAdClosed();
        }
    }

    private void openAdActivity()
    {
        Intent adActivityIntent = new Intent(getActivity(), AdActivity.class);
        startActivity(adActivityIntent);
    }

    /**
     * Each call builds a new InterstitialAd and drops the old one along with its listener. Loading
     * is asynchronous, so isLoaded() can stay false for a while after this returns.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intertestial_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void showInterstitial()
    {
        // If the ad has not finished loading, the user goes straight to AdActivity instead of
        // waiting.
        if (interstitialAd.isLoaded()) {

            interstitialAd.show();
            // The listener is set right after show(), so closing the ad triggers the reload and
            // then AdActivity.
            interstitialAd.setAdListener(new AdCloseListener());
        }
        else
        {
            openAdActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_task, container, false);

        networkChecker = new NetworkChecker(getActivity());
        // Initialised here, before the banner and interstitial requests below.
        MobileAds.initialize(getActivity());

        AdView mAdView = view.findViewById(R.id.adView_task);
        mAdView.loadAd(new AdRequest.Builder().build());

        // Loaded while the view is created so an ad may be ready by the first click.
        loadInterstitial();

        // The same variable is reused for the second banner. The first banner keeps the request it
        // was already given.
        mAdView = view.findViewById(R.id.adView_task2);
        mAdView.loadAd(new AdRequest.Builder().build());

        earnButton = view.findViewById(R.id.button_earn);
        viewTextView = view.findViewById(R.id.tv_today_views);
        clickTextView = view.findViewById(R.id.tv_today_click);
        installTextView = view.findViewById(R.id.tv_today_install);

        earnButton.setOnClickListener(new EarnClickListener());

        // Counters are fetched only when online; otherwise a toast is shown and the text views
        // keep their layout text.
        if(networkChecker.isConnected())
            new FetchTaskDataTask().execute();
        else
            Toast.makeText(getActivity(), "Please connect to internet", Toast.LENGTH_SHORT).show();
        return view;
    }

    @Override
    public void onResume() {

        // Reload the task counters only when another screen asked for it
        if(AppConstants.rewardGranted) {

            // Cleared before fetching, so later resumes do not fetch again unless another screen
            // sets the flag.
            AppConstants.rewardGranted = false;

            if (networkChecker.isConnected())
                new FetchTaskDataTask().execute();
            else
                Toast.makeText(getActivity(), "Please connect to internet", Toast.LENGTH_SHORT).show();
        }
        super.onResume();
    }

    class EarnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Example: with maxImpression 10, a fetched count of "10" shows the dialog. With "9",
            // an ad is shown if the device is online.
            if(Integer.parseInt(viewCount) >= AppConstants.maxImpression)
            {
                showNoAdsDialog();
            }

            else if(networkChecker.isConnected())
                showInterstitial();
            else
                Toast.makeText(getActivity(), "Please connect to internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the user id to todayEarnUrl and parses the JSON reply into string fields.
     * doInBackground returns true on every path, so the UI decides what to show from statusCode.
     */
    public class FetchTaskDataTask extends AsyncTask<Void, String, Boolean> {

        private String clicks = "", message = "", errorDetails = "", views = "", installs="", extraText = "";
        /**
         * Defaults to 0 and stays 0 if the request or parsing throws, so showTaskData leaves the
         * counters unchanged.
         */
        int statusCode;

        @Override
        protected Boolean doInBackground(Void... params) {

            try
            {
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("user_id", AppConstants.currentUser.getUserId()));

                String jsonResult = new ApiRequest().sendRequest(AppConstants.todayEarnUrl, "POST", nameValuePairs);

                try {
                    JSONObject jsonObject = new JSONObject(jsonResult);
                    try {

                        statusCode = jsonObject.getInt(AppConstants.successKey);

                        // A status of 0 means the server reported an error, so only the error
                        // event and details are read.
                        if(statusCode == 0)
                        {
                            message = jsonObject.getString(AppConstants.errorEvent);
                            errorDetails = jsonObject.getString(AppConstants.errorKey);
                        }
                        else
                        {

                            // Only the first element of the "data" array is read.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            JSONObject taskJsonObject = jsonArray.getJSONObject(0);
                            clicks = taskJsonObject.getString(AppConstants.clickEvent);
                            views = taskJsonObject.getString(AppConstants.impressionEvent);
                            installs = taskJsonObject.getString(AppConstants.installEvent);
                            // optInt gives 0 for a missing or non-numeric value. viewCount then
                            // becomes "0" instead of throwing, while the displayed views text
                            // comes from getString on the same key.
                            viewCount = String.valueOf(taskJsonObject.optInt(AppConstants.impressionEvent));
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    } return true;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            return true;
        }

        protected void showTaskData(Boolean result)
        {
            // Only status 1 updates the counters. Any other value leaves the previous text in
            // place.
            if(statusCode == 1)
            {
                if(views!=null)
                    viewTextView.setText(views);
                else
                    viewTextView.setText("0");

                if(installs!=null)
                    installTextView.setText(installs);
                else
                    viewTextView.setText("0");

                if(clicks!=null)
                    clickTextView.setText(clicks);
                else
                    viewTextView.setText("0");
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // onPostExecute runs on the UI thread, which is why the text views can be updated
            // here.
            showTaskData(result);

        }
    }

}
