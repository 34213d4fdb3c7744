/*
 * Bottom sheet share dialog that shows a share target only for each type found in the given items,
 * plus a story button that is always wired. Tapping a target dismisses the dialog and then reports
 * that target's ShareItem type to the listener. The cancel button only dismisses. The window is
 * made full size in the constructor, and its gravity, dim, transparency and animation are set when
 * showDialog is called.
 */
package com.sina.weibocamera.camerakit.ui.activity.picture;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.common.model.entity.ShareItem;
import com.sina.weibocamera.common.util.LayoutUtils;
import com.sina.weibocamera.common.util.ListUtils;

import java.util.List;

public class ShareDialog2 extends Dialog {

    public interface ShareTypeListener{
        void onShareSelected(int type);
    }

    private ShareTypeListener listener;

    public ShareDialog2(Context context, List<ShareItem> items, ShareTypeListener listener) {
        super(context, R.style.PictureShareDialogTheme);
        this.listener = listener;
        // Runs before setContentView, so the full size window attributes are already in place when
        // the content is attached.
        adjustWindow();

        View root = LayoutUtils.inflate4(context, R.layout.dialog_share_picture);
        setContentView(root);
        final TextView storyTv = (TextView) root.findViewById(R.id.story);
        final TextView weiboTv = (TextView) root.findViewById(R.id.weibo);
        final TextView wechatTv = (TextView) root.findViewById(R.id.weixin);
        final TextView friendTv = (TextView) root.findViewById(R.id.friend);

        final TextView qqTv = (TextView) root.findViewById(R.id.qq);
        final TextView qzoneTv = (TextView) root.findViewById(R.id.qzone);
        final LinearLayout tipsTv = (LinearLayout) root.findViewById(R.id.tips2);
        ImageView cancel = (ImageView) root.findViewById(R.id.cancel);
        // Only matching targets are made visible here. Targets with no matching item keep whatever
        // visibility the layout gives them, and unknown types are ignored.
        if (items != null && items.size() > 0) {
            for (ShareItem item : items) {
                switch (item.type) {
                    case ShareItem.TYPE_WEIBO:
                        weiboTv.setVisibility(View.VISIBLE);
                        break;
                    case ShareItem.TYPE_WECHAT:
                        wechatTv.setVisibility(View.VISIBLE);
                        break;
                    case ShareItem.TYPE_PYQ:
                        friendTv.setVisibility(View.VISIBLE);
                        break;
                    case ShareItem.TYPE_QQ:
                        qqTv.setVisibility(View.VISIBLE);
                        break;
                    case ShareItem.TYPE_QZONE:
                        qzoneTv.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }else{
            // With no items the tips view is hidden.
            tipsTv.setVisibility(View.GONE);
        }
        // If the first item is the Weibo type, the tips view is hidden as well. For example, items
        // [WEIBO, QQ] hide the tips, but [QQ, WEIBO] do not.
        if(ListUtils.isNotEmpty(items) && items.get(0).type == ShareItem.TYPE_WEIBO){
            tipsTv.setVisibility(View.GONE);
        }

        // Each handler dismisses the dialog before calling the listener, so the listener runs with
        // the dialog already closing. The listener captured is the constructor argument.
        storyTv.setOnClickListener(v -> {
            dismiss();
            listener.onShareSelected(ShareItem.TYPE_STORY);
        });
        weiboTv.setOnClickListener(v -> {
            dismiss();
            listener.onShareSelected(ShareItem.TYPE_WEIBO);
        });

        wechatTv.setOnClickListener(v -> {
            dismiss();
            listener.onShareSelected(ShareItem.TYPE_WECHAT);
        });

        friendTv.setOnClickListener(v -> {
            dismiss();
            listener.onShareSelected(ShareItem.TYPE_PYQ);
        });

        qzoneTv.setOnClickListener(v -> {
            dismiss();
            listener.onShareSelected(ShareItem.TYPE_QZONE);
        });

        qqTv.setOnClickListener(v -> {
            dismiss();
            listener.onShareSelected(ShareItem.TYPE_QQ);
        });

        // Cancel closes the dialog without notifying the listener.
        cancel.setOnClickListener(v -> dismiss());
    }

    /**
     * Layout is applied on each call before show. Both offsets are 0, so the dialog sits at the
     * bottom edge.
     */
    public void showDialog() {
        applyWindowLayout(0, 0);
        setCanceledOnTouchOutside(true);
        show();
    }

    private void adjustWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp;

        // Zero decor padding together with MATCH_PARENT width and height lets the content fill the
        // whole window.
        window.getDecorView().setPadding(0, 0, 0, 0);
        // 设置window属性
        lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    private void applyWindowLayout(int x, int y) {
        Window window = getWindow();
        window.setWindowAnimations(R.style.BottomSheetDialogAnim);
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.x = x;
        lp.y = y;
        // Alpha 0.9 makes the whole dialog window slightly see-through, and FLAG_DIM_BEHIND below
        // darkens the screen behind it.
        lp.alpha = 0.9f;
        lp.gravity = Gravity.BOTTOM;

        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        window.setAttributes(lp);
        // The attribute change is pushed to the dialog's own callback as well, right after it is
        // set on the window.
        this.onWindowAttributesChanged(lp);
    }
}
