/*
 * One score item definition for a term; main items and sub-items share the table.
 */
package com.template.model.evaluate.teacher;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;

/**
 * 教师评分项(主项 parentId=0, 子项 parentId=主项id)
 */
@Data
public class SmartScoreManage {
    @TableId(type = IdType.INPUT)
    private Integer id;
    private String term;
    private String scoreItem;
    /**
     * 0 marks a main item; a sub-item holds its main item's id, for example 5 places it under the
     * item whose id is 5.
     */
    private Integer parentId;
    private Double scoreNum;
    private Integer deleted;
}
