package com.sina.weibocamera.common.base;

import android.app.Application;

import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.common.network.cache.DataCache;

import com.sina.weibocamera.model.json.DAccount;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.ui.activity.lead.AccountSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Application base: holds the static application references and the live BaseActivity instances,
 * oldest first. BaseActivity adds itself in onCreate and removes itself in onDestroy.
 */
public class BaseApplication extends Application {
    public static BaseApplication instance;
    public static BaseApplication sInstance;
    public static BaseApplication gContext;
    public static BaseApplication appContext;
    public static BaseApplication context;

    private final List<BaseActivity> mActivities = new ArrayList<>();
    private AccountSession mAccountSession;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = sInstance = gContext = appContext = context = this;
        // DataCache and the image loader must be set up before their first use.
        DataCache.getInstance().init(this);
        ImageLoader2.init(this);
    }

    public void addActivity(BaseActivity activity) {
        if (!mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public void removeActivity(BaseActivity activity) {
        mActivities.remove(activity);
    }

    public boolean hasActivities() {
        return !mActivities.isEmpty();
    }

    public List<BaseActivity> getActivities() {
        return new ArrayList<>(mActivities);
    }

    /**
     * The most recently created activity that is still alive, or null.
     */
    public BaseActivity getTopActivity() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    public void finishAllActivities() {
        for (BaseActivity activity : getActivities()) {
            activity.finish();
        }
        mActivities.clear();
    }

    /**
     * The older screens' accounts: signed in through the partner SDK and kept in the database.
     */
    public AccountSession getAccountSession() {
        if (mAccountSession == null) {
            mAccountSession = new AccountSession(this);
        }
        return mAccountSession;
    }

    public DAccount getCurrentAccount() {
        return getAccountSession().getCurrentAccount();
    }

    public JsonUser getCurrentUser() {
        return getAccountSession().getCurrentUser();
    }

    public void logout(DAccount account) {
        getAccountSession().logout(account);
    }
}
