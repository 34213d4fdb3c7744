/*
 * Login and entry screen drawn over the intro pager. Its mode, taken from the launch extras,
 * decides whether the login/register buttons or an enter button are shown. onCreate binds the
 * views, creates LeadPresenter and LeadModel, and wires the presenter's callbacks to this activity
 * before reading the extras and calling setupViews. Login runs through the presenter, and both the
 * LeadEventListener and IModelCallback methods show or dismiss one loading dialog. A successful
 * RLogin response passes its DAccount to LeadImportRelations.openNextPage, and activity results
 * under request code 543 are turned back into button clicks.
 */
package com.sina.weibocamera.ui.activity.lead;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.model.json.DAccount;
import com.sina.weibocamera.model.json.RLogin;
import com.sina.weibocamera.ui.activity.BaseActivity;
import com.sina.weibocamera.ui.activity.SimpleWebViewActivity;
import com.sina.weibocamera.common.view.dialog.LoadingDialog;
import com.sina.weibocamera.utils.DelayedHandler;
import com.sina.weibocamera.utils.speeder.BModel;
import com.sina.weibocamera.utils.speeder.BRequest;
import com.sina.weibocamera.utils.speeder.JumpUtils;
import com.sina.weibocamera.utils.speeder.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LeadLoginActivity extends BaseActivity implements View.OnClickListener, LeadCallback.LeadEventListener, BModel.IModelCallback, Runnable {

    /**
     * Opens this screen in guide-page mode with auto_login set to true, so the enter button leads
     * on to LeaderActivity.
     */
    public static void startAutoLogin(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_mode", MODE_GUIDE_PAGE_LOGIN_BUTTON);
        bundle.putBoolean(EXTRA_AUTO_LOGIN, true);
        JumpUtils.jumpTo(activity, null, LeadLoginActivity.class, bundle);
    }

    /**
     * Opens this screen in preloader-button mode with auto_login false. The login/register layout
     * shows, and a swipe past the last page does not log in.
     */
    public static void startLogin(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_mode", MODE_PRELOADER_LOGIN_BUTTON);
        bundle.putBoolean(EXTRA_AUTO_LOGIN, false);
        JumpUtils.jumpTo(activity, null, LeadLoginActivity.class, bundle);
    }


    /**
     * The three launch modes stored under key_mode; setupViews and the swipe and click handlers
     * branch on them.
     */
    private static final int MODE_PRELOADER_LOGIN_BUTTON = 1; // 启动页上的登录按钮
    private static final int MODE_PRELOADER_AUTO_LOGIN = 2; //自动登录
    private static final int MODE_GUIDE_PAGE_LOGIN_BUTTON = 3; //新手指引页中的登录按钮

    /**
     * Layout states for updateLayoutForState. States 3 and 102 take the same branch, and any other
     * value shows the login/register layout.
     */
    private static final int STATE_ENTER_INPUT_PHONE = 3;
    private static final int STATE_LOGIN_OR_REGISTER = 101;
    private static final int STATE_ENTER_APPLICATION = 102;

    private static final String EXTRA_AUTO_LOGIN = "auto_login";


    @BindView(R.id.backgound_image)
    ImageView mImageView;

    @BindView(R.id.register_text)
    TextView mLinkedTextView;
    @BindView(R.id.lead_introduce_view)
    LeadIntroduceView mIntroduceView;//新手引导图

    @BindView(R.id.enter_button)
    Button mEnterButton;//进入APP的按钮
    @BindView(R.id.login_register_layout)
    LinearLayout mLoginRegisterLayout;//登录和注册按钮的布局

    private LoadingDialog loadingDialog;

    private String errorMessage;

    /**
     * Stays MODE_PRELOADER_LOGIN_BUTTON when the intent has no extras, since readArguments is then
     * not called.
     */
    private int loginMode = MODE_PRELOADER_LOGIN_BUTTON;

    /**
     * Carries the delayed error toast and the posted login runnables.
     */
    private DelayedHandler taskRunner = new DelayedHandler();

    private boolean autoLogin = true;//是否自动登录

    private LeadPresenter requestManager;
    private LeadModel authHelper;

    /**
     * Only error_msg, key_mode and auto_login are read. A missing key_mode falls back to
     * MODE_PRELOADER_LOGIN_BUTTON.
     */
    protected void readArguments(Bundle args) {
        errorMessage = args.getString("error_msg");
        loginMode = args.getInt("key_mode", MODE_PRELOADER_LOGIN_BUTTON);
        autoLogin = args.getBoolean(EXTRA_AUTO_LOGIN, true);
    }

    private void setupViews() {
        String textRegister = getResources().getString(R.string.value_lead_input_picture_register_head);
        String textNotRegister = getResources().getString(R.string.value_lead_input_picture_register_tail);
        // Only the tail text is made clickable. With a 5-character head and a 4-character tail,
        // the span covers offsets 5 to 9.
        SpannableString registerText = new SpannableString(textRegister + textNotRegister);
        registerText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Routes through the activity's onClick with the text view, whose register_text id
                // selects the register branch.
                LeadLoginActivity.this.onClick(mLinkedTextView);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Colors the link and removes the default underline after the base span style is
                // applied.
                ds.setColor(ContextCompat.getColor(LeadLoginActivity.this, R.color.text_color_click_75_105_150_FF4B6996));
                ds.setUnderlineText(false);
            }
        }, textRegister.length(), textRegister.length() + textNotRegister.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mLinkedTextView.setText(registerText);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        mLinkedTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // There is no default case, so a key_mode other than 1, 2 or 3 leaves both layouts as the
        // inflated layout sets them.
        switch (loginMode) {
            case MODE_PRELOADER_LOGIN_BUTTON://预加载页点击登录按钮
                updateLayoutForState(STATE_LOGIN_OR_REGISTER);
                break;
            case MODE_PRELOADER_AUTO_LOGIN://预允加载页自动登录
                // canAutoLogin decides whether auto-login mode opens straight on the enter state
                // or falls back to login/register.
                if (authHelper.canAutoLogin()) {
                    updateLayoutForState(STATE_ENTER_APPLICATION);
                } else {
                    updateLayoutForState(STATE_LOGIN_OR_REGISTER);
                }
                break;
            case MODE_GUIDE_PAGE_LOGIN_BUTTON:
                updateLayoutForState(STATE_ENTER_APPLICATION);
                break;
        }
        // process custom message
        if (!TextUtils.isEmpty(errorMessage)) {
            // The error toast is delayed 800 ms and shown by run(); an empty or absent error_msg
            // posts nothing.
            taskRunner.postDelayed(this, 800L);
        }
        mIntroduceView.setOnLastPageSwipeRightListener(new LeadIntroduceView.OnLastPageSwipeRightListener() {

            @Override
            public void onLastPageSwipeRight2(int position) {
                // In the preloader modes, a swipe past the last page logs in only when auto_login
                // is set and LeadModel allows it. Guide-page mode treats the swipe like a tap on
                // the enter button.
                switch (loginMode) {
                    case MODE_PRELOADER_LOGIN_BUTTON:
                        if (autoLogin && authHelper.canAutoLogin()) {
                            taskRunner.post(new Runnable() {

                                @Override
                                public void run() {
                                    requestManager.login(LeadModel.getLoginParams());
                                }

                            });
                        }
                        break;
                    case MODE_PRELOADER_AUTO_LOGIN:
                        if (autoLogin && authHelper.canAutoLogin()) {
                            taskRunner.post(new Runnable() {

                                @Override
                                public void run() {
                                    requestManager.login(LeadModel.getLoginParams());
                                }

                            });
                        }
                        break;
                    case MODE_GUIDE_PAGE_LOGIN_BUTTON:
                        LeadLoginActivity.this.onClick(mEnterButton);
                        break;
                }
            }
        });
        mIntroduceView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // In guide-page mode each page change re-evaluates the enter button, so it shows
                // only on the last page.
                switch (loginMode) {
                    case MODE_GUIDE_PAGE_LOGIN_BUTTON:
                        updateLayoutForState(STATE_ENTER_APPLICATION);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void showLoading() {
        // Guards against a second dialog while one exists and against showing on a finishing
        // activity.
        if (!isFinishing() && loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
        }
    }

    /**
     * The field is cleared on every path, so the next showLoading can create a fresh dialog.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        } else {
            loadingDialog = null;
        }
    }

    public DelayedHandler getTaskRunner() {
        return taskRunner;
    }




    /**
     * For the enter states, the login/register layout is hidden and the enter button appears only
     * on the last intro page. On page 2 of 3 it is visible; on page 1 it is hidden.
     */
    protected void updateLayoutForState(int state) {
        switch (state) {
            case STATE_ENTER_INPUT_PHONE:
            case STATE_ENTER_APPLICATION:
                mLoginRegisterLayout.setVisibility(View.GONE);
                if (mIntroduceView.isLastPosition()) {
                    mEnterButton.setVisibility(View.VISIBLE);
                } else {
                    mEnterButton.setVisibility(View.GONE);
                }
                break;
            default:
                mLoginRegisterLayout.setVisibility(View.VISIBLE);
                mEnterButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoginSucceeded(Bundle params, Bundle result) {
        hideLoading();
    }

    @Override
    public void onLoginFailed(Bundle params, Exception e) {
        hideLoading();
        // A key_type of 2 in auto-login mode falls back to the login/register layout; other
        // failures only dismiss the dialog.
        if (params.getInt("key_type") == 2
                && loginMode == MODE_PRELOADER_AUTO_LOGIN) {
            updateLayoutForState(STATE_LOGIN_OR_REGISTER);
        }
    }

    @Override
    public void onLoginStarted(Bundle params) {
        showLoading();
    }

    @Override
    public void onLoginCompleted(Bundle loginParams, Bundle result) {
        hideLoading();
        // The same fallback as in onLoginFailed runs here, so a completed login with key_type 2 in
        // auto-login mode also shows the login/register layout.
        if (loginParams.getInt("key_type") == 2
                && loginMode == MODE_PRELOADER_AUTO_LOGIN) {
            updateLayoutForState(STATE_LOGIN_OR_REGISTER);
        }
    }

    @Override
    protected boolean isSupportGestureBack(MotionEvent ev) {
        return false;
    }

    public void onActionBarLeftButtonClick(View view) {
        finish();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the SSO handler first, whatever the request code.
        authHelper.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        switch (requestCode) {
            // Result 123 replays a click on the register view and 124 replays one on the first
            // login button; these are the codes LeadLoginPopActivity sets. onClick reads only the
            // id, so the views found here must exist in this layout.
            case 543:
                switch (resultCode) {
                    case 123:
                        onClick(findViewById(R.id.lead_login_register));
                        break;
                    case 124:
                        onClick(findViewById(R.id.lead_login_btn_1));
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, LeaderActivity is asked to run its Exit command.
        LeaderActivity.launchWithCommand(this, LeaderActivity.AppCmd.Exit, null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The three register ids open the registration page in a web view titled from
            // leader_login_register, then record statistics event 1181 with action register.
            case R.id.lead_login_register:
            case R.id.lead_login_register_btn_2:
            case R.id.register_text:
                SimpleWebViewActivity.launch(this, "http://mobile.example/reg", getResources().getString(R.string.leader_login_register));
                Map<String, String> params = new HashMap<>();
                params.put("action", "register");
                StatisticsManager.onEvent(this, "1181", params);
                break;
            case R.id.lead_login_btn_1:
            case R.id.lead_login_btn_2:
                // Both login buttons start a login with the parameters from LeadModel and record
                // event 1181 with action login.
                requestManager.login(LeadModel.getLoginParams());
                Map<String, String> params2 = new HashMap<>();
                params2.put("action", "login");
                StatisticsManager.onEvent(this, "1181", params2);
                break;
            case R.id.enter_button:

                // Guide-page mode opens LeaderActivity directly, and every other mode logs in.
                // Either way the event is recorded with action login.
                if (loginMode == MODE_GUIDE_PAGE_LOGIN_BUTTON) {
                    LeaderActivity.launchWithoutDelay(this);
                } else {
                    requestManager.login(LeadModel.getLoginParams());
                }


                Map<String, String> params3 = new HashMap<>();
                params3.put("action", "login");
                StatisticsManager.onEvent(this, "1181", params3);
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lead_login_act);
        // Views are bound before the presenter and setupViews use them, and authHelper must exist
        // before setupViews calls canAutoLogin.
        ButterKnife.bind(this);
        requestManager = new LeadPresenter(this);
        authHelper = new LeadModel(this);
        // LeadModel serves as the presenter's callback, and this activity receives both the model
        // and the event callbacks.
        requestManager.setCallback(authHelper);
        requestManager.setModelCallback(this);
        requestManager.setEventListener(this);
        if (getIntent() != null && getIntent().getExtras() != null) {
            readArguments(getIntent().getExtras());
        }
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing when the activity is destroyed.
        hideLoading();
    }

    @Override
    public void onRequestStart(BRequest request) {
        // Only RLogin requests change the UI; other requests are ignored here and in the other
        // response methods.
        if (request instanceof RLogin) {
            showLoading();
        }
    }

    @Override
    public void onResponseError(BRequest request, Exception error) {
        if (request instanceof RLogin) {
            hideLoading();
        }
    }

    @Override
    public void onResponseFailed(BRequest request, JSONObject response) {
        if (request instanceof RLogin) {
            hideLoading();
            // Shows the message of the failed login response as a short toast.
            ToastUtils.showShortTextToast(((RLogin) request).getFailedResponse().getMessage());
        }
    }

    @Override
    public void onResponseSuccess(BRequest request, JSONObject response) {
        if (request instanceof RLogin) {
            hideLoading();
            // The success response of an RLogin is cast to DAccount before being handed on to the
            // next page.
            DAccount loginInfo = (DAccount) request.getSuccessResponse();
            LeadImportRelations.openNextPage(LeadLoginActivity.this, loginInfo);
        }
    }

    @Override
    public void run() {
        // Runs from taskRunner 800 ms after setupViews when error_msg was supplied.
        ToastUtils.showShortTextToast(errorMessage);
    }
}
