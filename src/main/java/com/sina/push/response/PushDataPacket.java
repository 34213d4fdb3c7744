/*
 * Parcelable holder for a message handed to the app, carrying the app id, message id and JSON
 * text; writeToParcel and CREATOR must keep the same field order.
 */
package com.sina.push.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A push message as the SDK hands it to the app (broadcast action 10001, extra
 * "KEY_MSG_MPS_PUSH_DATA").
 */
public class PushDataPacket implements Parcelable {
    private final String appID;
    private final String msgID;
    private final String srcJson;

    public PushDataPacket(String appID, String msgID, String srcJson) {
        this.appID = appID;
        this.msgID = msgID;
        this.srcJson = srcJson;
    }

    public String getAppID() {
        return appID;
    }

    public String getMsgID() {
        return msgID;
    }

    public String getSrcJson() {
        return srcJson;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order appID, msgID, srcJson here is the order CREATOR reads back; changing one
        // without the other swaps the fields.
        dest.writeString(appID);
        dest.writeString(msgID);
        dest.writeString(srcJson);
    }

    public static final Creator<PushDataPacket> CREATOR = new Creator<PushDataPacket>() {
        @Override
        public PushDataPacket createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the three reads fill appID, msgID and
            // srcJson in the order they were written.
            return new PushDataPacket(in.readString(), in.readString(), in.readString());
        }

        @Override
        public PushDataPacket[] newArray(int size) {
            return new PushDataPacket[size];
        }
    };

    @Override
    public String toString() {
        return "PushDataPacket[appid=" + appID + ", msgID=" + msgID + ", srcJson=" + srcJson + "]";
    }
}
