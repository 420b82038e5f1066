/*
 * Wrapper holding the rule groups of several subjects.
 */
package com.template.model.evaluate.student;

import lombok.Data;

import java.util.List;

/**
 * 评分标准请求
 */
@Data
public class SmartSubjectRuleOutList {
    private List<SmartSubjectRuleInList> smartSubjectRuleInLists;
}
