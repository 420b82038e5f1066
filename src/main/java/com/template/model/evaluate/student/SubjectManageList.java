/*
 * Wrapper holding a list of subjects to manage.
 */
package com.template.model.evaluate.student;

import lombok.Data;

import java.util.List;

/**
 * 学科管理请求
 */
@Data
public class SubjectManageList {
    private List<SmartSubjectManage> subjectList;
}
