/*
 * Wrapper around the nested score-item tree.
 */
package com.template.model.evaluate.teacher;

import lombok.Data;

import java.util.List;

/**
 * 评分项管理请求/结果
 */
@Data
public class SimpleScore {
    private List<SmartScoreManageList> simpleScoreList;
}
