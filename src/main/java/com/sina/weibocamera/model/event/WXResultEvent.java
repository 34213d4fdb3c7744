/*
 * Carries a result code and its text from a WX call.
 */
package com.sina.weibocamera.model.event;

public class WXResultEvent {
	public int mResultCode;
	public String mResultStr;

	public WXResultEvent(int resultCode, String resultStr) {
		mResultCode = resultCode;
		mResultStr = resultStr;
	}
}
