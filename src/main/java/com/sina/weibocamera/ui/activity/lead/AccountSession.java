package com.sina.weibocamera.ui.activity.lead;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibocamera.common.util.PreferenceUtil2;
import com.sina.weibocamera.model.database.AccountDB;
import com.sina.weibocamera.model.json.DAccount;
import com.sina.weibocamera.model.json.JsonUser;

import java.util.List;

/**
 * The accounts signed in on this device and the one in use. The accounts are kept in the account
 * table; the user id of the one in use is kept in the preferences, so it survives a restart.
 */
public class AccountSession {

    static final String KEY_LOGIN_USER = "key_login_user";

    private final DataCallback<DAccount> mStore;
    private DAccount mCurrentAccount;

    public AccountSession(Context context) {
        mStore = AccountDB.getInstance(context);
        String userId = PreferenceUtil2.getString(KEY_LOGIN_USER);
        if (!TextUtils.isEmpty(userId)) {
            mCurrentAccount = mStore.getAccountByUserId(userId);
        }
    }

    public DAccount getCurrentAccount() {
        return mCurrentAccount;
    }

    public JsonUser getCurrentUser() {
        return mCurrentAccount != null ? mCurrentAccount.getUser() : null;
    }

    public List<DAccount> getAccounts() {
        return mStore.getAllAccounts();
    }

    /**
     * Keeps a freshly signed-in account and makes it the one in use.
     */
    public void saveAccount(DAccount account) {
        mStore.doSaveUpdateAccount(account);
        switchAccount(account);
    }

    public void switchAccount(DAccount account) {
        mCurrentAccount = account;
        PreferenceUtil2.putString(KEY_LOGIN_USER, account.getUserId());
    }

    public void removeAccount(String userId) {
        mStore.deleteAccountByUserId(userId);
        if (mCurrentAccount != null && userId.equals(mCurrentAccount.getUserId())) {
            logout(mCurrentAccount);
        }
    }

    /**
     * The account stays stored, so it can be picked again; it is no longer the one in use.
     */
    public void logout(DAccount account) {
        if (account != null && account == mCurrentAccount) {
            mCurrentAccount = null;
            PreferenceUtil2.remove(KEY_LOGIN_USER);
        }
    }
}
