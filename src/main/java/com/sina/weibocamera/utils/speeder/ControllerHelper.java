/*
 * Shared controller logic that a BFragment, BFragmentActivity or BActivity delegates to: it
 * resolves the hosting Activity and log tag once, lazily finds the action bar and an EmptyView,
 * owns a loading dialog and a Handler, and receives BModel request callbacks. Each request
 * callback ends by forwarding to the located EmptyView, so that view follows every network result.
 * Reflection walks the host's declared fields from its runtime class up through its superclasses,
 * stopping before the class passed as clzType; destroyObjects uses that walk to release requests,
 * responses and lists, and findEmptyView uses it as a fallback search. onDestroy nulls the field
 * cache, so it has to be the last call made on the helper.
 */
package com.sina.weibocamera.utils.speeder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.sina.weibocamera.R;
import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.response.DSimpleResponse;
import com.sina.weibocamera.ui.activity.lead.LeaderActivity;
import com.sina.weibocamera.ui.ptrefresh.PullToRefreshListView;
import com.sina.weibocamera.ui.view.ActionBar;
import com.sina.weibocamera.ui.view.EmptyView;
import com.sina.weibocamera.ui.view.PullToZoomListView;
import com.sina.weibocamera.common.view.dialog.LoadingDialog;
import com.sina.weibocamera.utils.ApiConstants;
import com.sina.weibocamera.utils.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ControllerHelper implements BModel.IModelCallback {
	
	static final boolean DEBUG = ApiConstants.D;

	protected BModel mModel;
    
    private Handler mHandler;

    private Class<?> mClzType;
	
	private Object mObject;
	
	protected PageDataHolder mPageData;
	
    private ArrayList<Field> mFiledsAll = new ArrayList<Field>();
	
	private String TAG;
	
	protected View mRootView;
	
	protected LoadingDialog mWaitingDialog;
	
    private ActionBar mActionBar;
    
    private int mEmptyFindCounter = 0;
    
    private EmptyView mEmptyView;
    
    private Activity mActivity;
    
	/**
	 * The checks run in the order BFragment, BFragmentActivity, BActivity; a BFragment yields
	 * whatever Activity it is attached to, which is null before attachment, and any other host
	 * leaves both mActivity and TAG null.
	 */
	public ControllerHelper(Object object, Class<?> clzType) {
		if (object instanceof BFragment) {
			mActivity = ((Fragment) object).getActivity();
			TAG = ((BFragment) object).TAG;
		} else if (object instanceof BFragmentActivity) {
			mActivity = (FragmentActivity) object;
			TAG = ((BFragmentActivity) object).TAG;
		} else if (object instanceof BActivity) {
			mActivity = (Activity) object;
			TAG = ((BActivity) object).TAG;
		}
		mObject = object;
		mClzType = clzType;
	}
	
    /**
     * Clears and refills the shared field list instead of allocating a new one, adding declared
     * fields class by class; for a host C extends B extends A with clzType A, it collects the
     * fields of C, then B, and stops.
     */
    private ArrayList<Field> collectMyFields() {
        mFiledsAll.clear();
        Class<?> clz = mObject.getClass();

        do {
            Field[] fields_class = clz.getDeclaredFields();
            for (Field field : fields_class) {
                mFiledsAll.add(field);
            }
            clz = clz.getSuperclass();
        } while (clz != mClzType);
        return mFiledsAll;
    }
    
    /**
	 * 以友好方式取消Dialog，仅做参考，使用是请做适配
	 * @param activity
	 * @param fragment
	 */
	public static void dismissWaitingDialog(Activity activity, Fragment fragment) {
		// The fragment is tested before the activity, so when both qualify only the fragment's
		// dialog is dismissed; with no matching base type nothing happens.
		if (fragment instanceof BFragment) {
			((BFragment)fragment).dismissWaitingDialog();
		} else if (activity instanceof BActivity) {
			((BActivity)activity).dismissWaitingDialog();
		} else if (activity instanceof BFragmentActivity) {
			((BFragmentActivity)activity).dismissWaitingDialog();
		}
	}

    /**
     * The view is cached only once found, so a call made before the layout exists just returns
     * false and a later call retries.
     */
    private boolean findActionBar() {
        if (mActionBar == null) {
            View view = findViewById(R.id.actionbar);
            if (view != null) {
                mActionBar = (ActionBar) view;
            }
        }
        return mActionBar != null;
    }

    /**
     * Same precedence as dismissWaitingDialog, fragment first; returns null when neither argument
     * is a known base type.
     */
    public static Handler getHandler(Activity activity, Fragment fragment) {
        Handler handler = null;
        if (fragment instanceof BFragment) {
            handler = ((BFragment) fragment).getHandler();
        } else if (activity instanceof BActivity) {
            handler = ((BActivity) activity).getHandler();
        } else if (activity instanceof BFragmentActivity) {
            handler = ((BFragmentActivity) activity).getHandler();
        }

        return handler;
    }
    
	/**
	 * Fragment takes precedence over activity; null comes back when no base type matches.
	 */
	public static BModel getModel(Activity activity, Fragment fragment) {
		BModel model = null;
		if (fragment instanceof BFragment) {
			model = ((BFragment)fragment).getModel();
		} else if (activity instanceof BActivity) {
			model = ((BActivity)activity).getModel();
		} else if (activity instanceof BFragmentActivity) {
			model = ((BFragmentActivity)activity).getModel();
		}
		
		return model;
	}

	/**
	 * Fragment first, then BActivity, then BFragmentActivity; an unmatched pair does nothing.
	 */
	public static void showWaitingDialog(Activity activity, Fragment fragment) {
		if (fragment instanceof BFragment) {
			((BFragment)fragment).showWaitingDialog();
		} else if (activity instanceof BActivity) {
			((BActivity)activity).showWaitingDialog();
		} else if (activity instanceof BFragmentActivity) {
			((BFragmentActivity)activity).showWaitingDialog();
		}
	}
	
	/**
	 * Each field value is read before the transient check, but transient fields are left alone, so
	 * marking a field transient keeps its request, response or list alive. BRequest and BResponse
	 * values get onDestroy, List values are cleared, and null or other types are skipped; an
	 * access error is printed and the loop moves on to the next field.
	 */
	protected void destroyObjects() {
		if (DEBUG) {
			LogUtils.i(TAG, "destroyObjects");			
		}
		
		collectMyFields(); 
		final int fieldsLen = mFiledsAll.size();
		for (int index = 0; index < fieldsLen; index++) {
			Field field = mFiledsAll.get(index);
			field.setAccessible(true);
			Object object = null;
			try {
				object = field.get(mObject);
				if (Modifier.isTransient(field.getModifiers())) {
				    if (DEBUG) LogUtils.i(TAG, "\t ignored transient filed  -> " + field.getName());
				} else if (object instanceof BRequest) {
				    if (DEBUG) LogUtils.i(TAG, "\t destroy IRequest -> " + field.getName());
					((BRequest)object).onDestroy();
				} else if (object instanceof BResponse) {
				    if (DEBUG) LogUtils.i(TAG, "\t destroy IResponse -> " + field.getName());
					((BResponse)object).onDestroy();
				} else if (object instanceof List<?>) {
                    if (DEBUG) LogUtils.i(TAG, "\t destroy List -> " + field.getName());
					((List<?>)object).clear();
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}
	
    protected void dismissProgressBar() {
        if (findActionBar()) {
            mActionBar.dismissProgressBar();
        }
    }

	protected void dismissWaitingDialog() {
		// The dismiss only happens while the dialog is showing, but the reference is
		// dropped in both branches, so the next showWaitingDialog builds a new dialog.
		if (null != mWaitingDialog && mWaitingDialog.isShowing()) {
			mWaitingDialog.dismiss();
			mWaitingDialog = null;
		} else {
			mWaitingDialog = null;
		}
	}

	/**
	 * The search runs at most once: after the first attempt mEmptyFindCounter is 1, so every later
	 * call returns the cached result, null included, without searching again. It first asks the
	 * view with id listview for its empty view, then falls back to the first non-transient host
	 * field holding an EmptyView or PullToZoomListView. Calling it before the layout is inflated
	 * therefore uses up the single attempt.
	 */
	protected EmptyView findEmptyView() {
        if (mEmptyView == null && mEmptyFindCounter < 1) {
            View view = findViewById(R.id.listview);
            // ListView case
            if (view instanceof PullToZoomListView) {
                mEmptyView = ((PullToZoomListView) view).getEmptyView();
            } else if (view instanceof PullToRefreshListView) {
                mEmptyView = ((PullToRefreshListView) view).getEmptyView();
            } else {
                collectMyFields();
                final int fieldsLen = mFiledsAll.size();
                for (int index = 0; index < fieldsLen; index++) {
                    Field field = mFiledsAll.get(index);
                    field.setAccessible(true);
                    Object object = null;
                    try {
                        object = field.get(mObject);
                        if (Modifier.isTransient(field.getModifiers())) {
                            if (DEBUG)
                                LogUtils.i(TAG, "\t ignored transient filed  -> " + field.getName());
                        } else if (object instanceof EmptyView) {
                            // found
                            if (DEBUG)
                                LogUtils.i(TAG, "\t find EmptyView -> " + field.getName());
                            mEmptyView = ((EmptyView) object);
                            break;
                        } else if (object instanceof PullToZoomListView) {
                            if (DEBUG)
                                LogUtils.i(TAG, "\t find EmptyView -> " + field.getName());
                            mEmptyView = ((PullToZoomListView) object).getEmptyView();
                            break;
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
            mEmptyFindCounter++;
            if (mEmptyView == null) {
                if (DEBUG) {
                    LogUtils.e(TAG, "\t can not find emptyView");
                }
                if (mEmptyFindCounter >= 1 && DEBUG) {
                    LogUtils.e(TAG, "\t do not waste effort to find emptyView");
                }
            }
        }
        return mEmptyView;
	}
	
	/**
	 * Returns null for ids of zero or below, for a fragment whose view is not created yet, or when
	 * no Activity was resolved; any Fragment host searches its own view rather than the whole
	 * Activity.
	 */
	public View findViewById(int res) {
		if (res > 0) {
			if (mObject instanceof Fragment) {
				Fragment fragment = (Fragment) mObject;
				if (fragment.getView() != null) {
					return fragment.getView().findViewById(res);
				}
			} else {
				if (null != mActivity){
					return mActivity.findViewById(res);
				}
			}
		} 
		
		return null;
	}

	/**
	 * Created on first use with the no-argument constructor, so it is bound to the Looper of the
	 * calling thread.
	 */
	protected Handler getHandler() {
		if (null == mHandler) {
			mHandler = new Handler();
		}
		
		return mHandler;
	}
	
	/**
	 * Throws unless setContentViewCacheRootView or setRootView ran first.
	 */
	protected View getRootView() {
		if (null == mRootView) {
			throw new IllegalStateException("You must setContentView with #setContentViewCacheRootView or set mRootView by Youself ! ");
		}
		return mRootView;
	}

	/**
	 * Pending Handler messages are removed first so no queued callback runs against released
	 * state; then the model and reflected fields are released. Once mFiledsAll is null, any later
	 * field walk fails, which is why nothing else may follow this call.
	 */
	protected void onDestroy() {
        if (DEBUG)
            LogUtils.i(TAG, "onDestroy");
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (null != mModel) {
            mModel.onDestory();
        }
        destroyObjects();
        mFiledsAll.clear();
        mFiledsAll = null;
        if (null != mWaitingDialog) {
            dismissWaitingDialog();
        }
	}
	
	/**
	 * These lifecycle hooks only log, and only when DEBUG is set.
	 */
	public void onDestroyView() {
		if (DEBUG) {
			LogUtils.i(TAG, "onDestroyView");			
		}
	}

	protected void onNewIntent(Intent intent) {
		if (DEBUG) {
			LogUtils.i(TAG, "onNewIntent");			
		}
	}
	
	protected void onPause() {
		if (DEBUG) {
			LogUtils.i(TAG, "onPause");			
		}
	}
	
	/**
	 * Reads mWaitingDialog rather than the argument, so it relies on showWaitingDialog having
	 * assigned that field before calling it.
	 */
	protected void onPrepareWaitingDialog(Dialog dialog) {
		mWaitingDialog.setCancelable(false);
		if (mObject instanceof BFragment) {
			((BFragment)mObject).onPrepaingWatingDialog(dialog);
		} else if (mObject instanceof BFragmentActivity) {
			((BFragmentActivity)mObject).onPrepaingWatingDialog(dialog);
		} else if (mObject instanceof BActivity) {
			((BActivity)mObject).onPrepaingWatingDialog(dialog);
		}
	}

	/**
	 * The second findEmptyView call costs nothing because the result is cached after the first
	 * search.
	 */
	@Override
	public void onRequestStart(BRequest request) {
		if (DEBUG) {
			LogUtils.i(TAG, "onRequestStart -> " + request);
		}
        if (findEmptyView() != null) {
            findEmptyView().onRequestStart(request);
        }
	}

	/**
	 * A toast is shown only when an exception is present; the EmptyView is notified either way.
	 */
	@Override
	public void onResponseError(BRequest request, Exception exception) {
		if (DEBUG) {
			LogUtils.i(TAG, "onResponseError -> " + exception);
		}
		if (null != exception) {
            ToastUtils.showToast(R.string.network_connect_fail);
		}
        if (findEmptyView() != null) {
            findEmptyView().onResponseError(request, exception);
        }
	}

	/**
	 * Only a failed response of type DSimpleResponse gives user feedback: a forced log-out shows a
	 * long toast and launches LeaderActivity with the message, otherwise a short toast shows it.
	 * request must be non-null here.
	 */
	@Override
	public void onResponseFailed(BRequest request, JSONObject failed) {
		if (DEBUG) {
			LogUtils.i(TAG, "onResponseFailed -> " + failed);
		}
		if (request.getFailedResponse() instanceof DSimpleResponse) {
		    DSimpleResponse simpleResponse = request.getFailedResponse();
		    if (simpleResponse.isNeedForceLogOut()) {
		        if (DEBUG) LogUtils.e(TAG, "\t Need force log out !");
		        ToastUtils.showToastLong(simpleResponse.getMessage());
		        LeaderActivity.launchWithErrorMsg(mActivity, simpleResponse.getMessage());
		    } else {
                ToastUtils.showToast(simpleResponse.getMessage());
		    }
		}
        if (findEmptyView() != null) {
            findEmptyView().onResponseFailed(request, failed);
        }
	}

	/**
	 * An empty or null payload is logged at debug level and a non-empty one at info level; the
	 * EmptyView receives both.
	 */
	@Override
	public void onResponseSuccess(BRequest request, JSONObject success) {
		if (success != null && success.length() > 0) {
			if (DEBUG)
				LogUtils.i(TAG, "onResponseSuccess request -> " + request);
		} else {
			if (DEBUG)
				LogUtils.d(TAG, "onResponseSuccess request -> " + request);
		}
        if (findEmptyView() != null) {
            findEmptyView().onResponseSuccess(request, success);
        }
	}
	
	protected void onResume() {
		if (DEBUG) {
			LogUtils.i(TAG, "onResume");			
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		if (DEBUG) {
			LogUtils.i(TAG, "onSaveInstanceState");			
		}
	}

	protected void onStop() {
		if (DEBUG) {
			LogUtils.i(TAG, "onStop");			
		}
	}
	
	/**
	 * Inflates with no parent and keeps the reference so getRootView works; it needs a resolved
	 * Activity.
	 */
	protected void setContentViewCacheRootView(int res) {
		mRootView = LayoutInflater.from(mActivity).inflate(res, null);
		mActivity.setContentView(mRootView);
	}

	protected void setRootView(View view) {
		mRootView = view;
	}
	
	protected void showProgressBar() {
	    if (findActionBar()) mActionBar.showProgressBar();
	}
	
	/**
	 * Skipped while a dialog is already held or the Activity is finishing, so repeated calls show
	 * one dialog until dismissWaitingDialog drops the reference.
	 */
	protected void showWaitingDialog() {
		if (!mActivity.isFinishing() && null == mWaitingDialog) {
			mWaitingDialog = new LoadingDialog(mActivity);
			onPrepareWaitingDialog(mWaitingDialog);
			mWaitingDialog.show();
		} 
	}
	
}
