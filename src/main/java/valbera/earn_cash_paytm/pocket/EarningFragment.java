/*
 * Shows the signed-in user's earnings. When its view is built it loads a banner ad, binds five
 * text views and, if the network checker reports a connection, starts a background task that posts
 * the current user's id to the earnings endpoint. The task parses the JSON reply on a worker
 * thread into its own fields and a status code, and writes the balance back to the shared current
 * user. Back on the main thread it either fills the five views or shows an error toast. With no
 * connection only a toast is shown, and the views keep their layout values.
 */
package valbera.earn_cash_paytm.pocket;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import valbera.earn_cash_paytm.config.ApiRequest;
import valbera.earn_cash_paytm.config.AppConstants;
import valbera.earn_cash_paytm.config.NetworkChecker;

public class EarningFragment extends Fragment {

    /**
     * Bound in onCreateView before the task is started, so they are set by the time onPostExecute
     * writes to them.
     */
    TextView balanceText, clickText, referText, impressionText, installText;

    NetworkChecker networkChecker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        rootView = inflater.inflate(R.layout.fragment_my_earning, container, false);

        // Built from the host activity, so this needs the fragment to be attached.
        networkChecker = new NetworkChecker(getActivity());

        AdView adView = (AdView) rootView.findViewById(R.id.adView_earning);
        adView.loadAd(new AdRequest.Builder().build());

        balanceText = (TextView) rootView.findViewById(R.id.tv_earning_balance);
        referText = (TextView) rootView.findViewById(R.id.tv_earning_ref);
        clickText = (TextView) rootView.findViewById(R.id.tv_earning_click);
        installText = (TextView) rootView.findViewById(R.id.tv_earning_install);
        impressionText = (TextView) rootView.findViewById(R.id.tv_earning_impression);

        if (networkChecker.isConnected()) {
            new EarningLoadTask().execute();
        } else
            Toast.makeText(getActivity(),
                    "Please connect to internet and try again",
                    Toast.LENGTH_SHORT).show();

        return rootView;
    }

    /**
     * An inner (non-static) class, so it can reach the fragment's text views and getActivity().
     */
    public class EarningLoadTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * fetchEarnings writes these on the worker thread; updateViews reads them only after it
         * has returned.
         */
        private String message = "", errorMessage = "", balance, clicks, impressions;
        private String installs, referrals;
        /**
         * Defaults to 0, so when the request or the parse fails before the success key is read,
         * updateViews takes the error branch.
         */
        int status;

        /**
         * Returns true on every path, so the Boolean carries no outcome; updateViews decides from
         * status and errorMessage instead.
         */
        protected Boolean fetchEarnings(Void... voids) {
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("user_id", AppConstants.currentUser.getUserId()));
                ApiRequest apiRequest = new ApiRequest();
                JSONObject jsonObject;
                try {
                    String response = apiRequest.sendRequest(AppConstants.myEarningUrl, "POST", nameValuePairs);
                    jsonObject = new JSONObject(response);
                    try {
                        status = jsonObject.getInt(AppConstants.successKey);
                        // Status 0 means the server reported a failure, and its error text is kept
                        // for the toast. Any other value takes the data branch.
                        if (status == 0) {
                            errorMessage = jsonObject.getString(AppConstants.errorEvent);
                            message = jsonObject.getString(AppConstants.errorKey);
                        } else {
                            // Only the first element of the "data" array is read. An empty or
                            // missing array throws here, the inner catch swallows it, and the
                            // fields below keep their earlier values.
                            JSONObject data = jsonObject.getJSONArray("data").getJSONObject(0);
                            balance = data.getString(AppConstants.totalEarnKey);
                            clicks = data.getString(AppConstants.clickEvent);
                            impressions = data.getString(AppConstants.impressionEvent);
                            installs = data.getString(AppConstants.installEvent);
                            referrals = data.getString(AppConstants.referEarnKey);
                            // Stores the fresh balance on the shared current user; PaytmFragment
                            // checks payout amounts against this stored value.
                            AppConstants.currentUser.setBalance(balance);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } catch (Exception e1) {
                    // Reached when sending the request or parsing the whole reply fails; status is
                    // still 0, so this is the text that gets toasted.
                    errorMessage = "Error connecting server";
                    e1.printStackTrace();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return true;
        }

        protected void updateViews(Boolean result) {
            // Only status 1 fills the views. Every other value toasts errorMessage, which is empty
            // for a nonzero status other than 1 because that case took the data branch.
            if (status == 1) {
                // The balance is shown as the raw server string behind a currency label.
                balanceText.setText("Rs. " + balance);
                clickText.setText(clicks);
                impressionText.setText(impressions);
                installText.setText(installs);
                referText.setText(referrals);

            } else {
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a worker thread, so views must not be touched here.
            return fetchEarnings(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Runs on the main thread after doInBackground, which is why view updates happen here.
            updateViews(aBoolean);
        }
    }

}
