/*
 * Wrapper around a teacher's nested score details.
 */
package com.template.model.evaluate.teacher;

import lombok.Data;

import java.util.List;

/**
 * 教师得分详情
 */
@Data
public class SimpleScoreDetailList {
    private List<SmartEvaluateTdetailList> simpleScoreDetailList;
}
