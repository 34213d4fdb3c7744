/*
 * Turns feed text into styled, clickable text. SpanUtils.faceableContent is applied first. Then
 * one left-to-right state machine marks @mentions, #topics#, [bracketed] runs and http/https links
 * with click spans. parseSpans passes each character to the handler for the current ParseState. A
 * handler closes a span when a delimiter ends the open run, then switches state. A topic
 * interrupted by '[' is saved on the static stateStack and restored by handleBracketState.
 * textSizeDp, parsing, spanStyle and stateStack are static, so calls share one state and must not
 * overlap.
 */
package com.sina.weibocamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.util.BitmapUtils;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.utils.span.AtClickableSpan;
import com.sina.weibocamera.utils.span.CommonClickListener;
import com.sina.weibocamera.utils.span.CommonClickSpan;
import com.sina.weibocamera.utils.span.Emotion;
import com.sina.weibocamera.utils.span.LinkImageSpan;
import com.sina.weibocamera.utils.span.LocalEmotionRepo;
import com.sina.weibocamera.utils.span.SpanUtils;
import com.sina.weibocamera.utils.span.TopicClickableSpan;
import com.sina.weibocamera.utils.span.WebClickableSpan;

import java.util.Arrays;
import java.util.Stack;

public class TextSpanParser {

    /**
     * Emotion size in dp used by parseSpans. buildSpannableText overwrites it with 15, and that
     * value then holds for later calls too.
     */
    public static int textSizeDp = 13;
    /**
     * True for the duration of buildSpannableText; parseSpans reads it to choose spanStyle 1
     * instead of 0.
     */
    private static boolean parsing = false;
    /**
     * Outer states saved when '[' opens inside a topic (only topics are pushed); cleared at the
     * start of each parseSpans call.
     */
    private static final Stack<ParseState> stateStack = new Stack<>();
    /**
     * Must stay in ascending order, because charWidth looks chars up with Arrays.binarySearch.
     */
    private static final char[] symbolChars = new char[]{
            0x2600, 0x2601, 0x2614, 0x2615, 0x26A1, 0x26BD, 0x270A, 0x270C,
            0x2764,
    };
    /**
     * Style passed to every AtClickableSpan created during the current parse.
     */
    private static int spanStyle;

    /**
     * Looks the emotion up by the char's decimal code as a string, so 'A' gives "65". The image
     * span covers one char, since Character.charCount of any char value is 1. An unknown char is
     * left as text. sizeDp is passed unchanged as createEmotionSpan's sizePx.
     */
    public static void appendEmotion(Context context, Spannable spannable, char hexChar, int spanstart, int sizeDp) {
        Emotion emotion = LocalEmotionRepo.getEmotion((int) hexChar + "");
        if (emotion == null) {
            return;
        }
        spannable.setSpan(createEmotionSpan(context, emotion, sizeDp), spanstart, spanstart + Character.charCount(hexChar), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Returns a width weight: 3 for a UTF-16 surrogate half, 2 for a char in symbolChars, 1 for
     * anything else.
     */
    public static int charWidth(char ch) {
        if (ch >= 0xD800 && ch <= 0xDFFF) {
            return 3;
        } else if (Arrays.binarySearch(symbolChars, ch) > -1) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * -1 selects a default height of 22dp converted to px. Zero or any other negative keeps the
     * decoded resource bitmap unscaled. A positive value scales it to that height.
     */
    private static ImageSpan createEmotionSpan(Context context, Emotion emotion, int sizePx) {
        if (sizePx == -1) {
            sizePx = DensityUtil.dpToPx(22);
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), emotion.resId);
        Bitmap sizedBitmap;
        if (sizePx > 0) {
            sizedBitmap = BitmapUtils.scaleToHeight(bitmap, sizePx);
        } else {
            sizedBitmap = bitmap;
        }
        return new ImageSpan(context, sizedBitmap);
    }

    public static void parseSpans(Context context, Spannable spannable, final CommonClickListener listener) {
        if (parsing) {
            spanStyle = 1;
        } else {
            spanStyle = 0;
        }

        SpanUtils.faceableContent(context, spannable, DensityUtil.dpToPx(textSizeDp));

        if (stateStack.size() != 0) {
            stateStack.clear();
        }

        if (spannable != null) {
            ParseState state = new ParseState();

            for (int i = 0, n = spannable.length(); i < n; i++) {
                char ch = spannable.charAt(i);

                switch (state.state) {
                    case ParseState.STATE_NORMAL:
                        i = handleNormalState(context, spannable, state, i, ch, listener);
                        break;
                    case ParseState.STATE_BRACKET:
                        handleBracketState(context, spannable, state, i, ch, listener);
                        break;
                    case ParseState.STATE_MENTION:
                        handleMentionState(context, spannable, state, i, ch);
                        break;
                    case ParseState.STATE_TOPIC:
                        handleTopicState(context, spannable, state, i, ch);
                        break;
                    case ParseState.STATE_URL:
                        i = handleUrlState(context, spannable, state, i, ch);
                        break;
                    case ParseState.STATE_HTTP:
                        i = handleHttpState(context, spannable, state, i, ch);
                        break;
                }
            }

            // For example, "hi @bob" (length 7, start 3) gets a mention span over 3..7, while "hi
            // @" (start 3 equals length-1) gets none.
            if (state.state == ParseState.STATE_MENTION && state.start != spannable.length() - 1) {//末尾@为一个字符，不解析
                state.end = spannable.length();
                applyMentionSpan(context, spannable, state.start, state.end);
            } else if (state.state == ParseState.STATE_HTTP && state.start != spannable.length() - 10) {
                state.end = spannable.length();
                applyWebSpan(context, spannable, state.start, state.end);
            }
        }
    }

    /**
     * Opens a mention, bracket or topic at its marker, or a URL run when matchUrlPrefix finds a
     * scheme here. In the URL case, i moves by 6 or 7 to the last '/' of "://", so the loop's i++
     * resumes just after it. With a listener, a zero-length CommonClickSpan is then set at the
     * current i.
     */
    private static int handleNormalState(Context context, Spannable spannable, ParseState state, int i, char ch, CommonClickListener listener) {
        if (ch == '@') {
            state.state = ParseState.STATE_MENTION;
            state.start = i;
        }  else if (ch == '[') {
            state.state = ParseState.STATE_BRACKET;
            state.start = i;
        } else if (ch == '#') {
            state.state = ParseState.STATE_TOPIC;
            state.start = i;
        } else {
            int urlStartOffset = matchUrlPrefix(spannable, i, ch);
            if (urlStartOffset > -1) {
                state.state = ParseState.STATE_URL;
                state.start = i;
                i += urlStartOffset;
            }
        }
        if (listener != null) {
            spannable.setSpan(new CommonClickSpan( listener), i, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return i;
    }

    private static void handleMentionState(Context context, Spannable spannable, ParseState state, int i, char ch) {
        if (ch == '@') {
            if (state.start + 1 != i) {
                state.end = i;
                applyMentionSpan(context, spannable, state.start, state.end);
            }

            state.state = ParseState.STATE_MENTION;
            state.start = i;
        } else if (ch == '[') {
            if (state.start + 1 != i) {
                state.end = i;
                applyMentionSpan(context, spannable, state.start, state.end);
            }
            state.state = ParseState.STATE_BRACKET;
            state.start = i;
        } else if (ch == '#') {//if should change to topic
            if (state.start + 1 != i) {//not empty mention
                state.end = i;
                applyMentionSpan(context, spannable, state.start, state.end);
            }
            state.state = ParseState.STATE_TOPIC;
            state.start = i;
        } else if (ch == ' ' || isPunctuation(ch)) {
            if (state.start + 1 != i) {//not empty mention
                state.end = i;
                applyMentionSpan(context, spannable, state.start, state.end);
            }
            state.state = ParseState.STATE_NORMAL;
            state.start = i;
        } else {
            // A scheme prefix also ends the mention, but i is not advanced here, so the URL run
            // goes on to read the prefix letters itself.
            int urlOffsetStart = matchUrlPrefix(spannable, i, ch);
            if (urlOffsetStart > -1) {//if should change to url
                if (state.start + 1 != i) {
                    state.end = i;
                    applyMentionSpan(context, spannable, state.start, state.end);
                }
                state.state = ParseState.STATE_URL;
                state.start = i;
            }
        }
    }

    /**
     * A second '#' closes a non-empty topic, and the span includes that closing '#'. An empty "##"
     * restarts the topic at the second '#'. '@' or a scheme prefix abandons the topic with no
     * span. '[' saves the topic so that handleBracketState can resume or close it.
     */
    private static void handleTopicState(Context context, Spannable spannable, ParseState state, int i, char ch) {
        if (ch == '@') {
            state.state = ParseState.STATE_MENTION;
            state.start = i;
        } else if (ch == '#') {
            if (state.start + 1 != i) {
                state.end = i;
                applyTopicSpan(context, spannable, state.start, state.end);
                state.state = ParseState.STATE_NORMAL;
                state.start = i;
            } else {
                state.state = ParseState.STATE_TOPIC;
                state.start = i;
            }
        } else if (ch == '[') {//if in topic room meet [ yes
            ParseState bak = new ParseState();
            bak.state = ParseState.STATE_TOPIC;
            bak.start = state.start;
            stateStack.push(bak);
            state.state = ParseState.STATE_BRACKET;
            state.start = i;
        } else {
            int urlOffsetStart = matchUrlPrefix(spannable, i, ch);
            if (urlOffsetStart > -1) {
                state.state = ParseState.STATE_URL;
                state.start = i;
            }
        }
    }

    /**
     * URL characters keep the run open. The first '.' not directly after the start promotes it to
     * STATE_HTTP, which is where the link's end is detected. A marker switches state with no span,
     * and a new scheme prefix restarts the run past that prefix.
     */
    private static int handleUrlState(Context context, Spannable spannable, ParseState state, int i, char ch) {
        if (isUrlChar(ch)) {
            if (ch == '.' && state.start + 1 != i) {
                state.state = ParseState.STATE_HTTP;
            }
        } else if (ch == '@') {
            state.state = ParseState.STATE_MENTION;
            state.start = i;
        } else if (ch == '[') {
            state.state = ParseState.STATE_BRACKET;
            state.start = i;
        } else if (ch == '#') {
            state.state = ParseState.STATE_TOPIC;
            state.start = i;
        } else {
            int urlOffset = matchUrlPrefix(spannable, i, ch);
            if (urlOffset > -1) {
                state.state = ParseState.STATE_URL;
                state.start = i;
                i += urlOffset;
            }
        }

        return i;
    }

    private static int handleHttpState(Context context, Spannable spannable, ParseState state, int i, char ch) {
        if (!isUrlChar(ch)) {
            if (state.start + 10 <= i) {
                state.end = i;
                applyWebSpan(context, spannable, state.start, state.end);
                state.state = ParseState.STATE_NORMAL;
                state.start = i;
            }

            if (ch == '@') {
                state.state = ParseState.STATE_MENTION;
                state.start = i;
            } else if (ch == '[') {
                state.state = ParseState.STATE_BRACKET;
                state.start = i;
            } else if (ch == '#') {
                state.state = ParseState.STATE_TOPIC;
                state.start = i;
            } else {
                int urlOffset = matchUrlPrefix(spannable, i, ch);
                if (urlOffset > -1) {
                    state.state = ParseState.STATE_URL;
                    state.start = i;
                    i += urlOffset - 1;
                }
            }
        }

        return i;
    }

    /**
     * ']' closes the bracket. A non-empty run gets a CommonClickSpan through the ']', but only
     * with a listener; then any saved outer state resumes. '#' inside a bracket opened from a
     * topic pops that topic and closes it here: in "#a[b#", the '#' at 4 gives a topic span over
     * 0..5. With nothing saved, '#' opens a new topic. '@' and '[' restart without popping.
     */
    private static void handleBracketState(Context context, Spannable spannable, ParseState state, int i, char ch, CommonClickListener listener) {
        if (ch == '@') {
            state.state = ParseState.STATE_MENTION;
            state.start = i;
        } else if (ch == '[') {
            state.state = ParseState.STATE_BRACKET;
            state.start = i;
        } else if (ch == '#') {
            if (!stateStack.isEmpty()) {
                ParseState bak = stateStack.pop();
                state.state = bak.state;
                state.start = bak.start;
                if (state.state == ParseState.STATE_TOPIC) {
                    state.end = i;
                    applyTopicSpan(context, spannable, state.start, state.end);
                    state.state = ParseState.STATE_NORMAL;
                    state.start = i;
                }
            } else {
                state.state = ParseState.STATE_TOPIC;
                state.start = i;
            }
        } else if (ch == ']') {
            if (state.start + 1 != i) {
                state.end = i;
                applyClickSpan(context, spannable, state.start, state.end + 1, listener);
            }

            if (!stateStack.isEmpty()) {
                ParseState bak = stateStack.pop();
                state.state = bak.state;
                state.start = bak.start;
            } else {
                state.state = ParseState.STATE_NORMAL;
                state.start = i;
            }
        }
    }

    private static void applyMentionSpan(Context context, Spannable spannable, int start, int end) {
        String mention = spannable.subSequence(start + 1, end).toString();
        AtClickableSpan clickable = new AtClickableSpan(context, mention, spanStyle);
        spannable.setSpan(clickable, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * The span reaches one past end to include the closing '#', while the topic text excludes both
     * '#' marks.
     */
    private static void applyTopicSpan(Context context, Spannable spannable, int start, int end) {
        String topic = spannable.subSequence(start + 1, end).toString();
        TopicClickableSpan clickable = new TopicClickableSpan(topic);
        spannable.setSpan(clickable, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Sets both a WebClickableSpan and a LinkImageSpan over the whole URL text; the image span
     * uses the feed_link label and link icon.
     */
    private static void applyWebSpan(Context context, Spannable spannable, int start, int end) {
        String web = spannable.subSequence(start, end).toString();
        WebClickableSpan clickable = new WebClickableSpan(context, web);
        spannable.setSpan(clickable, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        LinkImageSpan imageSpan = new LinkImageSpan(context, context.getString(R.string.feed_link), ContextCompat.getDrawable(context, R.drawable.feed_feedicon_link));
        spannable.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static void applyClickSpan(Context context, Spannable spannable, int start, int end, CommonClickListener listener) {
        if (listener != null) {
            spannable.setSpan(new CommonClickSpan( listener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static int matchUrlPrefix(Spannable spannable, int start, char ch) {
        int isHttpMatched = 6;

        if (spannable.length() >= start + 10 && (ch == 'H' || ch == 'h')) {
            String httpPart = spannable.subSequence(start + 1, start + 7).toString();
            if (httpPart.equalsIgnoreCase("ttp://")) {
                return isHttpMatched;
            }

            String httpsPart = spannable.subSequence(start + 1, start + 8).toString();
            isHttpMatched = 7;
            if (httpsPart.equalsIgnoreCase("ttps://")) {
                return isHttpMatched;
            }
        }

        return -1;
    }

    // 标点符号及中文标点范围内的字符
    private static boolean isPunctuation(char ch){
        // The numeric ranges exclude both ends, so each boundary value itself is not counted as
        // punctuation.
        return "`~!@#\\$%^&*()=+[]{}/?<>,.:\u00d7\ufffc\u00a0".indexOf(ch) !=-1
                || ch > 0x2014 && ch < 0x2026

                || ch > 0x3001 && ch < 0x3011
                || ch > 0xFE30 && ch < 0xFFE5;
    }

    /**
     * ASCII letters, digits and the listed symbols only; '@', '#', '[' and spaces are not URL
     * chars, so any of them ends an http run.
     */
    private static boolean isUrlChar(char ch) {
        return ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z' || ch >= '0' && ch <= '9' || "/?:-._~!$&'()*+,;=".indexOf(ch) > -1;
    }

    /**
     * Produces text with links and topics removed. It strips the share tails (only with a non-null
     * context), turns zero-width spaces into spaces and trims. Link ranges are then found by a
     * parse and cut out. The result is reparsed to find topic ranges and cut those the same way. A
     * final listener-free parse is returned. parsing stays true for the whole call, so every
     * mention span gets style 1.
     */
    public static SpannableString buildSpannableText(String srcText, Context context) {
        //发现有分享文字，默认文字，优雅啊，所有先去掉分享默认文字
        parsing = true;
        if (context != null) {
            srcText = srcText.replace(context.getString(R.string.share_default_tail), "");
            srcText = srcText.replace(context.getString(R.string.share_old_tail), "");
            srcText = srcText.replace(context.getString(R.string.share_old_tail2), "");
        }

        char[] sBuffer = srcText.toCharArray();
        for (int i = 0; i < sBuffer.length; i++) {
            if (sBuffer[i] == '\u200B') {//将零宽空格 转换成 空格
                sBuffer[i] = ' ';
            }
        }
        StringBuilder sb = new StringBuilder();
        srcText = sb.append(sBuffer).toString().trim();

        SpannableString maxLengthText = new SpannableString(srcText);
        textSizeDp = 15;
        parseSpans(context, maxLengthText, null);
        String text = maxLengthText.toString();

        // Spans are cut from the end of the array toward the front, so each cut leaves the offsets
        // of the remaining ones unchanged as long as they lie earlier in the text.
        WebClickableSpan[] atClickableSpanList = maxLengthText.getSpans(0, maxLengthText.length(), WebClickableSpan.class);
        if (atClickableSpanList != null && atClickableSpanList.length > 0) {
            //去掉链接文字
            for (int i = atClickableSpanList.length - 1; i >= 0; i--) {
                int start = maxLengthText.getSpanStart(atClickableSpanList[i]);
                int end = maxLengthText.getSpanEnd(atClickableSpanList[i]);
                // text may already be shorter than maxLengthText after earlier cuts; a span
                // reaching past its current length is skipped.
                if (start < text.length() && end <= text.length()) {
                    text = text.substring(0, start) + text.substring(end, text.length());
                }
            }
        }
        SpannableString textStringAfter = new SpannableString(text);
        // A fresh parse of the link-free text is needed, because topic offsets found in the first
        // parse no longer match after the cuts.
        parseSpans(context, textStringAfter, null);

        TopicClickableSpan[] topicClickableSpans = textStringAfter.getSpans(0, textStringAfter.length(), TopicClickableSpan.class);
        if (topicClickableSpans != null && topicClickableSpans.length > 0) {
            //去掉话题文字
            for (int i = topicClickableSpans.length - 1; i >= 0; i--) {
                int start = textStringAfter.getSpanStart(topicClickableSpans[i]);
                int end = textStringAfter.getSpanEnd(topicClickableSpans[i]);
                if (start < text.length() && end <= text.length()) {
                    text = text.substring(0, start) + text.substring(end, text.length());
                }
            }
        }
        SpannableString spannableString = new SpannableString(text);
        // The returned string is parsed once more, so the remaining mentions and brackets carry
        // spans at their final offsets.
        parseSpans(context, spannableString, null);
        parsing = false;
        return spannableString;
    }

    /**
     * Mutable cursor of one scan: the current state, the start index of the open run, and the end
     * index set just before a span is applied; -1 means unset.
     */
    private static class ParseState {
        public static final int STATE_NORMAL = 1;
        public static final int STATE_MENTION = 4;
        public static final int STATE_TOPIC = 5;
        public static final int STATE_URL = 6;
        public static final int STATE_HTTP = 7;//向短url转换中间态,除了isUrlChar()外,任何非法字符区分旧的http是否应该截止
        public static final int STATE_BRACKET = 8;

        public int state;
        public int start;
        public int end;

        public ParseState() {
            this.state = STATE_NORMAL;
            this.start = -1;
            this.end = -1;
        }
    }
}
