/*
 * Declares the login routes under /api/Login for an implementing controller: admin registration,
 * login, password change, and a GET used to check encrypted responses, each returning a
 * CommonResult.
 */
package com.template.api;

import com.template.model.pojo.RepairAdmin;
import com.template.model.request.changePasswordRequest;
import com.template.model.request.loginRequest;
import com.template.model.result.CommonResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/api/Login")
@Api(tags = "LoginControllerAPI", value = "登录")
public interface LoginControllerAPI {
    @GetMapping("queryReduce")
    @ApiOperation(value = "测试返回参数加密", notes = "测试返回参数加密", httpMethod = "GET")
    public CommonResult queryReduce();

    @PostMapping("Register")
    @ApiOperation(value = "注册管理员", notes = "注册管理员", httpMethod = "POST")
    public CommonResult Register(@Validated @RequestBody RepairAdmin registerdo, BindingResult bindingResult);

    @PostMapping("Login")
    @ApiOperation(value = "管理员登录", notes = "管理员登录", httpMethod = "POST")
    public CommonResult Login(@Validated @RequestBody loginRequest loginRequest1, BindingResult bindingResult);

    /**
     * The user_head header is required; a request without it is rejected with 400 before the
     * method runs.
     */
    @PostMapping("ChangePassword")
    @ApiOperation(value = "修改密码", notes = "修改密码", httpMethod = "POST")
    public CommonResult ChangePassword(@Validated @RequestBody changePasswordRequest cpr,
                                       @RequestHeader("user_head") String userhead, BindingResult bindingResult);
}
