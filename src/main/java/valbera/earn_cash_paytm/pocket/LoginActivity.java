/*
 * Signs a user in against the login endpoint and opens MainActivity on success. onCreate wires the
 * views and, when the "login" preferences hold isLog=true, at once starts a LoginTask with the
 * saved email and password; otherwise attemptLogin checks the typed fields and starts one from the
 * button or the keyboard action. LoginTask posts the user name, password and device ANDROID_ID in
 * the background, parses the JSON reply into its own fields and the shared
 * AppConstants.currentUser, then on the UI thread either stores the credentials and moves on or
 * shows an error. The loginTask field stays set while a request is in flight, so further attempts
 * are ignored until it finishes or is cancelled.
 */
package valbera.earn_cash_paytm.pocket;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import valbera.earn_cash_paytm.config.ApiRequest;
import valbera.earn_cash_paytm.config.AppConstants;
import valbera.earn_cash_paytm.config.NetworkChecker;
import valbera.earn_cash_paytm.model.UserInfo;

public class LoginActivity extends AppCompatActivity {
    /**
     * Filled from Settings.Secure.ANDROID_ID in onCreate before any LoginTask can start, and sent
     * as "user_tokan".
     */
    String androidId = "";
    AppCompatButton loginButton;
    NetworkChecker networkChecker;
    ProgressDialog progressDialog;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    TextView registerLink;
    private AppCompatEditText usernameField;
    private AppCompatEditText passwordField;
    /**
     * Read from the "isLog" key that saveCredentials writes; true makes onCreate log in without
     * user input.
     */
    Boolean isLoggedIn = false;
    /**
     * Non-null only while a request runs; attemptLogin returns early when it is set, and
     * handleResult and onCancelled clear it.
     */
    private LoginTask loginTask = null;
    /**
     * Filled only on the auto-login path in onCreate, from the "email" and "pass" keys.
     */
    String savedEmail = "";
    String savedPassword = "";

    /**
     * Writes the three keys onCreate reads on the next launch to log in automatically; apply
     * writes asynchronously, and prefsEditor must already exist from onCreate.
     */
    private void saveCredentials(String username, String password) {
        prefsEditor.putBoolean("isLog", true);
        prefsEditor.putString("email", username);
        prefsEditor.putString("pass", password);
        prefsEditor.apply();
    }

    /**
     * Accepts any password of two or more characters: "a" fails, "ab" passes; callers only run it
     * on non-empty input.
     */
    private boolean isPasswordValid(String str) {
        return str.length() > 1;
    }

    /**
     * Keeps its outcome in fields because doInBackground fills them on a worker thread and
     * onPostExecute reads them on the UI thread.
     */
    public class LoginTask extends AsyncTask<Void, Void, Boolean> {
        private final String username;
        private final String password;

        String errorMessage = "";
        /**
         * Stays 0, its int default, when the reply can't be parsed, which handleResult treats as
         * failure.
         */
        int status;
        String resultCode = "", responseBody = "";
        String userId = "", mobileNumber, userName = "", referralCode;

        LoginTask(String username, String password) {
            this.username = username;
            this.password = password;
        }

        /**
         * Returns true on every path, including parse errors; the real outcome travels in status,
         * resultCode and errorMessage.
         */
        protected Boolean login(Void... params) {
            ArrayList<NameValuePair> urlParams = new ArrayList<NameValuePair>();
            ApiRequest requestHandler = new ApiRequest();
            urlParams.add(new BasicNameValuePair("user_name", this.username));
            urlParams.add(new BasicNameValuePair("password", this.password));
            urlParams.add(new BasicNameValuePair("user_tokan", androidId));
            responseBody = requestHandler.sendRequest(AppConstants.loginUrl, "POST", urlParams);
            try {
                // The outer catch covers a reply that isn't JSON, the inner one missing or
                // mistyped keys; both leave the same message for the toast.
                final JSONObject responseJsonObject = new JSONObject(responseBody);
                try {
                    status = responseJsonObject.getInt(AppConstants.successKey);
                    // On status 0 the server's error code and text are kept so handleResult can
                    // pick the field error or the toast.
                    if (status == 0) {
                        resultCode = responseJsonObject.getString(AppConstants.errorKey);
                        errorMessage = responseJsonObject.getString(AppConstants.errorEvent);
                    } else {
                        Log.e("data", "...." + responseJsonObject.toString());
                        JSONArray data = responseJsonObject.getJSONArray("data");
                        // Only the first element of "data" is read.
                        JSONObject dataObject = data.getJSONObject(0);
                        userId = dataObject.getString(AppConstants.userIdKey);
                        mobileNumber = dataObject.getString(AppConstants.mobileKey);
                        userName = dataObject.getString(AppConstants.userNameKey);
                        referralCode = dataObject.getString(AppConstants.referCodeKey);
                        // Replaces the shared user that MainActivity later reads for the profile
                        // request and the share text.
                        AppConstants.currentUser = new UserInfo(userId, userName, referralCode, mobileNumber);
                    }
                } catch (Exception e) {
                    errorMessage = "Error connecting server";
                    e.printStackTrace();
                    return true;
                }
            } catch (Exception ex) {
                errorMessage = "Error connecting server";
                ex.printStackTrace();
                return true;
            }
            return true;
        }

        /**
         * Runs on the UI thread; clears loginTask so a new attempt is allowed and dismisses the
         * dialog onPreExecute showed, then decides by status alone.
         */
        protected void handleResult(Boolean success) {
            loginTask = null;
            progressDialog.dismiss();
            if (status == 1) {
                // Storing the credentials here makes the next launch of this screen log in on its
                // own; finish drops this screen so Back from the main screen does not return to
                // it.
                saveCredentials(username, password);
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            } else {
                // A server code of "100" marks the password field; any other failure, including
                // parse errors where resultCode stays "", shows errorMessage as a toast.
                if (resultCode.equals("100")) {
                    passwordField.setError(getString(R.string.error_incorrect_password));
                    passwordField.requestFocus();
                } else {
                    Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return login(params);
        }

        @Override
        protected void onCancelled() {
            loginTask = null;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            // The dialog was made non-cancelable in onCreate, so it blocks the screen until
            // handleResult dismisses it.
            progressDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Clears old field errors, validates, then starts a LoginTask only when online. Example:
     * username "" and password "a" mark both fields, and focus lands on the username field because
     * its check runs last.
     */
    private void attemptLogin() {
        if (loginTask != null) {
            return;
        }
        usernameField.setError(null);
        passwordField.setError(null);
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        boolean cancel = false;
        View focusView = null;
        // An empty password skips the length check and is not flagged here.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            passwordField.setError(getString(R.string.error_invalid_password));
            focusView = passwordField;
            cancel = true;
        }
        if (TextUtils.isEmpty(username)) {
            usernameField.setError(getString(R.string.error_field_required));
            focusView = usernameField;
            cancel = true;
        }
        // focusView is non-null here, since every branch that sets cancel also sets focusView.
        if (cancel) {
            focusView.requestFocus();
        } else {
            if(networkChecker.isConnected()){
                loginTask = new LoginTask(username, password);
                loginTask.execute((Void) null);
            }else{
                Toast.makeText(this, "Please connected to internet and login", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Read first so the auto-login below already sends the device id.
        androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        networkChecker = new NetworkChecker(LoginActivity.this);
        // Mode 0 is MODE_PRIVATE; the "login" file holds the keys saveCredentials writes.
        prefs = getSharedPreferences("login", 0);
        prefsEditor = prefs.edit();
        loginButton = (AppCompatButton) findViewById(R.id.button_login);
        registerLink = (TextView) findViewById(R.id.tv_dont);
        usernameField = (AppCompatEditText) findViewById(R.id.et_login_username);
        passwordField = (AppCompatEditText) findViewById(R.id.et_login_pass);
        registerLink.setOnClickListener(new RegisterClickListener());
        // Must exist before the auto-login below, because LoginTask.onPreExecute shows it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Login...");
        progressDialog.setCancelable(false);
        isLoggedIn = prefs.getBoolean("isLog", false);
        if (isLoggedIn) {
            savedEmail = prefs.getString("email", "");
            savedPassword = prefs.getString("pass", "");
            if(networkChecker.isConnected()){
                loginTask = new LoginTask(savedEmail, savedPassword);
                loginTask.execute((Void) null);
            }else{
                Toast.makeText(this, "Please connected to internet and login", Toast.LENGTH_SHORT).show();
            }
        }
        // Listeners are set after any auto-login has started; a tap in the meantime reaches
        // attemptLogin, which returns because loginTask is set.
        passwordField.setOnEditorActionListener(new LoginEditorActionListener());
        loginButton.setOnClickListener(new LoginClickListener());
    }

    class RegisterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
        }
    }

    class LoginEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
            // Reacts to the layout's custom login action id, or to IME_NULL, which a hardware
            // Enter key sends; other actions return false and keep default handling.
            if (id == R.id.login || id == EditorInfo.IME_NULL) {
                attemptLogin();
                return true;
            }
            return false;
        }
    }

    class LoginClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            attemptLogin();
        }
    }
}
