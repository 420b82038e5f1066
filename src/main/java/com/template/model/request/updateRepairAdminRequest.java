/*
 * Edits a repair admin chosen by its string id; the remaining fields carry no validation here.
 */
package com.template.model.request;

import lombok.Data;

import javax.validation.constraints.NotBlank;

@Data
public class updateRepairAdminRequest {
    @NotBlank(message = "id不能为空")
    private String id;
    private String account;
    private String password;
    private String username;
    private String phone;
    private Integer isSuper;
}
