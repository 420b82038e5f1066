/*
 * Tree form of SmartEvaluateTdetail, with the same fields plus nested children, so each main item
 * can carry its sub-items.
 */
package com.template.model.evaluate.teacher;

import lombok.Data;

import java.util.List;

/**
 * 教师得分项(含子项)
 */
@Data
public class SmartEvaluateTdetailList {
    private Integer id;
    private String cardNo;
    private String term;
    private Integer parentId;
    private String scoreItem;
    private Double scoreNum;
    private Double ownNum;
    private Integer deleted;
    /**
     * Children are of this same type, so the tree can nest to any depth.
     */
    private List<SmartEvaluateTdetailList> evaluateList;
}
