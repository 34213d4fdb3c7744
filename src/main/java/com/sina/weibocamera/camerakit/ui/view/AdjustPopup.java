/*
 * Builds a full-width popup for one FilterExt: it sizes the tool panel to panelHeight, maps the
 * filter's Adjuster range onto the seek bar and forwards changes to an AdjustActionListener.
 * Moving the bar changes the Adjuster directly and reports the new level. The compare, cancel and
 * done controls only report to the listener, which handles the rest.
 */
package com.sina.weibocamera.camerakit.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.weibo.image.core.filter.Adjuster;

/**
 * Strength panel of one editing tool: a seek bar over the tool's adjuster range, a button that
 * shows the original while pressed, cancel and done. Cancel reports onBuffingApplied, done
 * reports onPanelClosed, pressing the compare button onShapeFaceApplied and releasing it
 * onEyeApplied.
 */
public class AdjustPopup extends PopupWindow {

    public AdjustPopup(Context context, int panelHeight, final FilterExt filter, final AdjustActionListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.vw_adjust_popup, null);

        View toolPanel = contentView.findViewById(R.id.tool_panel);
        // Only the panel's height changes; its other LinearLayout parameters are kept.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) toolPanel.getLayoutParams();
        layoutParams.height = panelHeight;
        toolPanel.setLayoutParams(layoutParams);

        ((TextView) contentView.findViewById(R.id.title)).setText(filter.getName());
        final TextView valueView = (TextView) contentView.findViewById(R.id.tool_value);
        final Adjuster adjuster = filter.getAdjuster();
        ToolSeekBar seekBar = (ToolSeekBar) contentView.findViewById(R.id.tool_seek_bar);
        // Without an adjuster the bar keeps its defaults and moving it changes nothing.
        if (adjuster != null) {
            // The bar starts at 0, so the adjuster value is its start plus the bar's progress.
            seekBar.setMax(adjuster.getEnd() - adjuster.getStart());
            // For a range of -50 to 50 at 20, the bar's max is 100 and its progress 70.
            seekBar.setProgress(adjuster.getProgress() - adjuster.getStart());
            valueView.setText(adjuster.getProgressText());
        }
        // The listener is attached after setProgress, so the initial value calls neither adjust
        // nor onLevelChanged; later changes do, from the user or from code alike, since fromUser
        // is ignored.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (adjuster != null) {
                    // Bar progress 80 with a start of -50 sets the adjuster to 30; onLevelChanged
                    // then gets the adjuster's own progress after adjusting.
                    adjuster.adjust(adjuster.getStart() + progress);
                    valueView.setText(adjuster.getProgressText());
                    listener.onLevelChanged(adjuster.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        contentView.findViewById(R.id.compare).setOnTouchListener((v, event) -> {
            // Returning true keeps the whole press on this button, and ACTION_CANCEL counts as a
            // release, so a cancelled press still reports its end.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    listener.onShapeFaceApplied();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    listener.onEyeApplied();
                    break;
            }
            return true;
        });
        contentView.findViewById(R.id.cancel).setOnClickListener(v -> {
            // Cancel leaves the adjuster at its current value; any restoring is up to the
            // listener.
            dismiss();
            listener.onBuffingApplied();
        });
        contentView.findViewById(R.id.ok).setOnClickListener(v -> {
            // The popup is dismissed before the listener hears of it.
            dismiss();
            listener.onPanelClosed();
        });

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes key input such as back over the window beneath.
        setFocusable(true);
    }
}
