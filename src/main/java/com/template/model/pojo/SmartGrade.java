/*
 * Grade row holding its grade number, its uid and number in external systems, and its subject ids
 * as one comma-separated string.
 */
package com.template.model.pojo;

import lombok.Data;

/**
 * 年级
 */
@Data
public class SmartGrade {
    private Integer id;
    private String name;
    /** 年级号 (7, 8, 9) */
    private Integer gradeNo;
    /** 希沃年级uid */
    private String gradeUid;
    /** 百胜年级编号 */
    private String bsGradeNo;
    /** 科目id, 逗号分隔 */
    private String subjectId;
    private Integer deleted;
}
