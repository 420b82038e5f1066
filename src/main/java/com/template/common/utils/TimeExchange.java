/*
 * Formats and parses dates with a new SimpleDateFormat on every call, mostly in yyyy-MM-dd
 * HH:mm:ss, and works out day and month boundaries and time offsets from the current clock or a
 * given date. A null date formats to null, and null or unparsable text parses to null. The
 * month-boundary helpers build on this by formatting a day and parsing it back.
 */
package com.template.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间转换工具
 */
public class TimeExchange {
    public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static String DateToString(Date date, String pattern) {
        // Creating a formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static String DateToString(Date date) {
        return DateToString(date, DATE_TIME);
    }

    public static Date StringToDate(String text, String pattern) {
        try {
            return text == null ? null : new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** 当前时间加若干年 */
    public static String addYear(int years) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, years);
        return DateToString(c.getTime());
    }

    /** 百胜接口签名用的秒级时间戳 */
    public static String DateNowTimeStamp() {
        // Integer division drops the milliseconds, so 1700000000999 ms becomes "1700000000".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** 日志用的毫秒时间 */
    public static String getDateMillS() {
        return DateToString(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
    }

    /** 今天, yyyy-MM-dd */
    public static String getDate() {
        return DateToString(new Date(), "yyyy-MM-dd");
    }

    /** 当前时间, yyyy-MM-dd HH:mm:ss */
    public static String getTime() {
        return DateToString(new Date());
    }

    public static String getTime(Date date) {
        return DateToString(date, "HH:mm");
    }

    public static String getYear(Date date) {
        return DateToString(date, "yyyy");
    }

    public static String getMonth(Date date) {
        return DateToString(date, "MM");
    }

    public static String getDay(Date date) {
        return DateToString(date, "dd");
    }

    /** 当前月份, 1-12 */
    public static String getNowMonth() {
        // Calendar.MONTH counts from 0, hence the +1. Unlike getMonth there is no zero padding, so
        // January is "1", not "01".
        return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
    }

    public static String getStartOfDayStr(Date date) {
        return DateToString(date, "yyyy-MM-dd") + " 00:00:00";
    }

    public static String getEndOfDayStr(Date date) {
        return DateToString(date, "yyyy-MM-dd") + " 23:59:59";
    }

    /** 今天开始时间 */
    public static String getStartDate() {
        return getStartOfDayStr(new Date());
    }

    /** 今天结束时间 */
    public static String getEndDate() {
        return getEndOfDayStr(new Date());
    }

    /** 所在月的第一天 00:00:00 */
    public static Date getToMonthBeginDate(String dateTime) {
        Calendar c = Calendar.getInstance();
        // The text must match yyyy-MM-dd HH:mm:ss; otherwise StringToDate returns null and setTime
        // throws a NullPointerException.
        c.setTime(StringToDate(dateTime, DATE_TIME));
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Formatting only the day and parsing it back sets the time of day to 00:00:00.
        return StringToDate(getStartOfDayStr(c.getTime()), DATE_TIME);
    }

    /** 所在月的最后一天 23:59:59 */
    public static Date getToMonthEndDate(String dateTime) {
        Calendar c = Calendar.getInstance();
        c.setTime(StringToDate(dateTime, DATE_TIME));
        // getActualMaximum gives the month's real length, 28 to 31, so February in a leap year
        // ends on day 29.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return StringToDate(getEndOfDayStr(c.getTime()), DATE_TIME);
    }

    /** 时间加若干小时 */
    public static String AddTimeDesH(Date date, int hours) {
        // The long factor keeps the multiplication in long, so 1000 hours gives 3,600,000,000 ms
        // instead of overflowing int.
        return DateToString(new Date(date.getTime() + hours * 3600000L));
    }

    /** 毫秒时间戳加若干分钟 */
    public static String TimeRangeMinute(Long timestamp, int minutes) {
        // The timestamp is unboxed, so null throws. Each minute adds 60,000 ms, computed in long.
        return DateToString(new Date(timestamp + minutes * 60000L));
    }

    /** 中文日期时间, 如 2024年05月01日 08时30分 */
    public static String chineseDateTime(Date date) {
        return DateToString(date, "yyyy年MM月dd日 HH时mm分");
    }
}
