/*
 * Drives registration and login through the app's own screens with AppHost, against the local
 * rewards server that each test makes sure is running. Every test gets a fresh user name from
 * newName, because the server is kept across tests and still knows the users registered earlier.
 * Results are read from the top activity, the latest toast, the error set on an input field,
 * AppConstants.currentUser and the "login" shared preferences.
 */
package valbera.earn_cash_paytm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.EditText;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import valbera.earn_cash_paytm.config.AppConstants;
import valbera.earn_cash_paytm.pocket.LoginActivity;
import valbera.earn_cash_paytm.pocket.MainActivity;
import valbera.earn_cash_paytm.pocket.R;
import valbera.earn_cash_paytm.pocket.RegisterActivity;

/** Jobs 3 and 4: register and log in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Shared by all test methods and never reset, so names stay unique for as long as the server
     * remembers users.
     */
    static int users;

    @Before
    public void startServer() throws Exception {
        AppHost.server();
    }

    /**
     * The counter is incremented before use: the first call gives "account1", the next "account2".
     */
    static String newName() {
        return "account" + (++users);
    }

    /**
     * Reads the error shown on an input of whatever activity is on top; it is null if no error was
     * set.
     */
    static CharSequence error(int fieldId) {
        return ((EditText) AppHost.top().findViewById(fieldId)).getError();
    }

    @Test
    public void registeredUserLogsInAndIsKept() {
        String name = newName();
        // signIn registers with mobile "98765" followed by the name's length, so "account1" gets
        // "987658", which the next check expects.
        assertTrue(AppHost.signIn(name, "") instanceof MainActivity);
        assertEquals(name, AppConstants.currentUser.getUserName());
        assertEquals("98765" + name.length(), AppConstants.currentUser.getMobileNumber());
        assertTrue(AppConstants.currentUser.getReferCode().startsWith("REF"));
        SharedPreferences login = AppHost.top().getSharedPreferences("login", 0);
        assertTrue(login.getBoolean("isLog", false));
        assertEquals(name, login.getString("email", ""));

        // saved credentials log in by themselves on the next start
        assertTrue(AppHost.launch() instanceof MainActivity);
        // launch resets currentUser to null, so the user here must have been restored from the
        // saved credentials alone.
        assertEquals(name, AppConstants.currentUser.getUserName());
    }

    @Test
    public void registerChecksEachFieldThenTheServer() throws Exception {
        AppHost.launch();
        AppHost.click(R.id.button_first);
        AppHost.click(R.id.tv_dont);
        // Each row names the field typed before a submit and the toast it must give. Fields stay
        // filled from row to row, so each submit fails on the first field that is still empty; row
        // 0 types nothing.
        String[][] steps = {
                {null, "Please enter Username"},
                {"username", "Please enter Mobile number"},
                {"mobile", "Please enter Password"},
                {"pass", "Please enter Confirm Password"},
                {"cpass", "Password and Confirm password not matched"}};
        // Index 0 is never read, because step 0 types no field.
        int[] fields = {0, R.id.et_regis_username, R.id.et_regis_mobile, R.id.et_regis_pass, R.id.et_regis_cpass};
        for (int i = 0; i < steps.length; i++) {
            if (i > 0) {
                // The confirm field gets "other" so that it differs from the password and the
                // mismatch toast shows; every other field gets "taken-" plus the counter.
                AppHost.type(fields[i], i == 4 ? "other" : "taken-" + users);
            }
            assertTrue(AppHost.click(R.id.button_submit) instanceof RegisterActivity);
            assertEquals(steps[i][1], ShadowToast.getTextOfLatestToast());
        }
        // Making the confirm password equal to the password completes the form, and success
        // returns to the login screen.
        AppHost.type(R.id.et_regis_cpass, "taken-" + users);
        assertTrue(AppHost.click(R.id.button_submit) instanceof LoginActivity);
        assertEquals("Register Successfully", ShadowToast.getTextOfLatestToast());

        AppHost.click(R.id.tv_dont);
        // Registering the name just accepted must be refused by the server, and the app stays on
        // the form.
        AppHost.type(R.id.et_regis_username, "taken-" + users);
        AppHost.type(R.id.et_regis_mobile, "1");
        AppHost.type(R.id.et_regis_pass, "pw");
        AppHost.type(R.id.et_regis_cpass, "pw");
        assertTrue(AppHost.click(R.id.button_submit) instanceof RegisterActivity);
        assertEquals("User name already registered", ShadowToast.getTextOfLatestToast());

        // no answer from the server is no registration
        String registerUrl = AppConstants.registerUrl;
        // Port 0 binds a free port, and the socket is closed when the try ends, so the URL points
        // at a port where nothing listens and the request cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConstants.registerUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/register.php";
        }
        // The finally restores the static URL even if the assertion fails, since later tests share
        // AppConstants.
        try {
            assertTrue(AppHost.click(R.id.button_submit) instanceof RegisterActivity);
        } finally {
            AppConstants.registerUrl = registerUrl;
        }
        assertEquals("Error connecting server", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.click(R.id.tv_already) instanceof LoginActivity);
    }

    @Test
    public void loginMarksBadFieldsAndToastsServerErrors() {
        String name = newName();
        AppHost.signIn(name, "");
        AppHost.click(R.id.setting);
        AppHost.click(R.id.log_out);
        assertTrue(AppHost.top() instanceof LoginActivity);
        assertNull(AppConstants.currentUser);

        // An empty username is marked on its field as required, not reported by toast.
        AppHost.click(R.id.button_login);
        assertEquals("This field is required", error(R.id.et_login_username).toString());
        AppHost.type(R.id.et_login_username, name);
        AppHost.type(R.id.et_login_pass, "s");
        AppHost.click(R.id.button_login);
        assertEquals("This password is too short", error(R.id.et_login_pass).toString());

        // A password long enough to pass the length check but wrong is marked on the password
        // field after the server answers.
        AppHost.type(R.id.et_login_pass, "wrong");
        assertTrue(AppHost.click(R.id.button_login) instanceof LoginActivity);
        assertEquals("This password is incorrect", error(R.id.et_login_pass).toString());

        // An unknown user is reported by toast, and the login flag must not be set.
        AppHost.type(R.id.et_login_username, "nobody");
        AppHost.click(R.id.button_login);
        assertEquals("User not registered", ShadowToast.getTextOfLatestToast());
        assertFalse(AppHost.top().getSharedPreferences("login", 0).getBoolean("isLog", false));
    }
}
