/*
 * Hosts a splash ad full-screen. The constructor builds a FlashAdController for the position and
 * adds its container; loadAd starts the controller; showAd reveals the container and arms a
 * dismiss timer. The timer and closeAd launch the stored intent when present and tell the
 * controller the ad was shown. A click or an intercepted URL opens FlashAdActivity instead, and
 * the next screen-off closes the splash. Closing paths end in dismissAd, whose cleanUp resets the
 * controller and cancels the timer at once but removes views and releases the container 4 seconds
 * later. The adClicked flag stops the timer from closing an ad whose page is open.
 */
package com.weibo.mobileads.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.weibo.mobileads.AdAsyncTask;
import com.weibo.mobileads.AdCacheManager;
import com.weibo.mobileads.ads.AdEventListener;
import com.weibo.mobileads.ads.FlashAdController;
import com.weibo.mobileads.callback.ActionListener;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.RequestParams;
import com.weibo.mobileads.util.ConfigUtils;

/**
 * 开屏广告浮层
 */
public class FlashAdLayout extends RelativeLayout implements ClickView.FlashClickListener, AdActionListener, DismissListener, AdWebViewClient.UrlCallback {
	public enum Orientation {Auto, Portrait, Landscape}

	private Orientation orientation;
	Context context;

	private boolean switchBackground;

	private FlashAdController adController;

	/**
	 * When false, dismissAd leaves animDialog showing.
	 */
	private boolean autoDismiss;

	private ActionListener webviewDelegate;
	private BroadcastReceiver dismissReceiver;
	private BroadcastReceiver screenReceiver;
	/**
	 * Seconds the ad stays before DelayedDismissTask closes it. Zero or less arms no timer, and
	 * fractions count, so 2.5 gives 2500 ms.
	 */
	float autoDismissSeconds;

	public void setEnterBackgroundTime(long enterBackgroundTime) {
		this.enterBackgroundTime = enterBackgroundTime;
	}

	private long enterBackgroundTime;
	/**
	 * Set on a click, an intercepted URL or closeAd; once true, the delayed dismiss task does
	 * nothing.
	 */
	private boolean adClicked;

	public void setAutoDismiss(boolean autoDismiss) {
		this.autoDismiss = autoDismiss;
	}

	public boolean isSwitchBackground() {
		return switchBackground;
	}

	public void setSwitchBackground(boolean switchBackground) {
		this.switchBackground = switchBackground;
	}

	public void setAdRequest(RequestParams requestParams) {
		if (adController != null)
			adController.setParamProvider(requestParams);

	}
	/**
	 * Has no effect until animDialog has been set.
	 */
	public void setWindowAnimations(int animationId){
		if(animDialog!=null){
			animDialog.applyWindowAnimations(animationId);
		}
	}
	private void setUserSwitchBackgroundInterval(long interval) {
		if (adController != null && context != null) {
			// Rounds milliseconds to whole seconds for the cache manager, so 1499 gives 1 and 1500
			// gives 2.
			int seconds = Math.round(interval / 1000.0f);
			AdCacheManager.getInstance(context).setSwitchBackgroundInterval(seconds);
		}
	}

	/**
	 * Reads the configured delay in seconds and falls back to 600 when it is 0 or absent. It
	 * returns milliseconds, so the default is 600000; without a controller it returns 0.
	 */
	private int getServerSwitchBackgroundInterval() {
		int delay = 0;
		if (adController != null) {
			if (context != null) {
				delay = ConfigUtils.getInt(context, "background_delay_display_time", 0);
			}
			if (delay == 0) {
				delay = 600;
			}

		}
		return delay * 1000;
	}

	private Handler handler;
	private DelayedDismissTask dismissTask;
	/**
	 * Posted on the handler by showAd. It holds its layout in adLayout and closes the ad as not
	 * closed by the user.
	 */
	private class DelayedDismissTask implements Runnable {
		FlashAdLayout adLayout;
		@Override
		public void run() {

			if (adLayout.adController != null) {
				// A click has already opened the ad's page, so the timer must not tear the splash
				// down.
				if (adLayout.adClicked)
					return;

				if (adLayout.intent != null && adLayout.context != null) {
					adLayout.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					adLayout.context.startActivity(adLayout.intent);
				}
				adLayout.adController.notifyShown();
				adLayout.adController.closeAd(false);
				adLayout.dismissAd();

			}
		}
	}
	public void cleanUp() {
		if (adController != null) {
			adController.reset();
			// unregisterReceiver throws when the receiver is not registered, so the failure is
			// ignored. Nulling the field keeps a later cleanUp from trying again.
			if (dismissReceiver != null) {
				try {
					context.unregisterReceiver(dismissReceiver);
				} catch (Exception ignored) {}
				dismissReceiver = null;
			}

			// Cancels a queued auto-dismiss so the timer cannot fire after the ad is gone.
			if (handler != null && dismissTask != null)
				handler.removeCallbacks(dismissTask);

			if (handler != null && context != null) {
				// cleanUp can run more than once per ad, for instance closeAd and a later
				// screen-off both reach dismissAd, so several of these runnables may be queued.
				// The adContainer null check keeps a later one from touching a container already
				// cleared.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						removeAllViews();
						if (adContainer != null) {
							adContainer.removeAllViews();
							adContainer.setVisibility(View.GONE);
							adContainer = null;
						}
						adController.releaseContainer();
						AdViewFactory.getInstance(context).release();
					}
				}, 4000);
			}

		}
	}

	private RelativeLayout adContainer;
	private AnimatedDialog animDialog;

	private FlashSkipView overlayView;

	public void setAdListener(AdEventListener listener) {
		if (this.adController != null) {
			adController.setListener(listener);
		}
	}

	@Override
	public void onAdStart() {
	}

	@Override
	public void onAdPause() {

	}

	public Orientation getOrientation() {
		return orientation;
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	@Override
	public void onAdResume() {

	}

	public void dismissAd() {

		cleanUp();

		try {
			if (animDialog != null && animDialog.isShowing()) {
				if (autoDismiss)
					animDialog.dismiss();
			}
		} catch (Exception ignored) {}
		if (overlayView != null)
			overlayView.setVisibility(View.GONE);

		// -2 is the field's initial value and marks that no volume was saved, so the stream volume
		// is only set back once some other value has been stored.
		if (originalVolume > -2) { // restore music playing volume
			try {
				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
			} catch (Exception ignored) {}

		}

		// Resumes playback through the stock music service broadcast, and clears the flag first so
		// the broadcast is sent once.
		if (musicPaused) { // restore music playing
			musicPaused = false;
			Intent playIntent = new Intent("com.android.music.musicservicecommand");
			playIntent.putExtra("command", "play");
			context.sendBroadcast(playIntent);
		}


	}

	@Override
	public void closeAd(boolean byUser) {
		// Set first, so a timer already queued returns instead of launching the intent a second
		// time.
		adClicked = true;
		if (intent != null && context != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		if (adController != null) {
			adController.notifyShown();
		}
		// Passes byUser to the controller's closeAd through the async task instead of calling it
		// on this thread.
		new BackgroundSwitchTask().execute(new Boolean[]{byUser});
		dismissAd();
	}

	@Override
	public void showAd() {

		if (adContainer != null) {
			adContainer.setVisibility(View.VISIBLE);
		}

		// The old callback is removed before posting, so calling showAd twice leaves one timer.
		// Without a handler, as after the protected constructor, the ad closes at once.
		if (autoDismissSeconds > 0) {
			if (handler != null) {
				handler.removeCallbacks(dismissTask);
				handler.postDelayed(dismissTask, (int) (autoDismissSeconds * 1000));
			} else {
				dismissAd();
			}
		}
	}

	@Override
	public void onAdClick(AdInfo.AdMaterial material) {

		if (adController != null && context != null) {
			// The screen-off receiver is registered before the landing page opens. The splash is
			// not dismissed here; it goes when the screen turns off.
			context.registerReceiver(screenReceiver, receiverFilter);
			FlashAdActivity.startWithMaterial(context, adController, material, intent);
			adClicked = true;
		}

	}

	@Override
	public void onUrlIntercepted(String url) {
		if (adController != null && context != null) {
			context.registerReceiver(screenReceiver, receiverFilter);
			FlashAdActivity.startWithUrl(context, adController, url, intent);
			adClicked = true;
			// Unlike onAdClick, the splash is dismissed right after the URL's page is launched.
			dismissAd();
		}
	}

	private IntentFilter receiverFilter;

	private Intent intent;
	private int originalVolume = -2;
	private boolean musicPaused;

	@Override
	public ActionListener getmAdWebviewDelegate() {
		return webviewDelegate;
	}

	public void setAdWebviewDelegate(ActionListener webviewDelegate) {
		this.webviewDelegate = webviewDelegate;

	}

	protected FlashAdLayout() {
		super(null);
	}

	public FlashAdLayout(Context context, String posId) {
		super(context);
		this.context = context;
		adController = new FlashAdController(context, posId, this);
		// new Handler() binds to the constructing thread's looper, so the timer and the deferred
		// cleanup run on that thread.
		handler = new Handler();
		dismissTask = new DelayedDismissTask();
		dismissTask.adLayout = this;
		adContainer = (RelativeLayout) adController.getContainer();
		addView(adContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// While a clicked ad's page is open, the splash goes away once the screen turns off.
		receiverFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		screenReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					// Unregisters itself first, so each registration fires at most once.
					FlashAdLayout.this.context.unregisterReceiver(this);
				} catch (Exception ignored) {}
				dismissAd();
			}
		};
	}

	/**
	 * Shows a cached ad of the position, if there is one, and fetches the position's ads for the
	 * next start.
	 */
	public void loadAd() {
		adController.startAd();
	}

	class BackgroundSwitchTask extends AdAsyncTask<Boolean, Void, Void> {

		@Override
		protected Void doInBackground(Boolean... params) {

			if (adController != null)
				adController.closeAd(params[0] == true);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
		}
	}
}
