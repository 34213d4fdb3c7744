/*
 * Base fragment for a searchable list page. It owns a pull-to-refresh list, a loading view, an
 * empty-state view and a tips header, and leaves row views, item clicks and the first load to
 * subclasses. All requests go through one BModel built in onCreate with this fragment as its
 * callback. The BRequest kept in mRequest is what pull-down refresh and pull-up load-more send
 * again. The response callbacks switch the page between list, loading and empty states, and the
 * network check picks the empty view's text and picture; onCreateView must run first, since it
 * binds the views and builds the header and adapter before calling initData.
 */
package com.sina.weibocamera.ui.activity.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.core.network.NetworkUtils;
import com.sina.weibocamera.R;
import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.request.RSearchUserList;
import com.sina.weibocamera.ui.activity.BaseFragment;
import com.sina.weibocamera.ui.ptrefresh.BasePullToRefresh;
import com.sina.weibocamera.ui.ptrefresh.PullToRefreshListView;
import com.sina.weibocamera.ui.view.LoadingView;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;
import com.sina.weibocamera.utils.LogUtil;
import com.sina.weibocamera.utils.speeder.BModel;
import com.sina.weibocamera.utils.speeder.BRequest;
import com.sina.weibocamera.utils.speeder.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class SearchAllFragment extends BaseFragment implements BasePullToRefresh.OnRefreshListener, BModel.IModelCallback {
    @BindView(R.id.loading_view)
    LoadingView mLoadingView;
    @BindView(R.id.listview)
    PullToRefreshListView mListview;
    @BindView(R.id.empty_view)
    NoDataBackgroundView mEmptyView;

    private View mHeaderView;
    private TextView mTipsText;
    private SearchAdapter mAdapter;
    private LayoutInflater mInflater;
    /**
     * Created in onCreate, so it exists before onCreateView calls initData; requests in this class
     * are sent through it.
     */
    public BModel mBModel;
    /**
     * The request last set up. Refresh and load-more send it again, and while it is null they only
     * end the refresh animation.
     */
    protected BRequest mRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBModel = new BModel(getActivity());
        mBModel.setCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.search_all_tag_fragment,null);
        // Fills the three annotated view fields; the rest of this method and every callback below
        // rely on them.
        ButterKnife.bind(this,view);
        mInflater = inflater;
        // The header holds the tips text; it is attached and detached only by addListViewHeader
        // and removeListViewHeader.
        mHeaderView =  mInflater.inflate(R.layout.search_all_fragment_headview, null);
        mTipsText = (TextView)mHeaderView.findViewById(R.id.tips_text);
        mAdapter = new SearchAdapter(getActivity());
        mListview.getRefreshableView().setAdapter(mAdapter);

        mListview.setOnRefreshListener(this);
        mListview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the parent's adapter, which counts any header row, rather
                // than from mAdapter directly.
                getItemData(parent.getAdapter().getItem(position),position);
            }
        });
        mEmptyView.setButtonLisetner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While offline, retry only shows a toast; otherwise it shows the loading state
                // and reruns the subclass's first load.
                if(!NetworkUtils.isNetworkAvailable(getActivity())){
                    ToastUtils.showShortTextToast(R.string.network_connect_fail);
                    return;
                }
                setPageStatus(true);
                initData();
            }
        });
        // The first load runs only after the adapter and all listeners are in place.
        initData();
        return view;
    }

    public abstract void initData();

    /**
     * Holds the current rows and passes each row to adapterGetView, so the subclass decides the
     * layout; item ids are just positions.
     */
    class SearchAdapter extends BaseAdapter {
        private ArrayList<? extends BResponse> items = new ArrayList<>();
        private Context context;

        public SearchAdapter(Context context) {
            this.context = context;
        }

        public void setItems(ArrayList<? extends BResponse> items) {
            // The list is kept by reference, not copied, so a caller that changes it later has to
            // call setItems again to redraw.
            this.items = items;
            notifyDataSetChanged();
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
            return adapterGetView(position, convertView,items);
        }
    }

    /**
     * Builds the view for one row. SearchAdapter.getView calls it with the adapter's current list
     * and the view to reuse.
     */
    public abstract View adapterGetView(int position, View convertView, ArrayList<? extends BResponse> items);

    @Override
    public void onPullDownToRefresh() {
        // Refresh needs a request to send again: it hides the empty view, resets load-more, marks
        // the request as a refresh and sends it; with no request it just stops the spinner.
        if(mRequest != null){
            mEmptyView.setVisibility(View.GONE);
            mListview.resetLoadMore();
            mRequest.setToRefresh();
            mBModel.performRequest(mRequest);
        }else{
            mListview.onRefreshComplete();
        }
    }


    @Override
    public void onPullUpToLoadMore() {

        // Offline, load-more ends with a toast and a stopped spinner. It fetches only when the
        // last response reported a next page.
        if(!NetworkUtils.isNetworkAvailable(getActivity())){
            ToastUtils.showShortTextToast(R.string.network_connect_fail);
            mListview.onRefreshComplete();
            return;
        }

        if (mRequest != null && mRequest.isResponseHaveNextPage()) {
            mRequest.setToLoadMore();
            mBModel.performRequest(mRequest);
        } else {
            mListview.onRefreshComplete();
        }
    }

    public SearchAdapter getAdapter() {
        return mAdapter;
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }


    public PullToRefreshListView getListView(){
        return mListview;
    }

    public LoadingView getLoadingView(){
        return mLoadingView;
    }

    public TextView getTipsText(){
        return mTipsText;
    }

    @Override
    public void onRequestStart(BRequest request) {

    }

    @Override
    public void onResponseSuccess(BRequest request, JSONObject successObject) {
        // Base success handling only brings back the list and drops the header; filling the
        // adapter is left to subclass overrides.
        LogUtil.d("jdoe","searchallFragment onResponseSuccess");
        mListview.onRefreshComplete();
        setPageStatus(false);
        removeListViewHeader();
        if(mEmptyView != null && mEmptyView.getVisibility() != View.GONE) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponseError(BRequest request, Exception exception) {
        // Transport errors hide the list and loading view and show the empty view with a retry
        // prompt. The network check chooses between a load-failed message and a network error with
        // its own picture.
        LogUtil.d("jdoe","searchallFragment onResponseError:"+exception.getMessage());
        mListview.onRefreshComplete();
        mListview.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        removeListViewHeader();
        if(mEmptyView != null) {
            if(NetworkUtils.isNetworkAvailable(getActivity())) {
                mEmptyView.showMessage("加载失败",getString(R.string.click_retry));
            }else{
                ToastUtils.showShortTextToast(R.string.network_connect_fail);
                mEmptyView.showNetworkError(getString(R.string.network_connect_fail), getString(R.string.click_retry));
                mEmptyView.setEmptyPicId(R.drawable.connection_icon_failed);
            }
            mEmptyView.setLoading(false);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResponseFailed(BRequest request, JSONObject json) {
        LogUtil.d("jdoe","searchallFragment onResponseFailed:"+getClass().getName());
        mListview.onRefreshComplete();
        // Any exception here, such as a json without a msg string, goes to the catch, which shows
        // a no-user or a no-tag message depending on the request type.
        try{
            mListview.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
            removeListViewHeader();
            if(!NetworkUtils.isNetworkAvailable(getActivity())) {
                ToastUtils.showShortTextToast(R.string.network_connect_fail);
                mEmptyView.showNetworkError(getString(R.string.network_connect_fail), getString(R.string.click_retry));
                mEmptyView.setEmptyPicId(R.drawable.connection_icon_failed);
            }else {
                mEmptyView.showMessage(json.getString("msg"),"");
                mEmptyView.setEmptyPicId(R.drawable.blankpage_icon_search);
            }

        }catch (Exception e){
            e.printStackTrace();
            mEmptyView.setEmptyPicId(R.drawable.blankpage_icon_search);
            if(request instanceof RSearchUserList){
                mEmptyView.showMessage(getString(R.string.value_input_search_no_user),"");
            }else{
                mEmptyView.showMessage(getString(R.string.value_input_search_no_tag),"");
            }
        }
        // Both paths end with the empty view visible and not loading.
        mEmptyView.setLoading(false);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    /**
     * The request is stored before the network check, so a later pull-down refresh can send it
     * even if this attempt stopped offline. A null request is stored but not sent.
     */
    public void setSearchTask(BRequest request) {
        mRequest = request;

        if(!NetworkUtils.isNetworkAvailable(getActivity())){
            ToastUtils.showShortTextToast(R.string.network_connect_fail);
            mListview.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
            removeListViewHeader();
            if(mEmptyView != null){
                mEmptyView.showMessage(getString(R.string.network_connect_fail), getString(R.string.click_retry));
                mEmptyView.setEmptyPicId(R.drawable.connection_icon_failed);
                mEmptyView.setLoading(false);
                mEmptyView.setVisibility(View.VISIBLE);
            }
            return;
        }

        if(request != null){
            mBModel.performRequest(request);
        }
    }

    /**
     * Shows the given text in the loading view in place of the list, and drops the header.
     */
    public void setLoadResult(String errorMsg){
        mLoadingView.showResult(true, errorMsg);
        if(mListview != null){
            mListview.setVisibility(View.GONE);
        }
        mLoadingView.setVisibility(View.VISIBLE);

        removeListViewHeader();
    }

    /**
     * Replaces the list with the loading view's loading text; the empty view is hidden only if it
     * is showing.
     */
    public void setLoading(){
        if(mListview != null) {
            mListview.setVisibility(View.GONE);
        }
        String content = getActivity().getResources().getString(R.string.common_loading_text);
        mLoadingView.setLoading(content);
        if(mEmptyView != null && mEmptyView.getVisibility() != View.GONE) {
            mEmptyView.setVisibility(View.GONE);
        }
    }


    public void setPageStatus(boolean isLoading) {
        if (isLoading){
            setLoading();
        }else{
            // An exception here, for example while the views are still unbound, is printed and
            // swallowed.
            try {
                mLoadingView.setVisibility(View.GONE);
                mListview.setVisibility(View.VISIBLE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void setTipsTextValue(String value){
        // Puts value in quotes inside the fixed tips sentence.
        mTipsText.setText("搜索\"" + value + "\"相关的标签");
    }

    public void removeListViewHeader(){
        if( mListview != null ){
            // Calling this while the header is not attached leaves the list unchanged.
            mListview.getRefreshableView().removeHeaderView(mHeaderView);
        }
    }

    public void addListViewHeader(){
        if( mListview != null ){
            mListview.getRefreshableView().addHeaderView(mHeaderView);
            // Adding the header also empties the rows, so the header shows alone until results
            // arrive.
            mAdapter.setItems(new ArrayList<>());
        }
    }


    /**
     * Receives the clicked item and its position from the click listener set in onCreateView.
     */
    public abstract void getItemData(Object data,int position);
}
