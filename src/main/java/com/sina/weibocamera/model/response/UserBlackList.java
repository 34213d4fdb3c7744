/*
 * Holds Black entries under users and an overall count read from total_number, on top of
 * ListResponse.
 */
package com.sina.weibocamera.model.response;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.common.model.response.ListResponse;
import com.sina.weibocamera.model.entity.Black;

import java.util.ArrayList;

public class UserBlackList extends ListResponse {
	public ArrayList<Black> users;

	@SerializedName("total_number")
	public int totalNumber;
}
