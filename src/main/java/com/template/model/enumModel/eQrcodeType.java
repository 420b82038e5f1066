/*
 * QR code kinds: Identity is 1 and Visitor is 2.
 */
package com.template.model.enumModel;

/**
 * 二维码类型
 */
public enum eQrcodeType {
    Identity(1),  // 身份码
    Visitor(2);   // 访客码

    private int value;
    eQrcodeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
