/*
 * Response holding block entries under the users key; getList returns them, so callers see
 * JsonBlock items.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.json.JsonBlock;

import java.util.ArrayList;
import java.util.List;

public class DUserBlockList extends BResponse {

	public ArrayList<JsonBlock> users;

	@Override
	public List<? extends BResponse> getList() {
		return users;
	}

}
