/*
 * Pairs semester and exam type ids with their names plus totalName; Lombok supplies accessors.
 */
package com.template.model.vo;

import lombok.Data;

/**
 * Description: 获取学生考试 的 学期和考试科目名称
 *
 **/
@Data
public class StudentExamNameVo {
    private Integer semesterId;
    private String semester;
    private Integer examTypeId;
    private String examTypeName;
    private String totalName;
}
