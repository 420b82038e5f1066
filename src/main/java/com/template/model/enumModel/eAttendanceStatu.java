/*
 * Maps attendance states to stored codes (0, 1, 3, 6, 7) and converts codes to display labels;
 * codes 2, 4 and 5 have no constant.
 */
package com.template.model.enumModel;

import java.util.Arrays;
import java.util.List;

public enum eAttendanceStatu {
    Punctuality(0),
    BeLate(1),
    NotClockingIn(3),
    AskLeave(6),
    ClockOut(7);

    private int value;
    eAttendanceStatu(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 所有考勤状态
     */
    public static List<Integer> attendanceStatus() {
        // A fixed list that must be changed by hand whenever a constant is added or removed,
        // because it is not built from values().
        return Arrays.asList(0, 1, 3, 6, 7);
    }

    /**
     * Unknown codes such as 2 return null, and a null argument throws NullPointerException when
     * the switch unboxes it.
     */
    public static String stringOf(Integer value) {
        switch (value) {
            case 0:
                return "准时";
            case 1:
                return "迟到";
            case 3:
                return "未打卡";
            case 6:
                return "请假";
            case 7:
                return "签退";
            default:
                return null;
        }
    }
}
