/*
 * Turns plain post text into a Spannable with clickable mention, topic, link and emotion ranges by
 * scanning it with a small character-driven state machine. matcher first hands the text to
 * SpanUtils.faceableContent, then walks each char and dispatches to a deal*State handler chosen by
 * StateData.state. Handlers open a new span, close the current one through the set*Span helpers,
 * or move the index past an http prefix. A static stack lets a topic resume after an embedded [..]
 * emotion, and static fields carry settings from setPattern into matcher, so results depend on
 * call order. setPattern runs matcher three times, cutting out link text and then topic text
 * before the final pass.
 */
package com.sina.weibocamera.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class PatternUtils {
    /**
     * Must stay in ascending order, because checkEmoji looks characters up with
     * Arrays.binarySearch.
     */
    private static final char[] UCS_2_EMOJI = {0x2600, 0x2601, 0x2614, 0x2615, 0x26a1, 0x26bd, 0x270a, 0x270c, 0x2764};
    /**
     * Characters that end an @ mention; isPunctuation adds three numeric ranges to this list.
     */
    private static final String PUNCTUATION = "`~!@#\\$%^&*()=+[]{}/?<>,.:×\uFFFC\u00A0";
    /**
     * Non-alphanumeric characters a URL may contain; any other character ends the link run in the
     * web states.
     */
    private static final String LEGAL_URL_PUNCTUATION = "/?:-._~!$&'()*+,;=";
    /**
     * Lacks the leading h because checkHttp has already matched that letter at i and compares from
     * i + 1.
     */
    private final static String HTTPPREFIX = "ttp://";
    private final static String HTTPSPREFIX = "ttps://";


    /**
     * Values held in StateData.state and switched on in matcher; they only need to be distinct.
     */
    private static final int STATE_NORMAL = 1;
    private static final int STATE_AT = 4;
    private static final int STATE_TOPIC = 5;
    private static final int STATE_WEB = 6;
    private static final int STATE_WEB_HASDOT = 7;
    private static final int STATE_EMOTION = 8;

    /**
     * Passed to every AtClickableSpan; matcher sets it to 1 while mIsWhiteBold is true and to 0
     * otherwise.
     */
    private static int mAtType;
    /**
     * Holds topic states saved when '[' appears inside a topic, so the topic can resume after the
     * emotion closes; matcher clears it at the start of each call.
     */
    private static final Stack<StateData> sPrefixStack = new Stack();

    /**
     * Scanner position: the current state and the index where its span began, with -1 meaning no
     * span yet.
     */
    private static class StateData {
        public int state;
        public int spanStart;
        public int spanEnd;

        public StateData() {
            state = STATE_NORMAL;
            spanStart = -1;
            spanEnd = -1;
        }
    }

    /**
     * True only while setPattern runs, so the matcher calls it makes create mentions with type 1.
     */
    private static boolean mIsWhiteBold;

    /**
     * Size in dp, converted to pixels in matcher; setPattern overwrites it with 15 and does not
     * restore it, so later matcher calls also use 15.
     */
    public static int EMOTION_SIZE = 13;

    /**
     * 检查是否能处理为emoji字符.
     *
     * @param ucs2 字符
     * @return 处理类型，不能处理， 只能处理ucs4, 可转为ucs4的ucs2
     */
    public static int checkEmoji(char ucs2) {
        // A UTF-16 surrogate half returns 3; a char found in UCS_2_EMOJI returns 2, e.g. 0x2601 is
        // at index 1 so the result is 2; everything else returns 1.
        if (ucs2 >= 0xD800 && ucs2 <= 0xDFFF) {
            return 3;
        }
        int index = Arrays.binarySearch(UCS_2_EMOJI, ucs2);
        if (index > -1) {
            return 2;
        }

        return 1;
    }

    /**
     * 处理UCS2表情.
     */
    public static void checkAndInsertEmojiUCS16(Context context, Spannable spannable, char ucs2, int start, int emotionSize) {
        // The lookup key is the char's decimal code, so 0x2600 is looked up as "9728"; an unknown
        // code leaves the text unchanged.
        Emotion emotion = LocalEmotionRepo.getEmotion((int) ucs2 + "");
        if (emotion == null) {
            return;
        }

        // A char value is below 0x10000, so Character.charCount returns 1 and the image covers
        // just the character at start.
        spannable.setSpan(getImageSpan(context, emotion, emotionSize), start, start + Character.charCount(ucs2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 去掉分享尾巴、网页链接和话题后生成正文.
     */
    public static SpannableString setPattern(String text, Context context) {
        mIsWhiteBold = true;
        if (context != null) {
            // Each tail string is removed wherever it occurs; without a context this step is
            // skipped.
            String[] retweetTip = new String[]{context.getString(R.string.share_default_tail), context.getString(R.string.share_old_tail), context.getString(R.string.share_old_tail2)};
            for (String tip : retweetTip) {
                text = text.replace(tip, "");
            }
        }
        //过滤零宽字符
        char[] mText = text.toCharArray();
        for (int i = 0; i < mText.length; i++) {
            // Turns U+200B into plain spaces so that trim, which drops only chars up to U+0020,
            // also removes them at both ends.
            if ((int) mText[i] == 8203) {
                mText[i] = (char) 32;
            }
        }
        text = new String(mText);
        //过滤前后空格
        text = text.trim();

        SpannableString spanText = new SpannableString(text);

        SpannableString spanWeb;
        SpannableString spanTopic;
        String webStr = text;
        EMOTION_SIZE = 15;

        // First pass marks links so their text can be located and cut out.
        matcher(context, spanText, null);

        //对spanText过滤网页
        webStr = spanText.toString();
        WebClickableSpan[] webClickableSpans = spanText.getSpans(0, spanText.length(), WebClickableSpan.class);
        if (webClickableSpans != null && webClickableSpans.length > 0) {
            // Walks the found spans from the last array entry to the first and cuts each range out
            // of webStr; the length check skips a range that no longer fits the shortened string.
            for (int i = webClickableSpans.length - 1; i >= 0; i--) {
                int spanStart = spanText.getSpanStart(webClickableSpans[i]);
                int spanEnd = spanText.getSpanEnd(webClickableSpans[i]);
                if (spanStart < webStr.length() && spanEnd <= webStr.length()) {
                    webStr = webStr.substring(0, spanStart) + webStr.substring(spanEnd, webStr.length());
                }
            }
        }

        //生成排除网页标记后的sbText
        spanWeb = new SpannableString(webStr);

        // Second pass on the link-free text finds topics whose offsets match webStr.
        matcher(context, spanWeb, null);

        //对spanWeb过滤话题
        String topicStr = webStr;
        TopicClickableSpan[] topicClickableSpans = spanWeb.getSpans(0, spanWeb.length(), TopicClickableSpan.class);
        if (topicClickableSpans != null && topicClickableSpans.length > 0) {
            for (int i = topicClickableSpans.length - 1; i >= 0; i--) {
                int spanStart = spanWeb.getSpanStart(topicClickableSpans[i]);
                int spanEnd = spanWeb.getSpanEnd(topicClickableSpans[i]);
                if (spanStart < topicStr.length() && spanEnd <= topicStr.length()) {
                    topicStr = topicStr.substring(0, spanStart) + topicStr.substring(spanEnd, topicStr.length());
                }
            }
        }
        //生成spanTopic
        spanTopic = new SpannableString(topicStr);

        // Each pass builds a new SpannableString, so only spans from this final pass are returned.
        matcher(context, spanTopic, null);

        mIsWhiteBold = false;
        return spanTopic;
    }


    /**
     * SpannableString 正文处理.
     */
    public static void matcher(Context context, Spannable text, CommonClickListener emotionClickListener) {
        if (mIsWhiteBold) {
            mAtType = 1;
        } else {
            mAtType = 0;
        }
        // Runs before the state machine, with EMOTION_SIZE converted from dp to pixels.
        SpanUtils.faceableContent(context, text, DensityUtil.dpToPx(EMOTION_SIZE));
        // Leftover topic states from an earlier call would otherwise be popped as if they belonged
        // to this text.
        if (sPrefixStack.size() != 0) {
            sPrefixStack.clear();
        }
        if (text != null) {
            StateData state = new StateData();
            int len = text.length();
            // The normal and both web handlers return an index that may skip ahead; the others
            // leave i unchanged.
            for (int i = 0; i < len; i++) {
                char c = text.charAt(i);
                //不同工作状态对应不同的工作方式
                //正常状态，等待到开始标识，并发送到对应组
                //对应状态，判断当前字符是否符合对应状态的结束标识,如果符合，处理后设置当前状态；不符合，继续。
                switch (state.state) {
                    case STATE_NORMAL:
                        i = dealNormalState(context, text, state, i, c, emotionClickListener);
                        break;
                    case STATE_AT:
                        dealAtState(context, text, state, i, c);
                        break;
                    case STATE_TOPIC:
                        dealTopicState(context, text, state, i, c);
                        break;
                    case STATE_WEB:
                        i = dealWebState(context, text, state, i, c);
                        break;
                    case STATE_WEB_HASDOT:
                        i = dealWebDotState(context, text, state, i, c);
                        break;
                    case STATE_EMOTION:
                        dealEmotionState(context, text, state, i, c, emotionClickListener);
                        break;
                }
            }
            // Closes a mention running to the end, e.g. "hi @bob" gives [3, 7); a trailing lone
            // '@', an unclosed topic and a web run with no dot get no span.
            if (state.state == STATE_AT && state.spanStart != text.length() - 1) {
                state.spanEnd = text.length();
                setAtSpan(context, text, state.spanStart, state.spanEnd);
            } else if (state.state == STATE_WEB_HASDOT) {
                state.spanEnd = text.length();
                setLinkSpan(context, text, state.spanStart, state.spanEnd);
            }
        }
    }

    /**
     * A '#' pops a saved topic and closes it there, e.g. "#a[b#" gives a topic over [0, 5); with
     * nothing saved it starts a new topic and drops the open emotion, as '@' and '[' also do.
     */
    private static void dealEmotionState(Context context, Spannable text, StateData state, int i, char c, CommonClickListener listener) {
        if (c == '@') {
            state.state = STATE_AT;
            state.spanStart = i;
        } else if (c == '[') {
            state.state = STATE_EMOTION;
            state.spanStart = i;
        } else if (c == '#') {
            if (!sPrefixStack.isEmpty()) {
                StateData preState = sPrefixStack.pop();
                state.state = preState.state;
                state.spanStart = preState.spanStart;
                //认为话题没有结束标志，只会遇到STATE_NORMAL，则按照[xx#状态，同时等待处理话题的结束标识#；如果随后接[，则认为非法
                if (state.state == STATE_TOPIC) {
                    state.spanEnd = i;
                    setTopicSpan(context, text, state.spanStart, state.spanEnd);
                    state.state = STATE_NORMAL;
                    state.spanStart = i;
                }
            } else {
                state.state = STATE_TOPIC;
                state.spanStart = i;
            }
        } else if (c == ']') {
            // Empty brackets get no span; otherwise the range includes both brackets, e.g.
            // "[smile]" at 0 spans [0, 7).
            if (state.spanStart + 1 != i) {
                state.spanEnd = i;
                setEmotionSpan(context, text, state.spanStart, state.spanEnd + 1, listener);
            }
            // 如果[]中间为[xx哈#]，弹出栈时，有可能还会弹出一个话题类型的状态
            if (!sPrefixStack.isEmpty()) {
                // In "#x[y]z#" the ']' restores the topic start 0, so the final '#' gives a topic
                // over [0, 7).
                StateData preState = sPrefixStack.pop();
                state.state = preState.state;
                state.spanStart = preState.spanStart;
            } else {
                state.state = STATE_NORMAL;
                state.spanStart = i;
            }
        }
    }

    private static int dealWebDotState(Context context, Spannable text, StateData state, int i, char c) {
        if (!isLegalUrlChar(c)) {
            if (state.spanStart + 10 <= i) {
                state.spanEnd = i;
                setLinkSpan(context, text, state.spanStart, state.spanEnd);
                state.state = STATE_NORMAL;
                state.spanStart = i;
            }
            if (c == '@') {
                state.state = STATE_AT;
                state.spanStart = i;
            } else if (c == '[') {
                state.state = STATE_EMOTION;
                state.spanStart = i;
            } else if (c == '#') {
                state.state = STATE_TOPIC;
                state.spanStart = i;
            } else {
                int httpRet = checkHttp(text, i, c);
                if (httpRet > -1) {
                    state.state = STATE_WEB;
                    state.spanStart = i;
                    i +=httpRet -1;
                }

            }
        }
        return i;
    }

    private static int dealNormalState(Context context, Spannable text, StateData state, int i, char c, CommonClickListener listener) {
        if (c == '@') {
            state.state = STATE_AT;
            state.spanStart = i;
        } else if (c == '[') {
            state.state = STATE_EMOTION;
            state.spanStart = i;
        } else if (c == '#') {
            state.state = STATE_TOPIC;
            state.spanStart = i;
        } else {
            int httpRet = checkHttp(text, i, c);
            if (httpRet > -1) {
                state.state = STATE_WEB;
                state.spanStart = i;
                i += httpRet;
            }

        }
        if (listener != null) {
            text.setSpan(new CommonClickSpan(listener), i, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return i;
    }

    /**
     * The first '.' not directly after the start moves to STATE_WEB_HASDOT; an illegal char that
     * starts no token leaves the state unchanged.
     */
    private static int dealWebState(Context context, Spannable text, StateData state, int i, char c) {
        if (isLegalUrlChar(c)) {
            if (c == '.') {
                if (state.spanStart + 1 != i) {
                    state.state = STATE_WEB_HASDOT;
                }
            }
        } else {
            if (c == '@') {
                state.state = STATE_AT;
                state.spanStart = i;
            } else if (c == '[') {
                state.state = STATE_EMOTION;
                state.spanStart = i;
            } else if (c == '#') {
                state.state = STATE_TOPIC;
                state.spanStart = i;
            } else {
                int httpRet = checkHttp(text, i, c);
                if (httpRet > -1) {
                    state.state = STATE_WEB;
                    state.spanStart = i;
                    i += httpRet;
                }

            }
        }
        return i;
    }

    private static void dealAtState(Context context, Spannable text, StateData state, int i, char c) {
        if (c == '@') {
            if (state.spanStart + 1 != i) {
                state.spanEnd = i;
                setAtSpan(context, text, state.spanStart, state.spanEnd);
            }
            state.state = STATE_AT;
            state.spanStart = i;
        } else if (c == '[') {
            if (state.spanStart + 1 != i) {
                state.spanEnd = i;
                setAtSpan(context, text, state.spanStart, state.spanEnd);
            }
            state.state = STATE_EMOTION;
            state.spanStart = i;
        } else if (c == '#') {
            if (state.spanStart + 1 != i) {
                state.spanEnd = i;
                setAtSpan(context, text, state.spanStart, state.spanEnd);
            }
            state.state = STATE_TOPIC;
            state.spanStart = i;
        } else if (c == ' ' || isPunctuation(c)) {
            if (state.spanStart + 1 != i) {
                state.spanEnd = i;
                setAtSpan(context, text, state.spanStart, state.spanEnd);
            }
            state.state = STATE_NORMAL;
            state.spanStart = i;
        } else {
            //偶尔出现@后紧贴网页，需处理
            int httpRet = checkHttp(text, i, c);
            if (httpRet > -1) {
                if (state.spanStart + 1 != i) {
                    state.spanEnd = i;
                    setAtSpan(context, text, state.spanStart, state.spanEnd);
                }
                state.state = STATE_WEB;
                state.spanStart = i;
            }
        }
    }

    /**
     * A second '#' closes the topic, while "##" restarts it at the second '#'; '@' abandons it
     * without a span.
     */
    private static void dealTopicState(Context context, Spannable text, StateData state, int i, char c) {
        if (c == '@') {
            state.state = STATE_AT;
            state.spanStart = i;
        } else if (c == '#') {
            if (state.spanStart + 1 != i) {
                state.spanEnd = i;
                setTopicSpan(context, text, state.spanStart, state.spanEnd);
                state.state = STATE_NORMAL;
                state.spanStart = i;
            } else {
                state.state = STATE_TOPIC;
                state.spanStart = i;
            }
        } else if (c == '[') {
            // Saves the topic start so dealEmotionState can restore it at ']' or close it at '#'.
            StateData preState = new StateData();
            preState.state = STATE_TOPIC;
            preState.spanStart = state.spanStart;
            sPrefixStack.push(preState);

            state.state = STATE_EMOTION;
            state.spanStart = i;

        } else {
            int httpRet = checkHttp(text, i, c);
            if (httpRet > -1) {
                state.state = STATE_WEB;
                state.spanStart = i;
            }
        }
    }

    /**
     * 判断是否是标点符号.
     */
    private static boolean isPunctuation(char c) {
        boolean isPunctuation = false;
        if (PUNCTUATION.indexOf(c) != -1) {
            isPunctuation = true;
        }

        // All three ranges exclude their bounds, so 0x2015 counts but 0x2014 does not unless
        // listed in PUNCTUATION.
        if (((c > 0x2014) && (c < 0x2026)) || ((c > 0x3001) && (c < 0x3011)) || ((c > 0xFE30 && c < 0xFFE5))) {
            isPunctuation = true;
        }

        return isPunctuation;
    }

    private static void setLinkSpan(Context context, Spannable text, int spanStart, int spanEnd) {
        // The link text is the raw range, including its http prefix.
        String url = text.subSequence(spanStart, spanEnd).toString();
        text.setSpan(new WebClickableSpan(context, url), spanStart, spanEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The image span covers the same range as the clickable span.
        text.setSpan(new LinkImageSpan(context, context.getString(R.string.feed_link),
                context.getResources().getDrawable(R.drawable.feed_feedicon_link)), spanStart,
                spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static void setEmotionSpan(Context context, Spannable text, int sstart, int end, CommonClickListener listener) {
        // Sets only a click span, and nothing without a listener.
        if (listener != null) {
            text.setSpan(new CommonClickSpan(listener), sstart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static void setAtSpan(Context context, Spannable text, int spanStart, int spanEnd) {
        // The nickname excludes the '@', while the span includes it.
        String nickname = text.subSequence(spanStart + 1, spanEnd).toString();
        text.setSpan(new AtClickableSpan(context, nickname, mAtType),
                spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static void setTopicSpan(Context context, Spannable text, int spanStart, int spanEnd) {
        String topicTitle = text.subSequence(spanStart + 1, spanEnd).toString();
        // end + 1 takes in the closing '#': for "#cat#", spanEnd is 4, the title is "cat" and the
        // span covers [0, 5).
        text.setSpan(new TopicClickableSpan(topicTitle),
                spanStart, spanEnd + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static boolean isLegalUrlChar(char c) {
        boolean legal = false;
        // Only ASCII letters and digits pass this test; any non-ASCII char ends a URL run.
        if (c >= 97 && c <= 122 || c >= 65 && c <= 90 || c >= 48 && c <= 57) {
            legal = true;
        } else if (LEGAL_URL_PUNCTUATION.indexOf(c) > -1) {
            legal = true;
        }
        return legal;
    }

    private static int checkHttp(Spannable text, int i, char c) {
        if ((text.length() >= (i + 10)) && (c == 'H' || c == 'h')) {
            String httpTag = text.subSequence(i + 1, i + 7).toString();
            //判断是否是http://
            if (httpTag.equalsIgnoreCase(HTTPPREFIX)) {
                return 6;
            } else {
                //判断是否是https://
                httpTag = text.subSequence(i + 1, i + 8).toString();
                if (httpTag.equalsIgnoreCase(HTTPSPREFIX)) {
                    return 7;
                }else {
                    return -1;
                }

            }
        }else {
            return -1;
        }
    }

    private static ImageSpan getImageSpan(Context context, Emotion emo, int emotionSize) {
        int emoSize = emotionSize;
        // -1 selects a 22 dp default; zero or another negative size keeps the bitmap at its
        // decoded size.
        if (emotionSize == -1) {
            emoSize = DensityUtil.dpToPx(22f);
        }
        Resources res = context.getResources();

        // The resource is decoded on every call; nothing is cached here.
        Bitmap b = BitmapFactory.decodeResource(res, emo.resId);
        if (emoSize > 0) {
            b = BitmapUtils.scaleToHeight(b, emoSize);
        }
        return new ImageSpan(context, b);
    }
}
