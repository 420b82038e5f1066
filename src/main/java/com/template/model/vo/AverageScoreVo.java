/*
 * Average score for one subject, keyed by subject name.
 */
package com.template.model.vo;

import lombok.Data;

/**
 * 各科平均分
 */
@Data
public class AverageScoreVo {
    private String subjectName;
    private Double score;
}
