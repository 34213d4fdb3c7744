/*
 * Tracks a press on an AtClickableSpan across one touch gesture. On down, the span under the
 * finger is selected and marked pressed; moving off it clears that state. Lifting while still over
 * the span hands the event to LinkMovementMethod, which fires the click. One lazily created shared
 * instance holds the pressed span in a field, so that state is shared by every TextView using it.
 */
package com.sina.weibocamera.utils.span;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class AtLinkMovementClickMethod extends LinkMovementMethod {

    private AtClickableSpan mClickableSpan;

    private static AtLinkMovementClickMethod sInstance;

    public static AtLinkMovementClickMethod getInstance() {
        if (sInstance == null) {
            sInstance = new AtLinkMovementClickMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Every event is consumed by returning true, even touches that hit no span.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mClickableSpan = getPressedSpan(widget, buffer, event);
            if (mClickableSpan != null) {
                Selection.setSelection(buffer,
                        buffer.getSpanStart(mClickableSpan),
                        buffer.getSpanEnd(mClickableSpan));
                mClickableSpan.setPressed(true);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            AtClickableSpan link = getPressedSpan(widget, buffer, event);
            if (mClickableSpan != null && link != mClickableSpan) {
                // We're no longer pressing over the span. Invalidate the selections.
                mClickableSpan.setPressed(false);
                mClickableSpan = null;
                Selection.removeSelection(buffer);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mClickableSpan != null) {
                mClickableSpan.setPressed(false);
                // Delegated only while a pressed span is still tracked, so dragging off the span
                // and releasing fires no click.
                super.onTouchEvent(widget, buffer, event);
            }
            mClickableSpan = null;
            Selection.removeSelection(buffer);
        } else {
            if (mClickableSpan != null) {
                mClickableSpan.setPressed(false);
                mClickableSpan = null;
                Selection.removeSelection(buffer);
            }
        }
        return true;
    }

    private AtClickableSpan getPressedSpan(TextView widget, Spannable spannable, MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();

        // Touch coordinates move into layout space by removing padding and adding scroll. They are
        // then mapped to the nearest character offset, and the first AtClickableSpan covering that
        // offset, if any, is returned.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        AtClickableSpan[] link = spannable.getSpans(off, off, AtClickableSpan.class);
        AtClickableSpan touchedSpan = null;
        if (link.length > 0) {
            touchedSpan = link[0];
        }
        return touchedSpan;
    }

}
