/*
 * Formats server timestamps into relative labels for comment and timeline lists, and parses and
 * compares timestamps in the "yyyy-MM-dd HH:mm:ss" form. The relative formatters sort a date into
 * buckets: before this year, before yesterday, yesterday, earlier today, or within the last hour.
 * Day and year boundaries are cached in static fields and recomputed once the cached midnight is a
 * full day old. Each display SimpleDateFormat is built lazily and reused from static fields.
 */
package com.sina.weibocamera.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibocamera.common.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	/**
	 * Used by getCreatedDate, parse, isFuture and isPast. The fixed locale keeps parsing
	 * independent of the device language.
	 */
	public static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    /**
     * These patterns are public and not final, but each one is read only the first time its
     * formatter is built. Assigning one later has no effect on a formatter that already exists.
     */
    public static String DATE_FORMAT = "M-d HH:mm";
    private static final int SECOND = 1000;
    private static final int MINUTE = 60 * SECOND;
    private static final int HOUR = 60 * MINUTE;
    private static final int DAY =  24 * HOUR;
    private static SimpleDateFormat sdf;

    public static String DATE_FORMAT_TODAY = "HH:mm";
    private static SimpleDateFormat sdfToday;

    public static String DATE_FORMAT_YEAR_MONTH = "yyyy-M-d";
    private static SimpleDateFormat sdfYearMonth;

    public static String DATE_FORMAT_YEAR_NEW = "yy-M-d HH:mm";
    private static SimpleDateFormat sdfYear;

    public static String DATE_FORMAT_MONTH = "MM-dd HH:mm";
    private static SimpleDateFormat sdfMonth;

    public static String DATE_FORMAT_MONTH_NO_TIME = "M-d";
    private static SimpleDateFormat sdfMonthNoTime;

    public static String DATE_FORMAT_YEAR_NO_TIME = "yy-M-d";
    private static SimpleDateFormat sdfYearNoTime;

    private static SimpleDateFormat sdfYesterday;

    /**
     * Zero means not yet computed. isDayChanged treats zero as stale.
     */
    private static long sTodayStart;
    private static long sYearStart;

    /**
     * Returns null only for a null or empty string. Text that fails to parse becomes the current
     * time and is labelled as a moment ago.
     */
    public static String formatDateComment(Context context, String str) {
        Date mDate = getCreatedDate(str);
        if(mDate != null) {
            return formatDateComment(context, mDate);
        }
        return null;
    }

    /**
     * The buckets are tested from oldest to newest, so each one only has to check its lower bound.
     * For example, an offset of 150000 ms falls past the hour and day checks, gives 2 minutes, and
     * is shown as "2" followed by the plural minute label. A date in the future has a negative
     * offset and shows the moment label.
     */
    public static String formatDateComment(Context context, Date date) {
        String formattedDate;
        if (date == null) {
            formattedDate = "";
        } else {
            long thisYearstart = getThisYearStartTime();
            long tTodayStart = getTodayStartTime();
            long tYesterdayStart = getYesterdayStartTime();
            long currentTime = new Date().getTime();
            long offset = currentTime - date.getTime();
            if (date.getTime() < thisYearstart) {//非今年
                SimpleDateFormat formatter = getDateFormatYear();
                formattedDate = formatter.format(date); //x年 x月 x日 hh:mm
            } else if (date.getTime() < tYesterdayStart) { //大于一天
                SimpleDateFormat formatter = getDateFormat();
                formattedDate = formatter.format(date); //x月 x日 hh:mm
            } else if (date.getTime() < tTodayStart) { //昨天
                SimpleDateFormat formatter = getDateFormatToday();
                formattedDate = context.getString(R.string.yesterday) + " "
                        + formatter.format(date); //昨天 hh:mm
            } else if (offset > HOUR) { //今天 大于一个小时
                SimpleDateFormat formatter = getDateFormatToday();
                formattedDate = formatter.format(date);
            } else if (offset > MINUTE) {
                // Integer division truncates: 119999 ms gives 1 minute, which is shown as the
                // moment label below rather than a count.
                int minutes = (int) (offset / MINUTE);
                // do plural check
                if (minutes > 1) {
                    formattedDate = String.format("%d%s", minutes,
                            context.getString(R.string.minute_label_plural));
                } else {
                    formattedDate = context.getString(R.string.moment);
                }
            } else {
                formattedDate = context.getString(R.string.moment); // 刚刚
            }
        }
        return formattedDate;
    }
    public static String formatDateTimeLine(Context context, String str) {
        Date mDate = getCreatedDate(str);
        if(mDate != null) {
            return formatDateTimeLine(context, mDate);
        }
        return null;
    }

    /**
     * Like formatDateComment, except that older dates drop the time of day and a single minute is
     * still shown as a count. For example, 90000 ms gives "1" plus the plural label.
     */
    public static String formatDateTimeLine(Context context, Date date) {
        String formattedDate;
        if (date == null) {
            formattedDate = "";
        } else {
            long thisYearStart = getThisYearStartTime();
            long tTodayStart = getTodayStartTime();
            long tYesterdayStart = getYesterdayStartTime();
            long currentTime = new Date().getTime();
            long offset = currentTime - date.getTime();
            if (date.getTime() < thisYearStart) {//非今年
                SimpleDateFormat formatter = getDateFormatYearMonth();
                formattedDate = formatter.format(date); //x年 x月 x日
            } else if (date.getTime() < tYesterdayStart) { //大于一天
                SimpleDateFormat formatter = getDateFormatMonthNoTime();
                formattedDate = formatter.format(date); //x月 x日
            } else if (date.getTime() < tTodayStart) { //昨天
                SimpleDateFormat formatter = getDateFormatYesterday();
                formattedDate = context.getString(R.string.yesterday) + " "
                        + formatter.format(date); //昨天 hh:mm
            } else if (offset > HOUR) { //今天 大于一个小时
                SimpleDateFormat formatter = getDateFormatToday();
                formattedDate = formatter.format(date);
            } else if (offset > MINUTE) {
                int minutes = (int) (offset / MINUTE);
                formattedDate = String.format("%d%s", minutes,
                        context.getString(R.string.minute_label_plural));
            } else {
                formattedDate = context.getString(R.string.moment); // 刚刚
            }
        }
        return formattedDate;
    }

    /**
     * Integer division by one million with a fixed "00:" prefix. For example, 7500000 gives 7 and
     * "00:07", and 42000000 gives "00:42". Results of 60 or more are not rolled into minutes.
     */
    public static String formatTime(int intLeft) {
        int left = intLeft/1000/1000;

        if(left < 10){
            return  "00:0"+left;
        }else{
            return  "00:"+left;
        }
    }


    /**
     * Returns null for null or empty input. Text that fails to parse yields the current time, not
     * null.
     */
    public static Date getCreatedDate(String str) {
        Date date = null;
        if(!TextUtils.isEmpty(str)) {
            try {
                date = FORMAT.parse(str);
            } catch (Exception e) {
                date = new Date();
            }
        }
        return date;
    }

    private static SimpleDateFormat getDateFormat() {
        if (sdf == null) {
            sdf = new SimpleDateFormat(DATE_FORMAT);
        }
        return sdf;
    }

    private static SimpleDateFormat getDateFormatMonth() {
        if (sdfMonth == null) {
            sdfMonth = new SimpleDateFormat(DATE_FORMAT_MONTH);
        }
        return sdfMonth;
    }

    private static SimpleDateFormat getDateFormatMonthNoTime() {
        if (sdfMonthNoTime == null) {
            sdfMonthNoTime = new SimpleDateFormat(DATE_FORMAT_MONTH_NO_TIME);
        }
        return sdfMonthNoTime;
    }

    private static SimpleDateFormat getDateFormatToday() {
        if (sdfToday == null) {
            sdfToday = new SimpleDateFormat(DATE_FORMAT_TODAY);
        }
        return sdfToday;
    }

    private static SimpleDateFormat getDateFormatYear() {
        if (sdfYear == null) {
            sdfYear = new SimpleDateFormat(DATE_FORMAT_YEAR_NEW);
        }
        return sdfYear;
    }

    private static SimpleDateFormat getDateFormatYearMonth() {
        if (sdfYearMonth == null) {
            sdfYearMonth = new SimpleDateFormat(DATE_FORMAT_YEAR_MONTH);
        }
        return sdfYearMonth;
    }

    private static SimpleDateFormat getDateFormatYearNotime() {
        if (sdfYearNoTime == null) {
            sdfYearNoTime = new SimpleDateFormat(DATE_FORMAT_YEAR_NO_TIME);
        }
        return sdfYearNoTime;
    }

    private static SimpleDateFormat getDateFormatYesterday() {
        if (sdfYesterday == null) {
            sdfYesterday = new SimpleDateFormat(DATE_FORMAT_TODAY);
        }
        return sdfYesterday;
    }

    /**
     * Staleness is judged against sTodayStart, which only getTodayStartTime updates. The
     * formatters call this method first, so it still sees the old day and recomputes the year
     * start before the day start is refreshed.
     */
    private static long getThisYearStartTime() {
        if(sYearStart == 0 || isDayChanged(sTodayStart)) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_YEAR, 1);
            calendar.set(Calendar.HOUR_OF_DAY,0);
            calendar.set(Calendar.SECOND,0);
            calendar.set(Calendar.MINUTE,0);
            calendar.set(Calendar.MILLISECOND,0);
            sYearStart = calendar.getTimeInMillis();
        }
        return sYearStart;
    }

    private static long getTodayStartTime() {
        if(isDayChanged(sTodayStart)) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY,0);
            calendar.set(Calendar.SECOND,0);
            calendar.set(Calendar.MINUTE,0);
            calendar.set(Calendar.MILLISECOND,0);
            sTodayStart = calendar.getTimeInMillis();
        }
        return sTodayStart;
    }

    private static long getYesterdayStartTime() {
        return getTodayStartTime() - DAY;
    }

    /**
     * True when nothing is cached, when the cached midnight is 24 hours or more in the past, or
     * when it is not in the past at all, which happens if the clock was moved back. For example, a
     * midnight cached 25 hours ago returns true.
     */
    private static boolean isDayChanged(long time) {
        long now = System.currentTimeMillis();

        return time == 0 || (time <= now - DAY) || (time >= now);
    }

    /**
     * parse returns -1 on failure, so an unparsable string is never in the future and is always in
     * the past.
     */
    public static boolean isFuture(String dateStr) {
        long time = parse(dateStr);
        Calendar now = Calendar.getInstance();
        return time > now.getTimeInMillis();
    }

    public static boolean isPast(String dateStr) {
        long time = parse(dateStr);
        Calendar now = Calendar.getInstance();
        return time < now.getTimeInMillis();
    }

    /**
     * Catches every exception, including a null string, and returns -1 instead.
     */
    public static long parse(String dateStr) {
        try {
            return FORMAT.parse(dateStr).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
