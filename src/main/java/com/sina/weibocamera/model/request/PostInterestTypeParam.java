/*
 * Interest-selection request parameters: send_weibo as the integer 1 or 0, open_push as the string
 * "1" or "0", and the selected type ids joined with commas under typeids.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;

import java.util.List;

/**
 * 提交感兴趣的分类请求参数
 */
public class PostInterestTypeParam extends RequestParams {

    public PostInterestTypeParam(boolean isSendSelectTopic, boolean openPush, List<String> listSelectedTypeId) {
        put("send_weibo", isSendSelectTopic ? 1 : 0);
        put("typeids", convertListToString(listSelectedTypeId));
        put("open_push", openPush ? "1" : "0");
    }

    /**
     * List转String
     */
    static String convertListToString(List<String> list) {
        // A null or empty list returns null rather than an empty string; otherwise items are
        // joined with no comma after the last, e.g. ["3","7"] gives "3,7".
        if (list != null) {
            int i = list.size();
            if (i > 0) {
                StringBuffer sb = new StringBuffer();
                for (int j = 0; j < i; j++) {
                    sb.append(list.get(j));
                    if (j != (i - 1)) {
                        sb.append(',');
                    }
                }
                return sb.toString();
            }
        }
        return null;
    }

}
