/*
 * Lets the user pick a location: it gets a one-shot device fix from the AMap location client, then
 * queries the "/search/poi" endpoint around that point with the text in the input box, and returns
 * the tapped entry as the "location" extra with RESULT_OK. Two lists back the ListView in turn:
 * defaultLocations, which holds a no-address entry, the caller's location, the device city and
 * POIs loaded before any keyword search, and searchResults for a keyword search. The adapter is
 * rebuilt over one or the other whenever the mode switches. searchParam holds the current query
 * and paging cursor, and each request compares it on return to drop replies that are no longer
 * current. Root layout shifts larger than a third of the screen height count as the keyboard
 * showing or hiding, and they swap the action bar for the cancel button and mMengCengView.
 */
package com.sina.weibocamera.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.garlavik.library.core.network.NetworkUtils;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.api.RequestBuilder;
import com.sina.weibocamera.controller.api.request.JsonRequest;
import com.sina.weibocamera.controller.api.response.ApiResponse;
import com.sina.weibocamera.model.LocationModel;
import com.sina.weibocamera.model.json.JsonPoi;
import com.sina.weibocamera.model.json.JsonPoiList;
import com.sina.weibocamera.model.request.GetLocationParam;
import com.sina.weibocamera.ui.adapter.LocationAdapter;
import com.sina.weibocamera.ui.ptrefresh.BasePullToRefresh;
import com.sina.weibocamera.ui.ptrefresh.PullToRefreshListView;
import com.sina.weibocamera.ui.view.ActionBar;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;
import com.sina.weibocamera.utils.ApiConfig;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.utils.DelayedHandler;
import com.sina.weibocamera.common.util.KeyboardUtils;
import com.sina.weibocamera.utils.speeder.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for text edits, clicks, root layout changes, row taps, location fixes
 * and dual refresh, so all of that shared state lives in the fields below.
 */
public class SearchLocationActivity extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnLayoutChangeListener, AdapterView.OnItemClickListener, AMapLocationListener, BasePullToRefresh.OnDualRefreshListener{

    @BindView(R.id.loaction_actionbar)
    ActionBar mActionBar;

    @BindView(R.id.location_root_view)
    RelativeLayout mRootLayout;

    @BindView(R.id.search_bar)
    RelativeLayout mSearchBar;

    @BindView(R.id.input_search_text)
    EditText mInputEditText;

    @BindView(R.id.close_img)
    ImageView mCloseImageView;

    @BindView(R.id.cancel_search)
    TextView mCancelTextView;

    @BindView(R.id.location_list)
    PullToRefreshListView mListView;

    @BindView(R.id.mengceng)
    View mMengCengView;

    @BindView(R.id.empty_view)
    NoDataBackgroundView mEmptyView;

    /**
     * Points at the adapter currently set on the list. It is replaced rather than updated when the
     * mode switches, and searchPois reads its data to decide which list a response fills.
     */
    private LocationAdapter adapter;

    private LocationModel currentLocation;//调用方传入的地理位置

    /**
     * Taken from currentLocation. When it is non-null, default-list POIs with an empty title or
     * with the same title are skipped.
     */
    private JsonPoi initialPoi;//用户已选择的地理位置

    private int screenHeight;

    /**
     * Starts with the no-address entry and is kept for the activity's lifetime, so it grows as
     * more pages load into it.
     */
    private List<LocationModel> defaultLocations;

    /**
     * Created in startLocation, which destroys any earlier client first. onStop and onDestroy call
     * it directly, so they depend on startLocation having run in onCreate.
     */
    public AMapLocationClient locationClient = null; //定位

    public AMapLocationClientOption locationOption = null; //定位参数

    /**
     * Its identity matters. Responses compare against this reference, so assigning a new
     * GetLocationParam discards requests still in flight, while setSinceId on the same object only
     * advances the page.
     */
    private GetLocationParam searchParam = new GetLocationParam();

    /**
     * Null until the first successful fix. Keyword searches, the empty-view retry and searchPois
     * do not query while it is null.
     */
    private LatLonPoint latLonPoint = null;

    private List<LocationModel> searchResults;//搜索结果

    private boolean isKeywordSearch = false;//是否是关键字搜索，用于区分原地址搜索和新关键字搜索

    /**
     * Set when a footer that ends paging is added, and reset at the start of each searchPois.
     */
    private boolean noMoreData;

    private String city;//当前定位所在城市

    private TextView footerTextView;//列表底部提示

    /**
     * Set in initViews to a third of the screen height; for example, a 1920 px tall screen gives
     * 640 px, and onLayoutChange compares shifts of the root view's bottom against it.
     */
    private int keyboardThreshold = 0;

    /**
     * Used to defer the search bar's requestLayout by 10 ms after the keyboard UI is undone.
     */
    private DelayedHandler handler = new DelayedHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        ButterKnife.bind(this);
        // The intent must be read before initViews, which builds defaultLocations from initialPoi
        // and currentLocation.
        handleIntent(getIntent());
        // The fix comes back later through onLocationChanged, which works on defaultLocations and
        // adapter as set up by initViews.
        startLocation();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client created in startLocation.
        locationClient.onDestroy();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Clearing the text returns to the default list and shows mMengCengView. Any other text starts
     * a fresh keyword search from the first page, so each keystroke replaces searchParam and drops
     * the replies to earlier keystrokes.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        String searchText = mInputEditText.getText().toString();
        if(TextUtils.isEmpty(searchText)){
            mMengCengView.setVisibility(View.VISIBLE);
            if(mEmptyView!=null && mEmptyView.getVisibility()==View.VISIBLE){
                mEmptyView.setVisibility(View.GONE);
            }
            mCloseImageView.setVisibility(View.GONE);
            adapter = new LocationAdapter(defaultLocations,true);
            mListView.getRefreshableView().setAdapter(adapter);
        }else{
            // Without a fix there is no point to search around, so only a toast is shown and the
            // current list stays.
            if(latLonPoint==null){
                ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
                return;
            }
            mMengCengView.setVisibility(View.GONE);
            mCloseImageView.setVisibility(View.VISIBLE);
            isKeywordSearch = true;
            // A new object rather than a change to the old one, so replies to requests sent for
            // earlier text fail the identity check in searchPois.
            searchParam = new GetLocationParam(searchText,latLonPoint.getLongitude(),latLonPoint.getLatitude());
            // A fresh list for the adapter; the request captures this same object, which sends its
            // results here.
            searchResults = new ArrayList<>();
            adapter = new LocationAdapter(searchResults, false);
            mListView.getRefreshableView().setAdapter(adapter);
            searchPois();
        }
    }

    /**
     * 处理外部传进来的数据
     */
    private void handleIntent(Intent intent){
        // A missing intent, extras or "key_location" entry leaves currentLocation and initialPoi
        // null. The default list then holds only the no-address entry, plus the city once a fix
        // arrives.
        if(intent != null){
            if(intent.getExtras()!=null){
                currentLocation = (LocationModel)intent.getExtras().getSerializable("key_location");
                if(currentLocation != null){
                    initialPoi = currentLocation.getJsonPoi();
                }
            }
        }
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // Destroying any previous client lets the footer's retry call this again without keeping
        // two clients alive.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(getApplicationContext());
//设置定位监听
        locationClient.setLocationListener(this);
//设置为高精度定位模式
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
//设置定位参数
        locationOption.setNeedAddress(true);
        //设置只定位一次
        locationOption.setOnceLocation(true);
        //设置强制刷新WIFI
        locationOption.setWifiActiveScan(true);
        //不允许模拟位置
        locationOption.setMockEnable(false);
        // Options must be set before startLocation. With once-location on, the listener is called
        // a single time per start.
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    private void initViews(){
        mInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Covers both the IME send action and a hardware Enter key; only the key-down
                // event counts, so one press is not handled twice.
                if (i == EditorInfo.IME_ACTION_SEND
                        || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {

                    if(latLonPoint==null){
                        ToastUtils.showShortTextToast(R.string.location_error);
                    }else{
                        mMengCengView.setVisibility(View.GONE);
                        searchParam = new GetLocationParam(mInputEditText.getText().toString(),latLonPoint.getLongitude(),latLonPoint.getLatitude());
                        isKeywordSearch = true;
                        searchResults = new ArrayList<>();
                        adapter = new LocationAdapter(searchResults, false);
                        mListView.getRefreshableView().setAdapter(adapter);
                        searchPois();
                        // The keyboard is hidden only after a search has actually been sent; with
                        // no fix it stays open under the toast.
                        KeyboardUtils.hideKeyboard(SearchLocationActivity.this);
                    }
                    // Returning true consumes the action so the editor does not process it
                    // further.
                    return true;
                } else {
                    return false;
                }
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        // 以屏幕高度的三分之一作为键盘弹起的判断阈值
        keyboardThreshold = screenHeight / 3;
        defaultLocations = new ArrayList<>();
        JsonPoi noAddress = new JsonPoi(getString(R.string.no_address), "");
        LocationModel noAddressModel = new LocationModel(noAddress,true);//无地址
        defaultLocations.add(noAddressModel);
        // When the caller passed a real location, meaning its title is not the no-address text,
        // the list becomes the no-address entry unchecked, then the caller's location checked. The
        // remove and re-add put the same single entry back at index 0.
        if(initialPoi !=null && !getString(R.string.no_address).equals(initialPoi.getTitle())){
            defaultLocations.remove(0);
            noAddressModel.setChecked(false);
            defaultLocations.add(noAddressModel);
            // currentLocation is non-null here because initialPoi is only ever taken from it.
            currentLocation.setChecked(true);
            defaultLocations.add(currentLocation);
        }
        adapter = new LocationAdapter(defaultLocations,true);
        mListView.setPullLabel(getString(R.string.search_more_location));
        mListView.setRefreshingLabel(getString(R.string.searching_location));
        mListView.getRefreshableView().setAdapter(adapter);
        // Pull-down is off; new pages come only from the load-more at the bottom.
        mListView.setPullToRefreshEnabled(false);
        mListView.hasNextPage = true;
        mListView.setBottomRefreshing(true);
        mListView.getRefreshableView().setOnItemClickListener(this);
        // Load-more reuses searchParam, whose sinceId the previous reply advanced, so it fetches
        // the next page without invalidating anything.
        mListView.setOnLoadMoreListener(1,new PullToRefreshListView.OnLoadMoreListener(){
            @Override
            public void onLoadMore() {
                searchPois();
            }
        });
        mCloseImageView.setOnClickListener(this);
        mCancelTextView.setOnClickListener(this);
        mInputEditText.addTextChangedListener(this);
        mMengCengView.setOnClickListener(this);

        // One footer is made once and reused, either as the non-clickable "no more" text or as the
        // clickable text that restarts location.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A fixed 60 dp height, converted to pixels.
        params.height = DensityUtil.dpToPx(60);
        footerTextView = new TextView(this);
        footerTextView.setGravity(Gravity.CENTER);
        footerTextView.setLayoutParams(params);
        // The listener stays attached; setClickable(false) is what stops taps while the "no more"
        // text is shown.
        footerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLocation();
            }
        });
        // Retries a keyword search with whatever text is in the input.
        mEmptyView.setButtonLisetner(new NoDataBackgroundView.OnButtonClickListener() {
            @Override
            public void onButtonClick() {
                if(latLonPoint==null){
                    ToastUtils.showShortTextToast(R.string.location_error);
                }else{
                    mMengCengView.setVisibility(View.GONE);
                    searchParam = new GetLocationParam(mInputEditText.getText().toString(),latLonPoint.getLongitude(),latLonPoint.getLatitude());
                    isKeywordSearch = true;
                    searchResults = new ArrayList<>();
                    adapter = new LocationAdapter(searchResults, false);
                    mListView.getRefreshableView().setAdapter(adapter);
                    searchPois();
                }
            }
        });
    }

    /**
     * Removes the footer first so at most one copy is ever attached. It then reports no network,
     * or sends one page request for searchParam, or, without a fix, offers the retry footer.
     * Results are appended to whichever list backed the adapter when the request was sent.
     */
    private void searchPois(){
        mListView.getRefreshableView().removeFooterView(footerTextView);
        noMoreData = false;
        if(!NetworkUtils.isNetworkAvailable(this)){
            mListView.refreshComplete();
            // An empty list gets the full network-error view in mEmptyView; a list that already
            // shows rows keeps them and only gets a toast.
            if(adapter == null || adapter.getCount()<1){
                mEmptyView.setNetworkText(getString(R.string.network_connect_fail),getString(R.string.click_retry));
                mEmptyView.setEmptyPicId(R.drawable.blank_img_network);
                mEmptyView.updateState(false);
                mEmptyView.setVisibility(View.VISIBLE);
            }else{
                ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
            }
        }else if(latLonPoint!=null){
            String url = RequestBuilder.buildUrl(ApiConfig.BASE_URL + "/search/poi", searchParam);
            // Captures the param and the adapter's list at send time; the reply uses them to tell
            // whether it is still current and which list to fill.
            final GetLocationParam requestParam = searchParam;
            final List<LocationModel> requestList = adapter.getData();
            JsonRequest<JsonPoiList> poiListRequest = new JsonRequest<JsonPoiList>(url) {
                @Override
                protected void onResponse(ApiResponse<JsonPoiList> response) {
                    // A reference comparison: any new GetLocationParam assigned since then, from
                    // new text, a new fix or a new keyword search, makes this reply stale, and it
                    // returns without touching the list.
                    if(requestParam != searchParam){
                        return;
                    }
                    mListView.refreshComplete();
                    // Code 0 is treated as success. Any other code only shows the empty view, and
                    // only when the list has no rows.
                    if(response.code == 0){
                        JsonPoiList list = response.data;
                        if(list!=null && list.getPois()!=null && list.getPois()!=null && list.getPois().size()>0){
                            for(JsonPoi poi:list.getPois()){
                                if(poi==null){
                                    continue;
                                }
                                // Each POI gets the city from the last successful fix.
                                poi.setCity(city);
                                // The POIs go to the list the adapter showed when the request was
                                // sent, a search's results or the default list, so that
                                // notifyDataSetChanged shows them.
                                if(requestList == searchResults){
                                    searchResults.add(new LocationModel(poi,false));
                                }else{
                                    // With no initialPoi nothing is skipped. Otherwise a POI whose
                                    // title matches the caller's location is dropped, since that
                                    // location is already in the list.
                                    if(initialPoi != null && (TextUtils.isEmpty(poi.getTitle()) || (poi.getTitle().equals(initialPoi.getTitle())))){
                                        continue;
                                    }
                                    defaultLocations.add(new LocationModel(poi,false));
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // The cursor is stored on the same param object, so the next load-more
                            // continues after this page and still passes the identity check.
                            searchParam.setSinceId(list.getSinceId());
                            mListView.hasNextPage = list.isHaveNextPage();
                            // On the last page the footer shows the "no more" text and cannot be
                            // tapped.
                            if(!list.isHaveNextPage()){
                                footerTextView.setText(R.string.search_no_more);
                                mListView.getRefreshableView().addFooterView(footerTextView);
                                footerTextView.setClickable(false);
                                noMoreData = true;
                            }
                            mEmptyView.setVisibility(View.GONE);
                        }else{
                            // An empty page leaves any rows already listed and only shows the
                            // no-content view when there are none.
                            if(adapter == null || adapter.getCount()<1){
                                mEmptyView.setEmptyText(getString(R.string.search_no_content),"");
                                mEmptyView.setEmptyPicId(R.drawable.blank_img_null);
                                mEmptyView.updateState(false);
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }else if(adapter == null || adapter.getCount()<1){
                        mEmptyView.setEmptyText(getString(R.string.search_no_content),"");
                        mEmptyView.setEmptyPicId(R.drawable.blank_img_null);
                        mEmptyView.updateState(false);
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                protected void onFailure(Exception exception) {
                    mListView.refreshComplete();
                    if(!NetworkUtils.isNetworkAvailable(SearchLocationActivity.this)){
                        if(adapter == null || adapter.getCount()<1){
                            mEmptyView.setNetworkText(getString(R.string.network_connect_fail),getString(R.string.click_retry));
                            mEmptyView.setEmptyPicId(R.drawable.blank_img_network);
                            mEmptyView.updateState(false);
                            mEmptyView.setVisibility(View.VISIBLE);
                        }else{
                            ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
                        }
                    }else if(adapter == null || adapter.getCount() <1){
                        mEmptyView.setEmptyText(getString(R.string.search_no_content),"");
                        mEmptyView.setEmptyPicId(R.drawable.blank_img_null);
                        mEmptyView.updateState(false);
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                }
            };
            poiListRequest.execute();
        }else{
            // No fix yet: the clickable footer lets a tap call startLocation again.
            KeyboardUtils.hideKeyboard(this);
            ToastUtils.showShortTextToast(R.string.location_error);
            mListView.refreshComplete();
            footerTextView.setText(R.string.search_more_location);
            mListView.getRefreshableView().addFooterView(footerTextView);
            footerTextView.setClickable(true);
            noMoreData = true;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Clearing the text runs afterTextChanged, which restores the default list.
            // isKeywordSearch is cleared so a later keyboard hide restores the action bar.
            case R.id.cancel_search:
                mInputEditText.setText("");
                if (mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE) {
                    mEmptyView.setVisibility(View.GONE);
                }
                isKeywordSearch = false;
                KeyboardUtils.hideKeyboard(SearchLocationActivity.this);
                // If keyboard mode had hidden the action bar, it is undone here directly instead
                // of waiting for a layout change.
                if (mActionBar.getVisibility() != View.VISIBLE) {
                    mCancelTextView.setVisibility(View.GONE);
                    mActionBar.setVisibility(View.VISIBLE);
                    mMengCengView.setVisibility(View.GONE);
                    // Deferred by 10 ms so the search bar lays out again after these visibility
                    // changes are applied.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSearchBar.requestLayout();
                        }
                    }, 10L);
                }
                break;
            // Hides the keyboard and shows the default list again, leaving the typed text as it
            // is.
            case R.id.mengceng:
                KeyboardUtils.hideKeyboard(SearchLocationActivity.this);
                adapter = new LocationAdapter(defaultLocations,true);
                mListView.getRefreshableView().setAdapter(adapter);
                break;
            case R.id.close_img:
                if (mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE) {
                    mEmptyView.setVisibility(View.GONE);
                }
                // Clearing the text runs afterTextChanged, which shows the default list and hides
                // this icon again.
                mInputEditText.setText("");
                break;
        }
    }

    public void onActionBarLeftButtonClick(View view){
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Row position is read from data.get(position - 1). The picked model is marked checked
        // before it is returned.
        List<LocationModel> data = adapter.getData();
        if(data!=null && data.size() >= position){
            LocationModel poi = data.get(position - 1);
            poi.setChecked(true);
            Intent intent = new Intent();
            Bundle mBundle = new Bundle();
            // Returned under "location" with RESULT_OK, and the activity finishes at once.
            mBundle.putSerializable("location", poi);
            intent.putExtras(mBundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 2, the returned "location" extra is passed on as a JsonPoi under the
        // same key with result code 2; the activity does not finish here.
        if(resultCode != RESULT_CANCELED){
            switch (requestCode){
                case 2:
                    if(data != null && data.getExtras() != null){
                        JsonPoi jsonPoi = (JsonPoi) data.getExtras().get("location");
                        Intent i = new Intent();
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("location", jsonPoi);
                        i.putExtras(mBundle);
                        setResult(2, i);
                    }
                    break;
            }
        }
    }

    /**
     * 键盘弹起监听
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                               int oldRight, int oldBottom) {
        // A bottom shrink larger than keyboardThreshold counts as the keyboard opening. For
        // example, with a threshold of 640, a bottom moving from 1800 to 1000 shrinks by 800 and
        // counts, while a shift of 300 does not. Zero bottoms, as on a first layout, are ignored.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardThreshold)) {//键盘弹起
            mActionBar.setVisibility(View.GONE);
            mCancelTextView.setVisibility(View.VISIBLE);
            mMengCengView.setVisibility(View.VISIBLE);
            // Set here, so the hide branch below restores the action bar only after
            // onLocationChanged has cleared the flag; cancel restores it directly.
            isKeywordSearch = true;
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardThreshold) && !isKeywordSearch) {//键盘隐藏
            mCancelTextView.setVisibility(View.GONE);
            mActionBar.setVisibility(View.VISIBLE);
            mMengCengView.setVisibility(View.GONE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSearchBar.requestLayout();
                }
            }, 10L);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onResume does not restart location; startLocation is called only from onCreate and from
        // the footer tap.
        locationClient.stopLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keyboard detection starts once the activity is resumed.
        mRootLayout.addOnLayoutChangeListener(this);
    }

    @Override
    public void onPullDownRefresh() {
        // Starts from the first page with a new param object, which also drops pending replies; it
        // reads latLonPoint, so a fix must have arrived first.
        searchParam = new GetLocationParam(mInputEditText.getText().toString(),latLonPoint.getLongitude(),latLonPoint.getLatitude());
        searchPois();
    }

    @Override
    public void onPullUpRefresh() {
        // Continues with the current param and its cursor.
        searchPois();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {//AMapLocation对象，若定位成功，则amapLocation.getErrorCode()==0，获取相应的地址信息字段
        if (amapLocation != null && amapLocation.getErrorCode() == 0) {
            // LatLonPoint takes latitude first, while GetLocationParam is given longitude first.
            latLonPoint = new LatLonPoint(amapLocation.getLatitude(),amapLocation.getLongitude());
            // A new param resets paging and discards replies to earlier requests.
            searchParam = new GetLocationParam(mInputEditText.getText().toString(),latLonPoint.getLongitude(),latLonPoint.getLatitude());
            city = amapLocation.getCity();
            JsonPoi jsonPoi = new JsonPoi(city,"");
            LocationModel mCurLocation = new LocationModel(jsonPoi,false);
            // With no caller location, the city entry is appended after the no-address entry.
            // Otherwise it is added only if the city differs from the caller's title. When the
            // list holds just the two entries built in initViews, the caller's location is moved
            // after the city, giving no-address, city, caller's location.
            if(initialPoi == null){
                defaultLocations.add(mCurLocation);
            }else{
                if(!TextUtils.isEmpty(city) && !city.equals(initialPoi.getTitle())){
                    if(defaultLocations.size() ==2){
                        defaultLocations.remove(currentLocation);
                        defaultLocations.add(mCurLocation);
                        defaultLocations.add(currentLocation);
                    }else{
                        defaultLocations.add(mCurLocation);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
            // Cleared so that the next keyboard hide leaves search mode.
            isKeywordSearch = false;
            // Loads the first page of POIs around the fix with the current input text.
            searchPois();
        } else {
            // The footer is replaced by the clickable retry text so the user can ask for a new
            // fix.
            mListView.getRefreshableView().removeFooterView(footerTextView);
            mListView.refreshComplete();
            footerTextView.setText(R.string.search_more_location);
            mListView.getRefreshableView().addFooterView(footerTextView);
            footerTextView.setClickable(true);
            noMoreData = true;
            //定位失败
            if(amapLocation!=null){
                // A null fix shows no toast. Otherwise the toast shows the network error when
                // offline, or else the client's own error text.
                if(!NetworkUtils.isNetworkAvailable(this)){
                    ToastUtils.showShortIconToast(getString(R.string.network_connect_fail), R.drawable.toest_img_network);
                }else{
                    ToastUtils.showShortTextToast(amapLocation.getErrorInfo());
                }
            }
        }
    }
}
