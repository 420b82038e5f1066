/*
 * Holds the one approval code checked by name, Passed, which is 3.
 */
package com.template.model.enumModel;

/**
 * 希沃请假审批状态
 */
public enum eXwApproveStatu {
    Passed(3);

    private int value;
    eXwApproveStatu(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
