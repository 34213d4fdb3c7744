/*
 * Follow button for one user. bindUser picks a display state from login status and the user's
 * follow flags. A click unfollows from a following state, or queues a login-required action that
 * then follows from the not-followed state. Network results update the User object and, if the
 * button still shows that same user, the state. updateState is the only place the visuals change,
 * and it ignores a repeat of the current state.
 */
package com.sina.weibocamera.ui.view;

import com.sina.weibocamera.common.base.BaseApplication;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.manager.LoginRequiredAction;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.BaseResult;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.task.TaskScheduler;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.manager.api.ApiProvider;

public class FocusButton extends LinearLayout implements View.OnClickListener {
    /**
     * The user currently bound; callbacks compare against it by identity so a late response does
     * not repaint a button now bound to someone else.
     */
    private User user;
    private View container;
    private ImageView icon;
    private ProgressBar progressBar;
    /**
     * -1 matches no state code, so the first updateState call always applies.
     */
    private int state = -1;

    public FocusButton(Context context) {
        super(context);
        init(null);
    }

    public FocusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FocusButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        int layout = R.layout.vw_focus_button;
        // Only attribute index 0 is read: a replacement layout resource that defaults to
        // vw_focus_button.
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.FocusButton);
            int N = ta.getIndexCount();
            for (int i = 0; i < N; i++) {
                int item = ta.getIndex(i);
                switch (item) {
                    case 0:
                        layout = ta.getResourceId(item, R.layout.vw_focus_button);
                        break;

                }
            }
            ta.recycle();
        }
        // inflate with this as root returns this layout itself, so container is the button, and
        // the tag bindUser sets on this view is what onClick reads.
        container = LayoutInflater.from(getContext()).inflate(layout, this);
        icon = (ImageView) container.findViewById(R.id.focus_image);
        progressBar = (ProgressBar) container.findViewById(R.id.progressbar);
        container.setOnClickListener(this);

        setGravity(Gravity.CENTER);
        // Shows the not-followed look until bindUser sets the real state.
        updateState(2);

    }

    // 0: hidden, 1: following, 2: not followed, 3: mutual follows, 4: loading
    private void updateState(int newState) {
        // State 4 only toggles the progress bar, so the last icon stays visible beneath it.
        if (state == newState)
            return;
        state = newState;
        switch (state) {
            case 0:
                container.setVisibility(View.GONE);
                break;
            case 1:
                container.setVisibility(View.VISIBLE);
                icon.setImageResource(R.drawable.fan_icon_focused);
                progressBar.setVisibility(View.GONE);
                break;
            case 2:
                container.setVisibility(View.VISIBLE);
                icon.setImageResource(R.drawable.fan_icon_add);
                progressBar.setVisibility(View.GONE);
                break;
            case 4:
                container.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case 3:
                container.setVisibility(View.VISIBLE);
                icon.setImageResource(R.drawable.fan_icon_both);
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks before any bindUser call find no User tag and are ignored.
        if (!(view.getTag() instanceof User)) {
            // something is wrong.
            return;
        }
        final User user = (User) view.getTag();
        // States 0 and 4 match no case, so taps while a request is pending are dropped.
        switch (state) {
            case 1:
            case 3:
                unfollow(user);
                break;
            case 2:
                Context context = getContext();
                if (context instanceof BaseActivity) {
                    // Clears the scheduler queue, enqueues a LoginRequiredAction for this
                    // activity, and runs follow from the callback once dispatched; if the context
                    // is not a BaseActivity, the tap does nothing.
                    TaskScheduler.getInstance().reset()
                            .enqueue(new LoginRequiredAction((BaseActivity) context))
                            .setCallback(() -> {
                                follow(user);
                            }).dispatch();
                }

                break;
        }

    }

    public void bindUser(User user) {
        this.user = user;
        // When logged out, the button always shows not-followed so a tap leads through the login
        // step. A logged-in user viewing themselves gets no button. Otherwise following plus being
        // followed gives 3, following only gives 1, and anything else gives 2.
        if (!UserSession.isLoggedIn()) {
            setVisibility(View.VISIBLE);
            setTag(user);
            updateState(2);
            setTag(user);
        } else if (!UserSession.isCurrentUser(user)) {
            setVisibility(View.VISIBLE);
            if (user.isFollowing()) {
                if (user.isFollowingMe()) {
                    updateState(3);
                } else {
                    updateState(1);
                }
            } else {
                updateState(2);
            }
            setTag(user);
        } else {
            setVisibility(View.GONE);
        }

    }

    private void follow(User user) {

        // Without a network the request is skipped and the state stays as it was.
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.instance)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            return;
        }

        // Switches to loading before the request so repeated taps match no case in onClick.
        updateState(4);
        ApiProvider.getService().follow(Long.valueOf(user.id).longValue()).compose(SchedulerTransformers.ioToMain())
                .subscribe(new ResultSubscriber(ListUtils.unwrap(getContext())) {
                    @Override
                    protected void onSuccess(BaseResult result) {
                        // Updates the requested user's flag so a later bindUser shows the new state.
                        user.following = "1";
                        // The flag on the user object is always updated, but the button is
                        // repainted only if it still shows that same user instance.
                        if (FocusButton.this.user == user) {
                            updateState(user.isFollowingMe() ? 3 : 1);
                        }
                        ToastUtils.showToast(R.string.add_follow_success);
                    }

                    @Override
                    protected boolean showError(ApiException e) {
                        if (FocusButton.this.user == user) {
                            // Rebinding restores the state from the user's unchanged flags and
                            // replaces the loading state. Returning true marks the error handled;
                            // the fail toast appears only when the base class showed nothing.
                            bindUser(user);
                        }
                        if (!super.showError(e)) {
                            ToastUtils.showToast(R.string.add_follow_fail);
                        }
                        return true;
                    }
                });
    }

    private void unfollow(User user) {

        if (!NetworkUtils.isNetworkAvailable(BaseApplication.instance)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            return;
        }

        updateState(4);
        ApiProvider.getService().unfollowUser(Long.valueOf(user.id).longValue()).compose(SchedulerTransformers.ioToMain())
                .subscribe(new ResultSubscriber(ListUtils.unwrap(getContext())) {
                    @Override
                    protected void onSuccess(BaseResult result) {
                        // Clearing the flag makes a later bindUser of this user show the
                        // not-followed state.
                        user.following = "0";
                        if (FocusButton.this.user == user) {
                            updateState(2);
                        }
                        ToastUtils.showToast(R.string.cancel_follow_success);
                    }

                    @Override
                    protected boolean showError(ApiException e) {
                        if (FocusButton.this.user == user) {
                            // On failure the state is restored from the user's flags, just as in
                            // follow.
                            bindUser(user);
                        }
                        if (!super.showError(e)) {
                            ToastUtils.showToast(R.string.do_fail);
                        }
                        return true;
                    }
                });
    }

}
