/*
 * Maps exam types to codes 1 to 3 and converts in both directions between those codes and the
 * Chinese exam names.
 */
package com.template.model.enumModel;

/**
 * 考试类型
 */
public enum eExamType {
    Midterm(1),
    Final(2),
    Monthly(3);

    private int value;
    eExamType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Parses a Chinese exam name into its code, for example 月考 gives 3; an unmatched name returns
     * null, and a null name throws NullPointerException in the string switch.
     */
    public static Integer integerOf(String value) {
        switch (value) {
            case "期中考试":
                return 1;
            case "期末考试":
                return 2;
            case "月考":
                return 3;
            default:
                return null;
        }
    }

    /**
     * Inverse of integerOf for codes 1 to 3; other codes return null, and null throws on unboxing.
     */
    public static String stringOf(Integer value) {
        switch (value) {
            case 1:
                return "期中考试";
            case 2:
                return "期末考试";
            case 3:
                return "月考";
            default:
                return null;
        }
    }
}
