/*
 * Holds process-wide mutable settings that the screens share. These are reward amounts, the
 * counters AdActivity uses to choose its ad mode, the signed-in user, key names, and the server
 * endpoints. Every URL field is built from baseUrl once, when the class is initialized.
 */
package valbera.earn_cash_paytm.config;

import valbera.earn_cash_paytm.model.UserInfo;

public class AppConstants {
    /**
     * Reward amounts sent as the balance value by WallUpdateTask: 0.2 for a click, 0.05 for an
     * impression and 0.4 for a finished rewarded video.
     */
    public static double clickReward = 0.2;
    public static double impressionReward = 0.05;
    public static double installReward = 0.4;
    /**
     * Together with clickCount and impressionCount, this sets the thresholds AdActivity compares
     * watchCount against. With the defaults 0.0, 0.0 and 1.0, watchCount 0 gives impression mode
     * (0 <= 0). After one success, watchCount 1 fails both earlier checks and reaches video mode
     * (1 <= 1), which resets it to 0.
     */
    public static double videoCount = 1.0;

    public static double clickCount=0.0;

    /**
     * Raised by one each time WallUpdateTask reports success.
     */
    public static int watchCount = 0;

    public static double impressionCount = 0.0;
    public static double maxImpression=120;

    public static double minimumPayout=20;

    public static String pendingMessage="";


    /**
     * Countdown length in milliseconds for the impression timer. AdActivity also divides by it to
     * turn the remaining time into a percentage.
     */
    public static long adDurationMillis = 0;

    /**
     * The signed-in user, whose id WallUpdateTask sends with every earning request.
     */
    public static UserInfo currentUser;
    public static String userIdKey = "user_id";
    public static String mobileKey = "mo_no";
    public static String referCodeKey = "refer_code";
    public static String totalEarnKey = "total_earn";
    public static String referEarnKey = "refer_earn";
    public static String userNameKey = "user_name";


    public static String successKey = "success";
    public static String errorKey = "error";
    public static String errorEvent = "error";
    public static String impressionEvent = "impression";
    public static String clickEvent = "click";
    public static String installEvent = "install";


    /**
     * Query-string fragments that start with "&" so they can follow an existing parameter.
     */
    public static String balanceParam="&balance=";
    public static String typeParam="&type=";

    public static String amountParam="&amount=";

    public static String linkKey = "link";

    /**
     * Set to true by AdActivity just before it closes after a reward.
     */
    public static Boolean rewardGranted = false;

    public static String userType = "User";

    // the system property "rewards.url" points the app at another rewards server
    private static String baseUrl = System.getProperty("rewards.url", "http://www.rewards-host.example/paytm_cash/");

    /**
     * Evaluated once at class initialization, so setting rewards.url after AppConstants has loaded
     * leaves these URLs unchanged.
     */
    public static String loginUrl = baseUrl + "login.php";
    public static String registerUrl = baseUrl + "register.php";
    public static String wallUpdateUrl = baseUrl + "wall_update.php";
    public static String paytmRequestUrl = baseUrl + "user_paytm_request.php";
    public static String myEarningUrl = baseUrl+ "myearning.php";
    public static String todayEarnUrl = baseUrl + "todayearn.php";
    public static String checkUpdateUrl = baseUrl + "checkupdate.php";
    public static String welcomeUrl = baseUrl + "welcome.php";
    public static String rateUrl = baseUrl + "rate.php";
    public static String notificationUrl = baseUrl + "notification.php";
    public static String youtubeUrl = baseUrl + "youtube.php";
    public static String howToUseUrl = baseUrl + "howtouse.php";
    public static String profileUrl = baseUrl + "profile.php";
}
