package com.sina.weibocamera.ui.activity.lead;

/**
 * The listener a CustomLinkableTextView keeps for taps on its links.
 */
public interface OnTextLinkClickListener {
}
