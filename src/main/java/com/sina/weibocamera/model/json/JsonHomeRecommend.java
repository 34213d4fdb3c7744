/*
 * Holds one page of the home recommendation feed: banner entries, recommended statuses, and the
 * paging values have_next_page and next_since_id. Each JsonRecommendStatus wraps a status with its
 * comments, liking users, a recommendation flag and a selected index. The index is stored shifted,
 * so an instance that was never set reads as not selected.
 */
package com.sina.weibocamera.model.json;

import com.sina.weibocamera.model.json.discover.JsonRecommendBannerObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class JsonHomeRecommend implements Serializable {

	/**
	 * Offset shared by every JsonRecommendStatus. The stored index is the public index minus this
	 * value, so the field's default of 0 reads back as -1.
	 */
	private static int notSelectedTag = -1;

	private ArrayList<JsonRecommendBannerObject> banners;
	private ArrayList<JsonRecommendStatus> statuses;
	private String have_next_page;
	private String next_since_id;

	public class JsonRecommendStatus implements Serializable {
		private int mSelectedIndex;
		private JsonStatus status;
		private int is_reco;
		private Collection<JsonComment> comments;
		private Collection<JsonUser> like_users;

		/**
		 * Two entries are equal when their statuses have the same number of pictures and each pair
		 * of original_pic values matches in order. Comments, likes and flags are ignored, and both
		 * statuses and their picture lists must be non-null.
		 */
		@Override
		public boolean equals(Object o) {

			if (this == o) {
				return true;
			}

			if (o instanceof JsonRecommendStatus) {
				JsonRecommendStatus that = (JsonRecommendStatus) o;

				if (status.getPics().size() == that.getJsonStatus().getPics().size()) {

					for (int i = 0; i < status.getPics().size(); i++) {
						if (!status.getPics().get(i).getOriginal_pic().equals(that.getJsonStatus().getPics().get(i).getOriginal_pic())) {
							return false;
						}
					}
					return true;
				}

			}
			return false;
		}

		public Collection<JsonComment> getComments() {
			return comments;
		}

		/**
		 * Any positive is_reco reads as true, and zero or a negative value as false.
		 */
		public boolean getIsReco() {
			return is_reco > 0 ? true : false;
		}

		public JsonStatus getJsonStatus() {
			return status;
		}

		public Collection<JsonUser> getLikeUsers() {
			return like_users;
		}

		/**
		 * Example: setSelectedIndex(2) stores 3, and this returns 3 + (-1) = 2. An instance that
		 * was never set returns -1.
		 */
		public int getSelectedIndex() {
			return mSelectedIndex + notSelectedTag;
		}

		public void setComments(Collection<JsonComment> comments) {
			this.comments = comments;
		}

		public void setIsReco(boolean isReco) {
			this.is_reco = isReco ? 1 : 0;
		}

		public void setLikeUsers(Collection<JsonUser> like_users) {
			this.like_users = like_users;
		}

		public void setSelectedIndex(int selectedIndex) {
			mSelectedIndex = selectedIndex - notSelectedTag;
		}

		public void setStatus(JsonStatus status) {
			this.status = status;
		}
	}

	public ArrayList<JsonRecommendBannerObject> getBanners() {
		return banners;
	}

	public String getNextSinceId() {
		return next_since_id;
	}

	public ArrayList<JsonRecommendStatus> getRecommendStatus() {
		return statuses;
	}

	/**
	 * Only the exact string "1" means another page exists; null or any other value gives false.
	 */
	public boolean haveNextPage() {
		return "1".equals(have_next_page) ? true : false;
	}

	public void setBanners(ArrayList<JsonRecommendBannerObject> banners) {
		this.banners = banners;
	}

	public void setHaveNextPage(String haveNextPage) {
		this.have_next_page = haveNextPage;
	}

	public void setNextSinceId(String nextSinceId) {
		this.next_since_id = nextSinceId;
	}

	public void setStatuses(ArrayList<JsonRecommendStatus> statuses) {
		this.statuses = statuses;
	}

}
