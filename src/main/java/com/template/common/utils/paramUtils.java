/*
 * Joins the default messages of all validation errors with commas, in the order BindingResult
 * lists them; with no errors the result is an empty string.
 */
package com.template.common.utils;

import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;

import java.util.stream.Collectors;

/**
 * 参数校验错误信息
 */
public class paramUtils {
    public static String getParamError(BindingResult bindingResult) {
        return bindingResult.getAllErrors().stream().map(ObjectError::getDefaultMessage).collect(Collectors.joining(","));
    }
}
