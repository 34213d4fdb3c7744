/*
 * Tag search page. With an empty key it shows up to five hot topics followed by the recent-search
 * history; with a key it shows topics matching that key. The history is held in cacheTopics and in
 * a TopicProvider database that is read and mostly written in EventBus2 tasks, and read results
 * are posted back to the main looper. setListData joins hot topics and history into one adapter
 * list. The first entry of each group carries the type hot or cache, and adapterGetView draws a
 * section title above it. initStatus and setSearchKey switch between the two modes, and
 * setCacheTopic puts a chosen topic at the top of the history.
 */
package com.sina.weibocamera.ui.activity.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavik.library.core.network.NetworkUtils;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.model.database.TopicProvider;
import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.json.JsonTopic;
import com.sina.weibocamera.model.request.DHotTopicList;
import com.sina.weibocamera.model.request.DTopicList;
import com.sina.weibocamera.model.request.RHotTopicList;
import com.sina.weibocamera.model.request.RTopicList;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.utils.LogUtil;
import com.sina.weibocamera.utils.speeder.BRequest;
import com.sina.weibocamera.utils.speeder.ToastUtils;
import com.sina.weibocamera.utils.task.EventBus2;
import com.sina.weibocamera.utils.task.PriorityRunnable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchAllTagFragment extends SearchAllFragment {

    /**
     * Row views looked up once for each inflated item layout.
     */
    private class TagViewHolder{
        View divider;
        TextView titleText;
        ImageView deleteButton;
        UserHeadRoundedImageView headImage;
        TextView contentText;
    }

    public static String SEARCH_KEY = "topic_search_cache";
    /**
     * Set again in initData to end with the current uid; because it is static, the latest call
     * sets it for every instance.
     */
    public static  String TYPE_SEARCH_TAG = "TYPE_SEARCH_TAG_";
    /**
     * Current search text. Empty means hot-and-history mode, and initStatus compares against it to
     * skip a repeated search.
     */
    String key = "";
    private final static int HOT_TOPIC_MAX = 5;
    /**
     * Filled only from hot topic responses and capped at HOT_TOPIC_MAX; setListData puts it ahead
     * of the history.
     */
    private ArrayList<JsonTopic> hotTopicList = new ArrayList<>();
    /**
     * Recent searches, newest first. Index 0 has the type cache so it gets the section title. It
     * is replaced on the main thread after each database read.
     */
    ArrayList<JsonTopic> cacheTopics = new ArrayList<>();
    private SearchAllUserFragment.OnItemClickListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequest = RHotTopicList.build("");

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View adapterGetView(int position, View convertView, ArrayList<? extends BResponse> items) {
        JsonTopic topic = (JsonTopic)items.get(position);
        TagViewHolder vh = null;
        // A row is inflated when there is no view to reuse or the reused view has no holder tag.
        if (convertView == null || convertView.getTag() == null) {
            convertView = getInflater().inflate(R.layout.search_all_tag_item, null);
            vh = new TagViewHolder();
            vh.divider = convertView.findViewById(R.id.line);
            vh.contentText = (TextView)convertView.findViewById(R.id.text);
            vh.titleText = (TextView)convertView.findViewById(R.id.title_text);
            vh.deleteButton = (ImageView)convertView.findViewById(R.id.delete);
            vh.headImage = (UserHeadRoundedImageView) convertView.findViewById(R.id.head_img);
        }else{
            vh = (TagViewHolder)convertView.getTag();
        }

        // The type sets the section look: hot shows the hot title, cache shows the recent title
        // and the clear button, and any other type hides the title and divider.
        if (topic.getType().equals("hot")) {
            vh.divider.setVisibility(View.VISIBLE);
            vh.titleText.setVisibility(View.VISIBLE);
            vh.titleText.setText("大家都在搜");
            vh.deleteButton.setVisibility(View.GONE);
        }else if(topic.getType().equals("cache")){
            vh.divider.setVisibility(View.VISIBLE);
            vh.titleText.setVisibility(View.VISIBLE);
            vh.titleText.setText("最近搜索");
            vh.deleteButton.setVisibility(View.VISIBLE);
        }else{
            vh.divider.setVisibility(View.GONE);
            vh.titleText.setVisibility(View.GONE);
            vh.deleteButton.setVisibility(View.GONE);
        }

        // The listener is set on every bind, so the button acts on cacheTopics as it is when
        // clicked.
        vh.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history is copied before clearing, so the list redraws at once while the
                // background task deletes the database rows listed in the copy.
                final List<JsonTopic> removed = new ArrayList<>(cacheTopics);
                cacheTopics.clear();
                setListData();
                EventBus2.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for (JsonTopic item : removed) {
                                TopicProvider.getInstance(getActivity()).delete(item);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // Tag rows never show the head image.
        vh.headImage.setVisibility(View.GONE);

        vh.contentText.setText(topic.gettTitle());
        return convertView;
    }

    @Override
    public void getItemData(Object data, int position) {
        // Clicks are ignored until setOnItemClick supplies a listener.
        if(listener != null){
            listener.onItemSelected(data,position);
        }
    }


    final void getHotTask() {
        // Offline, only a toast appears unless the list is empty, in which case the empty view
        // shows the network error. Online, mRequest is replaced by a new hot list request and
        // sent.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showShortTextToast(R.string.network_connect_fail);
            if(getAdapter() == null || getAdapter().getCount() < 1){
                LogUtil.d("jdoe","getHotTask connection_icon_failed ");
                mEmptyView.showNetworkError(getString(R.string.network_connect_fail), getString(R.string.click_retry));
                mEmptyView.setEmptyPicId(R.drawable.connection_icon_failed);
                mEmptyView.setLoading(false);
                mEmptyView.setVisibility(View.VISIBLE);
            }
            return;
        }
        mRequest = RHotTopicList.build("");
        mBModel.performRequest(mRequest);
    }

    final void setListData(){

        LogUtil.d("jdoe","cacheTopics:" + (cacheTopics == null ? null :cacheTopics.size()));
        // Hot topics come first, then history. For example, 3 hot and 2 recent give 5 rows, with
        // section titles on rows 0 and 3.
        ArrayList<JsonTopic> data = new ArrayList<>();
        data.addAll(hotTopicList);
        data.addAll(cacheTopics);
        getAdapter().setItems(data);
        // An empty result shows the empty view: network-error text when offline, the no-tag text
        // otherwise.
        if(getAdapter() != null && getAdapter().getCount() >= 1 ){
            mEmptyView.setVisibility(View.GONE);
        }else{
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                mEmptyView.showMessage(getString(R.string.network_connect_fail), getString(R.string.click_retry));
                mEmptyView.setEmptyPicId(R.drawable.connection_icon_failed);
            }else{
                mEmptyView.showMessage(getString(R.string.value_input_search_no_tag),"");
                mEmptyView.setEmptyPicId(R.drawable.blankpage_icon_search);
            }
            mEmptyView.setLoading(false);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void getCacheSearchTopics(final boolean bindData) {

        // The empty view shows loading until the posted result calls setListData.
        mEmptyView.showLoading();

        // Loads the recent searches from the database off the main thread
        EventBus2.getInstance().execute(new Runnable(){
            @Override
            public void run() {
                final ArrayList<JsonTopic> tmp = new ArrayList<>();
                try {
                    tmp.addAll(TopicProvider.getInstance(getActivity()).queryAll());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // cacheTopics and setListData are used on the main thread, so the result is posted
                // there. With bindData false only cacheTopics is updated.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Entries added while the read ran and missing from its result are kept.
                        for (int i = cacheTopics.size() - 1; i >= 0; i--) {
                            JsonTopic item = cacheTopics.get(i);
                            boolean found = false;
                            for (JsonTopic t : tmp) {
                                if (TextUtils.equals(t.gettTitle(), item.gettTitle())) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                tmp.add(0, item);
                            }
                        }

                        // The types are reset after the merge so that only the new first row
                        // carries the cache title.
                        for (int i = 0; i < tmp.size(); i++) {
                            tmp.get(i).setType(i == 0 ? "cache" : "");
                        }

                        cacheTopics = tmp;

                        if(bindData){
                            LogUtil.d("jdoe","setListData 1");
                            setListData();
                        }
                    }
                });
            }
        }, PriorityRunnable.Priority.HIGH_IO,"data_base");
    }

    @Override
    public void initData() {

        TYPE_SEARCH_TAG = "TYPE_SEARCH_TAG_" + CameraApplication.sInstance.getUid();

        LogUtil.d("jdoe","initData getCacheSearchTopics");
        // Reads the history and binds it; this method sends no hot request.
        getCacheSearchTopics(true);
        // Refresh and over-scroll stay off in hot-and-history mode and are turned on when search
        // results arrive.
        getListView().setPullToRefreshEnabled(false);
        getListView().overScrollEnabled = false;

        getTipsText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tips header hides the soft keyboard.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getView().getApplicationWindowToken(), 0);
                }
            }
        });
    }


    public void setOnItemClick(SearchAllUserFragment.OnItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onResponseSuccess(BRequest request, JSONObject successObject) {
        // The base call restores the list and drops the header before either branch fills the
        // adapter.
        super.onResponseSuccess(request, successObject);
        LogUtil.d("jdoe","SearchAllTagFragment onResponseSuccess");
        if (request instanceof RTopicList) {

            getListView().onRefreshComplete();

            ArrayList<JsonTopic> jsonMeds = ((DTopicList)request.getSuccessResponse()).topics;

            // Rows with empty titles are removed in place, and i-- rechecks the index the next row
            // moved into. Example: a, empty, empty, b leaves a, b.
            for(int i = 0;i < jsonMeds.size();i++){
                if(TextUtils.isEmpty(jsonMeds.get(i).gettTitle())){
                    jsonMeds.remove(i);
                    i--;
                }
            }

            getAdapter().setItems(jsonMeds);
            // Search results turn on refresh and over-scroll, which hot mode keeps off.
            getListView().setPullToRefreshEnabled(true);
            getListView().overScrollEnabled = true;

        } else if(request instanceof RHotTopicList){

            ArrayList<JsonTopic> jsonMeds = ((DHotTopicList)request.getSuccessResponse()).hot_topics;

            // Only the first HOT_TOPIC_MAX entries are kept. For example, 8 hot topics give 5, and
            // 0 give none, with no entry typed hot.
            int size = jsonMeds.size();
            if(size > HOT_TOPIC_MAX){
                size = HOT_TOPIC_MAX;
            }

            if(size < 1){
                size = 0;
            }else{
                // Only the first hot entry gets the type, so only it draws the section title.
                jsonMeds.get(0).setType("hot");
            }

            hotTopicList.clear();

            for(int i = 0;i < size; i++){
                hotTopicList.add(jsonMeds.get(i));
            }

            LogUtil.d("jdoe","setListData 2");
            setListData();
        }
    }

    public void setSearchKey(String key){
        // Stores the key, shows loading, and sends a topic search through setSearchTask, which
        // also keeps the request for refresh.
        this.key = key;
        setPageStatus(true);
        removeListViewHeader();
        setSearchTask(RTopicList.build(key));
    }

    public void initStatus(String key,boolean setKey){
        // Does nothing before the views are bound.
        if(getListView() == null){
            return;
        }

        if(TextUtils.isEmpty(key)){

            // Empty-key mode hides loading, drops the header, turns off refresh, and reloads
            // history into cacheTopics without redrawing.
            this.key = key;

            setPageStatus(false);
            removeListViewHeader();
            getListView().setPullToRefreshEnabled(false);
            getListView().overScrollEnabled = false;

            LogUtil.d("jdoe","initStatus getCacheSearchTopics");
            getCacheSearchTopics(false);

            if(!NetworkUtils.isNetworkAvailable(getContext())){
                ToastUtils.showShortTextToast(R.string.network_connect_fail);
            }

            // This check sees the adapter as it is now, because the history read above finishes
            // later on the main thread.
            if(getAdapter() != null && getAdapter().getCount() > 0){
                mEmptyView.setVisibility(View.GONE);
            }else{
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    LogUtil.d("jdoe","initStatus connection_icon_failed ");
                    mEmptyView.showNetworkError(getString(R.string.network_connect_fail), getString(R.string.click_retry));
                    mEmptyView.setEmptyPicId(R.drawable.connection_icon_failed);
                }else{
                    mEmptyView.showMessage(getString(R.string.value_input_search_no_tag),"");
                    mEmptyView.setEmptyPicId(R.drawable.blankpage_icon_search);
                }
                mEmptyView.setLoading(false);
                mEmptyView.setVisibility(View.VISIBLE);
            }

        }else{
            // The same non-empty key twice in a row does nothing.
            if(this.key.equals(key)){
                return;
            }

            this.key = key;
            setPageStatus(false);
            removeListViewHeader();
            // Removing the header before adding it keeps a single header, and adding it clears the
            // rows.
            addListViewHeader();

            getTipsText().setText("搜索\"" + key + "\"相关的标签");

            // With setKey false, only the header and tips text change and no request is sent.
            if(setKey){
                setSearchKey(key);
            }
        }
    }

    /**
     * Moves a clone of topic to the front of the history, keeps 30 entries, resets the types,
     * redraws in empty-key mode, and saves the change in a background task.
     */
    public void setCacheTopic(JsonTopic topic) {
        JsonTopic savedTopic = topic.clone();

        List cacheTmp = new ArrayList();
        List removeTmp = new ArrayList();

        int size = cacheTopics.size() - 1;
        // Every entry with the same title is removed from memory, and the matching database row is
        // deleted at once on the calling thread.
        for (int i = size; i >= 0; i--) {
                if(savedTopic.gettTitle().equals(cacheTopics.get(i).gettTitle())){
                    cacheTopics.remove(i);
                    try {
                        TopicProvider.getInstance(getActivity()).delete(savedTopic);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
        }

        cacheTopics.add(0,savedTopic);
        cacheTmp.addAll(cacheTopics);

        // Everything past the 30 most recent searches is dropped from the database
        for(int i=0;i < cacheTmp.size();i++){
            // Example: 32 entries put indexes 30 and 31 up for deletion from the database and
            // from the in-memory list.
            if(i >= 30){
                removeTmp.add(cacheTmp.get(i));
            }
        }

        // Types are set before trimming, and trimming removes only entries from index 30 on, so
        // index 0 keeps the cache type.
        size = cacheTopics.size();
        for (int i = 0; i < size; i++) {
            if(i == 0) {
                cacheTopics.get(i).setType("cache");
            }else{
                cacheTopics.get(i).setType("");
            }
        }

        cacheTopics.removeAll(removeTmp);

        // The list is redrawn only in empty-key mode, where the history is on screen.
        if(TextUtils.isEmpty(key)){
            LogUtil.d("jdoe","setListData 3");
            setListData();
        }

        EventBus2.getInstance().execute(new Runnable(){
            @Override
            public void run() {
                try {
                    // Trimmed rows are deleted before the new topic is inserted, all in one
                    // background task.
                    for (Object item : removeTmp) {
                        TopicProvider.getInstance(getActivity()).delete((JsonTopic) item);
                    }
                    TopicProvider.getInstance(getActivity()).insert(savedTopic);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
