/*
 * Gates app start on a server version check. onCreate reads a first-run flag from private
 * preferences and posts a runnable to the main looper. The runnable either starts the version task
 * or, when offline, shows a dialog whose only button exits. The task posts the hard-coded version
 * to the update-check endpoint and keeps the reply's status. Status 2 shows a non-cancelable
 * update dialog. Status 1 opens the intro screen on the first run (clearing the flag) or the login
 * screen otherwise. Any other value, including a failed request, shows a maintenance dialog that
 * closes the screen.
 */
package valbera.earn_cash_paytm.pocket;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import valbera.earn_cash_paytm.config.ApiRequest;
import valbera.earn_cash_paytm.config.AppConstants;
import valbera.earn_cash_paytm.config.NetworkChecker;

public class SplashActivity extends AppCompatActivity {

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    NetworkChecker connectionDetector;
    /**
     * The version number in string form, as posted to the server.
     */
    String versionCode;
    /**
     * Overwritten from preferences in onCreate; it reads true when the key has never been written.
     */
    Boolean isFirstRun = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        connectionDetector = new NetworkChecker(this);
        // The preference file "first" holds the "isfirst" flag.
        prefs = getSharedPreferences("first", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // version sent to the server for the update check
        versionCode = String.valueOf(8);
        isFirstRun = prefs.getBoolean("isfirst", true);

        // check for version and internet connection
        (new Handler()).postDelayed(new StartupRunnable(), 0);


    }

    class StartupRunnable implements Runnable {

        @Override
        public void run() {
            if (connectionDetector.isConnected())
                new VersionCheckTask().execute();
            else
                showNoInternetDialog();
        }
    }

    private void showNoInternetDialog() {
        // Unlike the other two dialogs this one stays cancelable, so back or an outside tap
        // dismisses it without finishing the activity.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please connect to internet and try again");
        builder.setPositiveButton("EXIT", new NoInternetExitListener());
        builder.show();
    }

    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Update");
        builder.setCancelable(false);
        builder.setMessage("Please update your app");
        builder.setPositiveButton("Update", new UpdateListener());
        builder.setNegativeButton("EXIT", new UpdateExitListener());
        builder.show();
    }

    private void showMaintenanceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Server Maintenance");
        builder.setCancelable(false);
        builder.setMessage("Server Under Maintenance!!! Please Try Again After Some Time");
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.show();
    }

    class UpdateListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            final String appPackageName = getPackageName(); // package name of the app
            try {
                // The market scheme opens an installed store app; finish runs only if that start
                // succeeds.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                finish();
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    }

    class UpdateExitListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    class NoInternetExitListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }


    public class VersionCheckTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Defaults to 0, so a failed request or an unreadable reply leads to the maintenance
         * dialog.
         */
        int status;

        /**
         * Returns true on every path; onPostExecute looks only at status.
         */
        protected Boolean checkVersion(Void... voids) {
            JSONObject jsonObject;
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("version", versionCode));
                ApiRequest apiRequest = new ApiRequest();
                String response = apiRequest.sendRequest(AppConstants.checkUpdateUrl, "POST", nameValuePairs);
                jsonObject = new JSONObject(response);
                try {
                    status = jsonObject.getInt(AppConstants.successKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return true;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return checkVersion(voids);
        }

        /**
         * Runs on the main thread and chooses the next screen from status alone.
         */
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (status == 2) {
                showUpdateDialog();
            } else if (status == 1) {
                if (isFirstRun) {
                    // The flag is cleared before leaving, so later launches go to LoginActivity;
                    // apply writes to disk asynchronously.
                    prefsEditor.putBoolean("isfirst", false);
                    prefsEditor.apply();
                    startActivity(new Intent(SplashActivity.this, FirstActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                }
            } else {
                showMaintenanceDialog();
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
