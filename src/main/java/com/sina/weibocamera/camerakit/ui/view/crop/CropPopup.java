package com.sina.weibocamera.camerakit.ui.view.crop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sina.weibocamera.camerakit.R;

/**
 * The crop tool's bar: frame ratios, cancel and done. Done cuts the picture when the frame moved
 * (the crop view reports the new bitmap to its own listener) and then calls onConfirm; cancel
 * calls onCancel. Either way the crop view leaves crop mode.
 */
public class CropPopup extends PopupWindow {

    public interface CropCallback {
        void onConfirm();

        void onCancel();
    }

    public CropPopup(Context context, final CropView cropView, final CropCallback callback) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.vw_crop_popup, null);
        contentView.findViewById(R.id.ratio_free).setOnClickListener(v -> cropView.setRatio(0));
        contentView.findViewById(R.id.ratio_1_1).setOnClickListener(v -> cropView.setRatio(1f));
        contentView.findViewById(R.id.ratio_3_4).setOnClickListener(v -> cropView.setRatio(3f / 4f));
        contentView.findViewById(R.id.ratio_4_3).setOnClickListener(v -> cropView.setRatio(4f / 3f));
        contentView.findViewById(R.id.ratio_9_16).setOnClickListener(v -> cropView.setRatio(9f / 16f));
        contentView.findViewById(R.id.cancel).setOnClickListener(v -> {
            cropView.setCropMode(false);
            dismiss();
            if (callback != null) {
                callback.onCancel();
            }
        });
        contentView.findViewById(R.id.ok).setOnClickListener(v -> {
            cropView.setCropMode(false);
            if (cropView.isChanged()) {
                cropView.clip();
            }
            dismiss();
            if (callback != null) {
                callback.onConfirm();
            }
        });
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
