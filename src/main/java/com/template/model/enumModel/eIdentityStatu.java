/*
 * Maps user identities (parent, student, teacher) to codes 1 to 3 and converts codes to Chinese
 * labels.
 */
package com.template.model.enumModel;

/**
 * 用户身份
 */
public enum eIdentityStatu {
    Parent(1),
    Student(2),
    Teacher(3);

    private int value;
    eIdentityStatu(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unlike the other stringOf methods, this one checks for null first, so a null code returns
     * null instead of throwing.
     */
    public static String stringOf(Integer value) {
        if (value == null) {
            return null;
        }
        switch (value) {
            case 1:
                return "家长";
            case 2:
                return "学生";
            case 3:
                return "教师";
            default:
                return null;
        }
    }
}
