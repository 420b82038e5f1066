/*
 * Visitor kinds: Parent is 1 and Other is 2.
 */
package com.template.model.enumModel;

/**
 * 访客类型
 */
public enum eVisitorType {
    Parent(1),  // 家长
    Other(2);   // 其他访客

    private int value;
    eVisitorType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
