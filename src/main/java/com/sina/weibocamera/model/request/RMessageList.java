/*
 * Request for the message list at /message/list, parsed into a DMessageList, using cache policy 3,
 * and keyed by list type.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.response.DMessageList;
import com.sina.weibocamera.utils.speeder.BRequest;

public class RMessageList extends BRequest {
    /**
     * Intended values for type; build does not check them, so any int is stored and put into the
     * key.
     */
    public static final int TYPE_NOTICE = 0;
    public static final int TYPE_PRAISE = 1;
    
    private int type;

    public static RMessageList build(int type) {
        RMessageList list = new RMessageList();
        list.type = type;
        return list;
    }

    @Override
    protected Class<? extends BResponse> getResponseClassType() {
        return DMessageList.class;
    }

    @Override
    public String getGetMethodPath() {
        return "/message/list";
    }

    /**
     * Adding type separates the notice list from the praise list; type 1 (TYPE_PRAISE) gives a key
     * ending in "/1".
     */
    @Override
    public String getKey() {
        return super.getKey() + "/" + type;
    }

    @Override
    protected int getCachePolicy() {
        return 3;
    }
}
