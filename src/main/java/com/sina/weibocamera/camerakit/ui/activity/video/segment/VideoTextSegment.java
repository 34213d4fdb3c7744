/*
 * Manages text labels laid over the video preview and keeps them in step with the model's
 * watermark list. Each label is a TextView in mTextContainer, centred on creation and then moved
 * by translation. editText and onActivityResult create, change or remove labels through
 * TextInputActivity, and DragListener moves them. After each such change, keepTexts writes the
 * text, colour and translation of every label back to the model. getEffectList, used on export,
 * renders each label to a PNG and gives its centre and width as fractions of the container.
 */
package com.sina.weibocamera.camerakit.ui.activity.video.segment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.media.Watermark;
import com.sina.weibocamera.camerakit.model.entity.VideoDraftText;
import com.sina.weibocamera.camerakit.ui.activity.video.TextInputActivity;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.control.EffectsProvider;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.presenter.BasePresenter2;
import com.sina.weibocamera.common.util.BitmapUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Texts laid over the clip. The text button opens TextInputActivity; each text can be dragged, and
 * tapping it edits it again (an empty text removes it). The texts are kept in the model as the
 * draft's watermarks, and a reopened draft shows them again. On export every text becomes a
 * watermark.
 */
public class VideoTextSegment extends BasePresenter2<VideoSegmentModel> implements EffectsProvider {
    /**
     * Only results with this code are handled by onActivityResult; the effect segment uses 8.
     */
    private static final int REQUEST_TEXT = 7;

    @BindView(R.id.text_btn)
    TextView mTextBtn;
    @BindView(R.id.text_container_layout)
    RelativeLayout mTextContainer;

    /** The text being edited in TextInputActivity, null for a new one. */
    private TextView mEditing;

    public VideoTextSegment(BaseActivity activity, VideoSegmentModel model) {
        super(activity, model);
        ButterKnife.bind(this, activity);
        mTextBtn.setOnClickListener(v -> editText(null));
        if (model.getWatermarks() != null) {
            for (VideoDraftText text : model.getWatermarks()) {
                TextView textView = addText(text.text, text.color);
                // Saved x and y are translations from the centred spot addText gives, so applying
                // them puts each text back where it was dragged.
                textView.setTranslationX(text.x);
                textView.setTranslationY(text.y);
            }
        }
    }

    private void editText(TextView textView) {
        // The view is remembered across the round trip, so the result knows whether to change this
        // text or add a new one.
        mEditing = textView;
        Intent intent = new Intent(activity, TextInputActivity.class);
        if (textView != null) {
            // An existing text's words and colour prefill the input screen; a new text sends
            // neither.
            intent.putExtra("KEY_WORDS", textView.getText().toString());
            intent.putExtra("KEY_COLOR", textView.getCurrentTextColor());
        }
        activity.startActivityForResult(intent, REQUEST_TEXT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code isn't checked, so any return that carries data is applied.
        if (requestCode != REQUEST_TEXT || data == null) {
            return;
        }
        String words = data.getStringExtra("KEY_WORDS");
        // Without a colour extra the text is opaque white.
        int color = data.getIntExtra("KEY_COLOR", 0xFFFFFFFF);
        if (mEditing != null) {
            // Clearing an existing text deletes it; an empty new text adds nothing.
            if (TextUtils.isEmpty(words)) {
                mTextContainer.removeView(mEditing);
            } else {
                mEditing.setText(words);
                mEditing.setTextColor(color);
            }
        } else if (!TextUtils.isEmpty(words)) {
            addText(words, color);
        }
        // mEditing is cleared so the next result isn't applied to this view, and the model is
        // updated after every result, even one that changed nothing.
        mEditing = null;
        keepTexts();
    }

    /**
     * The texts as they stand go into the model, as the draft's watermarks.
     */
    private void keepTexts() {
        List<VideoDraftText> texts = new ArrayList<>();
        // Every child is cast to TextView, so the container must hold only the texts addText puts
        // there; translations, not layout positions, are stored, matching how the constructor
        // restores them.
        for (int i = 0; i < mTextContainer.getChildCount(); i++) {
            TextView textView = (TextView) mTextContainer.getChildAt(i);
            VideoDraftText text = new VideoDraftText();
            text.text = textView.getText().toString();
            text.color = textView.getCurrentTextColor();
            text.x = textView.getTranslationX();
            text.y = textView.getTranslationY();
            texts.add(text);
        }
        model.setWatermarks(texts);
    }

    private TextView addText(String words, int color) {
        TextView textView = new TextView(activity);
        textView.setText(words);
        textView.setTextColor(color);
        // A size in sp follows the user's font scale setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The drag listener takes every touch and calls performClick itself, which fires the click
        // listener set next.
        textView.setOnTouchListener(new DragListener());
        textView.setOnClickListener(v -> editText((TextView) v));
        mTextContainer.addView(textView, params);
        return textView;
    }

    /**
     * Each text drawn into a picture of its own size, placed where it stands over the preview.
     */
    @Override
    public List<Watermark> getEffectList() {
        List<Watermark> list = new ArrayList<>();
        // Clamping to 1 avoids dividing by zero while the container isn't laid out.
        int width = Math.max(mTextContainer.getWidth(), 1);
        int height = Math.max(mTextContainer.getHeight(), 1);
        for (int i = 0; i < mTextContainer.getChildCount(); i++) {
            View view = mTextContainer.getChildAt(i);
            // An unlaid view still gets a 1x1 bitmap, since createBitmap rejects zero sizes.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // The timestamp and the index keep file names apart within one export and across
            // exports.
            String path = BitmapUtils2.getDirectory(3) + System.currentTimeMillis() + "_text" + i + ".png";
            BitmapUtils2.saveBitmap(bitmap, path, 0);
            // getX includes the drag translation, so x and y are the view's centre as a fraction
            // of the container: for a 1000-wide container and a 200-wide view at x 400, x is 0.5
            // and the width fraction 0.2.
            float x = (view.getX() + view.getWidth() / 2f) / width;
            float y = (view.getY() + view.getHeight() / 2f) / height;
            list.add(new Watermark(path, x, y, view.getWidth() * 1f / width));
        }
        return list;
    }

    /**
     * Moves a text with the finger; a touch that doesn't move stays a click.
     */
    private class DragListener implements View.OnTouchListener {
        private float downX;
        private float downY;
        private boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Keeping the raw point minus the current translation holds the offset at
                    // which the view was grabbed: translation 50 and a touch at raw 300 give downX
                    // 250, and the finger at 320 moves the view to 70.
                    downX = event.getRawX() - v.getTranslationX();
                    downY = event.getRawY() - v.getTranslationY();
                    moved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Until the first move is applied, dx and dy are the finger's distance from
                    // the down point; within the touch slop the touch still counts as a tap.
                    float dx = event.getRawX() - downX - v.getTranslationX();
                    float dy = event.getRawY() - downY - v.getTranslationY();
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    if (!moved && dx * dx + dy * dy <= slop * slop) {
                        break;
                    }
                    v.setTranslationX(event.getRawX() - downX);
                    v.setTranslationY(event.getRawY() - downY);
                    moved = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap opens the text for editing, while a drag saves the new position to the
                    // model; ACTION_CANCEL goes to default, so a cancelled drag is not written to
                    // the model until the next keepTexts.
                    if (!moved) {
                        v.performClick();
                    } else {
                        keepTexts();
                    }
                    break;
                default:
                    break;
            }
            // Returning true takes the whole gesture, so the click listener runs only through
            // performClick.
            return true;
        }
    }
}
