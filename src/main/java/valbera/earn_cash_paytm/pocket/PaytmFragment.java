/*
 * Lets the user request a Paytm payout from their balance. The view pre-fills the Paytm number
 * with the current user's mobile number and wires up the pay button. A click runs checks in order:
 * the stored balance reaches the minimum payout, an amount is entered, it is at least the minimum
 * and at most the balance, a connection exists, and the terms box is ticked. The first check that
 * fails shows a toast. Only when all pass does a task start: it shows a modal progress dialog,
 * posts the user id, mobile, Paytm number and amount to the payout endpoint, and toasts success or
 * the server's message.
 */
package valbera.earn_cash_paytm.pocket;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

public class PaytmFragment extends Fragment {

    AppCompatButton payButton;
    AppCompatEditText amountInput;
    private AppCompatEditText paytmNumberInput;
    CheckBox termsCheckBox;
    NetworkChecker connectionDetector;
    /**
     * Created once per view and not cancelable, so the user cannot dismiss it until
     * showPaymentResult runs.
     */
    ProgressDialog progressDialog;
    /**
     * Copied from the input on each click and read later by the request task, so the number sent
     * is the one present at click time.
     */
    private String paytmNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_paytm, container, false);
        connectionDetector = new NetworkChecker(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        AdView adView = (AdView) rootView.findViewById(R.id.adView_paytm);
        adView.loadAd(new AdRequest.Builder().build());
        amountInput = (AppCompatEditText) rootView.findViewById(R.id.et_paytm_amount);
        payButton = (AppCompatButton) rootView.findViewById(R.id.button_paytm);
        termsCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox_paytm);

        payButton.setOnClickListener(new PayButtonListener());
        paytmNumberInput = (AppCompatEditText) rootView.findViewById(R.id.paytm_no);
        // Only a pre-fill; the user may edit it before paying.
        paytmNumberInput.setText(AppConstants.currentUser.getMobileNumber());
        return rootView;
    }

    class PayButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            paytmNumber = paytmNumberInput.getText().toString();
            // The balance is kept as a string on the shared user and parsed on each click.
            // Float.parseFloat throws NumberFormatException on text that is not a number, and the
            // same holds for the amount parses below.
            if (Float.parseFloat(AppConstants.currentUser.getBalance()) >= AppConstants.minimumPayout) {
                if (amountInput.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_SHORT).show();
                } else if (Float.parseFloat(amountInput.getText().toString()) <= (AppConstants.minimumPayout - 1.0)) {
                    Toast.makeText(getActivity(), "Enter Minimum " + AppConstants.minimumPayout + "rs For Request....", Toast.LENGTH_LONG).show();
                } else if (Float.parseFloat(amountInput.getText().toString()) > Float.parseFloat(AppConstants.currentUser.getBalance())) {
                    Toast.makeText(getActivity(), "Payment Amount is High !!! First earn and then request....", Toast.LENGTH_LONG).show();
                } else if (!connectionDetector.isConnected()) {
                    Toast.makeText(getActivity(), "Please connect to internet and try again", Toast.LENGTH_SHORT).show();
                } else if (termsCheckBox.isChecked()) {
                    new PaytmRequestTask().execute();
                } else {
                    Toast.makeText(getActivity(), "Please accept our Terms and Condition before Continue", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "Your current Balance is low!!! Please Earn " + AppConstants.minimumPayout + "rs to Redeem Money", Toast.LENGTH_LONG).show();
            }
        }

    }

    public class PaytmRequestTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * amount is copied from the input in onPreExecute on the main thread; response holds the
         * raw reply text.
         */
        private String amount = "", message = "", response, detail = "";
        /**
         * Defaults to 0, so a failed request or parse is reported as a failure with the message
         * set in the catch blocks.
         */
        int status;

        /**
         * Returns true on every path; the outcome travels in status and message.
         */
        protected Boolean sendPayment(Void... params) {
            JSONObject jsonObject;
            try {
                ApiRequest apiRequest = new ApiRequest();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("user_id", AppConstants.currentUser.getUserId()));
                nameValuePairs.add(new BasicNameValuePair("mo_no", AppConstants.currentUser.getMobileNumber()));
                nameValuePairs.add(new BasicNameValuePair("paytmno", paytmNumber));
                nameValuePairs.add(new BasicNameValuePair("amount", amount));
                response = apiRequest.sendRequest(AppConstants.paytmRequestUrl, "POST", nameValuePairs);
                try {
                    jsonObject = new JSONObject(response);
                    try {
                        status = jsonObject.getInt(AppConstants.successKey);
                        // On status 0 both server texts are read, and message is the one the toast
                        // will show.
                        if (status == 0) {
                            detail = jsonObject.getString(AppConstants.errorKey);
                            message = jsonObject.getString(AppConstants.errorEvent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } catch (Exception e1) {
                    // The reply was received but could not be parsed as a JSON object.
                    message = "Error connecting server";
                    e1.printStackTrace();
                }
            } catch (Exception e2) {
                // Thrown while building or sending the request, before any reply exists.
                message = "Error connecting server";
                e2.printStackTrace();
            }
            return true;
        }

        protected void showPaymentResult(Boolean result) {
            // Dismissed before the toast on every outcome, so the dialog always closes once the
            // task finishes.
            progressDialog.dismiss();
            // Only status 1 counts as success. Status 0 and any other value toast message, which
            // is empty when the server sent a status other than 0 or 1.
            if (status == 1)
                Toast.makeText(getActivity(), "Payment Successfull", Toast.LENGTH_SHORT).show();
            else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a worker thread and uses only the amount string copied earlier, not the
            // views.
            return sendPayment(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            showPaymentResult(aBoolean);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, which makes it the place to show the
            // dialog and read the amount EditText.
            progressDialog.show();
            amount = amountInput.getText().toString();
            super.onPreExecute();
        }
    }
}
