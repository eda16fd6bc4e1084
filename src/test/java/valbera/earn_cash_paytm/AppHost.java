package valbera.earn_cash_paytm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import rewards.RewardsServer;
import valbera.earn_cash_paytm.config.AppConstants;
import valbera.earn_cash_paytm.pocket.FirstActivity;
import valbera.earn_cash_paytm.pocket.R;

/**
 * The host's part, as Android does it: starts the launcher activity and each activity that the app
 * starts, keeps them as a back stack, and runs the main looper until the app settles.
 */
public class AppHost {
    private static RewardsServer server;
    public static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents that the app sent to other apps (store, share). */
    public static final List<Intent> outside = new ArrayList<>();
    /** Background tasks wait here until a frame is drawn, then run one at a time, as Android runs them. */
    private static final List<Runnable> held = new ArrayList<>();
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static final AtomicInteger unfinished = new AtomicInteger();

    /** Starts the replacement of the rewards server, once, and points the app at it. */
    public static RewardsServer server() throws IOException {
        if (server == null) {
            server = RewardsServer.start(0, "stubs/server/rewards/rewards.properties");
            System.setProperty("rewards.url", "http://127.0.0.1:" + server.port() + "/paytm_cash/");
        }
        return server;
    }

    /** Starts the app from its launcher activity with the statics of a fresh process. */
    public static Activity launch() {
        AppConstants.currentUser = null;
        AppConstants.watchCount = 0;
        AppConstants.rewardGranted = false;
        stack.clear();
        outside.clear();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Application app = RuntimeEnvironment.getApplication();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return settle();
    }

    public static Activity click(int viewId) {
        top().findViewById(viewId).performClick();
        return settle();
    }

    public static void type(int viewId, String text) {
        ((TextView) top().findViewById(viewId)).setText(text);
    }

    /** Registers a new user through the app (with a referral code, or "") and logs in as it. */
    public static Activity signIn(String name, String referCode) {
        if (launch() instanceof FirstActivity) {
            click(R.id.button_first);
        }
        click(R.id.tv_dont);
        type(R.id.et_regis_username, name);
        type(R.id.et_regis_mobile, "98765" + name.length());
        type(R.id.et_regis_pass, "secret");
        type(R.id.et_regis_cpass, "secret");
        type(R.id.et_regis_code, referCode);
        click(R.id.button_submit);
        type(R.id.et_login_username, name);
        type(R.id.et_login_pass, "secret");
        return click(R.id.button_login);
    }

    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private static void start(Intent intent) {
        String name = intent.getComponent().getClassName();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get().getClass().getName().equals(name)) {
                    while (stack.size() > i) {
                        stack.remove(stack.size() - 1).pause().stop().destroy();
                    }
                }
            }
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.get().isFinishing()) {
            below.pause();
        }
        try {
            stack.add(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (below != null && !below.get().isFinishing()) {
            below.stop();
        }
    }

    /**
     * Runs the main looper, its clock going on as the real one does (so that frames are drawn),
     * waiting for background tasks, until nothing is left to do.
     */
    public static Activity settle() {
        Application app = RuntimeEnvironment.getApplication();
        long deadline = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || unfinished.get() > 0 || !held.isEmpty();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (Runnable task : held) {
                unfinished.incrementAndGet();
                worker.execute(() -> {
                    try {
                        task.run();
                    } finally {
                        unfinished.decrementAndGet();
                    }
                });
            }
            held.clear();
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                busy = true;
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    start(next);
                } else {
                    outside.add(next);
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    busy = true;
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i).pause().stop().destroy();
                    if (wasTop && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                }
            }
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return top();
    }
}
