/*
 * Displays the how-to-use page from the rewards server in a JavaScript-enabled WebView, with a
 * banner ad loaded on the same screen. Page load errors appear as a short toast holding the
 * WebView's error description.
 */
package valbera.earn_cash_paytm.pocket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import valbera.earn_cash_paytm.config.AppConstants;
import valbera.earn_cash_paytm.config.NetworkChecker;

public class Howtouse extends Activity {
    WebView webView;
    ProgressDialog progressDialog;

    NetworkChecker connectivityChecker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_howuse);
        // The banner is requested once, when the screen is created.
        AdView mAdView = (AdView) findViewById(R.id.adView_how);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        connectivityChecker=new NetworkChecker(getApplicationContext());
        progressDialog = new ProgressDialog(getApplicationContext());
        progressDialog.setMessage("Loading..");
        progressDialog.setCancelable(false);
        webView=(WebView)findViewById(R.id.webView);
        // JavaScript is enabled so that scripts on the served page can run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // No retry is made, and this toast is the only feedback about the failure.
                Toast.makeText(
                        Howtouse.this,
                        description,
                        Toast.LENGTH_SHORT).show();

            }
        });
        webView.loadUrl(AppConstants.howToUseUrl);


    }


}
