/*
 * Describes one scheduled advertisement stored with ORMLite and keyed by its encoded name: its
 * topic, display window, banner image, schema and placement rectangle. Callers get the decoded
 * name as both id and image file name. isTimeExpired compares the device clock against the window.
 * The millisecond helpers turn the server's show times into durations, falling back to defaults
 * when those values are absent or malformed.
 */
package com.sina.weibocamera.model.json;

import android.net.Uri;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.sina.weibocamera.utils.LogUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JsonAdvertisement implements Serializable {
    private static final String TAG = JsonAdvertisement.class.getSimpleName();

    /**
     * Primary key, kept as received; getId and getImageFileName return the Uri-decoded form
     * instead.
     */
    @DatabaseField(id = true)
    private String name;

    @DatabaseField
    private String topic;

    @DatabaseField
    private String start_time;

    @DatabaseField
    private String end_time;

    @DatabaseField
    private String min_show_time;

    @DatabaseField
    private String max_show_time;

    @DatabaseField
    private String banner_url;

    @DatabaseField
    private String schema;

    /**
     * param format: left_top_x,left_top_y,width,height
     */
    @DatabaseField
    private String rect_l_t_w_h;

    public String getBanner_url() {
        return banner_url;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getId() {
        return getNameDecode();
    }

    public String getImageFileName() {
        return getNameDecode();
    }

    public String getMax_show_time() {
        return max_show_time;
    }

    public String getMin_show_time() {
        return min_show_time;
    }

    public String getName() {
        return name;
    }

    /**
     * Skips Uri.decode for a null or empty name and returns it unchanged; otherwise, for example,
     * "a%20b" becomes "a b".
     */
    public String getNameDecode() {
        return TextUtils.isEmpty(this.name) ? name : Uri.decode(name);
    }

    public String getRect_l_t_w_h() {
        return rect_l_t_w_h;
    }

    public String getSchema() {
        return schema;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getTopic() {
        return topic;
    }

    public String getTopicDecode() {
        return TextUtils.isEmpty(topic) ? topic : Uri.decode(topic);
    }

    /**
     * getId returns getNameDecode, so this is true exactly when the decoded name is null or empty.
     */
    public boolean isInValid() {
        return TextUtils.isEmpty(getId()) || TextUtils.isEmpty(getNameDecode());
    }

    /**
     * check asp is time expired.
     * if start_time or end_time is empty or cannot be parsed, return expired.
     *
     * @return true if the current time is outside [start_time, end_time]
     */
    public boolean isTimeExpired() {
        LogUtils.info(TAG, "isTimeExpired");
        LogUtils.info(TAG, "\t start_time -> " + start_time + " end_time -> " + end_time);
        // A missing bound counts as expired, so an ad with only one of the two times set is always
        // reported expired.
        if (TextUtils.isEmpty(start_time) || TextUtils.isEmpty(end_time)) {
            LogUtils.info(TAG, "\t invalid start or end time ,return true");
            return true;
        }

        Date startDate;
        Date endDate;
        try {
            // Parses with the shared "yyyy-MM-dd HH:mm:ss" format in the device's default time
            // zone; a string in any other layout throws ParseException and counts as expired.
            startDate = DataFormatter.parse(start_time);
            endDate = DataFormatter.parse(end_time);
        } catch (ParseException e) {
            LogUtils.error(TAG, "\t error when parsing date");
            e.printStackTrace();
            return true;
        }
        Date now = new Date();
        LogUtils.info(TAG, "\t now -> [" + now + "] startDate -> [" + startDate + "] endDate -> [" + endDate + "]");

        // Both bounds are inclusive: a current time equal to start or end is not expired, only
        // times strictly before start or after end.
        boolean result = now.getTime() < startDate.getTime() || now.getTime() > endDate.getTime();
        LogUtils.info(TAG, "\t result -> " + result);
        return result;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setMax_show_time(String max_show_time) {
        this.max_show_time = max_show_time;
    }

    public void setMin_show_time(String min_show_time) {
        this.min_show_time = min_show_time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRect_l_t_w_h(String rect_l_t_w_h) {
        this.rect_l_t_w_h = rect_l_t_w_h;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    @Override
    public String toString() {
        return "[id:" + getId() + ";" + "name:" + getNameDecode() + ";" + "topic:"
                + getTopicDecode() + ";" + "start_time:" + start_time + ";" + "end_time:"
                + end_time + ";" + "min_show_time:" + min_show_time + ";" + "max_show_time:"
                + max_show_time + ";" + "banner_url:" + banner_url + ";" +
                " schema:" + schema + ";" +
                "rect_l_t_w_h:" + rect_l_t_w_h + "]";
    }

    /**
     * One formatter shared by all instances for parsing start_time and end_time.
     */
    static DateFormat DataFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Fallback display durations in milliseconds, used when the server value is empty or not a
     * whole number.
     */
    static final long DEFAULT_MAX_SHOW_MILL = 3000L;
    static final long DEFAULT_MIN_SHOW_MILL = 1000L;

    /**
     * max_show_time is in seconds: "5" gives 5000 ms, while an empty, null or "5.5" value falls
     * back to 3000 ms.
     */
    public long getMaxShowTimeMill() {
        if (!TextUtils.isEmpty(getMax_show_time())) {
            // transfor string to long
            try {
                return 1000L * Long.parseLong(max_show_time);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return DEFAULT_MAX_SHOW_MILL;
    }


    /**
     * Same conversion for min_show_time: "2" gives 2000 ms, and an empty or non-integer value
     * gives 1000 ms.
     */
    public long getMineShowTimeMill() {
        if (!TextUtils.isEmpty(getMin_show_time())) {
            // transfor string to long
            try {
                return 1000L * Long.parseLong(min_show_time);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return DEFAULT_MIN_SHOW_MILL;
    }
}
