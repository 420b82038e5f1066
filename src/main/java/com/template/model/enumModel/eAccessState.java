/*
 * Maps the access direction between int codes, enum constants and the labels 进 and 出; each lookup
 * returns null for any other non-null input.
 */
package com.template.model.enumModel;

public enum eAccessState {
    ComeIn(1),
    ComeOut(2);

    private int value;
    eAccessState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 将 int 类型转换为枚举类型
     *
     * @param value int值
     * @return 枚举类型
     */
    public static eAccessState valueOf(int value) {
        // Overloads the generated valueOf(String), so the argument type picks the lookup.
        switch (value) {
            case 1:
                return ComeIn;
            case 2:
                return ComeOut;
            default:
                return null;
        }
    }

    /**
     * The switch on a String throws NullPointerException for null.
     */
    public static Integer integerOf(String value) {
        switch (value) {
            case "进":
                return 1;
            case "出":
                return 2;
            default:
                return null;
        }
    }

    public static String stringOf(Integer value) {
        // Unboxing the Integer for the switch throws NullPointerException for null.
        switch (value) {
            case 1:
                return "进";
            case 2:
                return "出";
            default:
                return null;
        }
    }
}
