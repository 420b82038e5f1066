/*
 * Score of one subject in one exam, with subject id and name.
 */
package com.template.model.vo;

import lombok.Data;

/**
 * 学生一次考试的各科成绩
 */
@Data
public class HistoricalExamVo {
    private Integer subjectId;
    private String subjectName;
    private Double score;
}
