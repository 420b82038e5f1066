/*
 * Admin level codes: Ordinary is 0 and Super is 1.
 */
package com.template.model.enumModel;

/**
 * 是否超级管理员
 */
public enum eIsSuper {
    Ordinary(0),
    Super(1);

    private int value;
    eIsSuper(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
