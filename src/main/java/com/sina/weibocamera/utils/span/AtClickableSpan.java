/*
 * A clickable span for an @-name that opens the user page looked up by its stored name. In
 * WHITE_BOLD mode it draws white bold text that turns grey while pressed.
 */
package com.sina.weibocamera.utils.span;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.sina.weibocamera.ui.activity.user.UserActivity;

public class AtClickableSpan extends WeiboCameraClicker {

    public static final int WHITE_BOLD = 1;

    private String mText = "";
    private Context mContext;
    private int mType;

    private boolean isPressed = false;

    public AtClickableSpan(Context context, String text, int type) {
        mContext = context;
        mType = type;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c > 127 && c < 256) {
                chars[i] = ' ';
            }
        }
        mText = new String(chars).trim();
    }

    /**
     * Set by AtLinkMovementClickMethod during a touch and read the next time the draw state is
     * updated.
     */
    public void setPressed(boolean isPressed) {
        this.isPressed = isPressed;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (mType == WHITE_BOLD) {
            if(isPressed){
                ds.setColor(0xff9D9D9D);
            }else{
                ds.setColor(0xffFFFFFF);
            }
            ds.setUnderlineText(false);
            ds.setFakeBoldText(true);
        } else {
            super.updateDrawState(ds);
        }
    }

    @Override
    public void onClick(View widget) {
        super.onClick(widget);
        if (!TextUtils.isEmpty(mText)) {
            UserActivity.launchByName(mContext, mText);
        }
    }

}
