/*
 * A full-screen, non-cancellable prompt that starts a login through WeiboLoginHelper, animating
 * its panel in on show() and out on hide(). The cancel view only reports onLoginCancelled to the
 * listener and does not close the dialog. Before starting the login, the login view registers an
 * activity-result callback on the host BaseActivity, so results reaching that activity are passed
 * to the helper. The listener is read at click time and handed to login, so setListener must be
 * called before the user taps.
 */
package com.sina.weibocamera.common.view.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.base.ActivityCallback;
import com.sina.weibocamera.common.base.ActivityCallbackRegistry;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.manager.WeiboLoginHelper;
import com.sina.weibocamera.common.util.LayoutUtils;

public class LoginDialog extends Dialog{

    private RelativeLayout layout;
    private BaseActivity activity;
    private WeiboLoginHelper loginManager;
    private WeiboLoginHelper.LoginCallback listener;

    public LoginDialog(BaseActivity activity){
        super(activity);
        this.activity = activity;
        loginManager = new WeiboLoginHelper(this.activity);
        initView();
    }

    private void initView(){
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if(window != null){
            // A translucent black background, zero decor padding and a match-parent size make the
            // dialog cover the whole screen.
            window.setBackgroundDrawable(new ColorDrawable(0x30000000));
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        View windowView = LayoutUtils.inflate(activity,R.layout.dialog_login,null);
        setContentView(windowView);
        layout = windowView.findViewById(R.id.login_layout);
        View cancle = windowView.findViewById(R.id.cancel);
        cancle.setOnClickListener(view ->{
            if(listener != null){
                listener.onLoginCancelled();
            }
        });
        View login = windowView.findViewById(R.id.login);
        login.setOnClickListener(view -> {
            activity.addLifecycleListener(new ActivityCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Only the two listed request codes are forwarded. The callback removes itself
                    // after the first activity result of any code.
                    if ((requestCode == 32973 || requestCode == 32974)
                            && loginManager != null) {
                        loginManager.onActivityResult(requestCode, resultCode, data);
                    }
                    activity.removeLifecycleListener(this);
                }

                @Override
                public void release() {
                    ActivityCallbackRegistry.addListener(this);
                }
            });
            // Each tap on login registers one more callback before calling login.
            loginManager.login(listener);
        });
    }

    @Override
    public void show() {
        super.show();
        // The slide-in runs on the panel after the window is shown, and the event call is made on
        // every show.
        Animation anim = AnimationUtils.loadAnimation(activity,R.anim.push_bottom_in);
        layout.startAnimation(anim);
        DataCollectionManager.onEvent("30000009","1181");
    }

    @Override
    public void hide() {
        // The work is posted to the UI thread, so hide() may be called from any thread. The dialog
        // is dismissed only when the slide-out ends, not at once.
        activity.runOnUiThread(() ->{
            Animation anim = AnimationUtils.loadAnimation(activity,R.anim.push_bottom_out);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animationn) {
                    dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            layout.startAnimation(anim);
        });
    }

    public void setListener(WeiboLoginHelper.LoginCallback listener) {
        this.listener = listener;
    }
}
