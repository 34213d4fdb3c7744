package com.sina.weibocamera.common.network.async;

import java.util.HashMap;

/**
 * Named arguments handed to a DownloadTask's execute.
 */
public class ArgumentMap extends HashMap<String, Object> {
}
