/*
 * Exam type lookup row, each scoped to one grade by gradeId.
 */
package com.template.model.pojo;

import lombok.Data;

/**
 * 考试类型(按年级)
 */
@Data
public class SmartExamtype {
    private Integer id;
    private String name;
    private Integer gradeId;
}
