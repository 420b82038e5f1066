/*
 * Uniform response wrapper holding a string code, a message and a payload. The plain ok factories
 * use code "200", every fail factory and errorMsg use "500", and two ok overloads take any code
 * the caller gives.
 */
package com.template.model.result;

import lombok.Data;

/**
 * 统一返回结果
 */
@Data
public class CommonResult<T> {
    private String code;
    private String message;
    private T data;

    public CommonResult() {
    }

    public CommonResult(String code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * Success means only an exact "200"; for example, ok("201", "x") builds a result whose
     * isSuccess is false, and a null code also gives false.
     */
    public boolean isSuccess() {
        return "200".equals(code);
    }

    /**
     * Returns a raw type, so a caller assigning it to a typed CommonResult gets an unchecked
     * warning.
     */
    public static CommonResult ok() {
        return new CommonResult<>("200", "操作成功", null);
    }

    public static CommonResult ok(String code, String message) {
        return new CommonResult<>(code, message, null);
    }

    public static <T> CommonResult<T> ok(T data) {
        return new CommonResult<>("200", "操作成功", data);
    }

    public static <T> CommonResult<T> ok(String message, T data) {
        return new CommonResult<>("200", message, data);
    }

    public static <T> CommonResult<T> ok(String code, String message, T data) {
        return new CommonResult<>(code, message, data);
    }

    public static <T> CommonResult<T> fail() {
        return new CommonResult<>("500", "操作失败", null);
    }

    public static <T> CommonResult<T> fail(String message) {
        return new CommonResult<>("500", message, null);
    }

    /**
     * Builds the same result as fail(message), but with a raw type.
     */
    public static CommonResult errorMsg(String message) {
        return new CommonResult<>("500", message, null);
    }
}
