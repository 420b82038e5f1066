/*
 * Maps sex to codes 1 and 2 and converts in both directions between those codes and the Chinese
 * characters.
 */
package com.template.model.enumModel;

public enum eSexStatu {
    Man(1),
    Woman(2);

    private int value;
    eSexStatu(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Parses 男 to 1 and 女 to 2; any other text returns null, and null text throws
     * NullPointerException in the string switch.
     */
    public static Integer integerOf(String value) {
        switch (value) {
            case "男":
                return 1;
            case "女":
                return 2;
            default:
                return null;
        }
    }

    /**
     * Returns null for a null code or for any code outside 1 and 2, so the caller must handle null
     * output.
     */
    public static String stringOf(Integer value) {
        if (value == null) {
            return null;
        }
        switch (value) {
            case 1:
                return "男";
            case 2:
                return "女";
            default:
                return null;
        }
    }
}
