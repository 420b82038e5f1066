/*
 * Sets the status of one repair admin, whose id is passed as a non-blank string.
 */
package com.template.model.request;

import lombok.Data;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@Data
public class freezeRepairAdminRequest {
    @NotBlank(message = "id不能为空")
    private String id;
    @NotNull(message = "状态不能为空")
    private Integer statu;
}
