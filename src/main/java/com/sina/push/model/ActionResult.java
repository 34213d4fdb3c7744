/*
 * Parcelable result of a channel action, so it can travel inside an Intent extra. writeToParcel
 * and CREATOR must handle action, resultCode and reason in the same order.
 */
package com.sina.push.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of a channel action (broadcast action 10008, extra "KEY_MSG_ACTION_SWITCH_CHANNEL");
 * result code 1 is success.
 */
public class ActionResult implements Parcelable {
    private String action;
    private int resultCode;
    private String reason;

    /**
     * CREATOR uses this empty constructor and then fills the fields straight from the parcel.
     */
    public ActionResult() {
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (string, int, string) is the contract with createFromParcel below.
        // Changing one side alone shifts and misreads every later field.
        dest.writeString(action);
        dest.writeInt(resultCode);
        dest.writeString(reason);
    }

    public static final Creator<ActionResult> CREATOR = new Creator<ActionResult>() {
        @Override
        public ActionResult createFromParcel(Parcel in) {
            ActionResult result = new ActionResult();
            result.action = in.readString();
            result.resultCode = in.readInt();
            result.reason = in.readString();
            return result;
        }

        @Override
        public ActionResult[] newArray(int size) {
            // Returns an array of nulls of the requested size, as Parcel needs when it reads
            // arrays of this type.
            return new ActionResult[size];
        }
    };

    @Override
    public String toString() {
        return "ActionResult[action=" + action + ", resultCode=" + resultCode + ", reason=" + reason + "]";
    }
}
