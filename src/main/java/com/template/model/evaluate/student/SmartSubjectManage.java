/*
 * A subject enabled for evaluation in a given term.
 */
package com.template.model.evaluate.student;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;

/**
 * 测评学科(按学期), shows=1 时在评分标准中展示
 */
@Data
public class SmartSubjectManage {
    /**
     * The id is supplied by the caller (IdType.INPUT), not generated on insert.
     */
    @TableId(type = IdType.INPUT)
    private Integer id;
    private String term;
    private String name;
    private Integer shows;
    private Integer deleted;
}
