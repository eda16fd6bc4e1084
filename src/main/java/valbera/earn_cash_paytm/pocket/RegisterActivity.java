/*
 * Registers a new account. onCreate reads the device's ANDROID_ID and binds the form. The submit
 * listener runs the field checks and then, with a connection, starts a task holding copies of the
 * username, mobile, refer code and password. The task posts those and the device id to the
 * register endpoint and records the reply's status and texts. Back on the main thread, a status of
 * 0 opens the login screen and closes this one; any other status toasts errorMessage. The "already
 * registered" text just closes the activity.
 */
package valbera.earn_cash_paytm.pocket;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import valbera.earn_cash_paytm.config.ApiRequest;
import valbera.earn_cash_paytm.config.AppConstants;
import valbera.earn_cash_paytm.config.NetworkChecker;

public class RegisterActivity extends AppCompatActivity {

    AppCompatButton submitButton;
    AppCompatEditText usernameInput, mobileInput, passwordInput, confirmPasswordInput, referCodeInput;
    TextView alreadyRegisteredText;
    /**
     * Sent as the user_token field with each registration.
     */
    String androidId;

    NetworkChecker connectionDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        connectionDetector = new NetworkChecker(this);

        // Read once per creation; ANDROID_ID is a per-device value from the platform's secure
        // settings.
        androidId = Settings.Secure.getString(RegisterActivity.this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        alreadyRegisteredText = (TextView) findViewById(R.id.tv_already);
        submitButton = (AppCompatButton) findViewById(R.id.button_submit);
        usernameInput = (AppCompatEditText) findViewById(R.id.et_regis_username);
        referCodeInput = (AppCompatEditText) findViewById(R.id.et_regis_code);
        passwordInput = (AppCompatEditText) findViewById(R.id.et_regis_pass);
        confirmPasswordInput = (AppCompatEditText) findViewById(R.id.et_regis_cpass);
        mobileInput = (AppCompatEditText) findViewById(R.id.et_regis_mobile);

        alreadyRegisteredText.setOnClickListener(new CloseListener());
        submitButton.setOnClickListener(new SubmitListener());

    }

    /**
     * Stops at the first failing check and shows one toast. The first four checks reject text that
     * is blank after trimming, but the match test compares untrimmed strings, so "abc " and "abc"
     * do not match.
     */
    private Boolean validateInputs() {
        if (usernameInput.getText().toString().trim().isEmpty()) {
            Toast.makeText(RegisterActivity.this, "Please enter Username", Toast.LENGTH_SHORT).show();
            return false;
        } else if (mobileInput.getText().toString().trim().isEmpty()) {
            Toast.makeText(RegisterActivity.this, "Please enter Mobile number", Toast.LENGTH_SHORT).show();
            return false;
        } else if (passwordInput.getText().toString().trim().isEmpty()) {
            Toast.makeText(RegisterActivity.this, "Please enter Password", Toast.LENGTH_SHORT).show();
            return false;
        } else if (confirmPasswordInput.getText().toString().trim().isEmpty()) {
            Toast.makeText(RegisterActivity.this, "Please enter Confirm Password", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
            Toast.makeText(RegisterActivity.this, "Password and Confirm password not matched", Toast.LENGTH_SHORT).show();
            return false;
        } else return true;
    }

    class SubmitListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The refer code is not among the checks, so it may be sent empty.
            if (validateInputs()) {
                // The texts are copied here on the main thread and handed to the task, which never
                // reads the views itself.
                if (connectionDetector.isConnected())
                    new RegisterTask(usernameInput.getText().toString(),
                            mobileInput.getText().toString(),
                            referCodeInput.getText().toString(),
                            passwordInput.getText().toString()
                    ).execute();
                else
                    Toast.makeText(RegisterActivity.this, "Internet not connected", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class CloseListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }


    public class RegisterTask extends AsyncTask<Void, Void, Boolean> {

        private String errorMessage = "", serverMessage = "";
        private final String username, password, referCode, mobileNumber;
        /**
         * Starts at -1 so that a failed request, which never sets it, falls into the error branch
         * of showResult instead of matching the status 0 success branch.
         */
        int status = -1;

        RegisterTask(String username, String mobile, String referCode, String password) {
            this.username = username;
            this.referCode = referCode;
            this.password = password;
            this.mobileNumber = mobile;
        }

        /**
         * Returns true on every path; the outcome is carried in status, errorMessage and
         * serverMessage.
         */
        protected Boolean register(Void... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            ApiRequest apiRequest = new ApiRequest();
            nameValuePairs.add(new BasicNameValuePair("user_name", this.username));
            nameValuePairs.add(new BasicNameValuePair("mo_no", this.mobileNumber));
            nameValuePairs.add(new BasicNameValuePair("refer_code", this.referCode));
            nameValuePairs.add(new BasicNameValuePair("password", this.password));
            nameValuePairs.add(new BasicNameValuePair("user_token", androidId));

            JSONObject jsonObject;
            try {
                String response = apiRequest.sendRequest(AppConstants.registerUrl, "POST", nameValuePairs);
                jsonObject = new JSONObject(response);
                try {
                    status = jsonObject.getInt(AppConstants.successKey);
                    // The errorEvent text is read only for status 1. If it is missing, the throw
                    // skips the errorKey read too, but the status already set is kept.
                    if (status == 1) {
                        errorMessage = jsonObject.getString(AppConstants.errorEvent);
                    }
                    serverMessage = jsonObject.getString(AppConstants.errorKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } catch (Exception e1) {
                // status stays at -1 here, so showResult toasts this text.
                errorMessage = "Error connecting server";
                e1.printStackTrace();
            }
            return true;
        }

        protected void showResult(Boolean result) {
            // Status 0 is the success case here. Any other status toasts errorMessage, which holds
            // the server's errorEvent text for status 1 and stays empty for other server statuses.
            if (status == 0) {
                Toast.makeText(RegisterActivity.this, "Register Successfully", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                // CLEAR_TOP clears any activities above an existing LoginActivity in the task, and
                // the following finish() removes this screen as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(RegisterActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return register(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            showResult(aBoolean);
        }
    }
}
