/*
 * A start-up screen that routes the user by a command carried in its launch intent. StartApp posts
 * this activity as a Runnable. That Runnable sends the user to a login screen, to an
 * advertisement, or to AutoLoginActivity. LogOut signs out the current account and opens login,
 * and Exit finishes. Every static launch helper funnels into launchWithCommand, which starts a
 * fresh task. The advertisement callbacks and the pause/resume lifecycle share the resumed and
 * pendingJump flags, so the jump to AutoLoginActivity waits until the screen is in the foreground.
 */
package com.sina.weibocamera.ui.activity.lead;

import com.sina.weibocamera.common.base.BaseApplication;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.model.json.JsonAdvertisement;
import com.sina.weibocamera.ui.activity.BaseActivity;
import com.sina.weibocamera.ui.view.AdvertisementView;
import com.sina.weibocamera.utils.DelayedHandler;
import com.sina.weibocamera.utils.LogUtils;
import com.sina.weibocamera.utils.PreferenceUtils;
import com.sina.weibocamera.utils.speeder.JumpUtils;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

public class LeaderActivity extends BaseActivity implements AdvertisementView.OnAdvFinishedListener, Runnable {
    static final String TAG = LeaderActivity.class.getSimpleName();

    @BindView(R.id.adv_view)
    AdvertisementView mAdvView;

    /**
     * Set when a jump to AutoLoginActivity must wait for onResume. It is saved in
     * onSaveInstanceState and restored in onCreate.
     */
    private boolean pendingJump = false;
    /**
     * Starts true, so an advertisement that ends before the first onPause jumps at once. onPause
     * clears it, and onResume sets it again after checking pendingJump.
     */
    private boolean resumed = true;
    private AccountSession accountManager;

    /**
     * Reset on each onResume, so the first logged duration runs from construction to the first
     * resume and later ones from one resume to the next.
     */
    private long startTime = System.currentTimeMillis();

    private DelayedHandler delayHandler = new DelayedHandler();

    public enum AppCmd {
        Exit, LogOut, StartApp
    }

    public static void launchWithoutDelay(Activity caller) {
        Bundle params = new Bundle();
        params.putBoolean("quick_start_no_delay", true);

        launchWithCommand(caller, AppCmd.StartApp, params);
    }

    public static void launch(Activity caller, AppCmd cmd) {
        launchWithCommand(caller, cmd, new Bundle());
    }

    /**
     * Every launch helper ends here. A null cmd throws, and a null params is replaced with an
     * empty Bundle. NEW_TASK combined with CLEAR_TASK discards the caller's task, so this activity
     * becomes the root of a new one.
     */
    public static void launchWithCommand(Activity caller, AppCmd cmd, Bundle params) {
        LogUtils.log(TAG, "jumpToThis activity -> " + caller + " cmd -> " + cmd + " params -> " + params);

        if (cmd == null) {
            throw new IllegalArgumentException("EAppCmd must be valid !");
        }

        if (params == null) {
            params = new Bundle();
        }

        Intent intent = new Intent(caller, LeaderActivity.class);
        params.putSerializable("cmd", cmd);

        intent.putExtras(params);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        caller.startActivity(intent);
    }

    /**
     * Relaunches with LogOut and puts the message and the auto_login flag next to cmd.
     */
    public static void launchWithErrorMsg(Activity caller, String error_msg) {
        Bundle params = new Bundle();
        params.putString("error_msg", error_msg);
        params.putBoolean("auto_login", true);
        launchWithCommand(caller, AppCmd.LogOut, params);
    }

    /**
     * No bundle, or a bundle without a cmd key, counts as StartApp, as for a plain start with no
     * extras. A cmd key that holds null skips the switch, and nothing happens.
     */
    private void parseIntent(Bundle bundle) {
        LogUtils.log(TAG, "parseIntent -> " + bundle);
        AppCmd cmd = AppCmd.StartApp;
        if (bundle != null && bundle.containsKey("cmd")) {
            cmd = (AppCmd) bundle.getSerializable("cmd");
        }
        if (cmd != null) {
            switch (cmd) {
                case StartApp:
                    if (bundle != null && bundle.getBoolean("quick_start_no_delay", false)) {
                        scheduleJump(true);
                    } else {
                        scheduleJump(false);
                    }
                    break;
                case LogOut:
                    LogUtils.d("hcq", "leaderActivity LogOut");
                    BaseApplication.sInstance.logout(BaseApplication.sInstance.getCurrentAccount());
                    LeadLoginActivity.startLogin(this);
                    break;
                case Exit:
                    finish();
                    break;
                default:

                    break;
            }
        }
    }

    @Override
    public void onAdvDismissed(JsonAdvertisement adv) {
        // If the advertisement ends while the screen is paused, the jump is owed to onResume
        // instead of being made from the background.
        if (resumed) {
            JumpUtils.jumpTo(this, AutoLoginActivity.class);
            finish();
        } else {
            pendingJump = true;
        }
    }

    public void scheduleJump(boolean immediate) {
        // Removing pending posts first means repeated calls, such as one from onNewIntent, queue
        // run() only once.
        delayHandler.removeCallbacks(this);
        delayHandler.postDelayed(this, 0L);
    }

    @Override
    public void onAdvClicked(JsonAdvertisement adv) {
        // Only records that a jump is owed; onResume makes it the next time this screen resumes.
        pendingJump = true;
    }

    @Override
    protected boolean isSupportGestureBack(MotionEvent e) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Ignore, 忽略用户按返回键的操作
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.leader_act);

        ButterKnife.bind(this);

        accountManager = BaseApplication.sInstance.getAccountSession();

        // Restores a jump that was owed before recreation, so onResume can still make it.
        if (savedInstanceState != null) {
            pendingJump = savedInstanceState.getBoolean("key_start_app_on_sight", false);
        }
        StatConfig.setDebugEnable(false);
        StatConfig.setAutoExceptionCaught(false);
        StatConfig.initNativeCrashReport(this, null);
        try {
            StatService.startStatService(this, "YOUR_MTA_APP_KEY", "2.2.0");
        } catch (MtaSDkException e) {
            e.printStackTrace();
        }

        // Routing runs last, after the view binding and accountManager that run() relies on are
        // set.
        parseIntent(getIntent().getExtras());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdvView.recycleBitmap();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A relaunch delivered to an existing instance is routed the same way as the first intent.
        parseIntent(intent != null ? intent.getExtras() : null);
    }

    @Override
    protected void onPause() {
        super.onPause();

        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (pendingJump) {
            // Cleared before the jump, so a later resume cannot start AutoLoginActivity a second
            // time.
            pendingJump = false;

            JumpUtils.jumpTo(this, AutoLoginActivity.class);
            finish();
        }

        resumed = true;

        LogUtils.d(TAG, "初始化耗时:" + (System.currentTimeMillis() - startTime));
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Persists the owed jump so that recreating the screen while it is paused does not lose
        // it.
        outState.putBoolean("key_start_app_on_sight", pendingJump);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void run() {
        // Without a current user, the lead is marked shown and login opens. With a user, the first
        // launch goes to LeadLoginActivity's auto-login. Later launches show an advertisement if
        // showAdvertisement returns true and wait for its callbacks; otherwise they jump straight
        // to AutoLoginActivity.
        if (accountManager.getCurrentUser() != null) {
            LogUtils.log("\t Current user is -> " + accountManager.getCurrentUser());

            if (!PreferenceUtils.isLeadShown()) {
                PreferenceUtils.markLeadShown();
                LeadLoginActivity.startAutoLogin(this);
            } else if (mAdvView.showAdvertisement()) {
                mAdvView.setOnAdvFinishedListener(this);
            } else {
                JumpUtils.jumpTo(this, AutoLoginActivity.class);
                finish();
            }
        } else {
            PreferenceUtils.markLeadShown();
            LeadLoginActivity.startLogin(this);
        }
    }
}
