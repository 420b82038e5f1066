/*
 * Keeps only msg from the delete reply, and Jackson drops every other field.
 */
package com.template.model.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * 百胜删除学生/教工应答
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BsDeleteStudentVo {
    private String msg;
}
