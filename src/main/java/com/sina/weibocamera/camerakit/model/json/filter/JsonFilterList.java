/*
 * Serializable filter list response; count is kept as the string received.
 */
package com.sina.weibocamera.camerakit.model.json.filter;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonFilterList implements Serializable {

    private static final long serialVersionUID = 0L;

    public ArrayList<JsonFilter> filters;
    public String count;

}
