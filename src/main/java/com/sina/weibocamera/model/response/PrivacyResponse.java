/*
 * Holds the is_allow_comment setting, kept as a string and not a boolean.
 */
package com.sina.weibocamera.model.response;

import com.google.gson.annotations.SerializedName;

public class PrivacyResponse {

	@SerializedName("is_allow_comment")
	public String isAllowComment;

}
