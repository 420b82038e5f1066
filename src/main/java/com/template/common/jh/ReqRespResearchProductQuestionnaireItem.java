package com.template.common.jh;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 分数区间: minValue、maxValue 为区间两端, symbol 为区间类型(7 = 闭区间 [minValue, maxValue])
 */
@Data
@AllArgsConstructor
public class ReqRespResearchProductQuestionnaireItem {
    private String minValue;
    private String maxValue;
    private Byte symbol;
}
