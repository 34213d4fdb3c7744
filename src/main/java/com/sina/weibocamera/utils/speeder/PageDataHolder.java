/*
 * Chooses the Bundle a page reads its start-up data from and hands it to the hosting BFragment,
 * BFragmentActivity or BActivity through onParsingBundle. A fragment's arguments win over the
 * Activity; an Activity whose Intent carries a data URI gets a fresh Bundle filled by the host's
 * onParsingURIIfExits, otherwise its Intent extras are used. A non-null saved state replaces all
 * of this unless the last constructor flag asks for the Intent path anyway.
 */
package com.sina.weibocamera.utils.speeder;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sina.weibocamera.utils.ApiConstants;
import com.sina.weibocamera.utils.LogUtils;

public class PageDataHolder {
	
	static final boolean DEBUG = ApiConstants.D;

	private Bundle pValidBundle;

	private Activity pActivity;
	
	private Fragment pFragment;
	
	private String TAG;
	
	static final Bundle BUNDLE_NULL = new Bundle();
	
	/**
	 * 根据情况从{@link savedInstanceState}, {@link activity} or {@link Fragment}中获取当前有效的bundle，同时解析其中的INTENT信息
	 * @param savedInstanceState
	 * @param activity
	 * @param fragment
	 * @param userIntentOnRestoreInstanceState
	 */
	public PageDataHolder(Bundle savedInstanceState, Activity activity, Fragment fragment, boolean userIntentOnRestoreInstanceState) {
		// At least one of activity and fragment must be non-null; TAG comes from the fragment's
		// class when there is one.
		if (activity == null) {
			activity = fragment.getActivity();
		}
		pActivity = activity;
		pFragment = fragment;
		if (pFragment != null) {
			TAG = pFragment.getClass().getSimpleName();
		} else {
			TAG = pActivity.getClass().getSimpleName();
		}
		if (DEBUG) LogUtils.i(TAG, "savedInstance -> " + savedInstanceState + " activity -> " + activity + " fragment -> " + fragment + " intent -> " + (fragment != null ? fragment.getArguments() : activity.getIntent()));
		// On first creation savedInstanceState is null and the Intent path runs; after a restore
		// with the flag false, the saved Bundle is parsed instead.
		if (savedInstanceState == null || userIntentOnRestoreInstanceState) {
			if (DEBUG) LogUtils.i(TAG, "\t savedInstance -> " + savedInstanceState + " userIntentRestoreState -> " + userIntentOnRestoreInstanceState);
			// 优先使用Fragment持有的Arguments
			if (fragment != null) {
				pValidBundle = fragment.getArguments();
			} else {
				if (activity.getIntent().getData() != null) {
					// try parse URI
					if (DEBUG) LogUtils.i(TAG, "\t try parse intent data");
					pValidBundle = new Bundle();
					parseURIIfExits(pValidBundle);
				} else {
				    if (DEBUG) LogUtils.i(TAG, "\t try parse extras");
					pValidBundle = activity.getIntent().getExtras();
				}
			}
			// Guarantees a non-null Bundle on the Intent path, even when arguments or extras are
			// missing.
			if (pValidBundle == null) {
				pValidBundle = new Bundle();
				if (DEBUG) LogUtils.i(TAG, "\t null, add a valid bundle");
			}
			if (DEBUG) LogUtils.i(TAG, "\t data waiting to parse -> " + pValidBundle);
		} else {
			if (DEBUG) LogUtils.i(TAG, "\t savedInstance != null");
			pValidBundle = savedInstanceState;
		}
		
		pActivity = activity;
		pFragment = fragment;
		
		parseBundle(pValidBundle);
	}

	public Activity getActivity() {
		return pActivity;
	}

	public Fragment getFragment() {
		return pFragment;
	}
	
	/**
	 * 从提供的Bundle中抽离数据，填充至本地
	 * @param bundle
	 */
	public void parseBundle(final Bundle bundle) {
		// The shared empty BUNDLE_NULL stands in for null, so the hooks always receive a Bundle.
		Bundle target = bundle == null ? BUNDLE_NULL : bundle;
		if (getFragment() instanceof BFragment) {
			((BFragment)getFragment()).onParsingBundle(target);
		} else if (getActivity() instanceof BFragmentActivity) {
			((BFragmentActivity)getActivity()).onParsingBundle(target);
		} else if (getActivity() instanceof BActivity) {
			((BActivity)getActivity()).onParsingBundle(target);
		}
	}
	
	/**
	 * 解析并填充URI中的数据至{@link @bundle}
	 * @param bundle
	 */
	public void parseURIIfExits(final Bundle bundle) {
		// Fragments never parse URIs here; for activities the host fills the supplied bundle in
		// place.
		if (!(getFragment() instanceof BFragment)) {
			if (getActivity() instanceof BFragmentActivity) {
				((BFragmentActivity)getActivity()).onParsingURIIfExits(bundle);
			} else if (getActivity() instanceof BActivity) {
				((BActivity)getActivity()).onParsingURIIfExits(bundle);
			} else {
			    if (DEBUG) LogUtils.e(TAG, "Invalid status in parseURIIfExits");
			}
		}
	}
	
}
