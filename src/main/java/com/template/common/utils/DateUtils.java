/*
 * Formats the current date as eight-digit text.
 */
package com.template.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期文本
 */
public class DateUtils {

    /** 今天, yyyyMMdd */
    public static String getYYYYMMdd() {
        // Uses the JVM default time zone; a new formatter per call avoids sharing a
        // SimpleDateFormat.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }
}
