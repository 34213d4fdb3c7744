/*
 * Supplies banner pages to a ViewPager, building each page from one banner record: its image,
 * title, subtitle and an optional button label. The fragment provides the context for inflation.
 * Each page gets a click listener that carries the adapter, the position and the record.
 */
package com.sina.weibocamera.ui.activity.discover;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibocamera.R;
import com.sina.weibocamera.model.json.discover.JsonRecommendBannerObject;
import com.sina.weibocamera.ui.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends ViewPagerAdapter {

	/**
	 * Never null; it stays empty until setData, so the pager has no pages before then.
	 */
	private List<JsonRecommendBannerObject> mDataList = new ArrayList<>();
	final DiscoverFragment fragment;

	public BannerAdapter(DiscoverFragment fragment) {
		super();
		this.fragment=fragment;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public View getView(final int position) {

		// A new view is inflated for every page request; nothing is recycled here.
		final View view = View.inflate(fragment.getActivity(), R.layout.recommended_banner_item_view, null);
		RelativeLayout bannerDes = (RelativeLayout) view.findViewById(R.id.banner_des);
		ImageView bannerImv = (ImageView) view.findViewById(R.id.banner_image);
		TextView topicName = (TextView) view.findViewById(R.id.topic_name);
		TextView topicSize = (TextView) view.findViewById(R.id.topic_size);
		TextView topicJoinText = (TextView) view.findViewById(R.id.topic_join_text);

		String imageUrl = mDataList.get(position).getPicUrl();
		// FIT_XY stretches the loaded picture to the page bounds without keeping its aspect ratio.
		bannerImv.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage(imageUrl,bannerImv);

		final JsonRecommendBannerObject bannerBean = mDataList.get(position);
		topicSize.setText(bannerBean.getSubtitle());
		topicName.setText(bannerBean.getTitle());

		// The join label is hidden when the record has no button title, whether null or empty.
		if(TextUtils.isEmpty(bannerBean.getButton_title())){
			topicJoinText.setVisibility(View.GONE);
		}
		else {
			topicJoinText.setVisibility(View.VISIBLE);
			topicJoinText.setText(bannerBean.getButton_title());
		}

		view.setOnClickListener(new BannerClickListener(this, position, bannerBean));
		return view;
	}

	public void setData(List<JsonRecommendBannerObject> data) {
		// Copies the entries into the adapter's own list and sends no change notification;
		// DiscoverFragment sets data before attaching the adapter.
		mDataList.clear();
		mDataList.addAll(data);
	}
}
