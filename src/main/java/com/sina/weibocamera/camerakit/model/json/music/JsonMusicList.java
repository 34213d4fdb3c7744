/*
 * List response that adds the music entries to the fields it inherits from ListResponse.
 */
package com.sina.weibocamera.camerakit.model.json.music;

import com.sina.weibocamera.camerakit.model.entity.Music;
import com.sina.weibocamera.common.model.response.ListResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonMusicList extends ListResponse implements Serializable {
	public ArrayList<Music> musics;
}
