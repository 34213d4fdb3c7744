/*
 * Shows a preview of one sticker passed in by the launching intent and lets the user accept or
 * dismiss it. onCreate reads the sticker and an optional package style from the intent first,
 * because initView reads the sticker right away to fill the image, title, author and description.
 * "Use" returns RESULT_OK with the sticker, and the style if there is one; the close button
 * returns RESULT_CANCELED. Both buttons finish the activity.
 */
package com.sina.weibocamera.camerakit.ui.activity.picture.sticker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.json.sticker.JsonSticker;
import com.sina.weibocamera.camerakit.model.json.sticker.StickerPackageStyle;
import com.sina.weibocamera.common.base.BaseActivity;

public class StickerMaskActivity extends BaseActivity {
    public static final String EXTRA_STICKER = "EXTRA_STICKER";
    public static final String EXTRA_STYLE = "EXTRA_STYLE";

    /**
     * Optional style that is only carried through and handed back with the result. It is never
     * shown here.
     */
    private StickerPackageStyle mStyle;
    private JsonSticker mSticker;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_sticker_mask);
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mSticker = (JsonSticker) intent.getSerializableExtra(EXTRA_STICKER);
            mStyle = (StickerPackageStyle) intent.getSerializableExtra(EXTRA_STYLE);
        }
    }

    /**
     * Runs after initData and uses mSticker without a null check, so the sticker extra must be
     * present.
     */
    private void initView() {
        findViewById(R.id.use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When there is a launching intent it is reused as the result, so every extra the
                // caller sent comes back along with the sticker.
                Intent intent = new Intent();
                if (getIntent() != null) {
                    intent = getIntent();
                    if (mStyle != null) {
                        intent.putExtra(EXTRA_STYLE, mStyle);
                    }
                }
                // The sticker is always put into the result, even when the intent had none and it
                // is null.
                intent.putExtra(EXTRA_STICKER, mSticker);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        findViewById(R.id.pop_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        JsonSticker.PopInfo popInfo = mSticker.getPopInfo();
        if (popInfo != null) {
            ImageLoader.getInstance().displayImage(popInfo.getUrl(), (ImageView) findViewById(R.id.img));
            String name = popInfo.getTitle();
            // A title longer than 10 characters becomes its first 10 plus an ellipsis. A
            // 12-character title shows as 10 characters and "…"; null, empty and short titles stay
            // as they are.
            if (!TextUtils.isEmpty(name) && name.length() > 10) {
                name = name.substring(0, 10) + "…";
            }
            ((TextView) findViewById(R.id.name)).setText(name);

            String author = mSticker.getAuthor();
            // Same rule as the title, with a limit of 8 characters for the author.
            if (!TextUtils.isEmpty(author) && author.length() > 8) {
                author = author.substring(0, 8) + "…";
            }
            ((TextView) findViewById(R.id.author)).setText(author);

            ((TextView) findViewById(R.id.info)).setText(popInfo.getDesc());
        }
    }
}
