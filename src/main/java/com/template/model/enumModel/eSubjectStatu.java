/*
 * Maps the nine school subjects to codes 1 to 9 and converts in both directions between codes and
 * Chinese subject names.
 */
package com.template.model.enumModel;

/**
 * 科目
 */
public enum eSubjectStatu {
    /**
     * The constants are declared in code order 1 to 9, so ordinal() plus one equals getValue;
     * integerOf and stringOf do not rely on this and list the codes themselves.
     */
    Chinese(1),
    Math(2),
    English(3),
    Physics(4),
    Chemistry(5),
    Biology(6),
    Politics(7),
    History(8),
    Geography(9);

    private int value;
    eSubjectStatu(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Parses a Chinese subject name, for example 物理 gives 4; unknown names return null, and a null
     * name throws NullPointerException in the string switch.
     */
    public static Integer integerOf(String value) {
        switch (value) {
            case "语文":
                return 1;
            case "数学":
                return 2;
            case "英语":
                return 3;
            case "物理":
                return 4;
            case "化学":
                return 5;
            case "生物":
                return 6;
            case "政治":
                return 7;
            case "历史":
                return 8;
            case "地理":
                return 9;
            default:
                return null;
        }
    }

    /**
     * Inverse of integerOf, so stringOf(integerOf("历史")) returns 历史; codes outside 1 to 9 return
     * null, and a null code throws on unboxing.
     */
    public static String stringOf(Integer value) {
        switch (value) {
            case 1:
                return "语文";
            case 2:
                return "数学";
            case 3:
                return "英语";
            case 4:
                return "物理";
            case 5:
                return "化学";
            case 6:
                return "生物";
            case 7:
                return "政治";
            case 8:
                return "历史";
            case 9:
                return "地理";
            default:
                return null;
        }
    }
}
