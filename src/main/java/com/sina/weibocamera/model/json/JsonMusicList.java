/*
 * Holds a music list and a separate count that is not tied to the list's size.
 */
package com.sina.weibocamera.model.json;

import java.util.ArrayList;

public class JsonMusicList {

	public ArrayList<JsonMusic> music;

	public int count;

}
