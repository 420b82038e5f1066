/*
 * One grading level of a subject for a term, giving the score range that level covers.
 */
package com.template.model.evaluate.student;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;

/**
 * 学科评分标准: 等级与分数区间("min-max")
 */
@Data
public class SmartSubjectRule {
    @TableId(type = IdType.INPUT)
    private Integer id;
    private String term;
    private String subjectName;
    private String level;
    /**
     * A range string such as 90-100; it is stored as text, so any numeric comparison requires
     * splitting on the hyphen.
     */
    private String scoreRange;
    private Integer deleted;
}
