/*
 * Static helpers that format timestamps and durations, compare calendar days, shift today's date
 * and parse one fixed date-time pattern. Each call creates its own SimpleDateFormat or Calendar in
 * the default time zone.
 */
package com.welvitix.android.lib.stat.internal.util2;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * @param format : yyyy-MM-dd HH:mm:ss
     */
    public static String formatDate(Long time, String format) {
        if (time == null) {
            return "";
        }
        // A null or empty format falls back to yyyy-MM-dd HH:mm:ss.
        if (TextUtils.isEmpty(format)) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(time));
    }

    /**
     * 转换毫秒为 00:00或00:00:00
     */
    @SuppressLint("DefaultLocale")
    public static String formatDuration(long millis) {
        // Millis are truncated to whole seconds. For example, 3725000 gives 3725 s, which splits
        // into hour 1, minute 2 and second 5, so the result is 01:02:05; under an hour, the hour
        // part is left out.
        int time = (int) (millis / 1000);
        int second = time % 60;
        int minute = time / 60 % 60;
        int hour = time / 60 / 60;
        String result;
        if (hour > 0) {
            result = String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            result = String.format("%02d:%02d", minute, second);
        }
        return result;
    }

    /**
     * 转换毫秒为 00'00''或00'00'00''
     */
    @SuppressLint("DefaultLocale")
    public static String formatDurationCn(long millis) {
        // Uses the same split as formatDuration, with ' after hours and minutes and '' after
        // seconds; for example, 65000 gives 01'05''.
        int time = (int) (millis / 1000);
        int second = time % 60;
        int minute = time / 60 % 60;
        int hour = time / 60 / 60;
        String result;
        if (hour > 0) {
            result = String.format("%02d'%02d'%02d''", hour, minute, second);
        } else {
            result = String.format("%02d'%02d''", minute, second);
        }
        return result;
    }

    /**
     * 将毫秒转化为秒，保留一位小数（四舍五入）
     *
     * @param millis 毫秒数
     */
    public static String formatSeconds(long millis) {
        DecimalFormat the = new DecimalFormat("##.#");
        BigDecimal ms = new BigDecimal(millis);
        // Divides by 1000 to one decimal place with half-up rounding, so 1250 becomes 1.3. The
        // ##.# pattern then drops a trailing .0, so 2000 prints as 2, and the separator follows
        // the default locale.
        double second = ms.divide(new BigDecimal(1000), 1, RoundingMode.HALF_UP).doubleValue();
        String result = the.format(second);
        return result;
    }

    public static String[] getMonthAndDay(long time) {
        Date date = new Date(time);
        // %tb gives the abbreviated English month, upper-cased here to values such as JAN; %te
        // gives the day of month without padding, such as 5.
        String month = String.format(Locale.ENGLISH, "%tb", date).toUpperCase();
        String day = String.format(Locale.ENGLISH, "%te", date);
        return new String[]{"" + month, "" + day};
    }

    public static String[] getDateParts(long time) {
        return getMonthAndDay(time);
    }

    public static String[] toMonthAndDay(long time) {
        return getMonthAndDay(time);
    }

    /**
     * 判断是否同一天
     */
    public static boolean isSameDay(Calendar day1, Calendar day2) {
        // Two days match only when both year and day-of-year agree.
        return day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR) &&
                day1.get(Calendar.DAY_OF_YEAR) == day2.get(Calendar.DAY_OF_YEAR);
    }

    // 判断是否是同一天，直接传入毫秒
    public static boolean isSameDayMillis(long date1, long date2) {
        Calendar day1 = Calendar.getInstance();
        Calendar day2 = Calendar.getInstance();
        day1.setTimeInMillis(date1);
        day2.setTimeInMillis(date2);
        return isSameDay(day1, day2);
    }

    /**
     * 获取参数距离当前时间n天后的yyyy-MM-dd
     */
    public static String getDateAfterDays(int n) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        // Calendar.add carries over month and year boundaries, and a negative n moves back.
        c.add(Calendar.DAY_OF_MONTH, n);

        return df.format(c.getTime());
    }

    /**
     * 把指定格式的日期转换为时间戳
     */
    public static long parseDateTime(String dateTimeStr) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Stays 0 when parsing fails, so a bad string returns the epoch value instead of throwing.
        long timestamp = 0;
        try {
            timestamp = df.parse(dateTimeStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }
}
