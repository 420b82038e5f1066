/*
 * Leave bill number under its snake_case JSON key, and Jackson skips other keys.
 */
package com.template.model.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * 百胜请假单号
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BsLeaveNoVo {
    private String leavebill_no;
}
