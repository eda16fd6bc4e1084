/*
 * Shows the server's welcome page in a JavaScript-enabled WebView, with a button that moves on to
 * the login screen. Page load errors appear as a short toast holding the WebView's error
 * description.
 */
package valbera.earn_cash_paytm.pocket;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import valbera.earn_cash_paytm.config.AppConstants;

public class FirstActivity extends AppCompatActivity {

    WebView welcomeWebView;
    AppCompatButton loginButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        welcomeWebView = (WebView) findViewById(R.id.webView_welcome);
        loginButton = (AppCompatButton) findViewById(R.id.button_first);
        loginButton.setOnClickListener(new LoginClickListener());
        welcomeWebView.getSettings().setJavaScriptEnabled(true);
        welcomeWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                Toast.makeText(FirstActivity.this, description, Toast.LENGTH_SHORT).show();
            }
        });
        // The URL was fixed when AppConstants initialized, from the rewards.url property or its
        // default.
        welcomeWebView.loadUrl(AppConstants.welcomeUrl);
    }


    /**
     * Finishes after starting LoginActivity, so pressing back from login does not return to this
     * screen.
     */
    class LoginClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(FirstActivity.this, LoginActivity.class));
            finish();
        }
    }

}
