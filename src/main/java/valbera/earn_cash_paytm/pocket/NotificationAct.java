/*
 * Lists the server's notifications in a RecyclerView. onCreate builds a cancelable progress dialog
 * whose cancel closes the screen, then, only when online, runs NotificationLoadTask, which fetches
 * the notification array in the background into the activity's notifications list and on
 * completion binds it to a new NotificationAdapter. On status 1 it saves the list size under
 * "count" in the "notificationcount" preferences, the number MainActivity compares with to decide
 * whether to flag new notifications.
 */
package valbera.earn_cash_paytm.pocket;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import valbera.earn_cash_paytm.news.NotificationAdapter;
import valbera.earn_cash_paytm.model.NotificationItem;
import valbera.earn_cash_paytm.config.ApiRequest;
import valbera.earn_cash_paytm.config.AppConstants;
import valbera.earn_cash_paytm.config.NetworkChecker;

public class NotificationAct extends AppCompatActivity {
    NetworkChecker networkChecker;
    NotificationAdapter adapter;
    RecyclerView recyclerView;
    ProgressDialog progressDialog;
    /**
     * Created in onCreate before the task starts; the task appends on the worker thread and the
     * adapter reads it only afterwards.
     */
    ArrayList<NotificationItem> notifications;

    public class NotificationLoadTask extends AsyncTask<Void, Void, Boolean> {
        int status;

        /**
         * Only status 1 adds items; a malformed entry throws, ending the loop and keeping the
         * items already added.
         */
        protected Boolean fetchNotifications(Void... params) {
            ApiRequest apiRequest = new ApiRequest();
            ArrayList<NameValuePair> urlParams = new ArrayList<NameValuePair>();
            try {
                String responseMessage = apiRequest.sendRequest(AppConstants.notificationUrl, "GET", urlParams);
                final JSONObject responseObject = new JSONObject(responseMessage);
                try {
                    status = responseObject.getInt(AppConstants.successKey);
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
         * Binds an adapter even when the list is empty or the fetch failed, so the screen shows
         * whatever was parsed; the try keeps a UI error from crashing the activity.
         */
        protected void showNotifications(final Boolean result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
                adapter = new NotificationAdapter(getApplicationContext(), notifications);
                recyclerView.setAdapter(adapter);
                // Saving only on status 1 keeps a failed fetch from changing MainActivity's
                // baseline. Example: 4 items saves 4, and MainActivity then keeps the normal icon
                // while the server still returns 4.
                if (status == 1) {
                    SharedPreferences prefs= getSharedPreferences("notificationcount", 0);
                    SharedPreferences.Editor editor=prefs.edit();
                    editor.putInt("count", notifications.size());
                    // commit writes synchronously, so the count is stored before the user goes
                    // back.
                    editor.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return fetchNotifications(params);
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            showNotifications(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        networkChecker = new NetworkChecker(getApplicationContext());
        progressDialog = new ProgressDialog(NotificationAct.this);
        progressDialog.setMessage("Loading..");
        // Pressing Back during loading cancels the dialog, and its listener finishes the activity;
        // the task itself is not cancelled.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                NotificationAct.this.finish();
            }
        });
        // Must exist before NotificationLoadTask runs, since the task appends to it.
        notifications = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Offline, the list stays empty and only a toast is shown.
        if (networkChecker.isConnected()) {
            new NotificationLoadTask().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Error connecting server", Toast.LENGTH_SHORT).show();
        }
    }
}
