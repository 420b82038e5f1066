/*
 * One score item for one teacher (by cardNo) in one term, with the item's full score and the
 * points earned.
 */
package com.template.model.evaluate.teacher;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;

/**
 * 教师各评分项得分明细
 */
@Data
public class SmartEvaluateTdetail {
    /**
     * The id is caller-assigned (IdType.INPUT).
     */
    @TableId(type = IdType.INPUT)
    private Integer id;
    private String cardNo;
    private String term;
    /**
     * Links a sub-item to its main item's id, the same scheme as SmartScoreManage.parentId.
     */
    private Integer parentId;
    private String scoreItem;
    private Double scoreNum;
    private Double ownNum;
    private Integer deleted;
}
