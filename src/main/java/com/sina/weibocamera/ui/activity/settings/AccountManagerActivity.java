/*
 * Shows the signed-in accounts from the application's AccountSession as a list, with a trailing
 * entry for adding another, and lets the user switch, add or remove accounts. A tap on an account
 * switches to it, posts AccountManagerEvent and closes the screen; a tap on the add entry starts
 * authorization through LeadPresenter, whose result comes back through onActivityResult to the
 * LeadModel's auth handler. A long press asks to sign out of or delete an account. Removing the
 * current account also sends a logout request and then either switches to the first remaining
 * account or opens LeaderActivity. The presenter's model callbacks show and hide a loading dialog.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.core.network.NetworkUtils;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.network.RequestBuilder;
import com.sina.weibocamera.controller.network.request.ApiRequest;
import com.sina.weibocamera.controller.network.response.ApiResponse;
import com.sina.weibocamera.model.event.AccountManagerEvent;
import com.sina.weibocamera.model.json.DAccount;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.model.request.PostLogout;
import com.sina.weibocamera.ui.activity.BaseActivity;
import com.sina.weibocamera.ui.activity.lead.AccountSession;
import com.sina.weibocamera.ui.activity.lead.LeadCallback;
import com.sina.weibocamera.ui.activity.lead.LeadModel;
import com.sina.weibocamera.ui.activity.lead.LeadPresenter;
import com.sina.weibocamera.ui.activity.lead.LeaderActivity;
import com.sina.weibocamera.ui.ptrefresh.PullToRefreshListView;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.ui.view.dialog.ConfirmDialog2;
import com.sina.weibocamera.ui.view.dialog.LoadingDialog;
import com.sina.weibocamera.utils.ApiConfig;
import com.sina.weibocamera.utils.DelayedHandler;
import com.sina.weibocamera.utils.LogUtils;
import com.sina.weibocamera.utils.PreferenceUtils;
import com.sina.weibocamera.utils.speeder.BModel;
import com.sina.weibocamera.utils.speeder.BRequest;
import com.sina.weibocamera.utils.speeder.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountManagerActivity extends BaseActivity implements LeadCallback.LeadEventListener, BModel.IModelCallback {

    /**
     * Set by showLoading and cleared by hideLoading; while it is non-null, showLoading does not
     * create a second dialog.
     */
    private LoadingDialog loadingDialog;

    public void showLoading() {
        if (!isFinishing()) {
            // A dialog is built and shown only when none is held, so repeated onStart calls do not
            // stack dialogs; nothing is shown once the activity is finishing.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.show();
            }
        }
    }

    /**
     * The reference is always cleared, so the next showLoading builds a new dialog. A showing
     * dialog is always dismissed, even while the activity is finishing.
     */
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        } else {
            loadingDialog = null;
        }
    }

    /**
     * Every end of a model request, whether complete, failed or successful, closes the dialog that
     * onStart opened.
     */
    @Override
    public void onComplete(Bundle data, Bundle reserved) {
        hideLoading();
    }

    @Override
    public void onError(Bundle data, Exception e) {
        hideLoading();
    }

    @Override
    public void onStart(Bundle data) {
        showLoading();
    }

    @Override
    public void onSuccess(Bundle data, Bundle reserved) {
        hideLoading();
    }

    @BindView(R.id.account_list)
    PullToRefreshListView mAccountList;
    private List<DAccount> accounts;
    private AccountAdapter accountAdapter;
    private LeadModel leadModel;
    private LeadPresenter leadPresenter;
    private DelayedHandler userStore = new DelayedHandler();
    private AccountSession accountSession;

    public DelayedHandler getUserStore() {
        return userStore;
    }

    public void onActionBarLeftButtonClick(View leftButton) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of the authorization started from the add entry are routed to the model's auth
        // handler; every request code and result is passed on without filtering.
        leadModel.authHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);
        ButterKnife.bind(this);
        // The presenter is wired to the model, to this activity's model callbacks and to its lead
        // events before any tap can call leadPresenter.authorize.
        leadPresenter = new LeadPresenter(this);
        leadModel = new LeadModel(this);
        leadPresenter.setModel((LeadCallback) leadModel);
        leadPresenter.setModelCallback((BModel.IModelCallback) this);
        leadPresenter.setLeadEventListener((LeadCallback.LeadEventListener) this);
        accountSession = CameraApplication.instance.getAccountSession();
        // A null list from the session becomes an empty one, so the add entry can still be
        // appended.
        accounts = accountSession.getAccounts();
        if (accounts == null) {
            accounts = new ArrayList<>();
        }
        // empty entry at the end of the list is the "add account" item
        DAccount add = new DAccount();
        accounts.add(add);
        accountAdapter = new AccountAdapter(accounts);
        // Pull-to-refresh and load-more are both turned off, which leaves a plain fixed list.
        mAccountList.setPullToRefreshEnabled(false);
        mAccountList.loadMoreEnabled = false;
        ((ListView) mAccountList.getRefreshableView()).setAdapter(accountAdapter);
    }

    @Override
    public void onRequestStart(BRequest request) {

    }

    @Override
    public void onResponseSuccess(BRequest request, JSONObject response) {
        // A successful model response posts the same AccountManagerEvent that an account switch
        // posts.
        EventBus.getDefault().post(new AccountManagerEvent());
    }

    @Override
    public void onResponseError(BRequest request, Exception e) {

    }

    @Override
    public void onResponseFailed(BRequest request, JSONObject reponse) {
    }


    private class AccountAdapter extends BaseAdapter {
        /**
         * This is the same list object as the activity's accounts field, so removals in the
         * long-press handler change what both see.
         */
        List<DAccount> accounts;

        public AccountAdapter(List<DAccount> accounts) {
            this.accounts = accounts;
        }

        @Override
        public int getCount() {
            return accounts == null ? 0 : accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts == null ? null : accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AccountViewHolder viewHolder;
            // Inflated rows carry their holder as a tag, so recycled rows skip the findViewById
            // lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(AccountManagerActivity.this).inflate(R.layout.view_account_item, null);;
                viewHolder = new AccountViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AccountViewHolder) convertView.getTag();
            }


            final DAccount account = accounts.get(position);
            // Entries with a user show an avatar and a name, and the check mark appears only when
            // the entry's user id equals the application's current user id. Every branch sets the
            // check mark's visibility, so a recycled row never keeps a stale mark.
            if (account != null && account.getUser() != null) {
                JsonUser user = account.getUser();
                viewHolder.avatar.setShowBadge(false);
                viewHolder.avatar.setUser(user);
                viewHolder.nameView.setText(user.name);
                if (account.getUserId().equals(CameraApplication.instance.getCurrentUserId())) {
                    viewHolder.selectedIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.selectedIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                // The blank add entry, or a null entry, is drawn as the add-account item.
                viewHolder.avatar.setImageResource(R.drawable.selector_account_add);
                viewHolder.nameView.setText(R.string.add_account);
                viewHolder.selectedIcon.setVisibility(View.INVISIBLE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is read again at click time, using the position captured when the
                    // row was bound.
                    final DAccount account = accounts.get(position);
                    if (account != null) {
                        // Re-selecting the current account switches and closes without a network
                        // check. Other accounts need a network connection first, and an entry with
                        // no user starts authorization instead.
                        if (account.equals(CameraApplication.instance.getCurrentAccount())) {
                            accountSession.switchAccount(account);
                            EventBus.getDefault().post(new AccountManagerEvent());
                            finish();
                        } else {
                            if (account.getUser() == null) {
                                LogUtils.d("dev", "添加帐号");
                                Bundle args = LeadModel.createAuthBundle();
                                leadPresenter.authorize(args);
                            } else {
                                if (!NetworkUtils.isNetworkAvailable(AccountManagerActivity.this)) {
                                    ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
                                } else {
                                    accountSession.switchAccount(account);
                                    EventBus.getDefault().post(new AccountManagerEvent());
                                    finish();
                                }
                            }
                        }
                    }

                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The last index is the add entry, which cannot be removed. With accounts A
                    // and B plus the add entry, getCount is 3, so only positions 0 and 1 open the
                    // dialog. The long press is consumed either way.
                    if (position < getCount() - 1) {
                        final DAccount account = accounts.get(position);
                        ConfirmDialog2 dialog = new ConfirmDialog2(AccountManagerActivity.this, new ConfirmDialog2.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                if (account == null || TextUtils.isEmpty(account.getUserId())) {
                                    return;
                                }
                                // Removing the current account clears the saved login user and
                                // sends the logout request before the account leaves the session
                                // and the list.
                                if (accountSession.getCurrentAccount().equals(account)) {
                                    PreferenceUtils.saveLoginUser("");
                                    logout();
                                    accountSession.removeAccount(account.getUserId());
                                    accounts.remove(position);
                                    accountAdapter.notifyDataSetChanged();
                                    // The list still holds the add entry, so a size above 1 means
                                    // a real account remains. With A, B and the add entry,
                                    // removing A leaves B and the add entry, size 2, and the
                                    // screen switches to B. With only one account, size 1 remains
                                    // and LeaderActivity opens in LogOut mode.
                                    if (AccountManagerActivity.this.accounts != null && AccountManagerActivity.this.accounts.size() > 1) {
                                        DAccount newAccount = AccountManagerActivity.this.accounts.get(0);
                                        accountSession.switchAccount(newAccount);
                                        EventBus.getDefault().post(new AccountManagerEvent());
                                        finish();

                                    } else {
                                        LeaderActivity.launch(AccountManagerActivity.this, LeaderActivity.AppCmd.LogOut);
                                    }
                                } else {
                                    // An account that is not current is only dropped from the
                                    // session and the list; no request is sent.
                                    accountSession.removeAccount(account.getUserId());
                                    accounts.remove(position);
                                    accountAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        // The confirm button reads as exit for the current account and as delete
                        // for any other.
                        if (accountSession.getCurrentAccount().equals(account)) {
                            dialog.setConfirmText(R.string.exit_account);
                        } else {
                            dialog.setConfirmText(R.string.delete_account);
                        }
                        dialog.show();
                    }
                    return true;
                }
            });
            return convertView;
        }

        class AccountViewHolder {
            private UserHeadRoundedImageView avatar;
            private ImageView selectedIcon;
            private TextView nameView;

            public AccountViewHolder(View contentView) {
                // Views are looked up once per inflated row and kept for reuse.
                avatar = (UserHeadRoundedImageView) contentView.findViewById(R.id.user_header);
                selectedIcon = (ImageView) contentView.findViewById(R.id.image_selected);
                nameView = (TextView) contentView.findViewById(R.id.user_name);
            }
        }
    }

    private void logout() {
        // Without a network the request is skipped after a toast, but the caller's account removal
        // still goes ahead.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
            return;
        }
        // Sends a logout request to the /user/logout path under the API base URL, with its
        // parameters taken from PostLogout.
        String url = RequestBuilder.buildUrl(ApiConfig.API_BASE_URL + "/user/logout", null);
        new ApiRequest(url) {
            @Override
            protected void onResponse(ApiResponse response) {

            }

            @Override
            protected void onError(Exception e) {

            }

            @Override
            protected Object parseResult(String jsonName, JSONObject response) throws JSONException {
                return parseLogoutResult(jsonName, response);
            }

            protected String parseLogoutResult(String jsonName, JSONObject response) throws JSONException {
                return null;
            }

            @Override
            protected Map<String, String> getParams() {
                PostLogout postLogout = new PostLogout();
                return postLogout.getTextParams();
            }
        }.execute();
    }
}
