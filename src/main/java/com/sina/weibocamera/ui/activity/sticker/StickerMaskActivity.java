/*
 * Popup that previews one sticker passed in the intent, showing its image, a shortened title and
 * author, and the description. The "use" button returns the sticker, plus the style if one came
 * in, with RESULT_OK; the close button cancels.
 */
package com.sina.weibocamera.ui.activity.sticker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibocamera.R;
import com.sina.weibocamera.model.json.sticker.JsonSticker;
import com.sina.weibocamera.model.json.sticker.StickerPackageStyle;
import com.sina.weibocamera.ui.activity.BaseActivity;

public class StickerMaskActivity extends BaseActivity {
    private JsonSticker sticker;
    private StickerPackageStyle style;

    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // Either extra may come back null, but setupViews calls sticker.getPopInfo() without a
            // check, so callers must supply EXTRA_STICKER.
            sticker = (JsonSticker) intent.getSerializableExtra("EXTRA_STICKER");
            style = (StickerPackageStyle) intent.getSerializableExtra("EXTRA_STYLE");
        }
    }

    private void setupViews() {
        findViewById(R.id.use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (getIntent() != null) {
                    // The launching intent is reused as the result, so every extra it carried goes
                    // back to the caller along with the re-put sticker and style.
                    intent = getIntent();
                    if(style != null){
                        intent.putExtra("EXTRA_STYLE", style);
                    }
                }
                intent.putExtra("EXTRA_STICKER", sticker);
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

        JsonSticker.PopInfo info = sticker.getPopInfo();
        // Without pop info, the image and text views keep their layout contents.
        if (info != null) {
            ImageLoader.getInstance().displayImage(info.getUrl(), (ImageView)findViewById(R.id.img));

            String name = info.getTitle();
            // Titles over 10 characters keep their first 10 plus "…", so a 12-character title
            // shows 10 characters and the ellipsis; authors are cut the same way at 8.
            if (!TextUtils.isEmpty(name) && name.length() > 10) {
                name = name.substring(0, 10) + "…";
            }
            ((TextView)findViewById(R.id.name)).setText(name);

            String author = sticker.getAuthor();
            if (!TextUtils.isEmpty(author) && author.length() > 8) {
                author = author.substring(0, 8) + "…";
            }
            ((TextView)findViewById(R.id.author)).setText(author);

            ((TextView)findViewById(R.id.info)).setText(info.getDesc());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_mask);

        // The extras must be loaded before setupViews reads sticker.
        loadIntentExtras();
        setupViews();
    }
}
