/*
 * Stores signed-in accounts and answers account lookups for the login flow. One shared instance
 * holds the account DAO from the shared DataBaseHelper. The IDataProvider methods pass straight to
 * that DAO and throw SQLException, while the DataCallback methods wrap them, returning null or -1
 * on failure and 0 on success. Saving an account also writes its attached login record and user
 * record to their own tables.
 */
package com.sina.weibocamera.model.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.sina.weibocamera.model.json.DAccount;
import com.sina.weibocamera.ui.activity.lead.DataCallback;
import com.sina.weibocamera.utils.LogUtils;

import java.sql.SQLException;
import java.util.List;

public class AccountDB implements IDataProvider<DAccount> , DataCallback<DAccount>{
	private static final String TAG = AccountDB.class.getSimpleName();
	private DataBaseHelper mHelper;
	private Context mContext;
	private Dao<DAccount, String> dao = null;

	private static AccountDB instance = null;

	/**
	 * Synchronized so two threads cannot both construct the instance; the Context from the first
	 * call is kept and later arguments are ignored.
	 */
	public static synchronized AccountDB getInstance(Context context) {
		if (instance == null) {
			instance = new AccountDB(context);
		}
		return instance;
	}

	private AccountDB(Context context) {
		mContext = context;
		mHelper = OpenHelperManager.getHelper(context, DataBaseHelper.class);
		// A failure is only printed, leaving dao null for every later call.
		try {
			dao = mHelper.getAccountDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void insert(DAccount obj) throws SQLException {
		// Three tables are written in sequence without a transaction, so an exception after this
		// line leaves the account row saved without its login or user row.
		dao.createOrUpdate(obj);
		if (obj.mSDKInfo != null)
			mHelper.getLoginRequestDao().createOrUpdate(obj.mSDKInfo);
		else
			LogUtils.logDebug(TAG, "\t invalid sdkinfo");
		if (obj.mUser != null)
			mHelper.getUserDao().createOrUpdate(obj.mUser);
	}

	@Override
	public DAccount query(String ID) throws SQLException {
		return dao.queryForId(ID);
	}

	@Override
	public List<DAccount> queryAll() throws SQLException {
		return dao.queryForAll();
	}

	@Override
	public void delete(DAccount obj) throws SQLException {
		dao.delete(obj);
	}

	@Override
	public void update(DAccount obj) throws SQLException {
		dao.update(obj);
	}

	@Override
	public void clearTable() throws SQLException {
		mHelper.clearTable(DAccount.class);
	}

	@Override
	public DAccount getAccountByUserId(String userId) {
		try {
			// The account's primary key is looked up with the user ID; null means either no row or
			// a failed query.
			return query(userId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;

	}

	@Override
	public int doSaveUpdateAccount(DAccount account) {
		try {
			insert(account);
			return 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public DAccount getFirstAccount() {
		try {
			List<DAccount> account = queryAll();
			// Returns the first row in queryForAll order, or null for an empty table.
			if (account != null && account.size() > 0)
				return account.get(0);
		} catch (SQLException e) {
			LogUtils.logDebug(TAG, "\t invalid account !!!");
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public List<DAccount> getAllAccounts() {
		try {
			return queryAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int deleteAllAccounts() {
		try {
			// Clears only the account table; login and user rows written by insert stay.
			clearTable();
			return 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public int deleteAccountByUserId(String userId) {
		try {
			dao.deleteById(userId);
			return 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public List<DAccount> queryForEq(String key, Object value)
			throws SQLException {
		return dao.queryForEq(key, value);
	}
}
