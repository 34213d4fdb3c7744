/*
 * Holds one verification-code challenge: its id, picture URL, question, entry and code. It can be
 * filled from a JSON object or from XML read with a pull parser. The JSON constructor copies the
 * keys straight into fields. The XML path stores a parser, or feeds a string into the stored one,
 * and then parse() walks the events, copying text from known tags until a closing annotations tag
 * or the end of the document. parse() clears the parser field when it finishes, so each parser is
 * used by one parse.
 */
package com.sina.weibo.models;

import com.sina.weibo.exception.WeiboParseException;
import com.sina.weibo.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 验证码
 */
public class AccessCode extends DataObject implements Serializable {
    private static final long serialVersionUID = -710742306827240265L;

    public AccessCode() {
    }

    /**
     * optString returns an empty string for a missing key rather than throwing, so absent keys
     * leave empty strings here. The keys "pic" and "q" fill cptUrl and cptTitle, matching the
     * SerializedName annotations below. type, title and isWeiKey are not set by this constructor.
     */
    public AccessCode(JSONObject obj) throws JSONException {
        code = obj.optString("code");
        cpt = obj.optString("cpt");
        cptUrl = obj.optString("pic");
        cptTitle = obj.optString("q");
        entry = obj.optString("entry");
    }



    /**
     * 根据字符串构造AccessCode对象
     *
     * @param jsonString
     * @throws WeiboParseException
     */
    public AccessCode(String jsonString) throws WeiboParseException {
        super(jsonString);
    }

    public AccessCode(XmlPullParser parser) throws WeiboParseException {
        super(parser);
    }

    public static final int PIC = 0;

    public static final int SMS = 1;

    public int type;

    public String code;

    public String title;

    /**
     * 验证码id，用于匹配用户通过输入框输入的验证码值。
     */
    public String cpt;

    /**
     * 验证码图片URL地址
     */
    @SerializedName("pic")
    public String cptUrl;

    /**
     * 验证码的问题
     */
    @SerializedName("q")
    public String cptTitle;

    public String entry;

    public boolean isWeiKey;

    @Override
    public DataObject initFromParser(XmlPullParser parser) throws WeiboParseException {
        // The parser must be stored before parse() runs, because parse reads the field and clears
        // it afterwards.
        this.parser = parser;
        return parse();
    }

    @Override
    public DataObject initFromString(String jsonString) throws WeiboParseException {
        // Reuses whatever parser is already in the field as the reader for the string, so the
        // field must be non-null here. A completed parse() leaves it null.
        try {
            parser.setInput(new StringReader(jsonString));
        } catch (XmlPullParserException e) {
            throw new WeiboParseException(e);
        }
        return parse();
    }

    @Override
    protected DataObject parse() throws WeiboParseException {
        try {
            while (true) {
                // Each next() call advances one event, and events other than the three cases below
                // are skipped. For example, <annotations><cpt>a</cpt><pic>b</pic></annotations>
                // sets cpt and cptUrl, then returns at the closing annotations tag without reading
                // further.
                switch (parser.next()) {
                    case XmlPullParser.START_TAG:
                        // Only cpt, pic, q and entry are read. A code tag is ignored, so code
                        // keeps its prior value on the XML path.
                        if (parser.getName().equals("cpt")) {
                            cpt = parseText(parser);
                        } else if (parser.getName().equals("pic")) {
                            cptUrl = parseText(parser);
                        } else if (parser.getName().equals("q")) {
                            cptTitle = parseText(parser);
                        } else if (parser.getName().equals("entry")) {
                            entry = parseText(parser);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("annotations")) {
                            return this;
                        }
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        return this;
                    default:
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            throw new WeiboParseException(PARSE_ERROR, e);
        } catch (IOException e) {
            throw new WeiboParseException(PARSE_ERROR, e);
        } finally {
            // Runs on success and on failure alike, so the parser reference never survives a
            // parse.
            parser = null;
        }

    }
}
