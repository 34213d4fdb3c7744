/*
 * Builds login request parameters from the given access token, expiry, refresh token and
 * third-party id, adds the Android release and device model, and keeps a Bundle holding the same
 * six keys and values.
 */
package com.sina.weibocamera.model.request;

import android.os.Build;
import android.os.Bundle;

import com.garlavik.library.network.request.params.RequestParams;

public class PostLogin extends RequestParams {
	
	private Bundle mBundle;
	
	public PostLogin(String expires_in, String third_id, String refresh_token, String access_token) {
		put("access_token", access_token);
		put("expires_in", expires_in);
		put("refresh_token", refresh_token);
		put("third_id", third_id);
		put("os", android.os.Build.VERSION.RELEASE);
		put("hw", android.os.Build.MODEL);
		
		// The Bundle is filled once here and copies the params key for key; later put calls on
		// this object do not reach it, so a new key must be added in both places.
		mBundle = new Bundle();
		mBundle.putString("access_token", access_token);
		mBundle.putString("expires_in", expires_in);
		mBundle.putString("refresh_token", refresh_token);
		mBundle.putString("third_id", third_id);
		mBundle.putString("os", android.os.Build.VERSION.RELEASE);
		mBundle.putString("hw", android.os.Build.MODEL);
	}
	
	public Bundle getBundle() {
		return mBundle;
	}

}
