/*
 * Wraps a recommended-app list with a count kept apart from the list's size.
 */
package com.sina.weibocamera.model.json;

import java.util.ArrayList;

public class JsonRecommendAppAll {
	
	public int count;
	
	public ArrayList<JsonRecommendApp> recomapp;
	
}
