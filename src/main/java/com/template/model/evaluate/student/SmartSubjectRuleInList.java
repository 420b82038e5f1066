/*
 * Groups all rule rows of one subject and term.
 */
package com.template.model.evaluate.student;

import lombok.Data;

import java.util.List;

/**
 * 单个学科的评分标准
 */
@Data
public class SmartSubjectRuleInList {
    private String subjectName;
    private String term;
    private List<SmartSubjectRule> subjectRuleList;
}
