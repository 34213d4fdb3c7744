/*
 * Fragment base that caches its Context and reports page start and end to WBAgent. This happens
 * only when PageIdUtil maps the fragment's class name to a page id, looked up through the host
 * activity.
 */
package com.sina.weibocamera.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sina.weibo.sdk.statistic.WBAgent;
import com.sina.weibocamera.common.utils.PageIdUtil;

public class BaseFragment extends Fragment {
    /**
     * Set in onCreate; null before then.
     */
    protected Context mContext;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
    }

    @Override
    public void onPause() {
        super.onPause();
        String pageid = PageIdUtil.getPageIdByActivityName(getActivity(), getClass().getName());
        if (pageid != null) {
            WBAgent.onPageEnd(pageid);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String pageid = PageIdUtil.getPageIdByActivityName(getActivity(), getClass().getName());
        if (pageid != null) {
            WBAgent.onPageStart(pageid);
        }
    }

}
