/*
 * Request that deletes one interaction notice by id through the /notice/destroy path, with the
 * reply parsed as a DSimpleResponse.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.response.DSimpleResponse;
import com.sina.weibocamera.utils.speeder.BRequest;

public class RInteractDelete extends BRequest {
    private String msgid;

    /**
     * The only place msgid is set; build with msgid "42" yields a request whose key ends in "/42".
     */
    public static RInteractDelete build(String msgid) {
        RInteractDelete delete = new RInteractDelete();
        delete.msgid = msgid;
        return delete;
    }

    @Override
    protected Class<? extends BResponse> getResponseClassType() {
        return DSimpleResponse.class;
    }

    @Override
    public String getGetMethodPath() {
        return "/notice/destroy";
    }

    /**
     * Appending msgid makes the key differ for each notice being deleted.
     */
    @Override
    public String getKey() {
        return super.getKey() + "/" + msgid;
    }
}
