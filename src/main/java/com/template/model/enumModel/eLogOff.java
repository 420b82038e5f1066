/*
 * Account cancellation codes: Unlogout is 0 and Logout is 1.
 */
package com.template.model.enumModel;

/**
 * 用户注销状态(smart_user.is_cancel)
 */
public enum eLogOff {
    Unlogout(0),
    Logout(1);

    private int value;
    eLogOff(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
