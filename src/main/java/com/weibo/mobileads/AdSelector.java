/*
 * Chooses which cached ad a host shows. requestAd sweeps expired cache entries once, then
 * repeatedly calls selectAdCandidates; when an ad's media file is missing, it removes that cache
 * entry, deletes the file and selects again. selectAdCandidates filters ads by the current network
 * type and passes the list to one of two rotation routines. Each routine returns the ad named by a
 * stored "next" id for the ad key and advances that id to the following ad, wrapping around. The
 * result stays in selectedAd for getSelectedAd; requestAd returns null on success and NO_FILL when
 * nothing, or an EMPTY ad, is chosen.
 */
package com.weibo.mobileads;

import android.content.Context;
import android.text.TextUtils;

import com.weibo.mobileads.ads.AdHost;
import com.weibo.mobileads.ads.BannerAdController;
import com.weibo.mobileads.ads.FlashAdController;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.RequestParams;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.ConfigUtils;
import com.weibo.mobileads.util.FileUtil;
import com.weibo.mobileads.util.NetworkUtil;
import com.weibo.mobileads.view.FlashAdLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdSelector {
	/**
	 * Overwritten on every pass of requestAd's loop and read afterwards through getSelectedAd.
	 */
	private AdInfo selectedAd = null;

	/**
	 * Static and never reset, so the expired-entry sweep runs only on the first requestAd call in
	 * the process; -1 means it has not run yet.
	 */
	private static long lastCacheCheckTime = -1L; 

	AdSelector() {
	}

	private AdInfo selectAdCandidates(AdHost adHost, Context context) {
		AdInfo ad = null;
		// Only banner hosts supply a user id; other hosts query the cache with null.
		String userId = 
			((adHost instanceof BannerAdController) ? ((BannerAdController) adHost).getUserId() : null);
		List<AdInfo> adInfos = AdCacheManager.getInstance(context).getAds(adHost.getAdKey(), userId);
		List<AdInfo> permittedAds = new ArrayList<AdInfo>();
		NetworkUtil.NetworkType networkType = AdUtil.getNetworkStatus(context);
		
		// With network type UNKNOW, selection returns no ad unless the host's view is a
		// FlashAdLayout.
		if (networkType == NetworkUtil.NetworkType.UNKNOW && !(adHost.getAdView() instanceof FlashAdLayout)) {
			return null;
		} 
		
		if ((adInfos != null) && (!adInfos.isEmpty())) {
			for (AdInfo adInfo : adInfos) {
				// All-network ads always pass, GSM and WIFI ads pass only when the current type
				// matches, and any other limit drops the ad.
				switch (adInfo.getNetworkLimit()) {
					case All:
						permittedAds.add(adInfo);
						break;
					case GSM:
						if (networkType == NetworkUtil.NetworkType.GSM) {
							permittedAds.add(adInfo);
						}
						break;
					case WIFI:
						if (networkType == NetworkUtil.NetworkType.WIFI) {
							permittedAds.add(adInfo);
						}
						break;
					default:
						break;
				}
			}
			// The filtered list can be empty, and both pickers then return null.
			adInfos = permittedAds;
		}
		
		// Flash controllers use pickNextAdRotation; every other host, banners included, uses
		// pickFlashAd.
		if (adHost instanceof FlashAdController) {
			ad = pickNextAdRotation(adHost, context, adInfos);
		} else {
			ad = pickFlashAd(adHost, context, adInfos, userId);
		}
		return ad;
	}

	/**
	 * Reads the next preferred ad from the configuration
	 */
	private AdInfo pickNextAdRotation(AdHost adHost, Context context, List<AdInfo> adInfos) {
		// Example with ads A, B, C: a stored id of B returns B and stores C; a stored C returns C
		// and stores A. An empty or unmatched id falls through to the first ad and stores the
		// second.
		AdInfo ad = null;
		if ((adInfos == null) || (adInfos.isEmpty())) {
			return null;
		}

		String adId = ConfigUtils.getString(context, "next_tips_adid" + adHost.getAdKey(),
				"");
		
		//rotate the ad positions
		if (!TextUtils.isEmpty(adId)) {
			int nums = adInfos.size();
			// A single ad is returned whatever the stored id is, and its own id becomes the next
			// id.
			if (nums == 1) {
				ad = adInfos.get(0);
				ConfigUtils.putString(context,
						"next_tips_adid" + adHost.getAdKey(), ad.getAdId());	
			} else {
				for (int i = 0; i < nums; ++i) {
					if (adId.equals(adInfos.get(i).getAdId())) {
						ad = adInfos.get(i);
						if (i == adInfos.size() - 1) {
							ConfigUtils.putString(context, "next_tips_adid"
									+ adHost.getAdKey(), adInfos.get(0)
									.getAdId());
						} else {
							ConfigUtils.putString(context, "next_tips_adid"
									+ adHost.getAdKey(),
									adInfos.get(i + 1).getAdId());
						}
						break;
					}
				}
			}
		}

		if (null != ad)
			return ad;
		// Fallback: return the first ad and store the second ad's id, or the first ad's own id
		// when it is alone.
		ad = adInfos.get(0);
		if (adInfos.size() > 1)
			ConfigUtils.putString(context, "next_tips_adid" + adHost.getAdKey(), adInfos
					.get(1).getAdId());
		else
			ConfigUtils.putString(context, "next_tips_adid" + adHost.getAdKey(),
					ad.getAdId());

		return ad;
	}

	private AdInfo pickFlashAd(AdHost adHost, Context context, List<AdInfo> adInfos,
			String userId) {
		String adId;
		AdInfo ad = null;

		if ((adInfos == null) || (adInfos.isEmpty())) {
			return null;
		}

		// Banner hosts first try a one-shot preferred id in AdUtil.cachedNetworkType. It is
		// honoured only when AdUtil.cachedSource equals the user id and the id also equals the
		// saved key_previous_flash_ad value.
		if (adHost instanceof BannerAdController) {
			if (!TextUtils.isEmpty(AdUtil.cachedNetworkType)) {
				if ((AdUtil.cachedSource != null)
						&& (userId != null)
						&& (AdUtil.cachedSource.equals(userId))
						&& (!TextUtils.isEmpty(AdUtil.cachedNetworkType))) {
					adId = AdUtil.cachedNetworkType;
					int nums = adInfos.size();
					String preAd = ConfigUtils.getString(context,
							"key_previous_flash_ad", "");
					// The loop has no break, so with duplicate ids the last match wins and sets
					// the next id.
					for (int i = 0; i < nums; ++i) {
						AdInfo tmp = adInfos.get(i);
						if ((adId.equals(tmp.getAdId()))
								&& (adId.equals(preAd))) {
							ad = tmp;
							if (nums == 1) {
								ConfigUtils.putString(context, "next_tips_adid"
										+ adHost.getAdKey(), tmp.getAdId());
							}
							if (i == adInfos.size() - 1) {
								ConfigUtils.putString(context, "next_tips_adid"
										+ adHost.getAdKey(), adInfos.get(0)
										.getAdId());
							} else {
								ConfigUtils.putString(context, "next_tips_adid"
										+ adHost.getAdKey(),
										adInfos.get(i + 1).getAdId());
							}
						}
					}
				}

				// The preferred id is cleared after one attempt, whether or not it matched.
				AdUtil.cachedNetworkType = null;
			}
			if (null != ad)
				return ad;
			// Banner hosts then drop invalid ads; if none remain, the request gets no ad.
			List<AdInfo> tmpList = new ArrayList<AdInfo>();
			for (AdInfo tmp : adInfos) {
				if (!tmp.isInvalid()) {
					tmpList.add(tmp);
				}
			}
			if (tmpList.isEmpty())
				return null;
			adInfos = tmpList;
		}

		// Same rotation as pickNextAdRotation: return the ad matching the stored id and store the
		// id after it, wrapping to the first.
		adId = ConfigUtils.getString(context, "next_tips_adid" + adHost.getAdKey(),
				"");
		if (!TextUtils.isEmpty(adId)) {
			int nums = adInfos.size();
			if (nums == 1) {
				ad = adInfos.get(0);
				ConfigUtils.putString(context,
						"next_tips_adid" + adHost.getAdKey(), ad.getAdId());
			} else {
				for (int i = 0; i < nums; ++i) {
					AdInfo tmp = adInfos.get(i);
					if (!adId.equals(tmp.getAdId())) {
						continue;
					}
					ad = adInfos.get(i);
					if (i == adInfos.size() - 1) {
						ConfigUtils.putString(context, "next_tips_adid"
								+ adHost.getAdKey(), adInfos.get(0)
								.getAdId());
					} else {
						ConfigUtils.putString(context, "next_tips_adid"
								+ adHost.getAdKey(),
								adInfos.get(i + 1).getAdId());
					}
					break;
				}
			}

		}

		if (null != ad)
			return ad;
		ad = adInfos.get(0);
		if (adInfos.size() > 1)
			ConfigUtils.putString(context, "next_tips_adid" + adHost.getAdKey(), adInfos
					.get(1).getAdId());
		else
			ConfigUtils.putString(context, "next_tips_adid" + adHost.getAdKey(),
					ad.getAdId());

		// Only this fallback checks validity: an invalid first ad yields null, even though the
		// stored next id has already moved on.
		if (!ad.isInvalid())
			return ad;
		return null;
	}

	public RequestParams.ErrorCode requestAd(AdHost adHost, Context context) {
		// The sweep happens before selection so expired entries are never candidates on the first
		// request.
		if (lastCacheCheckTime == -1) {
			AdCacheManager.getInstance(context).clearExpired();
			lastCacheCheckTime = System.currentTimeMillis();
		}

		// ads whose cached resources are missing are removed and selection starts again
		while (true) {

			// After a removal below, the loop selects again from the updated cache.
			selectedAd = selectAdCandidates(adHost, context);
			if (selectedAd == null)
				break;
			String userId = selectedAd.getUserId();
			switch (selectedAd.getType()) {
			// An HTML5 ad counts as present only if index.html exists under WBAdRootDir in its
			// cache directory; otherwise its entry and directory are removed.
			case HTML5:
				if (FileUtil.exists(AdUtil.getAdCachePath(selectedAd
						.getUrl())
						+ "/WBAdRootDir/index.html"))
					break;
				AdCacheManager.getInstance(context).removeAd(
						adHost.getAdKey(), userId);
				FileUtil.delete(AdUtil.getAdCachePath(selectedAd
						.getUrl()));
				continue;
			case IMAGE:
			case GIF:
				File file = new File(AdUtil.getAdCachePath(selectedAd
						.getUrl()));
				// A missing image or GIF file, or one shorter than 10 bytes, counts as absent; its
				// entry and file are removed and selection repeats.
				if ((!file.exists()) || (file.length() < 10L)) {
					AdCacheManager.getInstance(context).removeAd(
							adHost.getAdKey(), userId);
					FileUtil.delete(AdUtil.getAdCachePath(selectedAd
							.getUrl()));
					continue;
				}
				break;
			case VIDEO:
				file = new File(AdUtil.getAdCachePath(selectedAd
						.getUrl()));
				if (file.exists() && (file.length() >= 10L))
					break;
				AdCacheManager.getInstance(context).removeAd(
						adHost.getAdKey(), userId);
				FileUtil.delete(AdUtil.getAdCachePath(selectedAd
						.getUrl()));
				continue;
			// Text and EMPTY ads need no cached file.
			case TEXT:
			case EMPTY:
				break;
			default:
				// Any other type goes back to selection without changing the cache.
				continue;
			}
			break;
		}
		// An EMPTY ad stays in selectedAd but is still reported as NO_FILL.
		if ((this.selectedAd == null)
				|| (AdInfo.AdType.EMPTY.equals(this.selectedAd.getType()))) {
			return RequestParams.ErrorCode.NO_FILL;
		}

		return null;
	}
	
	public AdInfo getSelectedAd() {
		return this.selectedAd;
	}
}
