/*
 * Builds a settings screen with a banner ad and four buttons: rate the app on the Play Store,
 * share an invite, open the how-to-use screen, and log out. The layout is inflated in
 * onCreateView, and its views are looked up and wired in onViewCreated. Logging out clears the
 * saved "isLog" flag, nulls AppConstants.currentUser, opens LoginActivity and finishes the host
 * activity.
 */
package valbera.earn_cash_paytm.pocket;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import valbera.earn_cash_paytm.config.AppConstants;

public class SettingsFragment extends Fragment {
    private Button rateButton, inviteButton, howToUseButton, logOutButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AdView mAdView = view.findViewById(R.id.adView_setting);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        rateButton = view.findViewById(R.id.rate);
        inviteButton = view.findViewById(R.id.invite);
        howToUseButton = view.findViewById(R.id.howtouse);
        logOutButton = view.findViewById(R.id.log_out);

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Try to rate the app with Google Play Store App
                String app_packageName = getActivity().getPackageName();
                Log.e("package:", app_packageName);
                try {
                    // The market: URI targets the Play Store app. If no activity can handle it,
                    // ActivityNotFoundException triggers the web URL fallback below.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "market://details?id=" + app_packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + app_packageName)));
                }
            }
        });

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The invite text is built from AppConstants.currentUser's name and referral code,
                // so currentUser must be non-null when this button is clicked.
                share.putExtra(Intent.EXTRA_TEXT, "Hello, This is " + AppConstants.currentUser.getUserName() + ". " + "I want to invite you to the app that gives unlimited rupess on completing task and by doing referrals.\n\nInstall app with Referral\nCode : " + AppConstants.currentUser.getReferCode() + "\nhttps://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                startActivity(share);
            }
        });

        howToUseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), Howtouse.class));
            }
        });

        logOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 0 is Context.MODE_PRIVATE. apply() writes asynchronously, so the flag is
                // stored without blocking the click.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("login", 0).edit();
                editor.putBoolean("isLog", false);
                editor.apply();
                // Clears the user in memory as well as the saved login flag.
                AppConstants.currentUser = null;

                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing LoginActivity in
                // the task. Finishing the host activity means Back does not return to this screen.
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginIntent);
                getActivity().finish();
            }
        });

    }
}
