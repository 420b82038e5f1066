/*
 * One student's score for one subject in one term, keyed by cardNo, with both a numeric score and
 * a level.
 */
package com.template.model.evaluate.student;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;

/**
 * 学生各学科评分明细
 */
@Data
public class SmartEvaluateSdetail {
    /**
     * IdType.INPUT makes MyBatis-Plus use whatever id the caller sets instead of generating one.
     */
    @TableId(type = IdType.INPUT)
    private Integer id;
    private String term;
    private String cardNo;
    private String subjectName;
    private Double scoreNum;
    private String scoreLevel;
    private Integer deleted;
}
