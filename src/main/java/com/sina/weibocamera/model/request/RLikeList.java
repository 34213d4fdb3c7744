/*
 * Request for /like/showbatch listing users for an item identified by mid and type, parsed as
 * DUserList with cache policy 3.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.response.DUserList;
import com.sina.weibocamera.utils.speeder.BRequest;

public class RLikeList extends BRequest {

	private String mid;
	private String type;
	private String count;

	public static RLikeList build(String mid, String type) {
		RLikeList request = new RLikeList();
		request.mid = mid;
		request.type = type;
		// build always sets count to the fixed string "20".
		request.count = "20";
		return request;
	}

	@Override
	protected Class<? extends BResponse> getResponseClassType() {
		return DUserList.class;
	}

	@Override
	protected int getCachePolicy() {
		return 3;
	}

	@Override
	public String getKey() {
		// Both mid and type go into the key; mid "9" and type "1", for example, add "/9/1".
		return super.getKey() + "/" + mid + "/" + type;
	}

	@Override
	public String getGetMethodPath() {
		return "/like/showbatch";
	}
}
