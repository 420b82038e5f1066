/*
 * One teacher in the popularity ranking, with subject and total score.
 */
package com.template.model.vo;

import lombok.Data;

/**
 * Description: 最受欢迎老师
 **/
@Data
public class EvaluateTeacherVo {
    private String name;
    private String cardNo;
    private String subject;
    private Double totalScore;
}
