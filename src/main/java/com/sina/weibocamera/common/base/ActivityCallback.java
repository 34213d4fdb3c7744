/*
 * Receiver of forwarded activity results that can also be told to release itself.
 */
package com.sina.weibocamera.common.base;

import android.content.Intent;

public interface ActivityCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void release();
}
