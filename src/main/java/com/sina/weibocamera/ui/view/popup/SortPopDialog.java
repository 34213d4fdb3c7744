/*
 * A dialog built from the sort_pop_dialog layout. Its container is refilled with one inflated text
 * row per SortOption. A tap on a row reports that row's option to whatever listener is set at that
 * moment, then dismisses the dialog.
 */
package com.sina.weibocamera.ui.view.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibocamera.R;

import java.util.List;

/**
 * A dialog listing options by title, one row each; a tap hands the option to the listener and
 * closes the dialog.
 */
public class SortPopDialog extends Dialog {

    public interface OnOptionSelectedListener {
        void onOptionSelected(SortOption option);
    }

    private final LinearLayout mOptionsLayout;
    private OnOptionSelectedListener mListener;

    public SortPopDialog(Context context) {
        super(context);
        setContentView(R.layout.sort_pop_dialog);
        mOptionsLayout = (LinearLayout) findViewById(R.id.options_layout);
    }

    public void setOptions(List<SortOption> options) {
        // Clearing first means a second call replaces the rows instead of adding to them; an empty
        // list leaves the dialog with no rows.
        mOptionsLayout.removeAllViews();
        for (final SortOption option : options) {
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.sort_pop_item, mOptionsLayout, false);
            row.setText(option.getTitle());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so it may be set before or after
                    // setOptions. Without one, the tap only dismisses.
                    if (mListener != null) {
                        mListener.onOptionSelected(option);
                    }
                    dismiss();
                }
            });
            mOptionsLayout.addView(row);
        }
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        mListener = listener;
    }
}
