/*
 * Onboarding screen that fetches interest types from the server and shows them three per list row.
 * The user taps to select or deselect types, then posts the chosen ids and the invite-checkbox
 * state before moving to MainActivity. Selection is tracked in three places that the click
 * handlers keep in step: each item's mIsSelcected flag, the selectedIds list, and selectedCount.
 * selectedCount alone decides whether the confirm button is active. The list loads once, 200 ms
 * after the first onResume, and again whenever the empty view's retry button is pressed. Back
 * presses do nothing, and the action bar's right button skips the choice.
 */
package com.sina.weibocamera.ui.activity.lead;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.image.ImageLoader2;
import com.garlavik.library.network.request.params.RequestParams;
import com.garlavik.library.core.network.NetworkUtils;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.controller.api.RequestBuilder;
import com.sina.weibocamera.controller.api.request.JsonRequest;
import com.sina.weibocamera.controller.api.request.PostStringRequest;
import com.sina.weibocamera.controller.api.response.ApiResponse;
import com.sina.weibocamera.model.json.DAccount;
import com.sina.weibocamera.model.json.discover.JsonDiscoverTabType;
import com.sina.weibocamera.model.request.PostInterestTypeParam;
import com.sina.weibocamera.model.response.DTypeList;
import com.sina.weibocamera.ui.activity.BaseActivity;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.adapter.base.BaseLoadMoreAdapter;
import com.sina.weibocamera.ui.view.ActionBar;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;
import com.sina.weibocamera.ui.view.PictureView;
import com.sina.weibocamera.utils.ApiConfig;
import com.sina.weibocamera.utils.DelayedHandler;
import com.sina.weibocamera.utils.speeder.JumpUtils;
import com.sina.weibocamera.utils.speeder.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LeadImportInterestActivity extends BaseActivity
        implements View.OnClickListener, BaseLoadMoreAdapter.OnLoadMoreListener {

    @BindView(R.id.actionbar)
    ActionBar mActionBar;

    @BindView(R.id.select_interest)
    TextView mSelectInterestTextView;

    @BindView(R.id.select_all)
    TextView mSelectTextView;

    @BindView(R.id.confirm_btn)
    TextView mConfirmBtn;

    @BindView(R.id.listview)
    ListView mListView;

    @BindView(R.id.empty_view)
    NoDataBackgroundView mEmptyView;

    /**
     * The number of currently selected items. Only "greater than zero" matters, through
     * updateConfirmButton, and every successful load resets it to 0.
     */
    private int selectedCount = 0;
    private DelayedHandler handler = new DelayedHandler();
    /**
     * Mirrors the select-all label. The header click toggles it, and an item tap recomputes it.
     */
    private boolean allSelected = false;
    /**
     * Ids of the selected items. bindItem re-applies this list to items whenever a row is drawn.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    private InterestAdapter interestAdapter;
    private View footerView;
    private View inviteCheckbox;
    /**
     * Created on the first onResume. Being non-null afterwards stops later resumes from scheduling
     * another load.
     */
    private RequestParams interestParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lead_import_interest_act);
        ButterKnife.bind(this);

        // Retry reuses the same params object that the first load used.
        mEmptyView.setButtonLisetner(new NoDataBackgroundView.OnButtonClickListener() {
            @Override
            public void onButtonClick() {
                loadInterests(interestParams);
            }
        });
        interestAdapter = new InterestAdapter(this, mListView);
        mListView.setAdapter(interestAdapter);
        interestAdapter.setLoadMoreListener(this);
        // Load-more and auto-load are off because one request returns the whole list, which leaves
        // onLoadMore empty.
        interestAdapter.setLoadMoreEnabled(false);
        interestAdapter.setAutoLoadEnabled(false);
        footerView = LayoutInflater.from(this).inflate(R.layout.lead_interest_invite_wb_friends_layout, null);
        mListView.addFooterView(footerView);
        // INVISIBLE rather than GONE keeps the footer's space in the list until interests arrive.
        footerView.setVisibility(View.INVISIBLE);


        mSelectTextView.setText("全选");
        allSelected = false;
        mSelectTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!allSelected) {
                    allSelected = true;
                    mSelectTextView.setText("取消全选");
                    interestAdapter.selectAll();
                } else {
                    allSelected = false;
                    mSelectTextView.setText("全选");
                    interestAdapter.deselectAll();
                }

            }
        });

        inviteCheckbox = footerView.findViewById(R.id.invite_checkbox);
        inviteCheckbox.setSelected(true); // 默认勾选
        inviteCheckbox.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        // selectedCount is 0 here, so the button starts grey and unclickable.
        updateConfirmButton();
    }

    /**
     * Chooses between the two button states by selectedCount alone. The active state uses a fixed
     * red and is clickable; the idle state uses the common grey text colour and is not clickable.
     */
    private void updateConfirmButton() {
        if (selectedCount > 0) {
            mConfirmBtn.setText(getString(R.string.value_lead_import_button_ok));
            mConfirmBtn.setBackgroundColor(Color.parseColor("#ff5f5f"));
            mConfirmBtn.setClickable(true);
        } else {
            mConfirmBtn.setText(getString(R.string.value_lead_import_button_check));
            mConfirmBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.color_common_text_999999));
            mConfirmBtn.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                {
                    // Ids are gathered from the items' own flags, not from selectedIds.
                    List<String> itemsIds = new ArrayList<>();
                    // getCount counts rows of three, so any positive value means at least one item
                    // exists.
                    if (interestAdapter.getCount() > 0) {
                        for (JsonDiscoverTabType jsonTabType : interestAdapter.getList()) {
                            if (jsonTabType.mIsSelcected) {
                                itemsIds.add(jsonTabType.gettID());
                            }
                        }
                    }
                    // The post runs in the background and its result is ignored, so the jump
                    // happens immediately whether or not the server accepts it.
                    postInterests(new PostInterestTypeParam(inviteCheckbox.isSelected(), false, itemsIds));
                    JumpUtils.jumpTo(this, MainActivity.class);
                    StatisticsManager.onEvent(this, "1534");
                }
                break;
            case R.id.invite_checkbox:
                v.setSelected(!v.isSelected());
                break;
            default:
                break;
        }
    }

    /**
     * First-time logins and old camera users are routed to this screen; any other account goes
     * straight to MainActivity.
     */
    public static void jumpByAccount(Activity activity, DAccount account) {
        if (account.isFirstLogin() || account.isOldCameraUser()) {
            JumpUtils.jumpTo(activity, LeadImportInterestActivity.class);
        } else {
            JumpUtils.jumpTo(activity, MainActivity.class);
        }
    }

    public void onActionBarLeftButtonClick(View v) {
        finish();
    }

    public void onActionBarRightButtonClick(View v) {
        // Skipping still posts the invite flag, but sends null instead of an id list.
        postInterests(new PostInterestTypeParam(inviteCheckbox.isSelected(), false, null));
        JumpUtils.jumpTo(this, MainActivity.class);
        StatisticsManager.onEvent(this, "1533");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check limits the delayed initial load to one per activity instance.
        if (interestParams == null) {
            interestParams = new RequestParams();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadInterests(interestParams);
                }
            }, 200);
        }
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * The override does not call super, so the system back press has no effect here.
     */
    @Override
    public void onBackPressed() {
    }

    private void loadInterests(final RequestParams requestParams) {

        // The params are encoded into the GET url of the interest-type endpoint.
        String url = RequestBuilder.build(ApiConfig.BASE_URL + "/discovery/interesttype", requestParams);
        new JsonRequest<DTypeList>(url) {

            @Override
            protected void onSuccess(ApiResponse<DTypeList> response) {
                interestAdapter.finishLoadMore();
                interestAdapter.finishLoadMore();
                DTypeList tabTypeList = response.data;
                // When the response has no data, the old list is kept, but the adapter is still
                // refreshed and selectedCount is still reset.
                if (tabTypeList != null) {
                    interestAdapter.setList(tabTypeList.getList());
                }

                interestAdapter.notifyDataSetChanged();
                selectedCount = 0;
                // getDataCount counts items, unlike getCount, which counts rows.
                if (interestAdapter != null && interestAdapter.getDataCount() > 0) {
                    footerView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    mSelectInterestTextView.setVisibility(View.VISIBLE);
                    mSelectTextView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setEmptyText(getString(R.string.no_data), "");
                    mEmptyView.setEmptyPicId(R.drawable.blank_img_null);
                    mEmptyView.updateState(false);
                    mEmptyView.setVisibility(View.VISIBLE);
                    mSelectInterestTextView.setVisibility(View.GONE);
                    mSelectTextView.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onFailure(Exception exception) {

                interestAdapter.finishLoadMore();
                // The failure path has four cases. Offline with data already shown: a toast
                // appears and the list stays. Offline with nothing shown: a network empty view
                // with retry text appears. Online with nothing shown: the no-data view appears.
                // Online with data shown: nothing changes.
                if (!NetworkUtils.isNetworkAvailable(LeadImportInterestActivity.this)) {
                    if (interestAdapter != null && interestAdapter.getDataCount() > 0) {
                        ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
                        mSelectTextView.setVisibility(View.VISIBLE);
                        mSelectInterestTextView.setVisibility(View.VISIBLE);
                    } else {
                        mEmptyView.setNetworkText(getString(R.string.network_connect_fail),
                                getString(R.string.click_retry));
                        mEmptyView.setEmptyPicId(R.drawable.blank_img_network);
                        mEmptyView.updateState(false);
                        mEmptyView.setVisibility(View.VISIBLE);
                        mSelectTextView.setVisibility(View.GONE);
                        mSelectInterestTextView.setVisibility(View.GONE);
                    }

                } else if (interestAdapter == null || interestAdapter.getDataCount() <= 0) {

                    mEmptyView.setEmptyText(getString(R.string.no_data), "");
                    mEmptyView.setEmptyPicId(R.drawable.blank_img_null);
                    mEmptyView.updateState(false);
                    mEmptyView.setVisibility(View.VISIBLE);
                    mSelectTextView.setVisibility(View.GONE);
                    mSelectInterestTextView.setVisibility(View.GONE);
                }
            }
        }.execute();
    }


    private void postInterests(final RequestParams requestParams) {
        // The url carries no query params. The form body comes from getParams, which returns the
        // text params of requestParams.
        final String url = RequestBuilder.build(ApiConfig.BASE_URL + "/discovery/setinterest", null);

        new PostStringRequest(1, url, null) {

            @Override
            protected void onSuccess(ApiResponse<String> response) {
            }

            @Override
            protected void onFailure(Exception exception) {
            }

            @Override
            protected Map<String, String> getParams() {
                return requestParams.getTextParams();
            }
        }.execute();
    }

    /**
     * Holds up to three cells of one list row. The arrays have three slots, so a row layout with
     * more than three children would overflow them in the constructor.
     */
    class InterestViewHolder
    {
        private int columnCount;

        private PictureView[] pictureViews = new PictureView[] {
                null, null, null
        };
        private TextView[] nameViews = new TextView[] {
                null, null, null
        };
        private View[] clickLayouts = new View[] {
                null, null, null
        };
        private View[] itemViews = new View[] {
                null, null, null
        };

        public InterestViewHolder(View itemView, final int columnCount) {
            // The row is freshly inflated and not yet attached, so its root is the row itself, and
            // its direct children are the cells.
            LinearLayout holder = (LinearLayout)itemView.getRootView();
            int childCount = holder.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = holder.getChildAt(i);
                itemViews[i] = childView;
                pictureViews[i] = (PictureView)childView.findViewById(R.id.content);
                nameViews[i] = (TextView)childView.findViewById(R.id.interest_name);
                clickLayouts[i] = childView.findViewById(R.id.click_layout);
            }
            this.columnCount = columnCount;
        }

        /**
         * position is the flat item index. The cell is position % columnCount; for example, item 7
         * with 3 columns goes to cell 1.
         */
        public void bindItem(JsonDiscoverTabType item, int position) {
            if (item != null) {
                // Re-marks an item whose id is in selectedIds, so selections made before a reload
                // stay flagged on rebind.
                for (int i = 0; i < selectedIds.size(); i++) {
                    if (selectedIds.get(i).equals(item.gettID())) {
                        item.mIsSelcected = true;
                        updateConfirmButton();
                    }
                }

                int id = position % columnCount;
                // The first item of a row hides every cell before it is drawn. A short last row
                // therefore leaves its unused cells blank: with 8 items, the third row shows items
                // 6 and 7 while cell 2 stays hidden.
                if (id == 0) {
                    for (int i = 0; i < columnCount; i++) {
                        itemViews[i].setVisibility(View.INVISIBLE);
                    }
                }
                itemViews[id].setVisibility(View.VISIBLE);
                ImageLoader2.display(item.icon_url, pictureViews[id], R.drawable.color_image_default_res);
                nameViews[id].setText(item.gettTitle());
                // The item is stored as the tag because the holder is reused. The listener reads
                // the tag to find which item is currently in that cell.
                clickLayouts[id].setTag(item);
                ((View)clickLayouts[id].getParent()).findViewById(R.id.cover_layout).setVisibility(item.mIsSelcected ? View.VISIBLE : View.GONE);
                clickLayouts[id].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JsonDiscoverTabType item = (JsonDiscoverTabType)v.getTag();
                        View coverLayout = ((View)v.getParent()).findViewById(R.id.cover_layout);
                        // The cover's visibility, not the item flag, decides whether this tap
                        // selects or deselects.
                        if (coverLayout.getVisibility() == View.VISIBLE) {
                            coverLayout.setVisibility(View.GONE);
                            item.mIsSelcected = false;
                            mSelectTextView.setText("全选");
                            allSelected = false;
                            selectedCount--;
                            String tId = item.gettID();
                            // Removes only the first matching id.
                            for (int i = 0; i < selectedIds.size(); i++) {
                                if (selectedIds.get(i).equals(tId)) {
                                    selectedIds.remove(i);
                                    break;
                                }
                            }
                        } else {
                            coverLayout.setVisibility(View.VISIBLE);
                            item.mIsSelcected = true;
                            List<JsonDiscoverTabType> list = interestAdapter.getList();
                            if (list != null && list.size() > 0) {
                                // Scans for the first unselected item. If i reaches the size,
                                // every item is selected: with 5 items all flagged, i ends at 5
                                // and the label switches to deselect-all.
                                int i = 0;
                                for (; i < list.size(); i++) {
                                    if (list.get(i).mIsSelcected) {
                                        continue;
                                    } else {
                                        break;
                                    }
                                }

                                if (i >= (list.size())) {
                                    mSelectTextView.setText("取消全选");
                                    allSelected = true;
                                } else {
                                    mSelectTextView.setText("全选");
                                    allSelected = false;
                                }
                            }
                            selectedCount++;
                            selectedIds.add(item.gettID());
                        }
                        updateConfirmButton();
                    }
                });
            }
        }
    }

    /**
     * Packs three items into each list row through setItemStep(3), with the rows built by
     * InterestViewHolder.
     */
    class InterestAdapter extends BaseLoadMoreAdapter<JsonDiscoverTabType> {

        public InterestAdapter(Context context, AbsListView absListView) {
            super(context, absListView);
            setItemStep(3);
        }

            @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            InterestViewHolder holder;
            // Views without a holder tag are inflated fresh instead of reused.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.lead_import_list_item, null);
                holder = new InterestViewHolder(convertView, 3);

                convertView.setTag(holder);
            } else {
                holder = (InterestViewHolder) convertView.getTag();
            }
            if (itemStep > 1) {
                // Maps a row to its items: row 2 with step 3 binds items 6, 7 and 8, and skips any
                // index past the end of the list.
                for (int i = 0; i < itemStep; i++) {
                    int realPosition = position * itemStep + i;
                    if (null != getList() && realPosition < getList().size())
                        holder.bindItem(getItem(realPosition), realPosition);
                }
            } else {
                holder.bindItem(getItem(position), position);
            }
            return convertView;
        }

        @Override
        public int getCount() {

            // Counts rows by rounding the item count up. For example, 8 items give 8/3 = 2 plus 1
            // for the remainder, so 3 rows. With showLoadMore, one of originalCount is treated as
            // the load-more entry and gets a row of its own.
            int originalCount = super.getCount();
            int count = 0;

            if (itemStep > 1 && originalCount > 0) {
                if (showLoadMore) {
                    count = (originalCount - 1) / itemStep + ((originalCount - 1) % itemStep == 0 ? 0 : 1) + 1;
                } else {
                    count = originalCount / itemStep + (originalCount % itemStep == 0 ? 0 : 1);
                }

            } else {
                count = originalCount;
            }
            return count;
        }

        /**
         * Replaces selectedIds with every item's id and sets the count to the list size. On an
         * empty or null list nothing changes, but the view and button are still refreshed.
         */
        public void selectAll() {
            List<JsonDiscoverTabType> list = getList();
            if (list != null && list.size() > 0) {
                selectedIds.clear();
                for (JsonDiscoverTabType item : list) {
                    item.mIsSelcected = true;
                    selectedIds.add(item.gettID());
                }
                selectedCount = list.size();
            }
            notifyDataSetChanged();
            updateConfirmButton();
        }

        /**
         * Clears every flag, the id list and the count. The refresh afterwards redraws the covers
         * from the flags.
         */
        public void deselectAll() {
            List<JsonDiscoverTabType> list = getList();
            if (list != null && list.size() > 0) {
                for (JsonDiscoverTabType item : list) {
                    item.mIsSelcected = false;
                }
                selectedCount = 0;
                selectedIds.clear();
            }
            notifyDataSetChanged();
            updateConfirmButton();
        }

    }
}
