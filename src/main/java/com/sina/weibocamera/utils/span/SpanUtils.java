/*
 * Turns emoticon text in a Spannable into image spans, and deletes such images as a unit.
 * faceableContent makes two passes over the same range. The first looks up bracketed names in
 * LocalEmotionRepo; the second walks char by char, sending single chars to TextSpanParser and
 * looking up code points in the repo. Each match gets an ImageSpan built from the emotion's
 * resource bitmap, optionally scaled to a height.
 */
package com.sina.weibocamera.utils.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.sina.weibocamera.common.util.BitmapUtils;
import com.sina.weibocamera.utils.TextSpanParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanUtils {

    /**
     * Matches the shortest run of non-whitespace chars between brackets and captures the name
     * inside.
     */
    private static Pattern sEmotionPattern = Pattern
            .compile("\\[(\\S+?)]");  //正则表达式，用来获取[]里面的值


    public static void faceableContent(Context context, Spannable content, int emotionSize) {
        faceableContent(context, content, 0, content.length(), emotionSize);
    }

    public static void faceableContent(Context context, Spannable content, final int start, final int length, int emotionSize) {
        emotionContent(context, content, start, length, emotionSize);
        emojiContent(context, content, start, length, emotionSize);
    }

    private static void emotionContent(Context context, Spannable content, final int start, final int length, int emotionSize) {
        // Matching runs on a sub-sequence, so offsets are relative and are shifted by start before
        // spans are set on the full text. Names with no emotion stay as plain text.
        Spannable temp = (Spannable) content.subSequence(start, start + length);
        Matcher matcherEmotion = sEmotionPattern.matcher(temp);
        while (matcherEmotion.find()) {
            int startTemp = matcherEmotion.start();
            int endTemp = matcherEmotion.end();
            Emotion emotion = LocalEmotionRepo.getEmotion(matcherEmotion.group(1));
            if (emotion != null) {
                ImageSpan imageSpan = getImageSpan(context, emotion, emotionSize);
                content.setSpan(imageSpan, startTemp + start, endTemp + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static void emojiContent(Context context, Spannable content, final int start, final int length, int emotionSize) {
        for (int i = start; i < start + length; ) {
            char c = content.charAt(i);
            // Only widths 1 and 2 advance by one char. Any other width is read as a code point and
            // looked up by its decimal value, e.g. U+1F600 as "128512". The index then moves two
            // chars whether or not a match was found.
            int charWidth = TextSpanParser.charWidth(c);
            switch (charWidth) {
                case 1:
                    i++;
                    break;
                case 2:
                    TextSpanParser.appendEmotion(context, content, content.charAt(i), i, emotionSize);
                    i++;
                    break;
                default:
                    int unicode = Character.codePointAt(content, i);
                    Emotion emotion = LocalEmotionRepo.getEmotion("" + unicode);
                    if (emotion != null) {
                        int count = Character.charCount(unicode);
                        ImageSpan imageSpan = getImageSpan(context, emotion, emotionSize);
                        content.setSpan(imageSpan, i, i + count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    i = i + 2;
                    break;
            }
        }
    }

    private static ImageSpan getImageSpan(Context context, Emotion emotion, int emotionSize) {
        Bitmap resImg = BitmapFactory.decodeResource(context.getResources(), emotion.resId);
        // A size of 0 or less keeps the bitmap at its decoded size.
        if (emotionSize > 0) {
            resImg = BitmapUtils.scaleToHeight(resImg, emotionSize);
        }
        return new ImageSpan(context, resImg);
    }


    public static Editable deleteLastElement(Editable editable) {
        return deleteElement(editable, editable.length());
    }

    /**
     * If the last ImageSpan found before start ends exactly at start, the whole span's text is
     * removed. Otherwise one char before start is deleted, and start 0 deletes nothing. Example:
     * an image spanning 2..9 with start 9 removes 2..9.
     */
    public static Editable deleteElement(Editable editable, int start) {
        ImageSpan[] imageSpans = editable.getSpans(0, start, ImageSpan.class);
        if (imageSpans.length > 0) {
            ImageSpan imageSpan = imageSpans[imageSpans.length - 1];
            int spanEnd = editable.getSpanEnd(imageSpan);
            if (spanEnd == start) {
                editable.delete(editable.getSpanStart(imageSpan), spanEnd);
            } else if (start >= 1) {
                editable.delete(start - 1, start);
            }
        } else {
            if (start >= 1) {
                editable.delete(start - 1, start);
            }
        }
        return editable;
    }

}
