/*
 * Covers administrator registration, login, password change, freezing and the RepairAdmin
 * management endpoints. account() gives a nanoTime-based name, so each test registers fresh admins
 * in the shared database. After login the returned userhead, which AesUtils.decrypt turns back
 * into the admin id, is sent as the user_head header on later calls; the management test builds
 * that header itself with AesUtils.encrypt(id). Results are checked both in the JSON replies and
 * by reading RepairAdmin rows through RepairAdminService.
 */
package com.template;

import com.alibaba.fastjson.JSONArray;
import com.auth0.jwt.JWT;
import com.alibaba.fastjson.JSONObject;
import com.template.common.utils.AesUtils;
import com.template.model.pojo.RepairAdmin;
import com.template.services.RepairAdminService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

class LoginTest extends BaseTest {
    @Autowired
    private RepairAdminService repairAdminService;

    /**
     * The registration body; isSuper 1 marks a super admin, the only kind allowed to change
     * another admin's password.
     */
    private static Map<String, Object> admin(String account, String password, int isSuper) {
        Map<String, Object> body = new HashMap<>();
        body.put("account", account);
        body.put("password", password);
        body.put("username", "管理员" + account);
        body.put("phone", "13800000000");
        body.put("isSuper", isSuper);
        return body;
    }

    private JSONObject login(String account, String password) throws Exception {
        Map<String, Object> body = new HashMap<>();
        body.put("account", account);
        body.put("password", password);
        return postJson("/api/Login/Login", body);
    }

    private static String account() {
        return "a" + System.nanoTime();
    }

    @Test
    void registerLoginAndChangePassword() throws Exception {
        String account = account();
        assertEquals("200", postJson("/api/Login/Register", admin(account, "pw1", 0)).getString("code"));
        // Registering the same account twice is refused.
        assertEquals("该账号已存在！", postJson("/api/Login/Register", admin(account, "pw1", 0)).getString("message"));

        // The wrong password is tried first and must not block the correct one that follows.
        assertEquals("密码错误", login(account, "bad").getString("message"));
        JSONObject ok = login(account, "pw1");
        JSONObject vo = (JSONObject) data(ok);
        assertNotNull(vo.getString("token"));
        assertTrue(vo.getLongValue("tokenTtl") > 0);
        assertEquals("管理员" + account, vo.getString("userName"));
        String userhead = vo.getString("userhead");
        // userhead decrypts to the stored admin id, and the token's audience holds that same id as
        // its only entry; JWT.decode reads the claims without verifying the signature.
        assertEquals(repairAdminService.getRepairByAccount(account).getId(), AesUtils.decrypt(userhead));
        assertEquals(Collections.singletonList(AesUtils.decrypt(userhead)), JWT.decode(vo.getString("token")).getAudience());

        Map<String, Object> change = new HashMap<>();
        change.put("oldPassword", "pw1");
        change.put("newPassword", "pw2");
        change.put("confirmPassword", "pw2");
        // The header, not the body, tells the endpoint whose password to change; newPassword and
        // confirmPassword must agree.
        assertEquals("200", postJson("/api/Login/ChangePassword", change, "user_head", userhead).getString("code"));
        assertEquals("密码错误", login(account, "pw1").getString("message"));
        assertEquals("200", login(account, "pw2").getString("code"));
        // The current password is now pw2, so any other old password is refused.
        change.put("oldPassword", "wrong");
        assertEquals("原密码错误！", postJson("/api/Login/ChangePassword", change, "user_head", userhead).getString("message"));
    }

    @Test
    void registerRefusesEmptyAccount() throws Exception {
        assertEquals("账号不能为空", postJson("/api/Login/Register", admin("", "pw", 0)).getString("message"));
        // Besides the message, no row may be stored under the empty account.
        assertNull(repairAdminService.getRepairByAccount(""));
    }

    @Test
    void frozenAdminCannotLogin() throws Exception {
        String account = account();
        postJson("/api/Login/Register", admin(account, "pw", 0));
        String id = repairAdminService.getRepairByAccount(account).getId();
        Map<String, Object> freeze = new HashMap<>();
        freeze.put("id", id);
        // statu 1 freezes and 0 unfreezes; sending the state the admin already has is refused.
        freeze.put("statu", 1);
        assertEquals("200", postJson("/api/RepairAdmin/freezeRepairAdminById", freeze).getString("code"));
        assertEquals("当前处于冻结状态，请勿重复操作！", postJson("/api/RepairAdmin/freezeRepairAdminById", freeze).getString("message"));
        assertEquals("该账号已被冻结", login(account, "pw").getString("message"));
        freeze.put("statu", 0);
        assertEquals("200", postJson("/api/RepairAdmin/freezeRepairAdminById", freeze).getString("code"));
        assertEquals("200", login(account, "pw").getString("code"));
    }

    @Test
    void queryReduceAnswersEncryptedData() throws Exception {
        // Goes through perform, whereas endpointWithoutPassTokenNeedsToken sends this path through
        // mvc directly and gets the token message.
        JSONObject result = perform(get("/api/Login/queryReduce"));
        assertEquals("测试返回参数加密", result.getString("message"));
        assertTrue(result.get("data") instanceof String);
        // The raw data field is a String while data(result) yields a JSONArray, so the payload
        // travels in encoded form.
        assertTrue(data(result) instanceof JSONArray);
    }

    @Test
    void endpointWithoutPassTokenNeedsToken() throws Exception {
        // Sent through mvc directly with no token: the reply must carry code 500 and no list.
        String text = mvc.perform(get("/api/RepairAdmin/queryPageRepairAdmins").param("currentPage", "1").param("pageCount", "5"))
                .andReturn().getResponse().getContentAsString();
        assertTrue(text.contains("\"code\":\"500\""));
        assertFalse(text.contains("list"));
        // Read as UTF-8 so the Chinese message compares; the body is passed as the failure text to
        // show what came back.
        text = mvc.perform(get("/api/Login/queryReduce")).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertTrue(text.contains("token无效"), text);
    }

    @Test
    void manageAdmins() throws Exception {
        String account = account();
        assertEquals("200", postJson("/api/RepairAdmin/InsertRepairAdmin", admin(account, "pw", 0)).getString("code"));
        assertEquals("该账号已存在！", postJson("/api/RepairAdmin/InsertRepairAdmin", admin(account, "pw", 0)).getString("message"));
        // Filters by the exact account and the 管理员 prefix that admin() puts in every username, so
        // exactly one row matches.
        JSONObject page = (JSONObject) data(getParams("/api/RepairAdmin/queryPageRepairAdmins",
                "currentPage", "1", "pageCount", "10", "account", account, "userName", "管理员"));
        assertEquals(1, page.getIntValue("totalCount"));
        RepairAdmin ordinary = repairAdminService.getRepairByAccount(account);

        String superAccount = account();
        postJson("/api/RepairAdmin/InsertRepairAdmin", admin(superAccount, "pw", 1));
        String otherAccount = account();
        postJson("/api/RepairAdmin/InsertRepairAdmin", admin(otherAccount, "pw", 0));
        String otherId = repairAdminService.getRepairByAccount(otherAccount).getId();

        Map<String, Object> edit = new HashMap<>();
        edit.put("id", otherId);
        edit.put("password", "new");
        edit.put("phone", "13900000000");
        // The caller is the ordinary admin (isSuper 0), so the password change on another admin is
        // refused.
        assertEquals("只有超级管理员才能更改密码！", postJson("/api/RepairAdmin/updateRepairAdminById", edit,
                "user_head", AesUtils.encrypt(ordinary.getId())).getString("message"));
        String superId = repairAdminService.getRepairByAccount(superAccount).getId();
        // The same edit sent as the super admin succeeds.
        assertEquals("编辑成功", data(postJson("/api/RepairAdmin/updateRepairAdminById", edit,
                "user_head", AesUtils.encrypt(superId))));
        RepairAdmin edited = repairAdminService.getRepairById(otherId);
        // The stored password is the AES form of the new one.
        assertEquals(AesUtils.encrypt("new"), edited.getPassword());
        assertEquals("13900000000", edited.getPhone());

        assertEquals("200", getParams("/api/RepairAdmin/deleteRepairAdminById", "id", otherId).getString("code"));
        assertNull(repairAdminService.getRepairById(otherId));
        // After the row is gone, a second delete of the same id is refused.
        assertEquals("当前数据不存在，删除失败！", getParams("/api/RepairAdmin/deleteRepairAdminById", "id", otherId).getString("message"));
    }
}
