/*
 * Shows the stickers of one package style inside a fragment, under a title bar carrying the
 * style's title. onCreate checks the intent, its bundle and the serialized style in that order,
 * and finishes at the first one that is missing, so initView only runs with a non-null style. The
 * detail fragment gets the style's cid as its "id" argument. Back does not simply return to the
 * caller: it first reopens the sticker library and forwards the pending result to it.
 */
package com.sina.weibocamera.camerakit.ui.activity.picture.sticker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import butterknife.ButterKnife;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.json.sticker.StickerPackageStyle;
import com.sina.weibocamera.common.base.BaseActivity;

public class StickerPackageStyleActivity extends BaseActivity {
    /**
     * Key of the bundle extra that holds the style under TAG_DATA.
     */
    public static final String TAG_BUNDLE = "bundle";
    public static final String TAG_DATA = "data";

    /**
     * Non-null whenever initView has run, because onCreate finishes instead when the style is
     * missing.
     */
    private StickerPackageStyle mStickerPackageStyle;

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_package_style);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            Bundle bundle = intent.getBundleExtra(TAG_BUNDLE);
            if (bundle == null) {
                finish();
            } else {
                mStickerPackageStyle = (StickerPackageStyle) bundle.getSerializable(TAG_DATA);
                if (mStickerPackageStyle == null) {
                    finish();
                } else {
                    initView();
                }
            }
        }
    }

    private void initView() {
        setTitleBack(R.drawable.topbar_camera_back);
        setTitle(mStickerPackageStyle.getTitle());
        // Uses replace rather than add, so container content already there, such as a fragment
        // restored after recreation, is swapped for a fresh detail fragment.
        FragmentTransaction fragmentTran = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new FragmentStickerLibraryDetail();
        Bundle bundle = new Bundle();
        bundle.putString("id", mStickerPackageStyle.getCid());
        fragment.setArguments(bundle);
        fragmentTran.replace(R.id.fragment_container, fragment);
        fragmentTran.commit();
    }

    /**
     * Public access to the style shown here, for code that holds a reference to this activity.
     */
    public StickerPackageStyle getStyle() {
        return mStickerPackageStyle;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reopens the sticker library with FLAG_ACTIVITY_FORWARD_RESULT, so a result this
        // activity owes its caller is delivered by the library instead. The back key is consumed
        // here; other keys get the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, StickerLibraryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same relaunch as the back key in onKeyDown, for back requests that reach onBackPressed; here
     * super.onBackPressed closes the activity instead of an explicit finish.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, StickerLibraryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        super.onBackPressed();
    }
}
