/*
 * Time group id, name and remark for listing.
 */
package com.template.model.vo;

import lombok.Data;

@Data
public class TimeGroupVo {
    private Integer id;
    private String name;
    private String remark;
}
