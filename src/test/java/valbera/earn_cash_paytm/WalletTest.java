package valbera.earn_cash_paytm;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import valbera.earn_cash_paytm.config.ApiRequest;
import valbera.earn_cash_paytm.config.AppConstants;
import valbera.earn_cash_paytm.pocket.R;

/** Jobs 8 and 9: my earnings and the payout. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    @Before
    public void startServer() throws Exception {
        AppHost.server();
    }

    /** What the server credits for a viewed ad, sent as the ad screen sends it. */
    static void credit(String amount, String type) {
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("user_id", AppConstants.currentUser.getUserId()));
        form.add(new BasicNameValuePair("balance", amount));
        form.add(new BasicNameValuePair("type", type));
        new ApiRequest().sendRequest(AppConstants.wallUpdateUrl, "POST", form);
    }

    @Test
    public void earningsShowBalanceCountsAndReferrals() {
        AppHost.signIn("wallet1", "");
        String code = AppConstants.currentUser.getReferCode();
        AppHost.click(R.id.setting);
        AppHost.click(R.id.log_out);
        AppHost.signIn("wallet2", code);
        AppHost.click(R.id.setting);
        AppHost.click(R.id.log_out);
        AppHost.type(R.id.et_login_username, "wallet1");
        AppHost.type(R.id.et_login_pass, "secret");
        AppHost.click(R.id.button_login);
        credit("0.2", "Click");

        AppHost.click(R.id.earning);
        assertEquals("Rs. 1.2", EarnTest.text(R.id.tv_earning_balance));
        assertEquals("1", EarnTest.text(R.id.tv_earning_click));
        assertEquals("0", EarnTest.text(R.id.tv_earning_impression));
        assertEquals("0", EarnTest.text(R.id.tv_earning_install));
        assertEquals("1", EarnTest.text(R.id.tv_earning_ref));
        assertEquals("1.2", AppConstants.currentUser.getBalance());
    }

    static void request(String amount, boolean terms) {
        AppHost.type(R.id.et_paytm_amount, amount);
        ((CheckBox) AppHost.top().findViewById(R.id.checkBox_paytm)).setChecked(terms);
        AppHost.click(R.id.button_paytm);
    }

    @Test
    public void payoutChecksTheRequestAndTheServerTakesIt() {
        AppHost.signIn("wallet3", "");
        AppHost.click(R.id.paytm_req);
        assertEquals(AppConstants.currentUser.getMobileNumber(), EarnTest.text(R.id.paytm_no));
        request("20", true);
        assertEquals("Your current Balance is low!!! Please Earn 20.0rs to Redeem Money",
                ShadowToast.getTextOfLatestToast());

        credit("25", "Install");
        AppHost.click(R.id.earning);
        AppHost.click(R.id.paytm_req);
        String[][] refused = {
                {"", "Please enter amount"},
                {"19", "Enter Minimum 20.0rs For Request...."},
                {"26", "Payment Amount is High !!! First earn and then request...."},
                {"25.5", "Payment Amount is High !!! First earn and then request...."}};
        for (String[] step : refused) {
            request(step[0], true);
            assertEquals(step[1], ShadowToast.getTextOfLatestToast());
        }
        request("20", false);
        assertEquals("Please accept our Terms and Condition before Continue", ShadowToast.getTextOfLatestToast());

        request("20", true);
        assertEquals("Payment Successfull", ShadowToast.getTextOfLatestToast());
        AppHost.click(R.id.earning);
        assertEquals("Rs. 5", EarnTest.text(R.id.tv_earning_balance));

        // the screen's balance was 25 and the server's is 5 now: the server refuses
        AppConstants.currentUser.setBalance("25");
        AppHost.click(R.id.paytm_req);
        request("20", true);
        assertEquals("Insufficient balance", ShadowToast.getTextOfLatestToast());
    }
}
