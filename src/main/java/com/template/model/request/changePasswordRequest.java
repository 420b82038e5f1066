/*
 * Password change input; bean validation requires all three fields to be non-blank.
 */
package com.template.model.request;

import lombok.Data;

import javax.validation.constraints.NotBlank;

@Data
public class changePasswordRequest {
    @NotBlank(message = "原密码不能为空")
    private String oldPassword;
    @NotBlank(message = "新密码不能为空")
    private String newPassword;
    @NotBlank(message = "确认密码不能为空")
    private String confirmPassword;
}
