/*
 * A custom Android view that parses LRC-style lyric text into timed lines and draws them as a
 * vertically scrolling list. The current line sits on a dashed centre divider, is highlighted, and
 * has its time shown as mm:ss beneath it. Playback time passed to setCurrentTimeMillis picks the
 * current line and animates scrollOffset to it. A finger drag moves scrollOffset directly, and on
 * release the chosen line's time goes to the LyricTouchListener. Drawing, touch and playback share
 * scrollOffset, currentLine, lineHeight and the cumulative wrap heights in lineOffsets, which are
 * valid only after setLyricString has accepted a lyric.
 */
package com.sina.weibocamera.camerakit.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.common.util.DensityUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LyricView extends View {

    /**
     * Held so a new touch can cancel a running scroll animation before the finger takes over
     * scrollOffset.
     */
    private ValueAnimator scrollAnimator;
    /**
     * Index of the highlighted line. updateProgress and updateCurrentLine can set it to lineCount,
     * one past the last line, so readers clamp it.
     */
    private int currentLine;
    private int textSize;
    private float lineSpace;
    private int textColor;
    private int highlightColor;
    private float lineHeight;
    private String emptyText;
    private int maxLength;
    private Paint timePaint;
    private String placeholderTime;
    private List<Integer> lineOffsets;
    /**
     * True between ACTION_DOWN/MOVE and UP/CANCEL; while set, playback time updates are ignored so
     * they do not fight the drag.
     */
    private boolean touching;
    private float touchStartOffset;
    private Rect timeBounds;
    private TextPaint textPaint;
    private LyricInfo lyricInfo;
    private int lineCount;
    /**
     * True when at least one lyric line wraps to more than one row; getLineY and isOutOfBounds add
     * wrap height only when it is set.
     */
    private boolean has;
    /**
     * Height of one text row, measured from emptyText, used as the extra height per wrapped row.
     */
    private int lineTextHeight;
    private float touchDownY;
    private Paint linePaint;
    private float scrollOffset = 0;
    /**
     * Height of the top and bottom bands where lines fade out; 0 until onLayout runs.
     */
    private float fadeHeight = 0;

    private int addHeight = 0;

    private LyricTouchListener touchListener;


    public LyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // State is set before readAttributes and init because setup measures placeholderTime and
        // lineOffsets must exist before any lyric is parsed.
        currentLine = 0;
        placeholderTime = "00:00";
        lineOffsets = new ArrayList();
        has=false;
        addHeight = 0;
        readAttributes(context, attrs);
        init();
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentLine = 0;
        placeholderTime = "00:00";
        lineOffsets = new ArrayList();
        has=false;
        addHeight = 0;
        readAttributes(context, attrs);
        init();
    }

    public LyricView(Context context) {
        super(context);
        currentLine = 0;
        placeholderTime = "00:00";
        lineOffsets = new ArrayList();
        has=false;
        addHeight = 0;
        readAttributes(context, null);
        init();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LyricView);
        textColor = a.getColor(R.styleable.LyricView_textColor, Color.WHITE);
        highlightColor = a.getColor(R.styleable.LyricView_highlightColor,
                Color.parseColor("#ffff5f5f"));
        // Defaults are 16dp text, 300dp wrap width and 25dp line spacing when the attribute set
        // leaves them out.
        textSize = a.getDimensionPixelSize(R.styleable.LyricView_textSize, DensityUtil.dpToPx(16));
        maxLength = a.getDimensionPixelSize(R.styleable.LyricView_maxLength, DensityUtil.dpToPx(300));
        lineSpace = a.getDimensionPixelSize(R.styleable.LyricView_lineSpace, DensityUtil.dpToPx(25));
        a.recycle();
        // Assigned before init runs, because updateTextMetrics measures this string to get the row
        // height.
        emptyText = "\u6682\u65e0\u6b4c\u8bcd";
    }

    private void init() {
        initPaints();
        setup();
    }

    private void initPaints() {
        textPaint = new TextPaint();
        textPaint.setDither(true);
        textPaint.setAntiAlias(true);
        // Centre alignment lets onDraw pass the view's horizontal middle as the x of the
        // empty-state text.
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint=new Paint();
        // Dashes are 1dp drawn and 1.5dp gap, starting at phase 0.
        DashPathEffect effect = new DashPathEffect(
                new float[]{DensityUtil.dpToPx(1),DensityUtil.dpToPx(1.5f)}, 0);
        linePaint.setPathEffect(effect);
        linePaint.setDither(true);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(DensityUtil.dpToPx(1));
        linePaint.setStyle(Paint.Style.STROKE);
        timePaint=new Paint();
        timePaint.setDither(true);
        timePaint.setAntiAlias(true);
        timePaint.setColor(Color.WHITE);
        // Right alignment makes drawTime's x the right edge of the time text.
        timePaint.setTextAlign(Paint.Align.RIGHT);
        timePaint.setTextSize(DensityUtil.dpToPx(10));
    }

    private void setup() {
        if (textSize != textPaint.getTextSize()) {
            textPaint.setTextSize(textSize);
            updateTextMetrics();
            scrollOffset = getLineY(0);
            refresh();
        }
        setLineSpace(lineSpace);
        updateTextMetrics();
        timeBounds = new Rect();
        // Measuring "00:00" once gives a fixed box, so the time label does not shift as its digits
        // change.
        timePaint.getTextBounds(placeholderTime, 0, placeholderTime.length(), timeBounds);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The fade band is 40% of the view's width, recomputed on each layout; while it is 0,
        // drawLyrics gives every visible line full alpha.
        fadeHeight = getWidth() * 0.4f;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (hasLyrics()) {
            drawDivider(canvas);
            drawTime(canvas);
            drawLyrics(canvas);
        } else {
            textPaint.setColor(textColor);
            // The baseline sits at half the measured height, so the text appears slightly above
            // the true centre.
            canvas.drawText(emptyText, getMeasuredWidth() / 2, getMeasuredHeight() / 2, textPaint);
        }
    }


    //中间的虚线
    private void drawDivider(Canvas canvas) {
        Path path = new Path();
        path.moveTo(DensityUtil.dpToPx(14), getMeasuredHeight() * 0.5f);
        path.lineTo(getWidth() - DensityUtil.dpToPx(14), getHeight() * 0.5f);
        canvas.drawPath(path, linePaint);
    }

    //虚线下方的当前行时间
    private void drawTime(Canvas canvas) {
        // With right alignment, placing the right edge at the label width plus 14dp starts the
        // text about 14dp from the left; its baseline is one label height plus 7dp below the
        // divider.
        canvas.drawText(getTimeText(), timeBounds.width() + DensityUtil.dpToPx(14), getMeasuredHeight() * 0.5f + timeBounds.height() + DensityUtil.dpToPx(7), timePaint);

    }

    private void drawLyrics(Canvas canvas) {
        for (int i = 0; i < lineCount; i++) {
            float y;
            float x = getWidth() * 0.5f;
            if (i > 0) {
                y = getMeasuredHeight() * 0.5f + i * lineHeight - scrollOffset + lineOffsets.get(i - 1) + DensityUtil.dpToPx(8);
            } else {
                y = getMeasuredHeight() * 0.5f + i * lineHeight - scrollOffset + DensityUtil.dpToPx(8);
            }

            if (y < 0) {
                continue;
            }

            // Tops only grow with i, so once one line is below the view every later line is too.
            if (y > getHeight()) {
                break;
            }
            // Colour is set before alpha because setColor also replaces the paint's alpha.
            if (i == currentLine) {
                textPaint.setColor(highlightColor);
            } else {
                textPaint.setColor(textColor);
            }
            if (y > getHeight() - fadeHeight || y < fadeHeight) {
                if (y < fadeHeight) {
                    // Alpha rises linearly from 26 at the top edge to about 255 at the band's
                    // inner edge; halfway in, 230*0.5+26 = 141.
                    textPaint.setAlpha((int) (23000.0F * y / fadeHeight * 0.01F) + 26);
                } else {
                    textPaint.setAlpha((int) (23000.0F * (getHeight() - y) / fadeHeight * 0.01F) + 26);
                }
            } else {
                textPaint.setAlpha(255);
            }
            // The layout is translated so its top-left corner lands at (x, y), which makes y the
            // top of the text block rather than a baseline.
            StaticLayout staticLayout = new StaticLayout(lyricInfo.lines.get(i).text, textPaint, maxLength, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

            canvas.save();
            canvas.translate(x, y);
            staticLayout.draw(canvas);
            canvas.restore();
        }
    }

    public void setLyricString(String lyricString) {

        // An empty string keeps any lyrics already shown and only redraws.
        if (TextUtils.isEmpty(lyricString)) {
            refresh();
        } else {
            // Splitting on "[" removes the bracket, so it is added back to give parseLyricLine the
            // whole tag; the empty piece before the first "[" and blank pieces are skipped.
            String[] lines = lyricString.split("\\[");
            LyricInfo info = new LyricInfo();
            info.lines = new ArrayList<LyricLine>();
            for (String line : lines) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                }

                if (TextUtils.isEmpty(line.trim())) {
                    continue;
                }

                parseLyricLine(info, "[" + line);
            }

            // Lyrics with two or fewer timed lines are rejected and the previous lyrics stay.
            if (info.lines.size() <= 2) {
                refresh();
            } else {
                lyricInfo = info;
                lineCount = lyricInfo.lines.size();
                lineOffsets.clear();
                addHeight = 0;
                has = false;
                refresh();
                for (int i = 0; i < lyricInfo.lines.size(); i++) {
                    // Each line is wrapped at 300dp here to count its rows, and each row beyond
                    // the first adds one lineTextHeight to the running total stored for that
                    // index.
                    StaticLayout staticLayout = new StaticLayout(lyricInfo.lines.get(i).text, textPaint, DensityUtil.dpToPx(300), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                    if (staticLayout.getLineCount() > 1) {
                        has = true;
                        addHeight = addHeight + (staticLayout.getLineCount() - 1) * lineTextHeight;

                    }
                    lineOffsets.add(i, addHeight);

                }
            }
        }
    }

    private void parseLyricLine(LyricInfo info, String line) {

        // The last "]" ends the tag, so the tag value or line text is cut at that point.
        int timeEnd = line.lastIndexOf("]");

        if (line.startsWith("[offset:")) {
            // The offset is read as a long; non-numeric content makes Long.parseLong throw out of
            // setLyricString.
            info.offset = Long.parseLong(line.substring(8, timeEnd).trim());
        } else if (line.startsWith("[ti:")) {
            info.title = line.substring(4, timeEnd).trim();
        } else if (line.startsWith("[ar:")) {
            info.artist = line.substring(4, timeEnd).trim();
        } else if (line.startsWith("[al:")) {
            info.album = line.substring(4, timeEnd).trim();
        } else if (line.startsWith("[by:")) {
            // creator tag is not used
        } else if (timeEnd >= 9 && line.trim().length() > timeEnd + 1) {
            LyricLine lineInfo = new LyricLine();
            // Text starts right after the closing bracket of the stamp.
            lineInfo.text = line.substring(timeEnd + 1, line.length());
            lineInfo.time = parseTimeMillis(line.substring(0, timeEnd));
            info.lines.add(lineInfo);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event is consumed even with no lyrics, and always at the end, so this view keeps
        // receiving the rest of the gesture.
        if (!hasLyrics()) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                onTouchDown(event);
                break;

            case MotionEvent.ACTION_MOVE:
                touching = true;
                onTouchMove(event);
                break;

            case MotionEvent.ACTION_UP:
                onTouchUp();
                touching = false;
                break;

            // Cancel clears the drag without onTouchUp, so no line is reported and no snap-back
            // animation runs.
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }

        refresh();

        return true;
    }

    /**
     * May be called off the main thread; refresh then uses postInvalidate.
     */
    public void setCurrentTimeMillis(long time) {
        if (!touching) {
            updateProgress(time);
        }
    }

    private void setLineSpace(float lineSpacePixels) {
        if (lineSpace != lineSpacePixels) {
            lineSpace = DensityUtil.dpToPx(lineSpacePixels);
            updateTextMetrics();
            scrollOffset = getLineY(0);
            refresh();
        }
    }

    private void onTouchDown(MotionEvent event) {
        touchStartOffset = scrollOffset;
        touchDownY = event.getY();

        // A running scroll animation is cancelled so its frames stop overwriting scrollOffset
        // while the finger moves it.
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
    }


    private boolean isOutOfBounds() {
        if (hasLyrics()) {
            // The lower limit is 0; the upper limit is the last line's position plus one text row
            // when any line wraps.
            return (scrollOffset > (((lineCount - 1) * lineHeight) + lineOffsets.get(lineCount - 1)) + (has ? lineTextHeight : 0) || scrollOffset < 0);
        }
        return false;
    }

    private void onTouchMove(MotionEvent event) {
        if (!hasLyrics()) {
            return;
        }

        // Dragging up lowers event.getY(), which raises the offset; for example, a down at 500
        // with offset 100 and a move to 450 gives 150.
        scrollOffset = touchStartOffset + touchDownY - event.getY();

        // Update current line
        updateCurrentLine();
    }

    private void onTouchUp() {
        if (!hasLyrics()) {
            return;
        }

        // The listener fires immediately, before the 150 ms snap finishes, so it reports the line
        // chosen during the last move.
        if (isOutOfBounds() && scrollOffset < 0) {
            scrollToOffset(0f);
            if (touchListener != null) {
                touchListener.onLineSelected(lyricInfo.lines.get(currentLine).time);
            }
        } else if (isOutOfBounds() && scrollOffset > (((lineCount - 1) * lineHeight) + lineOffsets.get(lineCount - 1)) + lineHeight) {

            scrollToOffset(((lineCount - 1) * lineHeight) + lineOffsets.get(lineCount - 1) + lineHeight);

            if (touchListener != null) {
                // updateCurrentLine can leave currentLine at lineCount, which has no entry in
                // lines, so it is pulled back to the last index.
                if (currentLine == lineCount) {
                    currentLine = lineCount - 1;
                }
                touchListener.onLineSelected(lyricInfo.lines.get(currentLine).time);
            }
        } else {
            if (touchListener != null) {
                if (lyricInfo.lines.size() > 0) {
                    if (currentLine < lyricInfo.lines.size()) {
                        touchListener.onLineSelected(lyricInfo.lines.get(currentLine).time);
                    } else {
                        touchListener.onLineSelected(lyricInfo.lines.get(lyricInfo.lines.size() - 1).time);
                    }
                }
            }
        }
    }

    private String getTimeText() {
        DecimalFormat df = new DecimalFormat("00");
        String st;
        if (lyricInfo != null && lineCount > 0 && currentLine < lineCount && currentLine > 0) {
            // Times are split into whole minutes and seconds and zero-padded; 83450 ms gives 83 s,
            // shown as "01:23".
            st = df.format(lyricInfo.lines.get(currentLine).time / 1000 / 60) + ":" + df.format(lyricInfo.lines.get(currentLine).time / 1000 % 60);
        } else if (lyricInfo != null && lineCount > 0 && currentLine >= lineCount) {
            st = df.format(lyricInfo.lines.get(lineCount - 1).time / 1000 / 60) + ":" + df.format(lyricInfo.lines.get(lineCount - 1).time / 1000 % 60);
        } else if (lyricInfo != null && lineCount > 0 && currentLine <= 0) {
            st = df.format(lyricInfo.lines.get(0).time / 1000 / 60) + ":" + df.format(lyricInfo.lines.get(0).time / 1000 % 60);
        } else {
            st = placeholderTime;
        }
        return st;


    }

    /**
     * Returns the scroll offset that puts the line at the centre. Earlier wrap height is only
     * added when some line wraps and the index is above 0.
     */
    private float getLineY(int lineIndex) {
        // For example, lineHeight 40, lineSpace 25 and lineOffsets[1] 20 give getLineY(2) = 80 +
        // 20 + 5 = 105.
        if (has && lineIndex > 0) {
            return lineIndex * lineHeight + lineOffsets.get(lineIndex - 1) + lineSpace * 0.2f;
        } else {
            return lineIndex * lineHeight + lineSpace * 0.2f;
        }
    }

    private void refresh() {
        // invalidate may only be called on the UI thread; postInvalidate queues the redraw from
        // any other thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    private void updateTextMetrics() {
        Rect bounds = new Rect();
        // Measuring a fixed sample string keeps the row height independent of the lyric text.
        textPaint.getTextBounds(emptyText, 0, emptyText.length(), bounds);
        lineTextHeight = bounds.height();
        lineHeight = lineTextHeight + lineSpace;
    }

    private void updateCurrentLine() {
        float y = scrollOffset;
        for (int i = lyricInfo.lines.size(); i >= 0; i--) {
            if (y > getLineY(i)) {
                currentLine = i;
                break;
            }
        }
    }

    private void scrollToOffset(float offset) {
        animateScroll(offset, true);
    }

    /**
     * Touch snaps pass updateCurrent true so the line is recomputed at the final offset; playback
     * passes false because it has already set currentLine.
     */
    private void animateScroll(float to, boolean updateCurrent) {
        ValueAnimator animator = ValueAnimator.ofFloat(scrollOffset, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollOffset = (Float) animation.getAnimatedValue();
                refresh();
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Animator.cancel also delivers onAnimationEnd, so a cancelled touch snap still
                // recomputes the current line.
                if (updateCurrent) {
                    updateCurrentLine();
                }
                refresh();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // 150 ms linear from the current offset, with a redraw on every frame.
        animator.setDuration(150);
        animator.setInterpolator(new LinearInterpolator());
        scrollAnimator = animator;
        animator.start();
    }

    private boolean hasLyrics() {
        return lyricInfo != null && lyricInfo.lines != null && lyricInfo.lines.size() > 0;
    }


    private void updateProgress(long time) {
        if (hasLyrics()) {
            int newline = 0;
            // set when a later line was found or the last line matches the time exactly
            boolean hasL = false;
            int line = lineCount;
            for (int i = 0; i < line; i++) {
                LyricLine lineInfo = lyricInfo.lines.get(i);
                if (lineInfo.time >= time) {
                    if (lineInfo.time > time) {
                        newline = i > 0 ? i - 1 : 0;
                        hasL = true;
                        break;
                    }

                    if (i == lineCount - 1) {
                        newline = lineCount;
                        hasL = true;
                    }
                }
            }

            // When every line starts before the playback time, the last line is current.
            if (!hasL && lyricInfo.lines.get(lineCount - 1).time < time) {
                newline = lineCount - 1;
            }

            // Scrolling happens only when the line changes, so repeated calls within one line
            // start no animation.
            if (currentLine != newline) {
                currentLine = newline;
                animateScroll(getLineY(newline), false);
            }

        }
    }

    /**
     * Fixed positions assume a "[mm:ss.xx" stamp: minutes at 1-2, seconds at 4-5, the two fraction
     * digits at 7-8, read as hundredths. "[01:23.45" gives 450 + 23000 + 60000 = 83450. A parse
     * failure leaves that field and any later ones at 0.
     */
    private long parseTimeMillis(String timeStamp) {
        // parseLyricLine passes only stamps of at least 9 characters, so the substrings fit and
        // the catch handles non-digits. Any fraction digits after the second are ignored, so
        // "[01:23.456" also gives 83450.
        long minute = 0;
        long second = 0;
        long millisecond = 0;
        try {
            minute = Long.parseLong(timeStamp.substring(1, 3));
            second = Long.parseLong(timeStamp.substring(4, 6));
            millisecond = Long.parseLong(timeStamp.substring(7, 9)) * 10;
        } catch (Exception e) {
            // ignore
        }

        return millisecond + (second * 1000) + (minute * 60 * 1000);
    }


    /**
     * Holds the header tags and the timed lines of one parsed lyric; only lines is read by drawing
     * and timing.
     */
    private class LyricInfo {

        String artist;

        String album;

        String title;

        long offset;

        List<LyricLine> lines;
    }

    private class LyricLine {

        /**
         * Start of the line in milliseconds from the song's start, as read by parseTimeMillis.
         */
        long time;

        /**
         * Raw text after the stamp's closing bracket, untrimmed.
         */
        String text;
    }

    /**
     * Keeps a single listener and replaces any earlier one; null stops reports, since each use
     * checks for null.
     */
    public void setITouchLyricListener(LyricTouchListener listener) {
        touchListener = listener;
    }


    /**
     * Receives the time in milliseconds of the line chosen when a drag is released, not when it is
     * cancelled.
     */
    public interface LyricTouchListener {

        void onLineSelected(long time);
    }
}
