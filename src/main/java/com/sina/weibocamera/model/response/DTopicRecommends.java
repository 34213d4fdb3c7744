/*
 * A response holding a list of topic users in its public users field.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.json.JsonTopicUser;

import java.util.ArrayList;

public class DTopicRecommends extends BResponse {

    public ArrayList<JsonTopicUser> users;
}
