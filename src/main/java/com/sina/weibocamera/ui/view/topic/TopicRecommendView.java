/*
 * Shows up to eight recommended topics as a horizontal, gray-backed RecyclerView of square icons
 * with titles, built in code rather than inflated. initView derives the icon side once from screen
 * width and density and passes it to the adapter. The list height is that side plus 12 dp of top
 * padding. Touches are dispatched with parent interception disallowed. reportTabExposure sends a
 * statistics event tagged with the current tabName.
 */
package com.sina.weibocamera.ui.view.topic;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.StatisticsController;
import com.sina.weibocamera.model.json.JsonTopic;
import com.sina.weibocamera.model.json.JsonTopicext;
import com.sina.weibocamera.model.json.discover.JsonRecommendTopicObject;
import com.sina.weibocamera.utils.ActivityPageId;
import com.sina.weibocamera.utils.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Describe: 带灰色底的RecyclerView
 */
    
public class TopicRecommendView extends LinearLayout {
    private HeadAdapter adapter;
    private RecyclerView recyclerView;
    private Context context;
    /**
     * Stays an empty string until setTabName is called. reportTabExposure sends it as cat_name.
     */
    private String tabName = "";

    public TopicRecommendView(Context context) {
        super(context);
        initView();
    }

    public TopicRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TopicRecommendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView(){
        // Cached for the adapter and sizing below; this is the context passed to the constructor.
        context= getContext();
        int wh = getImageWH();
        recyclerView = new RecyclerView(context);
        setOrientation(VERTICAL);
        // The height is the icon side plus 12 dp, matching the 12 dp top padding set next. At
        // density 3.0 that is 295 + 36 = 331 px.
        int height =  (wh+ (int) (12 * DensityUtil.getDensity(getContext()) * 1.0f));
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
        recyclerView.setPadding(0,(int)(DensityUtil.getDensity(context)*12),0,0);
        recyclerView.setBackgroundResource(R.color.color_bg_gray);
        recyclerView.setLayoutParams(params);
        addView(recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new HeadAdapter(context);
        // Calls getImageWH again, which returns the same value as wh above.
        adapter.setImageWH(getImageWH());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds a one-entry parameter map and records it under the page id derived from this view's
     * context.
     */
    final void reportTabExposure() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cat_name", tabName);
        StatisticsController.recordEvent(ActivityPageId.getPageId(getContext()), "1091", params);
    }

    private int getImageWH(){
        // Screen width minus 48 dp, divided by 3.17. At 1080 px wide and density 3.0, that is
        // (1080 - 144) / 3.17 ≈ 295.27, rounded to 295.
        double value = (DensityUtil.getScreenWidth(getContext())-48* DensityUtil.getDensity(getContext()))/3.17;
        return (int)Math.round(value);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs before every event, including each move, so an enclosing scrolling parent cannot
        // take over gestures that start in this strip. It requires the view to be attached to a
        // parent.
        getParent().requestDisallowInterceptTouchEvent(true);// 禁止父view拦截触摸事件
        return super.dispatchTouchEvent(event);
    }

    public void setData(ArrayList<JsonRecommendTopicObject> list){
        // The adapter stores this list by reference.
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    public void setTabName(String name){
        this.tabName = name;
    }


    class HeadAdapter extends RecyclerView.Adapter<HeadAdapter.MyViewHolder> {

        private ArrayList<JsonRecommendTopicObject> userList;
        /**
         * Stays 100 px until setImageWH is called; initView calls it right after creating the
         * adapter.
         */
        private int imageWH = 100;

        private Context context;

        public HeadAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // A null list yields no items; otherwise the count is capped at eight, so 10 topics
            // show 8.
            return userList==null?0:(userList.size()> 8 ? 8 : userList.size());
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Each entry must carry a topic detail with a topic. Item views are recycled, so
            // sizes, text, spacer and listener are set on every bind.
            JsonTopicext topicDetail = userList.get(position).getTopicDetail();
            JsonTopic topicExt = topicDetail.getTopic();
            ViewGroup.LayoutParams params = holder.image.getLayoutParams();
            // The image and its background share one LayoutParams object, sized as an imageWH
            // square.
            params.width = imageWH;
            params.height = imageWH;
            holder.image.setLayoutParams(params);
            holder.imageBg.setLayoutParams(params);
            holder.text.setText(topicExt.gettTitle());
            ViewGroup.LayoutParams params0 = holder.text.getLayoutParams();
            // The title is 10 dp narrower than the icon, e.g. 295 - 30 = 265 px at density 3.0.
            params0.width = imageWH - (int) (10 * DensityUtil.getDensity(getContext()));
            holder.text.setLayoutParams(params0);
            // Only the first cell shows the leading spacer.
            if (position == 0) {
                holder.emptyView.setVisibility(View.VISIBLE);
            } else{
                holder.emptyView.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().displayImage(topicExt.gettIconUrl(), holder.image);
            // The listener is rebuilt on each bind so it carries this position's topic objects.
            holder.image.setOnClickListener(new RecommendTopicClickListener(this, topicDetail, topicExt));
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(context).inflate(R.layout.view_topic_recommend_item, parent, false);
            MyViewHolder holder = new MyViewHolder(item);
            return holder;
        }

        public void setData(ArrayList<JsonRecommendTopicObject> list) {
            userList = list;
            notifyDataSetChanged();
        }

        public void setImageWH(int wh){
            imageWH = wh;
        }

        //------------------------------------------------------inner class-----------------------------------------------------

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            ImageView imageBg;
            TextView text;
            View emptyView;

            public MyViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.image);
                imageBg = (ImageView) itemView.findViewById(R.id.image_bg);
                text = (TextView) itemView.findViewById(R.id.text);
                emptyView = itemView.findViewById(R.id.empty_view);
            }
        }
    }


}
