/*
 * Computes an entry year from a grade number and the current date.
 */
package com.template.common.utils;

import java.time.LocalDate;

/**
 * 由年级编号(7、8、9 为初一至初三)推算入学年份, 学年从 9 月开始
 */
public class ClassYear {

    public static Integer getAdmissionYear(Integer gradeNo, int currentYear, LocalDate today) {
        // Before September the school year began the previous year: in March of year Y, grade 8
        // gives Y-2.
        int schoolYear = today.getMonthValue() < 9 ? currentYear - 1 : currentYear;
        return schoolYear - (gradeNo - 7);
    }
}
