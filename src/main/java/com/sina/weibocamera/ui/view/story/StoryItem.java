package com.sina.weibocamera.ui.view.story;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.ItemCreator;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.view.RoundedImageView;
import com.sina.weibocamera.model.entity.story.StoryItemModel;

/**
 * The constructor position picks the style of the item. The position passed to bindItem only
 * matters inside the style-1 branch.
 */
public class StoryItem implements AdapterItem<StoryItemModel> {

    @BindView(R.id.story_name)
    TextView mStoryName;

    @BindView(R.id.user_head_story)
    RoundedImageView mUserHead;

    @BindView(R.id.mystory_more_icon)
    ImageView mMystory;

    @BindView(R.id.story_read_bg)
    RelativeLayout mStoryReadBg;

    @BindView(R.id.story_item_layout)
    RelativeLayout mLayout;

    private int position;

    public StoryItem(int position) {
        this.position = position;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_story;
    }

    @Override
    public void bindView(View view, ItemCreator<StoryItemModel> creator) {
        ButterKnife.bind(this, view);

    }

    @Override
    public void bindItem(StoryItemModel data, int position) {
        // Both start hidden because item views are reused. The branches below show only what they
        // need.
        mStoryName.setVisibility(View.GONE);
        mMystory.setVisibility(View.GONE);
        if (this.position == 0) {
            mStoryName.setVisibility(View.GONE);
            mStoryReadBg.setBackgroundResource(R.drawable.hotstory_icon);
            mUserHead.setVisibility(View.GONE);
        } else if (this.position == 1) {
            mUserHead.setVisibility(View.VISIBLE);
            mStoryName.setVisibility(View.VISIBLE);
            if (data.story.owner != null) {
                ImageLoader2.load(data.story.owner.avatar).placeholder(R.drawable.default_header).into(mUserHead);
            } else {
                mUserHead.setImageResource(R.drawable.default_header);
            }
            // bindItem position 0 is the user's own story and gets an 8 dp top margin.
            if (position == 0) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, DensityUtil.dpToPx(8.0F), 0, 0);
                mLayout.setLayoutParams(params);

                mStoryName.setText(R.string.my_story);

                // With no read state, the more icon shows over a transparent background.
                if (data.readState == null || data.readState.state == null) {
                    mMystory.setVisibility(View.VISIBLE);
                    mStoryReadBg.setBackgroundColor(0x00000000);
                } else {
                    // "0" selects the unread ring and any other value the read ring.
                    if (data.readState.state.equals("0")) {
                        mStoryReadBg.setBackgroundResource(R.drawable.story_head_unread);
                    } else {
                        mStoryReadBg.setBackgroundResource(R.drawable.story_head_read);
                    }
                }
            } else {
                // Here owner and readState.state must be non-null, or a NullPointerException is
                // thrown.
                mStoryName.setText(data.story.owner.nickname);
                if (data.readState.state.equals("0")) {
                    mStoryReadBg.setBackgroundResource(R.drawable.story_head_unread);
                } else {
                    mStoryReadBg.setBackgroundResource(R.drawable.story_head_read);
                }
            }
        }
    }
}
