/*
 * One time group with number, name and remark, keyed by snake_case JSON names. Other keys are
 * ignored.
 */
package com.template.model.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * 百胜时间组
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BsTimeGroupNoListVo {
    private String tg_no;
    private String tg_name;
    private String tg_remark;
}
