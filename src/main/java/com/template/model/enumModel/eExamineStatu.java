/*
 * Approval actions with their codes: Agree is 1 and Refused is 2.
 */
package com.template.model.enumModel;

/**
 * 审核操作
 */
public enum eExamineStatu {
    Agree(1),    // 同意
    Refused(2);  // 拒绝

    private int value;
    eExamineStatu(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
