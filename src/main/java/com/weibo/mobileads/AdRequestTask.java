/*
 * Runs ad selection for one ad view on a background thread and sends the outcome back through the
 * view. onResult starts a new thread that runs run. run fails with INTERNAL_ERROR when the view
 * has no context; otherwise it asks AdSelector for an ad. A chosen ad is stored on the view and
 * FinishTask is posted to prepare it. A failure clears the current ad and posts HideWebViewTask,
 * which reports the error code. The methods synchronize on the task object, and onComplete calls
 * notify on that monitor.
 */
package com.weibo.mobileads;

import android.content.Context;
import android.view.View;

import com.weibo.mobileads.ads.AdHost;
import com.weibo.mobileads.ads.BaseAdView;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.RequestParams;

public class AdRequestTask
      implements AdRequestFactory.AdRequestCallback, Runnable {
   /**
    * Error code of the latest request, null on success; each HideWebViewTask copies it when it is
    * constructed.
    */
   private RequestParams.ErrorCode adResult = null;
   private BaseAdView adRequest;
   /**
    * Starts false; HideWebViewTask hides and stops the web view only when this is true.
    */
   private boolean webViewHidden;

   public AdRequestTask(AdHost aAdHost) {
	  // The host is cast to BaseAdView, so any other AdHost implementation makes this constructor
	  // throw ClassCastException.
	  this.adRequest = (BaseAdView) aAdHost;
      this.adResult = null;
      this.webViewHidden = false;
   }

   private synchronized void requestAd(Context aContext) {
      AdSelector selector = new AdSelector();
      // A non-null code means selection failed; null means getSelectedAd holds the ad to show.
      this.adResult = selector.requestAd(this.adRequest, aContext);
      if(adResult != null) {
         failRequest(adResult, null);
      } else {
         this.adRequest.setCurrentAd(selector.getSelectedAd());
         // The view's post method runs prepareView through the view rather than on this request
         // thread.
         this.adRequest.post(new AdRequestTask.FinishTask());
      }

   }

   @Override
   public final synchronized void onComplete() {
      this.notify();
   }

   private synchronized void failRequest(RequestParams.ErrorCode aResponse, String message) {
      this.adResult = aResponse;
      // The current ad is cleared before the error is reported, so the view never keeps a stale ad
      // after a failure.
      this.adRequest.setCurrentAd((AdInfo)null);
      this.adRequest.post(new HideWebViewTask());
   }

   @Override
   public void run() {
      synchronized(this) {
         Context context = this.adRequest.getContext();
         if (context == null) {
            this.failRequest(RequestParams.ErrorCode.INTERNAL_ERROR, "activity was null while forming an ad request.");
         } else {
            try {
               this.requestAd(context);
            } catch (Exception e) {
               // Any exception from selection is turned into INTERNAL_ERROR, so the view still
               // receives onAdError.
               this.failRequest(RequestParams.ErrorCode.INTERNAL_ERROR, "executeAdRequest:" + e.getMessage());
            }
         }

      }
   }

   @Override
   public void onResult(RequestParams params) {
      // Each call starts a fresh thread running this task; the params argument is not used.
      Thread requestThread = new Thread(this);
      requestThread.start();
   }

   @Override
   public void onVisibilityChanged(boolean visible) {
   }

   private class HideWebViewTask implements Runnable {
      /**
       * The code is captured at construction, right after failRequest set adResult, so a later
       * request cannot change what this task reports.
       */
      private final RequestParams.ErrorCode result = AdRequestTask.this.adResult;

      private HideWebViewTask() {
      }

      @Override
      public void run() {
         try {
            if(webViewHidden) {
               adRequest.getWebView().setVisibility(View.GONE);
               adRequest.getWebView().stopLoading();
            }
         } catch (Exception e) {
		    e.printStackTrace();
         }

         // Runs even when hiding the web view threw, so the error is always delivered.
         AdRequestTask.this.adRequest.onAdError(this.result);
      }
   }

   private class FinishTask implements Runnable {
      FinishTask() {
      }

      @Override
      public void run() {
         AdRequestTask.this.adRequest.prepareView();
      }
   }
}
