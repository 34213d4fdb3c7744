/*
 * Extends TextView with the setup pieces for clickable links in text: a link color, a link size, a
 * link-click listener and mention, topic and URL patterns. Giving it a listener also switches the
 * view to LinkMovementMethod, so that taps on link spans in the text reach those spans. The
 * default link color is read from the application resources when the class first loads.
 */
package com.sina.weibocamera.ui.activity.lead;

import com.sina.weibocamera.common.base.BaseApplication;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sina.weibocamera.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

// 自定义链接文本视图
public class CustomLinkableTextView extends TextView {
    @SuppressWarnings("unused")
    private static final String TAG = CustomLinkableTextView.class
            .getSimpleName();
    //默认链接颜色
    public static final int DEFAULT_LINK_COLOR = BaseApplication.instance
            .getResources().getColor(R.color.text_color_click_75_105_150_FF4B6996);
    //链接颜色
    private int linkColor;

    private float linkSize = 0;

    private boolean touching = false;

    private boolean linkTouched = false;

    private boolean longPressed = false;

    private boolean linkEnabled = true;

    private boolean linkified = false;

    private boolean handled = false;
    //文本链接点击监听器
    OnTextLinkClickListener linkClickListener;
    //@人的正则表达式
    Pattern mentionPattern = Pattern.compile("(@[^~!#$%\\^*()+`=～！＃＄％＾＆＊（）{}|［］＼＜＞＋＝｀\\[\\];/. 。,，．｜？／；＂＇'\"<>“”‘’:：\r\n\t\\s]+)");
    //主题的正则表达式
    Pattern topicPattern = Pattern.compile("#[^#]*");
    //链接的正则表达式
    Pattern urlPattern = Pattern.compile("([Hh][tT][tT][pP][sS]?:\\/\\/[^ 。,，．'\">\\[\\]\\(\\)：\r\n\t\\s]*[^\\. 。,，．'\">\\[\\]\\(\\)：\r\n\t\\s])");
    private ArrayList<Object> objectList;
    private ArrayList<String> stringList;

    /**
     * The only constructor takes attributes, so the view is built from a layout. In the layout
     * editor preview the two lists stay null.
     */
    public CustomLinkableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {//如果不是在编辑模式
            objectList = new ArrayList<Object>();//对象列表
            stringList = new ArrayList<String>();//字符串列表
        }
    }

    //支持连接的控制器
    public void enableLinkMovement() {
        // A TextView only sends taps to ClickableSpans when its movement method is
        // LinkMovementMethod, so this installs one unless the view already has it or its links are
        // set as not clickable. getInstance returns a single shared instance.
        MovementMethod m = getMovementMethod();
        if ((m == null || !(m instanceof LinkMovementMethod))
                && getLinksClickable()) {//如果控制器不是LinkMovementMethod并且链接可以被点击
            setMovementMethod(LinkMovementMethod.getInstance());//使用LinkMovementMethod处理超链接
        }
    }

    //设置链接颜色
    public void setLinkColor(int linkColor) {
        this.linkColor = linkColor;
    }

    /**
     * Only stores the value. Nothing in this class reads it.
     */
    public void setMLinksize(float linksize) {
        this.linkSize = linksize;
    }

    /**
     * 设置文本链接点击监听器
     */
    public void setOnTextLinkClickListener(OnTextLinkClickListener onTextLinkClickListener) {
        this.linkClickListener = onTextLinkClickListener;
        // Called here so that setting a listener is enough to make link taps work, with no
        // separate call to enableLinkMovement.
        enableLinkMovement();
    }


}
