/*
 * Score row for paged display. Subject and exam type each carry a numeric id plus a text name in
 * subjectStr and examTypeStr.
 */
package com.template.model.vo;

import lombok.Data;

/**
 * 成绩分页展示(带科目和考试类型名称)
 */
@Data
public class ScoreVo {
    private Integer id;
    private String semester;
    private Integer semesterId;
    private String grade;
    private Integer gradeId;
    private String schoolClass;
    private Integer schoolClassId;
    // 科目id
    private Integer subject;
    private String subjectStr;
    private Integer examType;
    private String examTypeStr;
    private String name;
    private Integer userId;
    private String cardNo;
    private Double score;
}
