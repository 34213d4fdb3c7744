/*
 * Hosts a FragmentStickerLibraryDetail for one sticker package style, received as a Serializable
 * under TAG_DATA inside the TAG_BUNDLE extra; if the intent, the bundle or the style is missing,
 * the activity finishes. The title comes from the style, and the fragment gets the style's cid as
 * its "id" argument. Both the action-bar back button and the back key start StickerLibraryActivity
 * with FLAG_ACTIVITY_FORWARD_RESULT and then finish.
 */
package com.sina.weibocamera.ui.activity.sticker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.model.json.sticker.StickerPackageStyle;
import com.sina.weibocamera.ui.view.ActionBar;

public class StickerPackageStyleActivity extends FragmentActivity {
    public static final String TAG_DATA = "data";
    public static final String TAG_BUNDLE = "bundle";
    private StickerPackageStyle mStickerPackageStyle;

    @BindView(R.id.title_bar)
    ActionBar mTitleBar;

    private Fragment mFragment;

    private void initView() {
        mTitleBar.setTitle(mStickerPackageStyle.getTitle());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragment = new FragmentStickerLibraryDetail();
        Bundle bundle = new Bundle();
        // Only "id" is passed, so the fragment's getInt("type") yields 0.
        bundle.putString("id", mStickerPackageStyle.getCid());
        mFragment.setArguments(bundle);

        fragmentTransaction.replace(R.id.fragment_container, mFragment);
        fragmentTransaction.commit();
    }

    /**
     * Returns the style read in onCreate, or null when onCreate finished early.
     */
    public StickerPackageStyle getStyle() {
        return mStickerPackageStyle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_package_style);

        // Binding happens before the intent checks, so mTitleBar is ready when initView runs.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        if(intent == null){
            finish();
            return;
        }
        Bundle bundle = intent.getBundleExtra(TAG_BUNDLE);
        if(bundle == null){
            finish();
            return;
        }
        mStickerPackageStyle = (StickerPackageStyle) bundle.getSerializable(TAG_DATA);
        if(mStickerPackageStyle == null){
            finish();
        }else {
            initView();
        }
    }

    public void onActionBarLeftButtonClick(View v) {
        Intent intent = new Intent(this, StickerLibraryActivity.class);
        // Forwarding the result makes StickerLibraryActivity reply to whichever activity started
        // this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(StickerPackageStyleActivity.this,StickerLibraryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
        }

        // Other keys go to default handling; the back key also reaches it, after the library
        // screen has been started.
        return super.onKeyDown(keyCode, event);
    }
}
