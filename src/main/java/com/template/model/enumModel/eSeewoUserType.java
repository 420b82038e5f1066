/*
 * User type codes sent to the photo interface: Student is 1 and Teacher is 2.
 */
package com.template.model.enumModel;

/**
 * 希沃照片接口的用户类型
 */
public enum eSeewoUserType {
    Student(1),
    Teacher(2);

    private int value;
    eSeewoUserType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
