/*
 * Splits a list of music tags into ViewPager pages of eight, each page a four-column
 * RecyclerViewEx grid. setMusicTags replaces the tags and drops cached pages, and getItemPosition
 * returning POSITION_NONE makes the pager rebuild every page. instantiateItem builds a page the
 * first time it is requested and caches it by position, so a page removed by destroyItem is
 * re-added from the cache later. Each grid cell loads a default cover and then a pressed cover
 * into a state drawable. Tapping a cell opens that tag's music list and logs an event.
 */
package com.sina.weibocamera.camerakit.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavik.library.image.ImageLoader2;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.json.music.JsonMusicTag;
import com.sina.weibocamera.camerakit.ui.activity.music.MusicListActivity;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.util.LayoutUtils;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MusicTagListAdapter extends PagerAdapter {

    /**
     * Page views keyed by page index; they are kept across destroyItem so that revisiting a page
     * reuses its grid, and only setMusicTags empties the cache.
     */
    private SparseArray<View> mViews = new SparseArray<View>();

    private Context mContext;
    /**
     * Passed to MusicListActivity under key_from_camera on every tap.
     */
    private boolean mIsFromCamera;
    /**
     * The pager's own list: setMusicTags copies the caller's tags into it, so later changes to the
     * caller's list do not reach the pager.
     */
    private List<JsonMusicTag> mMusicTags = new ArrayList<JsonMusicTag>();

    public MusicTagListAdapter(Context context, boolean isFromCamera) {
        mContext = context;
        mIsFromCamera = isFromCamera;
    }

    /**
     * mViews must be cleared before notifyDataSetChanged; otherwise instantiateItem would return
     * pages built from the old tags.
     */
    public void setMusicTags(List<JsonMusicTag> musicTags) {
        mMusicTags.clear();
        mMusicTags.addAll(musicTags);
        mViews.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt from the current tags after setMusicTags.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Rounds up to whole pages of eight: 17 tags give ceil(2.125) = 3 pages, 16 tags give 2,
        // and an empty list gives 0.
        return (int) Math.round(Math.ceil(mMusicTags.size() * 1.0f / 8));
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A cached page is reused as it is; only a page missing from the cache is inflated and
        // wired.
        View view = mViews.get(position);
        if (view == null) {
            View root = LayoutUtils.inflate4(mContext, R.layout.vw_music_tag_grid);
            RecyclerViewEx tagGrid = (RecyclerViewEx) root.findViewById(R.id.tag_grid);
            // Four columns, so a full page of eight tags fills two rows.
            tagGrid.setLayoutManager(new GridLayoutManager(mContext, 4));

            final MusicTagAdapter adapter = new MusicTagAdapter(mContext);
            // Page slice: with 17 tags, page 2 covers index 16 only. The slice is a copy of
            // part of mMusicTags, and the grid adapter copies it too.
            final List<JsonMusicTag> tags = new ArrayList<JsonMusicTag>(mMusicTags.subList(position * 8,
                    Math.min((position + 1) * 8, mMusicTags.size())));
            adapter.setMusicTags(tags);
            tagGrid.setAdapter(adapter);
            // A tap opens MusicListActivity with the tapped tag and the camera flag, then logs an
            // event with the tag id as the label. This putExtra requires JsonMusicTag to be
            // Serializable.
            tagGrid.setOnItemClickListener((parent, pos, id) -> {
                Intent intent = new Intent(mContext, MusicListActivity.class);
                intent.putExtra("KEY_TAG", tags.get(pos));
                intent.putExtra("key_from_camera", mIsFromCamera);
                mContext.startActivity(intent);

                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("label", tags.get(pos).id);
                DataCollectionManager.onEventWithParams("10000599", "2012", map);
            });

            view = root;
            mViews.append(position, root);
        }
        // Whether cached or new, the view is added to the container and returned as the page key,
        // which isViewFromObject matches by identity.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This only detaches the view; mViews still holds it for reuse.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Grid adapter for one page, bound to its own copy of that page's slice of at most eight tags.
     */
    class MusicTagAdapter extends RecyclerView.Adapter<MusicTagAdapter.MyViewHolder> {

        private Context mContext;
        private List<JsonMusicTag> mMusicTags = new ArrayList<>();

        MusicTagAdapter(Context context) {
            mContext = context;
        }

        void setMusicTags(List<JsonMusicTag> musicTags) {
            mMusicTags.clear();
            mMusicTags.addAll(musicTags);
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutUtils.inflate4(mContext, R.layout.vw_music_tag_item));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            // The two loads are chained: the default cover must load first, and the second cover
            // is fetched only when the first yields a bitmap. If the default load gives no bitmap,
            // this bind never sets the icon.
            final JsonMusicTag musicTag = mMusicTags.get(position);
            ImageLoader2.load(musicTag.cover_default)
                    .listener(new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap def) {
                            if (def != null) {
                                ImageLoader2.load(musicTag.cover)
                                        .listener(new SimpleImageLoadingListener() {
                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                                // The two state sets are exclusive: state_pressed
                                                // selects the cover bitmap, and -state_pressed (not
                                                // pressed) selects the default bitmap.
                                                StateListDrawable bg = new StateListDrawable();
                                                BitmapDrawable pressed = new BitmapDrawable(mContext.getResources(), bitmap);
                                                BitmapDrawable normal = new BitmapDrawable(mContext.getResources(), def);
                                                bg.addState(new int[]{android.R.attr.state_pressed}, pressed);
                                                bg.addState(new int[]{-android.R.attr.state_pressed}, normal);
                                                holder.mIconView.setImageDrawable(bg);
                                            }
                                        })
                                        .fetch();
                            }
                        }
                    })
                    .fetch();
            // The name is set at once, before either image load finishes.
            holder.mNameView.setText(musicTag.name);
        }

        @Override
        public int getItemCount() {
            return mMusicTags.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView mIconView;
            TextView mNameView;

            MyViewHolder(View itemView) {
                super(itemView);

                mIconView = (ImageView) itemView.findViewById(R.id.icon);
                mNameView = (TextView) itemView.findViewById(R.id.name);
            }
        }
    }

}
