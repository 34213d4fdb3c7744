/*
 * List response carrying two separate lists, tags and musics; either stays null when its key is
 * missing from the JSON.
 */
package com.sina.weibocamera.camerakit.model.json.music;

import com.sina.weibocamera.camerakit.model.entity.Music;
import com.sina.weibocamera.common.model.response.ListResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonMusicTagList extends ListResponse implements Serializable {
    public ArrayList<JsonMusicTag> tags;
    public ArrayList<Music> musics;
}
