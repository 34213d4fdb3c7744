/*
 * Builds a full-screen share dialog that reveals destination buttons according to the share item
 * types passed in and reports the chosen destination as an int code to a listener. showDialog
 * applies bottom gravity, the sheet animation, dimming and 0.9 alpha before showing, so callers
 * should use it rather than show. Every destination button dismisses the dialog before calling the
 * listener.
 */
package com.sina.weibocamera.camerakit.ui.activity.picture;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.common.model.entity.ShareItem;
import com.sina.weibocamera.common.utils.UIHelper;

import java.util.List;

public class SharePictureDialog extends Dialog {

    private IItemClickListener mShareItemClickListener;

    public SharePictureDialog(Context context, List<ShareItem> items, IItemClickListener listener) {
        super(context, R.style.PictureShareDialogTheme);
        mShareItemClickListener = listener;
        Window window = getWindow();
        // Zero decor padding plus MATCH_PARENT width and height make the inflated layout fill the
        // window.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        View parent = UIHelper.inflate(context, R.layout.dialog_share_picture);
        setContentView(parent);

        final TextView story = parent.findViewById(R.id.story);
        final TextView weibo = parent.findViewById(R.id.weibo);
        final TextView weixin = parent.findViewById(R.id.weixin);
        final TextView friend = parent.findViewById(R.id.friend);
        final TextView qq = parent.findViewById(R.id.qq);
        final TextView qzone = parent.findViewById(R.id.qzone);
        final LinearLayout tips = parent.findViewById(R.id.tips2);
        final ImageView cancel = parent.findViewById(R.id.cancel);

        // Each known type reveals one button and other types are ignored; buttons not named keep
        // the layout's own visibility, and story is never changed here.
        if (items != null && items.size() > 0) {
            for (ShareItem item : items) {
                if (item.getType() == 1) {
                    weibo.setVisibility(View.VISIBLE);
                } else if (item.getType() == 2) {
                    weixin.setVisibility(View.VISIBLE);
                } else if (item.getType() == 3) {
                    friend.setVisibility(View.VISIBLE);
                } else if (item.getType() == 5) {
                    qq.setVisibility(View.VISIBLE);
                } else if (item.getType() == 4) {
                    qzone.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // The tips row is hidden when there are no items, and again below when the only item
            // has type 1.
            tips.setVisibility(View.GONE);
        }
        if (items != null && items.size() == 1 && items.get(0).getType() == 1) {
            tips.setVisibility(View.GONE);
        }

        // Each destination dismisses first, so the dialog is closed by the time the listener runs;
        // story reports 6, a code no item type reveals.
        story.setOnClickListener(v -> {
            dismiss();
            mShareItemClickListener.shareType(6);
        });

        weibo.setOnClickListener(v -> {
            dismiss();
            mShareItemClickListener.shareType(1);

        });

        weixin.setOnClickListener(v -> {
            dismiss();
            mShareItemClickListener.shareType(2);

        });

        friend.setOnClickListener(v -> {
            dismiss();
            mShareItemClickListener.shareType(3);
        });

        qzone.setOnClickListener(v -> {
            dismiss();
            mShareItemClickListener.shareType(5);
        });

        qq.setOnClickListener(v -> {
            dismiss();
            mShareItemClickListener.shareType(4);
        });

        cancel.setOnClickListener(v -> dismiss());
    }

    /**
     * x and y are offsets from the bottom-gravity position; onWindowAttributesChanged is called
     * after setAttributes so the dialog picks up the new layout.
     */
    private void windowDeploy(int x, int y) {
        Window window = getWindow();
        window.setWindowAnimations(R.style.BottomSheetDialogAnim);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = x;
        lp.y = y;
        lp.alpha = 0.9f;
        lp.gravity = Gravity.BOTTOM;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
        onWindowAttributesChanged(lp);
    }

    /**
     * Window setup must run before show so the animation and gravity apply; touching outside then
     * dismisses the dialog.
     */
    public void showDialog() {
        windowDeploy(0, 0);
        setCanceledOnTouchOutside(true);
        show();
    }

    public interface IItemClickListener{
        void shareType(int type);
    }
}
