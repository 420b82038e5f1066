/*
 * Handles registration, login and password change for RepairAdmin accounts, plus a test query.
 * Passwords are never compared in plain form: each submitted password goes through
 * AesUtils.encrypt and is compared with the stored value, so stored passwords must come from the
 * same function. Login returns a JWT for the account id, together with that id encrypted as
 * userhead. ChangePassword expects this value back in the user_head header and decrypts it to find
 * the account.
 */
package com.template.controller;

import com.template.annotation.DESRespondSecret;
import com.template.annotation.PassToken;
import com.template.api.LoginControllerAPI;
import com.template.common.utils.AesUtils;
import com.template.common.utils.JWTUtil;
import com.template.common.utils.paramUtils;
import com.template.model.enumModel.eStatu;
import com.template.model.pojo.RepairAdmin;
import com.template.model.pojo.SmartUser;
import com.template.model.request.changePasswordRequest;
import com.template.model.request.loginRequest;
import com.template.model.result.CommonResult;
import com.template.model.vo.LoginVO;
import com.template.services.RepairAdminService;
import com.template.services.SmartUserService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

/**
 * 登陆权限API实现层
 */
@RestController
@DESRespondSecret
public class LoginController implements LoginControllerAPI {
    @Autowired
    private RepairAdminService repairAdminService;

    @Autowired
    private SmartUserService smartUserService;

    private static Logger logger = LoggerFactory.getLogger(LoginController.class);

    @Override
    @DESRespondSecret(validated = true)
    public CommonResult queryReduce() {
        // Logs at info and error level, then returns the users with the fixed ids 24 and 25.
        logger.info("test success");
        logger.error("test error");
        List<String> params = new ArrayList<>();
        params.add("24");
        params.add("25");
        List<SmartUser> result = smartUserService.getSmartUserIds(params);
        return CommonResult.ok("200", "测试返回参数加密", result);
    }

    @Override
    @PassToken
    @DESRespondSecret(validated = true)
    public CommonResult Register(@RequestBody RepairAdmin registerdo, BindingResult bindingResult) {
        if (registerdo == null) {
            return CommonResult.fail("请传递参数");
        }
        if (bindingResult.hasErrors()) {
            String st = paramUtils.getParamError(bindingResult);
            return CommonResult.fail(st);
        }
        int result = 0;
        // A duplicate account is recognised when the cause's message names the
        // repair_admin.account_un constraint; any other failure gives the generic failure message.
        try {
            result = repairAdminService.insertRepairAdmin(registerdo);
        } catch (Exception e) {
            if(e.getCause() != null && e.getCause().getMessage() != null
                    && e.getCause().getMessage().contains("'repair_admin.account_un'")){
                return CommonResult.fail("该账号已存在！");
            }
            return CommonResult.fail("系统异常，注册失败！");
        }
        // The insert result counts affected rows, so 0 means nothing was stored.
        if (result > 0) {
            return CommonResult.ok("注册成功！");
        }
        return CommonResult.fail("注册失败！");
    }

    @Override
    @PassToken
    @DESRespondSecret(validated = true)
    public CommonResult Login(@RequestBody loginRequest loginRequest1, BindingResult bindingResult) {
        if (loginRequest1 == null) {
            return CommonResult.fail("请传递参数");
        }
        if (bindingResult.hasErrors()) {
            String st = paramUtils.getParamError(bindingResult);
            return CommonResult.fail(st);
        }
        // Looks the account up by account name only; the freeze check below runs before the
        // password is compared.
        RepairAdmin result = repairAdminService.getRepairByAccount(loginRequest1.getAccount());
        if (result == null) {
            return CommonResult.fail("账号或密码错误");
        }
        if (result.getStatu().intValue() == eStatu.Freeze.getValue()) {
            return CommonResult.fail("该账号已被冻结");
        }
        // Encrypts the submitted password and compares it with the stored value.
        String encPassword = AesUtils.encrypt(loginRequest1.getPassword());
        if (!encPassword.equals(result.getPassword())) {
            return CommonResult.fail("密码错误");
        }
        /**
         * 生成token
         */
        String token = JWTUtil.getToken(result.getId(), null);
        LoginVO login = new LoginVO();
        login.setToken(token);
        // The token lifetime comes from JWTUtil, so the client learns when it must log in again.
        login.setTokenTtl(JWTUtil.getExpired());
        login.setUserName(result.getUsername());
        // This encrypted id is what ChangePassword later reads from the user_head header.
        login.setUserhead(AesUtils.encrypt(result.getId()));
        return CommonResult.ok("登录成功", login);
    }

    @Override
    @DESRespondSecret(validated = true)
    public CommonResult ChangePassword(changePasswordRequest cpr,
                                       @RequestHeader("user_head") String userhead, BindingResult bindingResult) {
        if (bindingResult.hasErrors()) {
            String st = paramUtils.getParamError(bindingResult);
            return CommonResult.fail(st);
        }
        // The new and confirm passwords are checked before any database access.
        if (!cpr.getNewPassword().equals(cpr.getConfirmPassword())) {
            return CommonResult.fail("确认密码和新密码不一致！");
        }
        // Recovers the account id from the userhead value that Login issued.
        String userID = AesUtils.decrypt(userhead);
        RepairAdmin operateData = repairAdminService.getRepairById(userID);
        if (operateData == null) {
            return CommonResult.fail("当前账号不合法！");
        }
        if (operateData.getStatu().intValue() == eStatu.Freeze.getValue()) {
            return CommonResult.fail("该账号已被冻结");
        }
        // The old password is checked the same way Login checks it, by comparing encrypted forms.
        if (!AesUtils.encrypt(cpr.getOldPassword()).equals(operateData.getPassword())) {
            return CommonResult.fail("原密码错误！");
        }
        // A fresh object carrying only the id and the new encrypted password is passed to the
        // update.
        RepairAdmin ra = new RepairAdmin();
        ra.setId(userID);
        ra.setPassword(AesUtils.encrypt(cpr.getNewPassword()));
        int result = repairAdminService.updateRepairAdmin(ra);
        // Success requires at least one updated row.
        return result > 0 ? CommonResult.ok("修改成功") : CommonResult.fail("修改失败");
    }
}
