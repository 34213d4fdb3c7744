/*
 * Maps the server's numeric result codes, plus local ones, to localized messages and decides which
 * of them show a toast. ResultHandler assigns -101, -100 and -1 itself for network, unknown and
 * HTTP failures. The other codes arrive in reply JSON. ApiException resolves codes through
 * fromCode, and the subscribers pass its constant to handleErrorToast.
 */
package com.sina.weibocamera.common.network.request;

import android.text.TextUtils;

import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.util.ToastUtils;

 public enum ErrorCode {
    /**
     * Every message is resolved once, when the enum class initializes, so BaseApplication.instance
     * must already be set by then; a null instance there makes enum initialization fail.
     */
    ERROR_NETWORK(-101, resolveString(R.string.error_network)),
    UNKNOWN(-100, resolveString(R.string.error_unknown)),
    INVALID_SIGNATURE(-4, resolveString(R.string.error_signature_invalid)),
    INVALID_TIMESTAMP(-3, resolveString(R.string.error_invalid_timestamp)),
    INVALID_NONCESTR(-2, resolveString(R.string.error_duplicated_nonce_str)),
    SERVER_EXCEPTION(-1, resolveString(R.string.error_server_exception)),
    SUCCESS(0, resolveString(R.string.error_success)),
    FAILED(1, resolveString(R.string.error_failed)),
    NO_PERMISSION(2, resolveString(R.string.error_no_permission)),
    FREQUENT_OPERATION(3, resolveString(R.string.error_frequent_operation)),
    DUPLICATE_OPERATION(4, resolveString(R.string.error_repeated_operation)),
    NO_DATA(5, resolveString(R.string.error_no_data)),
    NO_QUOTA(6, resolveString(R.string.error_no_quota)),
    FAILED_WITH_MSG(7, resolveString(R.string.error_failed)),
    SUCCESS_WITH_MSG(8, resolveString(R.string.error_success)),
    INVALID_SESSION(9, resolveString(R.string.error_invalid_session_id)),
    INVALID_STATUS(10, resolveString(R.string.error_invalid_status));

    public final int code;
    /**
     * Not final: fromCode overwrites it for FAILED_WITH_MSG and SUCCESS_WITH_MSG, and the new text
     * stays on the shared constant for later uses.
     */
    public String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    private static String resolveString(int id) {
        return BaseApplication.instance.getString(id);
    }

    /**
     * Linear scan over values(); a code with no constant gives UNKNOWN and leaves its message
     * alone. For example, fromCode(7, "Limit reached") returns FAILED_WITH_MSG with that message,
     * fromCode(7, "") keeps the previous text, and fromCode(42, "x") returns UNKNOWN.
     */
    public static ErrorCode fromCode(int code, String message) {
        ErrorCode codeMessage = UNKNOWN;
        for (ErrorCode value : values()) {
            if (value.code == code) {
                codeMessage = value;
                if ((SUCCESS_WITH_MSG.code == code || FAILED_WITH_MSG.code == code) && !TextUtils.isEmpty(message)) {
                    codeMessage.message = message;
                }
                break;
            }
        }
        return codeMessage;
    }

    /**
     * Returns true when a toast was shown. It returns false, leaving the case to the caller, for
     * SUCCESS, FAILED, NO_PERMISSION, FREQUENT_OPERATION, DUPLICATE_OPERATION, NO_DATA, NO_QUOTA,
     * INVALID_STATUS and UNKNOWN.
     */
    public static boolean handleErrorToast(ErrorCode error) {
        boolean shown = true;
        switch (error) {
            case ERROR_NETWORK:
                ToastUtils.showToast(ERROR_NETWORK.message, R.drawable.toast_img_network);
                break;
            case SERVER_EXCEPTION:
                ToastUtils.showToast(SERVER_EXCEPTION.message, R.drawable.toast_img_network);
                break;
            case INVALID_SIGNATURE:
                // The three request-check failures share one generic retry message instead of
                // their own texts.
                ToastUtils.showToast(resolveString(R.string.error_retry), R.drawable.toast_img_network);
                break;
            case INVALID_NONCESTR:
                ToastUtils.showToast(resolveString(R.string.error_retry), R.drawable.toast_img_network);
                break;
            case INVALID_TIMESTAMP:
                ToastUtils.showToast(resolveString(R.string.error_retry), R.drawable.toast_img_network);
                break;
            case SUCCESS_WITH_MSG:
                // The only shown case without the network icon.
                ToastUtils.showToast(error.message);
                break;
            case FAILED_WITH_MSG:
                ToastUtils.showToast(error.message, R.drawable.toast_img_network);
                break;
            case INVALID_SESSION:
                ToastUtils.showToast(INVALID_SESSION.message, R.drawable.toast_img_network);
                //登录状态失效，退出登录
                UserSession.logout();
                break;
            default:
                shown = false;
                break;
        }
        return shown;
    }
}
