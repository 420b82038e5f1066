/*
 * Formats the current time as a month, date or timestamp string, and parses strings by a given
 * pattern. Each call creates its own SimpleDateFormat, because that class holds mutable state and
 * is not meant to be shared across threads.
 */
package com.template.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具
 */
public class TimeExchange2 {

    /** 当前月份 yyyy-MM */
    public static String getMonth() {
        return new SimpleDateFormat("yyyy-MM").format(new Date());
    }

    /** 当前日期 yyyy-MM-dd */
    public static String getDateStr() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** 当前时间 yyyy-MM-dd HH:mm:ss */
    public static String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static Date StringToDate(String value, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(value);
    }
}
