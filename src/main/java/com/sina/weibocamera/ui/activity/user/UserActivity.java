/*
 * Hosts one GuestFragment that shows a user's profile. The launch helpers put a User into the
 * intent under KEY_USER: an empty one when none is given, or one with only a name or only an id
 * set. initView hands the intent extras to the fragment as its arguments and reuses an existing
 * fragment after recreation instead of adding a second one. Resume and pause are forwarded as page
 * start and end, and custom transitions are applied on entry and in finish.
 */
package com.sina.weibocamera.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.model.entity.User;

public class UserActivity extends BaseActivity {

    /**
     * Extra key shared with GuestFragment.getUser, which reads the User back from the arguments.
     */
    public static final String KEY_USER = "key_user";

    private GuestFragment mUserFragment;

    public static void launch(Context context, User user) {
        // Replacing null guarantees that the fragment always finds a User in its arguments.
        if (user == null) {
            user = new User();
        }

        Intent intent = new Intent(context, UserActivity.class);
        intent.putExtra(KEY_USER, user);
        context.startActivity(intent);
    }

    public static void launchByName(Context c, String name) {
        User user = new User();
        user.name = name;
        launch(c, user);
    }

    public static void launchById(Context c, String id) {
        User user = new User();
        user.id = id;
        launch(c, user);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The enter transition is set before super.onCreate so it applies to this activity's
        // opening.
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setFullscreenSwipeBackEnable(false);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mUserFragment != null) {
            mUserFragment.onPageStart();
        }
    }

    @Override
    protected void onPause() {
        // Page end is reported before super.onPause, mirroring onResume, which reports page start
        // after super.onResume.
        if (mUserFragment != null) {
            mUserFragment.onPageEnd();
        }
        super.onPause();
    }

    private void initView() {
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment, so it is
        // reused, and adding another would stack two.
        if (fm.findFragmentById(R.id.fragment) instanceof GuestFragment) {
            mUserFragment = (GuestFragment) fm.findFragmentById(R.id.fragment);
            return;
        }
        mUserFragment = new GuestFragment();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle args = getIntent().getExtras();
        mUserFragment.setArguments(args);
        ft.add(R.id.fragment, mUserFragment);
        ft.commit();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }
}
