/*
 * Horizontal strip of sticker thumbnails for a topic; tapping one opens the gallery screen with
 * the topic id, the tag and the tapped sticker's sid. The view starts GONE. setStickerData stores
 * the topic id and tag, binds the sticker list and shows the strip, or hides it when the list is
 * empty, using the slide animations from loadAnimations, which therefore has to run before any
 * show or hide. PasterAdapter sizes each item so that up to three fit across the screen, with less
 * room when the right-side animations are in use.
 */
package com.sina.weibocamera.ui.view.topic;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibocamera.R;
import com.sina.weibocamera.model.response.DTopicStickerbar;
import com.sina.weibocamera.ui.activity.camera.gallery.GalleryActivity;
import com.sina.weibocamera.ui.view.HorizontalListView;
import com.sina.weibocamera.ui.view.SquareImageView;
import com.sina.weibocamera.utils.DensityUtils;

import java.util.ArrayList;

public class TopicPasterView extends LinearLayout {

    private final int pasterColumns = 3;

    private ArrayList<DTopicStickerbar.ListBean> pasterList = new ArrayList<>();
    private HorizontalListView listView;

    private String topicId = "";
    private String topicTag = "";
    private Animation showAnim;
    private Animation hideAnim;
    /**
     * Set only by loadAnimations(true) and never cleared afterwards. calcItemWidth reads it to
     * reserve space.
     */
    private boolean useRightAnim;

    public TopicPasterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopicPasterView(Context context) {
        super(context);
        initView(context);
    }

    public TopicPasterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void bindAdapter() {
        PasterAdapter adapter = new PasterAdapter(getContext(), pasterList);
        listView.setAdapter(adapter);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.topic_paster_view, this, true);
        listView = (HorizontalListView) view.findViewById(R.id.hListView);

        setVisibility(GONE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), GalleryActivity.class);
                intent.putExtra("KEY_TOPIC_ID", topicId);
                intent.putExtra("KEY_TOPIC_TAG", topicTag);
                // position indexes pasterList directly, because bindAdapter built the adapter over
                // that same list.
                intent.putExtra("KEY_SCHEMA", "weibocamera://takephoto?stickerids=" + pasterList.get(position).sid);
                getContext().startActivity(intent);
            }
        });

    }

    public void setStickerData(DTopicStickerbar data, String tag, String topicId) {
        this.topicId = topicId;
        this.topicTag = tag;
        // Only a non-empty list replaces the current one. An empty list keeps the old items and
        // just hides the view.
        if (data.list.size() > 0) {
            pasterList = data.list;
            bindAdapter();
            setViewShowHidden(true);

        } else {
            setViewShowHidden(false);
        }
    }

    /**
     * @param useRight 右边显示true，左边false
     */
    public void loadAnimations(boolean useRight) {

        if (!useRight) {
            showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.topic_maskview_translate_in);
            hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.topic_maskview_translate_out);
        } else {
            showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.topic_maskview_translate__right_in);
            hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.topic_maskview_translate_right_out);
            useRightAnim = true;
        }
        // Both animations are forced to 400 ms, whatever duration the resources define.
        showAnim.setDuration(400);
        hideAnim.setDuration(400);
    }

    public void setHiddenAnimListener(Animation.AnimationListener listener) {
        // Does nothing before loadAnimations, because hideAnim is still null then.
        if (listener != null && hideAnim != null) {
            hideAnim.setAnimationListener(listener);
        }
    }

    public void setViewShowHidden(boolean show) {
        if (show) {
            // Animating only when the visibility actually changes keeps repeated calls with the
            // same value from replaying the animation.
            if (getVisibility() != VISIBLE) {
                startAnimation(showAnim);
                setVisibility(VISIBLE);
            }
        } else {
            if (getVisibility() != GONE) {
                startAnimation(hideAnim);
                setVisibility(GONE);
            }
        }
    }

    class PasterAdapter extends BaseAdapter {

        private ArrayList<DTopicStickerbar.ListBean> items = new ArrayList<>();
        private LayoutInflater inflater;
        private Context context;

        public PasterAdapter(Context context, ArrayList<DTopicStickerbar.ListBean> items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh item view is inflated on every call, and convertView is not reused.
            convertView = inflater.inflate(R.layout.topic_paster_view_item, null);

            SquareImageView imageView = (SquareImageView) convertView.findViewById(R.id.paster_image);
            ImageLoader.getInstance().displayImage(items.get(position).icon_url, imageView);

            LinearLayout imageLayout = (LinearLayout) convertView.findViewById(R.id.layout);
            LinearLayout.LayoutParams params = (LayoutParams) imageLayout.getLayoutParams();
            // The width comes from the total item count, so every item gets the same width.
            params.width = calcItemWidth(getCount());
            imageLayout.setLayoutParams(params);
            return convertView;
        }

        /**
         * Divides the screen width, minus 95 dp in the right-side mode, by the item count capped
         * at pasterColumns. For example, 1080 px with 2 items gives 540, and with 5 items gives
         * 360. count is at least 1 here because getView only runs for existing positions.
         */
        private int calcItemWidth(int count) {
            int width = DensityUtils.getScreenWidth(context);
            if (useRightAnim) {
                width = width - ((int) DensityUtils.dpToPx(95f));
            }
            if (count >= pasterColumns) {
                width = width / pasterColumns;
            } else {
                width = width / count;
            }
            return width;
        }
    }
}
