/*
 * Maps visitor approval states to their stored integer codes; getValue returns the code, so Pushed
 * gives 3.
 */
package com.template.model.enumModel;

/**
 * 访客审批状态
 */
public enum eApproveStatu {
    Audit(1),      // 待审核
    Refused(2),    // 已拒绝
    Pushed(3);     // 审核通过(已下发)

    private int value;
    eApproveStatu(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
