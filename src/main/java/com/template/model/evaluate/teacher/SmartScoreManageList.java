/*
 * Tree form of SmartScoreManage, used to send or return main items with their sub-items nested.
 */
package com.template.model.evaluate.teacher;

import lombok.Data;

import java.util.List;

/**
 * 评分项(含子项)
 */
@Data
public class SmartScoreManageList {
    private Integer id;
    private String term;
    private Integer parentId;
    private String scoreItem;
    private Double scoreNum;
    private Integer deleted;
    /**
     * Nested children of this same type; a leaf may carry an empty or null list.
     */
    private List<SmartScoreManageList> smartScoreManageList;
}
