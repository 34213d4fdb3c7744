/*
 * Turns a multi-picture post (picture list string, coordinates, encoding flag, text, pic_vid,
 * poiid, title) into upload request parameters; a null pics throws NullPointerException.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;
import com.sina.weibocamera.model.json.JsonMultiPics;

public class UploadMultiPicsParams extends RequestParams {
	
	public UploadMultiPicsParams(JsonMultiPics pics) {
		
		put("pic_list", pics.getPicListString());
		put("latitude", pics.getLatitude());
		put("longitude", pics.getLongitude());
		// The encoding flag is boxed to an Integer before it is put, while the other values are
		// put as the getters return them.
		put("is_encoded", Integer.valueOf(pics.getIsEncoded()));
		put("content", pics.getContent());
		put("pic_vid", pics.getPicVid());
		put("poiid", pics.getPoiid());
		put("title", pics.getTitle());
	}

}
