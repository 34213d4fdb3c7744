/*
 * Turns dates and timestamps into short display text. The relative formatter sorts a date into
 * this year, yesterday, today or the last hour, and picks a pattern or a localized resource string
 * for each. Start-of-today and start-of-year times and the SimpleDateFormat instances are cached
 * in static fields and shared by all calls. The cached day start is recomputed once the next
 * midnight passes, and the year start is refreshed in the same call.
 */
package com.sina.weibocamera.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.sina.weibocamera.common.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    /**
     * Cached boundaries; zero means not yet computed.
     */
    private static long todayStartMillis;
    private static long yearStartMillis;

    /**
     * Created lazily on first use and then reused by every later call.
     */
    private static SimpleDateFormat fullFormat;
    private static SimpleDateFormat minuteFormat;
    private static SimpleDateFormat monthDayFormat;
    private static SimpleDateFormat timeFormat;

    public static String formatDateString(Context context, String dateString) {
        Date parsedDate = parseDate(dateString);
        // An empty input gives "", while unparseable text becomes the current time and so shows as
        // the moment string.
        return parsedDate != null ? formatRelative(context, parsedDate) : "";
    }

    public static String formatRelative(Context context, Date date) {
        if (date == null) {
            return "";
        }
        // The year start must be fetched before the day start, because it refreshes only while the
        // cached day start is still stale; fetching the day start first would leave an old year
        // start after a year change.
        long year = getYearStartMillis();
        long todayStartMillis = getTodayStartMillis();
        long yesterdayMillis = getYesterdayStartMillis();
        long timeMillis = date.getTime();
        long duration = new Date().getTime() - timeMillis;
        // Checks run from oldest to newest: earlier years show the full date and minute, earlier
        // this year shows month-day, yesterday shows the yesterday label with time, and today
        // splits by age.
        if (timeMillis < year) {
            return getMinuteFormat().format(date);
        }
        if (timeMillis < yesterdayMillis) {
            return getMonthDayFormat().format(date);
        }
        if (timeMillis < todayStartMillis) {
            String yesterday = context.getString(R.string.yesterday);
            return yesterday + " " + getTimeFormat().format(date);
        }
        if (duration > DateUtils.HOUR_IN_MILLIS) {
            return getTimeFormat().format(date);
        }
        if (duration > DateUtils.MINUTE_IN_MILLIS) {
            int minutes = (int) (duration / DateUtils.MINUTE_IN_MILLIS);
            // Minutes are truncated, so 90 seconds gives 1 and falls to the moment string, while
            // 150 seconds gives "2" plus the plural label.
            if (minutes > 1) {
                String format = "%d%s";
                String label = context
                        .getString(R.string.minute_label_plural);
                return String.format(Locale.CHINA, format, minutes, label);
            } else {
                return context.getString(R.string.moment);
            }
        }
        // Dates under a minute old, and future dates whose duration is negative, reach this line.
        return context.getString(R.string.moment);
    }

    private static boolean isStale(long time) {
        long now = System.currentTimeMillis();
        // A cached day start stays valid from midnight until the next midnight: time <= now - DAY
        // holds once now reaches time + DAY; a value in the future, such as after a clock change,
        // also forces a recompute.
        return time == 0L || time <= now - DateUtils.DAY_IN_MILLIS || time >= now;
    }

    private static long getTodayStartMillis() {
        if (isStale(todayStartMillis)) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            todayStartMillis = calendar.getTimeInMillis();
        }
        return todayStartMillis;
    }

    private static long getYesterdayStartMillis() {
        return getTodayStartMillis() - DateUtils.DAY_IN_MILLIS;
    }

    private static long getYearStartMillis() {
        // Checks the day-start cache rather than its own value, so it is rebuilt together with the
        // day start.
        if (yearStartMillis == 0L || isStale(todayStartMillis)) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_YEAR, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            yearStartMillis = calendar.getTimeInMillis();
        }
        return yearStartMillis;
    }

    private static Date parseDate(String date) {
        Date parsedDate = null;
        if (!TextUtils.isEmpty(date)) {
            try {
                SimpleDateFormat format = getFullFormat();
                parsedDate = format.parse(date);
            } catch (Exception e) {
                parsedDate = new Date();
            }
        }
        return parsedDate;
    }

    private static SimpleDateFormat getFullFormat() {
        if (fullFormat == null) {
            String pattern = "yyyy-MM-dd HH:mm:ss";
            Locale locale = Locale.CHINA;
            fullFormat = new SimpleDateFormat(pattern, locale);
        }
        return fullFormat;
    }

    private static SimpleDateFormat getMinuteFormat() {
        if (minuteFormat == null) {
            String pattern = "yyyy-MM-dd HH:mm";
            Locale locale = Locale.CHINA;
            minuteFormat = new SimpleDateFormat(pattern, locale);
        }
        return minuteFormat;
    }

    private static SimpleDateFormat getMonthDayFormat() {
        if (monthDayFormat == null) {
            String pattern = "MM-dd HH:mm";
            Locale locale = Locale.CHINA;
            monthDayFormat = new SimpleDateFormat(pattern, locale);
        }
        return monthDayFormat;
    }

    private static SimpleDateFormat getTimeFormat() {
        if (timeFormat == null) {
            String pattern = "HH:mm";
            Locale locale = Locale.CHINA;
            timeFormat = new SimpleDateFormat(pattern, locale);
        }
        return timeFormat;
    }


    /**
     * 根据时间戳(毫秒)和当前时间, 返回多少之前
     *
     * @param timestamp long
     * @return String
     */
    public static String formatTimeAgo(long timestamp) {
        long time = System.currentTimeMillis();
        SimpleDateFormat dateFormat = getFullFormat();
        String text = dateFormat.format(new Date(timestamp));
        long before = time - timestamp;
        // The full date text is the default, kept only for 15 days or more: 90 minutes gives
        // 5,400,000 ms, which is past the minute branch, and 5,400,000 / 3,600,000 = 1 hour. A
        // negative difference, from a future timestamp, shows the just-now text.
        if (before < 1000 * 60) {
            text = "刚刚";
        } else if (before < 1000 * 60 * 60) {
            text = before / 1000 / 60 + "分钟前";
        } else if (before < 1000 * 60 * 60 * 24) {
            text = before / 1000 / 60 / 60 + "小时前";
        } else if (before < 1000 * 60 * 60 * 24 * 15) {
            text = before / 1000 / 60 / 60 / 24 + "天前";
        }
        return text;
    }

    public static boolean isOlderThanDay(long timestamp) {
        long time = System.currentTimeMillis();
        // True only when strictly more than 86,400,000 ms have passed.
        return time - timestamp > 1000 * 60 * 60 * 24;
    }

    public static String formatDuration(int duration) {
        // The input is divided by a million, so 7,500,000 gives 7 seconds and "00:07"; only a
        // seconds field is shown.
        int seconds = duration / 1000 / 1000;
        return (seconds < 10) ? "00:0" + seconds : "00:" + seconds;
    }

}
