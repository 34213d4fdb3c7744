/*
 * Maps emoticon tokens such as "[name]" in plain text to bundled drawable images.
 * getDefaultEmotions fills one shared static table on first use, and the lookups isAEmotion,
 * getEmotion and getResIdByName each scan that table in insertion order and return the first hit.
 * getExpressionString compiles a pattern and passes a SpannableString to dealExpression, which
 * covers each recognized token with an ImageSpan built from the decoded bitmap, scaled when a
 * height is given. addEmotion builds one span for inserting a single emotion. deleteLast removes
 * either a whole token or one code point, then renders the text again through getExpressionString.
 */
package com.sina.weibocamera.utils.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static state and static methods, so every caller in the process shares the same
 * emotion table.
 */
public class LocalEmotionRepo {
    /**
     * Filled lazily by getDefaultEmotions and never cleared in this class. Its order decides which
     * entry wins when two entries share a name.
     */
    private static ArrayList<Emotion> mEmotions = new ArrayList<>();

    /**
     * Returns the same list instance on every call. Anything a caller adds to or removes from the
     * returned list changes what every later lookup sees.
     */
    public static ArrayList<Emotion> getDefaultEmotions() {
        // A non-empty list means the table was already built. Without this check, each call would
        // append all entries again and the list would keep growing.
        if (!mEmotions.isEmpty()) {
            return mEmotions;
        }

        // Each named entry takes a simplified name, a traditional name (sometimes empty, sometimes
        // the same as the first), an English name and a drawable id. The lookups below compare
        // text against all three names.
        mEmotions.add(new Emotion("微笑", "", "", R.drawable.d_hehe));
        mEmotions.add(new Emotion("可爱", "可愛", "", R.drawable.d_keai));
        mEmotions.add(new Emotion("太开心", "太開心", "", R.drawable.d_taikaixin));
        mEmotions.add(new Emotion("鼓掌", "", "", R.drawable.d_guzhang));
        mEmotions.add(new Emotion("嘻嘻", "", "", R.drawable.d_xixi));
        mEmotions.add(new Emotion("哈哈", "", "", R.drawable.d_haha));
        mEmotions.add(new Emotion("笑cry", "", "", R.drawable.d_xiaoku));
        mEmotions.add(new Emotion("挤眼", "", "", R.drawable.d_jiyan));
        mEmotions.add(new Emotion("馋嘴", "饞嘴", "", R.drawable.d_chanzui));
        mEmotions.add(new Emotion("黑线", "", "", R.drawable.d_heixian));
        mEmotions.add(new Emotion("汗", "", "", R.drawable.d_han));
        mEmotions.add(new Emotion("挖鼻", "", "", R.drawable.d_wabishi));
        mEmotions.add(new Emotion("哼", "", "", R.drawable.d_heng));
        mEmotions.add(new Emotion("怒", "", "", R.drawable.d_nu));
        mEmotions.add(new Emotion("委屈", "", "", R.drawable.d_weiqu));
        mEmotions.add(new Emotion("可怜", "可憐", "", R.drawable.d_kelian));
        mEmotions.add(new Emotion("失望", "", "", R.drawable.d_shiwang));
        mEmotions.add(new Emotion("悲伤", "", "", R.drawable.d_beishang));
        mEmotions.add(new Emotion("泪", "淚", "", R.drawable.d_lei));
        mEmotions.add(new Emotion("允悲", "允悲", "", R.drawable.d_yunbei));
        mEmotions.add(new Emotion("害羞", "", "", R.drawable.d_haixiu));
        mEmotions.add(new Emotion("污", "", "", R.drawable.d_wu));
        mEmotions.add(new Emotion("爱你", "愛你", "", R.drawable.d_aini));
        mEmotions.add(new Emotion("亲亲", "親親", "", R.drawable.d_qinqin));
        mEmotions.add(new Emotion("色", "色", "", R.drawable.d_huaxin));
        mEmotions.add(new Emotion("舔屏", "舔屏", "", R.drawable.d_tian));
        mEmotions.add(new Emotion("憧憬", "憧憬", "", R.drawable.d_xingxingyan));
        mEmotions.add(new Emotion("doge", "", "", R.drawable.d_doge));
        mEmotions.add(new Emotion("喵喵", "", "", R.drawable.d_miao));
        mEmotions.add(new Emotion("二哈", "", "", R.drawable.d_erha));
        mEmotions.add(new Emotion("坏笑", "壞笑", "", R.drawable.d_huaixiao));
        mEmotions.add(new Emotion("阴险", "", "", R.drawable.d_yinxian));
        mEmotions.add(new Emotion("笑而不语", "笑而不語", "", R.drawable.d_heiheihei));
        mEmotions.add(new Emotion("偷笑", "", "", R.drawable.d_touxiao));
        mEmotions.add(new Emotion("酷", "", "", R.drawable.d_ku));
        mEmotions.add(new Emotion("并不简单", "並不簡單", "", R.drawable.d_bingbujiandan));
        mEmotions.add(new Emotion("思考", "", "", R.drawable.d_sikao));
        mEmotions.add(new Emotion("疑问", "", "", R.drawable.d_yiwen));
        mEmotions.add(new Emotion("费解", "费解", "", R.drawable.d_feijie));
        mEmotions.add(new Emotion("晕", "暈", "", R.drawable.d_yun));
        mEmotions.add(new Emotion("衰", "", "", R.drawable.d_shuai));
        mEmotions.add(new Emotion("骷髅", "骷髏", "", R.drawable.d_kulou));
        mEmotions.add(new Emotion("嘘", "噓", "", R.drawable.d_xu));
        mEmotions.add(new Emotion("闭嘴", "閉嘴", "", R.drawable.d_bizui));
        mEmotions.add(new Emotion("傻眼", "", "", R.drawable.d_shayan));
        mEmotions.add(new Emotion("吃惊", "吃驚", "", R.drawable.d_chijing));
        mEmotions.add(new Emotion("吐", "", "", R.drawable.d_tu));
        mEmotions.add(new Emotion("感冒", "", "", R.drawable.d_ganmao));
        mEmotions.add(new Emotion("生病", "", "", R.drawable.d_shengbing));
        mEmotions.add(new Emotion("拜拜", "", "", R.drawable.d_baibai));
        mEmotions.add(new Emotion("鄙视", "鄙視", "", R.drawable.d_bishi));
        mEmotions.add(new Emotion("白眼", "白眼", "", R.drawable.d_landelini));
        mEmotions.add(new Emotion("左哼哼", "", "", R.drawable.d_zuohengheng));
        mEmotions.add(new Emotion("右哼哼", "", "", R.drawable.d_youhengheng));
        mEmotions.add(new Emotion("抓狂", "", "", R.drawable.d_zhuakuang));
        mEmotions.add(new Emotion("怒骂", "怒罵", "", R.drawable.d_numa));
        mEmotions.add(new Emotion("打脸", "打臉", "", R.drawable.d_dalian));
        mEmotions.add(new Emotion("顶", "頂", "", R.drawable.d_ding));
        mEmotions.add(new Emotion("互粉", "", "", R.drawable.f_hufen));
        mEmotions.add(new Emotion("钱", "錢", "", R.drawable.d_qian));
        mEmotions.add(new Emotion("哈欠", "哈欠", "", R.drawable.d_dahaqi));
        mEmotions.add(new Emotion("困", "", "", R.drawable.d_kun));
        mEmotions.add(new Emotion("睡", "睡", "", R.drawable.d_shuijiao));
        mEmotions.add(new Emotion("吃瓜", "吃瓜", "", R.drawable.d_chigua));
        mEmotions.add(new Emotion("抱抱", "", "", R.drawable.d_baobao));
        mEmotions.add(new Emotion("摊手", "攤手", "", R.drawable.d_tanshou));
        mEmotions.add(new Emotion("跪了", "跪了", "", R.drawable.d_guile));
        mEmotions.add(new Emotion("心", "", "", R.drawable.l_xin));
        mEmotions.add(new Emotion("伤心", "傷心", "", R.drawable.l_shangxin));
        mEmotions.add(new Emotion("鲜花", "", "", R.drawable.w_xianhua));
        mEmotions.add(new Emotion("男孩儿", "", "", R.drawable.d_nanhaier));
        mEmotions.add(new Emotion("女孩儿", "", "", R.drawable.d_nvhaier));
        mEmotions.add(new Emotion("握手", "", "", R.drawable.h_woshou));
        mEmotions.add(new Emotion("作揖", "", "", R.drawable.h_zuoyi));
        mEmotions.add(new Emotion("赞", "", "", R.drawable.h_zan));
        mEmotions.add(new Emotion("耶", "", "", R.drawable.h_ye));
        mEmotions.add(new Emotion("good", "", "", R.drawable.h_good));
        mEmotions.add(new Emotion("弱", "", "", R.drawable.h_ruo));
        mEmotions.add(new Emotion("NO", "NO", "", R.drawable.h_buyao));
        mEmotions.add(new Emotion("ok", "", "", R.drawable.h_ok));
        mEmotions.add(new Emotion("haha", "", "", R.drawable.h_haha));
        mEmotions.add(new Emotion("来", "", "", R.drawable.h_lai));
        mEmotions.add(new Emotion("拳头", "", "", R.drawable.h_quantou));
        mEmotions.add(new Emotion("加油", "", "", R.drawable.h_jiayou));
        mEmotions.add(new Emotion("熊猫", "熊貓", "", R.drawable.d_xiongmao));
        mEmotions.add(new Emotion("兔子", "", "", R.drawable.d_tuzi));
        mEmotions.add(new Emotion("猪头", "豬頭", "", R.drawable.d_zhutou));
        mEmotions.add(new Emotion("草泥马", "草泥馬", "", R.drawable.d_shenshou));
        mEmotions.add(new Emotion("奥特曼", "奧特曼", "", R.drawable.d_aoteman));
        mEmotions.add(new Emotion("太阳", "", "", R.drawable.w_taiyang));
        mEmotions.add(new Emotion("月亮", "", "", R.drawable.w_yueliang));
        mEmotions.add(new Emotion("浮云", "浮雲", "", R.drawable.w_fuyun));
        mEmotions.add(new Emotion("下雨", "", "", R.drawable.w_xiayu));
        mEmotions.add(new Emotion("沙尘暴", "沙塵暴", "", R.drawable.w_shachenbao));
        mEmotions.add(new Emotion("微风", "微風", "", R.drawable.w_weifeng));
        mEmotions.add(new Emotion("围观", "圍觀", "", R.drawable.o_weiguan));
        mEmotions.add(new Emotion("飞机", "", "", R.drawable.o_feiji));
        mEmotions.add(new Emotion("照相机", "照相機", "", R.drawable.o_zhaoxiangji));
        mEmotions.add(new Emotion("话筒", "話筒", "", R.drawable.o_huatong));
        mEmotions.add(new Emotion("音乐", "", "", R.drawable.o_yinyue));
        mEmotions.add(new Emotion("蜡烛", "蠟燭", "", R.drawable.o_lazhu));
        mEmotions.add(new Emotion("喜", "", "", R.drawable.f_xi));
        mEmotions.add(new Emotion("给力", "給勁", "", R.drawable.f_geili));
        mEmotions.add(new Emotion("威武", "", "", R.drawable.f_v5));
        mEmotions.add(new Emotion("干杯", "乾杯", "", R.drawable.o_ganbei));
        mEmotions.add(new Emotion("蛋糕", "", "", R.drawable.o_dangao));
        mEmotions.add(new Emotion("礼物", "禮物", "", R.drawable.o_liwu));
        mEmotions.add(new Emotion("钟", "鐘", "", R.drawable.o_zhong));
        mEmotions.add(new Emotion("肥皂", "", "", R.drawable.d_feizao));
        mEmotions.add(new Emotion("绿丝带", "綠絲帶", "", R.drawable.o_lvsidai));
        mEmotions.add(new Emotion("围脖", "圍脖", "", R.drawable.o_weibo));
        mEmotions.add(new Emotion("浪", "", "", R.drawable.d_lang));
        mEmotions.add(new Emotion("最右", "", "", R.drawable.d_zuiyou));
        mEmotions.add(new Emotion("羞嗒嗒", "", "", R.drawable.lxh_xiudada));
        mEmotions.add(new Emotion("好爱哦", "好愛哦", "", R.drawable.lxh_haoaio));
        mEmotions.add(new Emotion("偷乐", "偷樂", "", R.drawable.lxh_toule));
        mEmotions.add(new Emotion("赞啊", "贊啊", "", R.drawable.lxh_zana));
        mEmotions.add(new Emotion("笑哈哈", "", "", R.drawable.lxh_xiaohaha));
        mEmotions.add(new Emotion("好喜欢", "好喜歡", "", R.drawable.lxh_haoxihuan));
        mEmotions.add(new Emotion("求关注", "求關注", "", R.drawable.lxh_qiuguanzhu));
        // From here on, entries are built from an integer code point and a drawable id instead of
        // names. addEmotion, isAEmotion and getEmotion check mType == 2 to handle such entries
        // apart from the named ones.
        mEmotions.add(new Emotion(0x1f643, R.drawable.emoji_0x1f643));
        mEmotions.add(new Emotion(0x1f913, R.drawable.emoji_0x1f913));
        mEmotions.add(new Emotion(0x1f917, R.drawable.emoji_0x1f917));
        mEmotions.add(new Emotion(0x1f631, R.drawable.emoji_0x1f631));
        mEmotions.add(new Emotion(0x1f47f, R.drawable.emoji_0x1f47f));
        mEmotions.add(new Emotion(0x1f47b, R.drawable.emoji_0x1f47b));
        mEmotions.add(new Emotion(0x1f4a9, R.drawable.emoji_0x1f4a9));
        mEmotions.add(new Emotion(0x1f648, R.drawable.emoji_0x1f648));
        mEmotions.add(new Emotion(0x1f649, R.drawable.emoji_0x1f649));
        mEmotions.add(new Emotion(0x1f64a, R.drawable.emoji_0x1f64a));
        mEmotions.add(new Emotion(0x1f645, R.drawable.emoji_0x1f645));
        mEmotions.add(new Emotion(0x1f64b, R.drawable.emoji_0x1f64b));
        mEmotions.add(new Emotion(0x1f44f, R.drawable.emoji_0x1f44f));
        mEmotions.add(new Emotion(0x1f64f, R.drawable.emoji_0x1f64f));
        mEmotions.add(new Emotion(0x1f384, R.drawable.emoji_0x1f384));
        mEmotions.add(new Emotion(0x26a1, R.drawable.emoji_0x26a1));
        mEmotions.add(new Emotion(0x1f349, R.drawable.emoji_0x1f349));
        mEmotions.add(new Emotion(0x1f357, R.drawable.emoji_0x1f357));
        mEmotions.add(new Emotion(0x1f48a, R.drawable.emoji_0x1f48a));
        mEmotions.add(new Emotion(0x1f4a3, R.drawable.emoji_0x1f4a3));

        return mEmotions;
    }

    /**
     * Builds text that shows as one image. For mType 2 the text is mEmojiDes; otherwise it is the
     * simplified name in brackets. For example, an entry named 哈哈 gives "[哈哈]", four chars, with
     * the span covering 0 to 4. Because the text is a real token, the later parsing in
     * getExpressionString recognizes it again.
     */
    public static SpannableString addEmotion(Context context, Emotion emotion, int emotionHeight) {
        String text;
        if (emotion.mType == 2) {
            text = emotion.mEmojiDes;
        } else {
            text = "[" + getEmotionContent(emotion, 0) + "]";
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                emotion.resId);
        // A height of zero or less keeps the drawable's decoded size. A positive height is passed
        // to BitmapUtils.scaleToHeight.
        if (emotionHeight > 0) {
            bitmap = BitmapUtils.scaleToHeight(bitmap, emotionHeight);
        }
        ImageSpan imageSpan = new ImageSpan(context, bitmap);
        SpannableString spannableString = new SpannableString(text);
        // EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the span from being pulled
        // into the image.
        spannableString.setSpan(imageSpan, 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Handles a backspace at cursor position start. If the text before the cursor ends in a known
     * "[name]" token, the whole token is removed; otherwise one code point is removed. Example: src
     * "ab[哈哈]c", start 6 gives "abc". The result is re-rendered with the default pattern.
     */
    public static SpannableString deleteLast(Context context, int start, String src, int height) {
        // When start is 0 or src is empty, nothing is removed and the text is only rendered again.
        // start must be no greater than src.length(), or substring throws.
        if (start > 0 && !TextUtils.isEmpty(src)) {
            String text = src.substring(0, start);
            // Only the last "[" before the cursor can open a token that ends at the cursor.
            int emotionStart = text.lastIndexOf("[");

            if (emotionStart != -1) {
                CharSequence emotionStr = text.subSequence(emotionStart, start);
                // All three tests must pass. The prefix has to end in "]", the bracketed part has
                // to be at least three chars (so "[]" is rejected), and the part between the
                // brackets has to name a known emotion. Otherwise a stray "[" earlier in the text
                // would erase everything after it.
                if (text.endsWith("]") && start - emotionStart > 2 && isAEmotion(emotionStr)) {
                    src = text.substring(0, emotionStart) + src.substring(start);
                } else {
                    // offsetByCodePoints steps back one code point rather than one char, so a
                    // character stored as a surrogate pair is removed whole. For example, with "a"
                    // followed by a two-char code point and start 3, the cut falls at 1.
                    src = text.substring(0, text.offsetByCodePoints(start, -1)) + src.substring(start);
                }
            } else {
                src = text.substring(0, text.offsetByCodePoints(start, -1)) + src.substring(start);
            }
        }

        // The empty regex makes getExpressionString use its default bracket pattern.
        return getExpressionString(context, src, "", height);
    }

    /**
     * @param index 0-简体， 1-繁体，2-英文
     */
    public static String getEmotionContent(Emotion emotion, int index) {
        String text;
        switch (index) {
            case 0:
                text = emotion.chsName;
                break;
            case 1:
                text = emotion.chtName;
                break;
            case 2:
                text = emotion.enName;
                break;
            default:
                text = emotion.chsName;
                break;
        }
        return text;
    }

    /**
     * Strips every "[" and "]" from the input, not only the outer pair, before comparing it with
     * the three names of each named entry. Entries with mType 2 are instead compared against the
     * unstripped input through mEmojiDes. Null or empty input returns false.
     */
    public static boolean isAEmotion(CharSequence str) {
        if (!TextUtils.isEmpty(str)) {
            String content = str.toString().replace("[", "").replace("]", "");
            List<Emotion> emotionList = getDefaultEmotions();
            for (int i = 0; i < emotionList.size(); i++) {
                Emotion emotion = emotionList.get(i);
                if (emotion.mType == 2) {
                    // Here the comparison uses the original str, so any brackets around it must
                    // match mEmojiDes exactly.
                    if (emotion.mEmojiDes.equals(str)) {
                        return true;
                    }
                } else if (getEmotionContent(emotion, 0).equals(content) ||
                        getEmotionContent(emotion, 1).equals(content) ||
                        getEmotionContent(emotion, 2).equals(content)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Uses the same scan as isAEmotion but returns the first matching entry, or null when none
     * matches or the input is empty.
     */
    public static Emotion getEmotion(CharSequence str) {
        if (!TextUtils.isEmpty(str)) {
            String content = str.toString().replace("[", "").replace("]", "");
            List<Emotion> emotionList = getDefaultEmotions();
            for (int i = 0; i < emotionList.size(); i++) {
                Emotion emotion = emotionList.get(i);
                if (emotion.mType == 2) {
                    // Concatenating an int with "" yields its decimal text. For example, a unicode
                    // of 255 matches only the string "255".
                    if ((emotion.unicode + "").equals(str)) {
                        return emotion;
                    }
                } else if (getEmotionContent(emotion, 0).equals(content) ||
                        getEmotionContent(emotion, 1).equals(content) ||
                        getEmotionContent(emotion, 2).equals(content)) {
                    return emotion;
                }
            }
        }
        return null;

    }

    /**
     * Each call places at most one span: the first recognized match at or after start. It then
     * recurses from that match's end and stops its own loop. A new matcher scans from the
     * beginning on every call, so matches before start are skipped rather than searched again.
     * Recursion depth grows by one for each recognized token.
     */
    public static void dealExpression(Context context,
                                      SpannableString spannableString, Pattern patten, int start,
                                      int emotionHeight) throws SecurityException, NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException {
        Matcher matcher = patten.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            // Matches the pattern finds but that sit before the region already handled are ignored
            // here.
            if (matcher.start() < start) {
                continue;
            }
            // key still has its brackets; getResIdByName removes them before comparing.
            int resId = getResIdByName(key);

            // getResIdByName returns -1 when no emotion matches
            if (resId <= 0) {
                // An unknown token such as "[abc]" stays plain text, and the loop goes on to the
                // next match in the same call.
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            if (emotionHeight > 0) {
                bitmap = BitmapUtils.scaleToHeight(bitmap, emotionHeight);
            }
            ImageSpan imageSpan = new ImageSpan(context, bitmap);
            // For example, with "[哈哈]x[嘻嘻]" (nine chars), the first call spans 0 to 4 and recurses
            // with start 4. That call skips the match at 0 and spans 5 to 9. Since 9 equals the
            // length, it stops.
            int end = matcher.start() + key.length();
            spannableString.setSpan(imageSpan, matcher.start(), end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (end < spannableString.length()) {
                // 如果整个字符串还未验证完，则继续。。。
                dealExpression(context, spannableString, patten, end, emotionHeight);
            }
            // Without this break, the outer loop would keep matching past end and repeat the work
            // the recursive call has already done.
            break;
        }
    }

    /**
     * 得到一个SpanableString对象，通过传入的字符串,并进行正则判断
     */
    public static SpannableString getExpressionString(Context context, String str,
                                                      String regex, int emotionHeight) {
        // A null or empty regex selects the default pattern.
        if (TextUtils.isEmpty(regex)) {
            // The lazy \S+? makes "[a][b]" produce two matches, "[a]" and "[b]", instead of one
            // spanning both. A token containing whitespace never matches.
            regex = "\\[(\\S+?)]";
        }
        SpannableString spannableString = new SpannableString(str);
        // The pattern is compiled again on each call. CASE_INSENSITIVE only has an effect when a
        // caller passes a regex with letters in it.
        Pattern sinaPatten = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        try {
            dealExpression(context, spannableString, sinaPatten, 0, emotionHeight);
        } catch (Exception e) {
            // On any exception, the spans set before the failure are kept and the partly rendered
            // text is still returned.
            e.printStackTrace();
        }
        return spannableString;
    }

    /**
     * 得到自带表情的资源ID
     */
    public static int getResIdByName(String name) {
        // Removes all brackets, so both "[哈哈]" and "哈哈" resolve to the same entry. name must not
        // be null, since replace is called on it.
        name = name.replace("[", "").replace("]", "");
        List<Emotion> emotionList = getDefaultEmotions();
        for (int i = 0; i < emotionList.size(); i++) {
            Emotion emotion = emotionList.get(i);
            // Unlike isAEmotion and getEmotion, this has no mType branch: every entry is compared
            // by its three names, and the first match in list order gives its drawable id.
            if (emotion.chsName.equals(name) || emotion.chtName.equals(name) || emotion.enName.equals(name)) {
                return emotion.resId;
            }
        }
        // dealExpression treats this value as "no emotion" through its resId <= 0 check.
        return -1;
    }
}
