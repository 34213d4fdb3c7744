/*
 * Holds a push-install response, an integer response code plus a PushResponseData payload, and
 * prints both along with the object's default text.
 */
package com.sina.weibocamera.model.json;

public class InstallPushResult {
    private int mResponseCode ;

    private PushResponseData mResponseData ;

    public int getResponseCode() {
        return mResponseCode;
    }

    public PushResponseData getResponseData(){
        return mResponseData;
    }

    @Override
    public String toString() {
        return "mResponseCode:" +mResponseCode +"\t mResponseData:" + mResponseData + "\t " + super.toString();
    }
}
