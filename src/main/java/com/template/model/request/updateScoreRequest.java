package com.template.model.request;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 编辑成绩请求
 */
@Data
public class updateScoreRequest {
    @NotNull(message = "成绩ID不能为空")
    private Integer id;
    // 学生id
    @NotNull(message = "学生不能为空")
    private Integer userId;
    // 学期名称
    @NotBlank(message = "学期不能为空")
    private String semester;
    @NotNull(message = "学期ID不能为空")
    private Integer semesterId;
    // 年级名称
    private String grade;
    @NotNull(message = "年级ID不能为空")
    private Integer gradeId;
    // 班级名称
    private String schoolClass;
    @NotNull(message = "班级ID不能为空")
    private Integer schoolClassId;
    // 学号
    @NotBlank(message = "学号不能为空")
    private String cardNo;
    @NotNull(message = "科目不能为空")
    private Integer subjectId;
    @NotNull(message = "考试类型不能为空")
    private Integer examType;
    @NotNull(message = "成绩不能为空")
    private Double score;
}
