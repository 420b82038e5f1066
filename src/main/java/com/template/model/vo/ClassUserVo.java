/*
 * A class id and name, with its students as ClassUserDetailVo rows.
 */
package com.template.model.vo;

import java.util.List;

import lombok.Data;

/**
 * 班级学生
 */
@Data
public class ClassUserVo {
    private Integer classId;
    private String name;
    private List<ClassUserDetailVo> userDetails;
}
