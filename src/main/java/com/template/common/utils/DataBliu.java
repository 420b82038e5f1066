/*
 * Rounds a nullable Double to two decimal places.
 */
package com.template.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数值处理
 */
public class DataBliu {

    /**
     * 四舍五入保留两位小数, null 原样返回
     */
    public static Double getTwo(Double num) {
        // BigDecimal.valueOf uses the double's shortest text, so 2.675 rounds half-up to 2.68.
        return num == null ? null : BigDecimal.valueOf(num).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
