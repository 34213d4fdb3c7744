/*
 * Logout request parameters; the constructor adds no keys of its own.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;

public class PostLogout extends RequestParams {
	
	public PostLogout() {
		//无需post其它参数
	}

}
