/*
 * Holds the one duty code the code names directly, ClassTeacher, which is 4.
 */
package com.template.model.enumModel;

/**
 * 职务 (smart_duties 的 id)
 */
public enum eDuties {
    ClassTeacher(4);

    private int value;
    eDuties(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
