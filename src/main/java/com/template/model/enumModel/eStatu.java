/*
 * Account status codes: Normal is 0 and Freeze is 1.
 */
package com.template.model.enumModel;

/**
 * 账号状态
 */
public enum eStatu {
    Normal(0),
    Freeze(1);

    private int value;
    eStatu(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
