/*
 * Drives the authority-group endpoints through MockMvc and checks the resulting group and per-user
 * rights rows. Groups are created either with one set of department rights for all listed users
 * (samePower 1) or with rights given per user (samePower 2). They are then updated, renamed,
 * reassigned, linked to menus, listed as a tree and deleted. The authority helper reads only live
 * rights rows, so a null there means a user's rights were removed. Unique nanoTime names let
 * byName find each test's group without clearing tables.
 */
package com.template;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.template.common.utils.AesUtils;
import com.template.model.pojo.SmartAuthorGroup;
import com.template.model.pojo.SmartAuthority;
import com.template.model.pojo.SmartDepartment;
import com.template.model.pojo.SmartMenu;
import com.template.model.pojo.SmartUser;
import com.template.services.SmartAuthorGroupService;
import com.template.services.SmartAuthorityService;
import com.template.services.SmartDepartmentService;
import com.template.services.SmartMenuService;
import com.template.services.SmartUserService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

class AuthorGroupTest extends BaseTest {
    private static final String API = "/api/smartAuthorGroup/";
    @Autowired
    private SmartAuthorGroupService groupService;
    @Autowired
    private SmartAuthorityService authorityService;
    @Autowired
    private SmartUserService userService;
    @Autowired
    private SmartMenuService menuService;
    @Autowired
    private SmartDepartmentService departmentService;

    /**
     * Returns the id filled in by save; deleted 0 marks the user as live.
     */
    private int user() {
        SmartUser user = new SmartUser();
        user.setName("管理员" + System.nanoTime());
        user.setDeleted(0);
        userService.save(user);
        return user.getId();
    }

    /**
     * userIds is a comma-separated id string such as "12,13"; null builds a group without users.
     */
    private static Map<String, Object> group(String name, int parentId, String userIds) {
        Map<String, Object> group = new HashMap<>();
        group.put("name", name);
        group.put("parentId", parentId);
        group.put("userId", userIds);
        return group;
    }

    /** samePower=1 body: one set of department rights for every user */
    private static Map<String, Object> samePower1(Map<String, Object> group, String view, String manage) {
        // The same view and manage strings are applied to every user in the group.
        Map<String, Object> body = new HashMap<>();
        body.put("smartAuthorGroup", group);
        body.put("department_view", view);
        body.put("department_manage", manage);
        return body;
    }

    /**
     * samePower goes in the query string; leaving it out is refused, as checked below.
     */
    private JSONObject insert(int samePower, Object body) throws Exception {
        return postJson(API + "insertSmartAuthorGroup?samePower=" + samePower, body);
    }

    /** inserts a group (samePower 1) and returns it */
    private SmartAuthorGroup inserted(int parentId, String userIds, String view) throws Exception {
        // The same string is passed as both view and manage rights, so each member gets identical
        // rights.
        String name = "组" + System.nanoTime();
        assertEquals("添加成功", data(insert(1, samePower1(group(name, parentId, userIds), view, view))));
        return byName(name);
    }

    private SmartAuthorGroup byName(String name) {
        return groupService.getOne(new QueryWrapper<SmartAuthorGroup>().eq("name", name));
    }

    /**
     * Only rows with deleted 0 count. getOne expects at most one such row per user, so the tests
     * rely on each user holding one live rights row.
     */
    private SmartAuthority authority(int userId) {
        return authorityService.getOne(new QueryWrapper<SmartAuthority>().eq("user_id", userId).eq("deleted", 0));
    }

    /**
     * Sends the pairs as form parameters rather than a JSON body.
     */
    private JSONObject postParams(String url, String... params) throws Exception {
        return perform(post(url).params(new org.springframework.util.LinkedMultiValueMap<>(pairs(params))));
    }

    private static Map<String, List<String>> pairs(String... params) {
        Map<String, List<String>> map = new HashMap<>();
        // Walks the arguments two at a time; a trailing unpaired value is ignored and a repeated
        // key keeps its last value.
        for (int i = 0; i + 1 < params.length; i += 2) {
            map.put(params[i], Arrays.asList(params[i + 1]));
        }
        return map;
    }

    @Test
    void insertWithSameRightsForAllUsersAndRefusals() throws Exception {
        int u1 = user(), u2 = user(), u3 = user();
        // Both users get a rights row pointing at the new group, each with view "1,2".
        SmartAuthorGroup group = inserted(0, u1 + "," + u2, "1,2");
        assertEquals(u1 + "," + u2, group.getUserId());
        assertEquals(group.getId(), authority(u2).getGroupId());
        assertEquals("1,2", authority(u1).getDepartmentView());

        // Four refusals in turn: reusing an existing group name, listing u1 who already belongs to
        // a group, naming u3 twice, and omitting samePower.
        assertEquals("该管理员已存在，请勿重复添加",
                insert(1, samePower1(group(group.getName(), 0, String.valueOf(u3)), "1", "1")).getString("message"));
        assertEquals("该用户已分配其他权限组",
                insert(1, samePower1(group("组" + System.nanoTime(), 0, u3 + "," + u1), "1", "1")).getString("message"));
        assertEquals("请勿选择重复用户",
                insert(1, samePower1(group("组" + System.nanoTime(), 0, u3 + "," + u3), "1", "1")).getString("message"));
        assertEquals("samePower不能为空", postJson(API + "insertSmartAuthorGroup", samePower1(group("x", 0, "1"), "1", "1")).getString("message"));
    }

    @Test
    void insertWithRightsPerUser() throws Exception {
        int u1 = user(), u2 = user();
        String name = "组" + System.nanoTime();
        Map<String, Object> body = new HashMap<>();
        body.put("smartAuthorGroup", group(name, 0, null));
        // With samePower 2 each user brings their own view and manage values, and no userId string
        // is set on the group.
        body.put("userAuthors", Arrays.asList(
                new JSONObject().fluentPut("userId", u1).fluentPut("department_view", "3").fluentPut("department_manage", "4"),
                new JSONObject().fluentPut("userId", u2).fluentPut("department_view", "5").fluentPut("department_manage", "6")));
        assertEquals("添加成功", data(insert(2, body)));
        int groupId = byName(name).getId();
        assertEquals(groupId, authority(u1).getGroupId());
        assertEquals("4", authority(u1).getDepartmentManage());
        assertEquals("5", authority(u2).getDepartmentView());
    }

    @Test
    void groupEndpointsNeedToken() throws Exception {
        String name = "组" + System.nanoTime();
        // Posts through mvc with only a content type and body. The response must report an invalid
        // token, and no group may be saved.
        String text = mvc.perform(post(API + "insertSmartAuthorGroup?samePower=1").contentType(MediaType.APPLICATION_JSON)
                .content(JSON.toJSONString(samePower1(group(name, 0, String.valueOf(user())), "1", "1"))))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertTrue(text.contains("token无效"), text);
        assertNull(byName(name));
    }

    @Test
    void updateGroupsCreatedWithRightsPerUserOrWithoutUsers() throws Exception {
        int u1 = user(), u2 = user(), u3 = user();
        String name = "组" + System.nanoTime();
        Map<String, Object> body = new HashMap<>();
        body.put("smartAuthorGroup", group(name, 0, null));
        body.put("userAuthors", Arrays.asList(new JSONObject().fluentPut("userId", u1).fluentPut("department_view", "3").fluentPut("department_manage", "4")));
        // Created with per-user rights for u1 only.
        assertEquals("添加成功", data(insert(2, body)));
        Map<String, Object> changed = group(name, 0, null);
        changed.put("id", byName(name).getId());
        body.put("smartAuthorGroup", changed);
        // Updating with u2 as the only user must remove u1's live rights row and give u2 its own
        // values.
        body.put("userAuthors", Arrays.asList(new JSONObject().fluentPut("userId", u2).fluentPut("department_view", "5").fluentPut("department_manage", "6").fluentPut("deleted", 0)));
        assertEquals("修改成功", data(postJson(API + "updateSmartAuthorGroup?samePower=2", body)));
        assertNull(authority(u1));
        assertEquals("5", authority(u2).getDepartmentView());

        String empty = "组" + System.nanoTime();
        // addSmartAuthorGroup accepts a group with no users and null rights.
        assertEquals("添加成功", data(postJson(API + "addSmartAuthorGroup", samePower1(group(empty, 0, null), null, null))));
        changed = group(empty, 0, String.valueOf(u3));
        changed.put("id", byName(empty).getId());
        // A later update with samePower 1 adds u3 to that empty group.
        assertEquals("修改成功", data(postJson(API + "updateSmartAuthorGroup?samePower=1", samePower1(changed, "7", "7"))));
        assertEquals(byName(empty).getId(), authority(u3).getGroupId());
    }

    @Test
    void addGroupWithoutUsers() throws Exception {
        String name = "组" + System.nanoTime();
        assertEquals("添加成功", data(postJson(API + "addSmartAuthorGroup", samePower1(group(name, 0, null), null, null))));
        SmartAuthorGroup group = byName(name);
        assertEquals(0, group.getDeleted());
        // The group is saved live with no user string.
        assertNull(group.getUserId());
    }

    @Test
    void updateGroupUsersAndRights() throws Exception {
        int u1 = user(), u2 = user(), u3 = user();
        SmartAuthorGroup group = inserted(0, u1 + "," + u2, "1");
        Map<String, Object> changed = group(group.getName(), 0, u2 + "," + u3);
        changed.put("id", group.getId());
        // Replacing u1,u2 with u2,u3 drops u1's rights, gives u2 the new view "9" and adds u3.
        assertEquals("修改成功", data(postJson(API + "updateSmartAuthorGroup?samePower=1", samePower1(changed, "9", "8"))));
        assertNull(authority(u1));
        assertEquals("9", authority(u2).getDepartmentView());
        assertEquals(group.getId(), authority(u3).getGroupId());
        assertEquals(u2 + "," + u3, groupService.getById(group.getId()).getUserId());
    }

    @Test
    void renameGroup() throws Exception {
        SmartAuthorGroup group = inserted(0, String.valueOf(user()), "1");
        String name = "新名" + System.nanoTime();
        JSONObject body = new JSONObject().fluentPut("id", group.getId()).fluentPut("name", name);
        // Only id and name are sent, and the name is the only change checked.
        assertEquals("修改成功", postJson(API + "updateSmartAuthorGroupName", body).getString("data"));
        assertEquals(name, groupService.getById(group.getId()).getName());
    }

    @Test
    void changeGroupUsers() throws Exception {
        int u1 = user(), u2 = user();
        SmartAuthorGroup group = inserted(0, String.valueOf(u1), "1");
        // Form parameters replace the group's users: u1 loses its rights and u2 gains them.
        assertEquals("修改成功", data(postParams(API + "operateSmartAuthorGroupUser", "id", group.getId().toString(), "userId", String.valueOf(u2))));
        assertNull(authority(u1));
        assertEquals(group.getId(), authority(u2).getGroupId());
        assertEquals(String.valueOf(u2), groupService.getById(group.getId()).getUserId());
    }

    @Test
    void setGroupMenusAndReadThem() throws Exception {
        SmartMenu menu = new SmartMenu();
        menu.setName("成绩管理");
        menu.setDeleted(0);
        menuService.save(menu);
        SmartAuthorGroup group = inserted(0, String.valueOf(user()), "1");
        // The menu id is stored as the group's applyId string, and the menu endpoint then lists
        // that one menu.
        assertEquals("修改成功", data(postParams(API + "operateSmartAuthorGroupApply", "id", group.getId().toString(), "applyId", menu.getId().toString())));
        assertEquals(menu.getId().toString(), groupService.getById(group.getId()).getApplyId());

        JSONArray menus = (JSONArray) data(getParams(API + "getSmartAuthorGroupMenu", "id", group.getId().toString()));
        assertEquals(1, menus.size());
        assertEquals("成绩管理", menus.getJSONObject(0).getString("name"));
    }

    @Test
    void setAdminDepartmentRights() throws Exception {
        int u1 = user();
        inserted(0, String.valueOf(u1), "1");
        // Only departmentView is sent, so manage rights keep their earlier value "1".
        JSONObject body = new JSONObject().fluentPut("id", authority(u1).getId()).fluentPut("departmentView", "7,8");
        assertEquals("修改成功", postJson(API + "operateSmartAuthorDepartment", body).getString("data"));
        assertEquals("7,8", authority(u1).getDepartmentView());
        assertEquals("1", authority(u1).getDepartmentManage());
    }

    @Test
    void groupTreeAndManagers() throws Exception {
        int u1 = user();
        SmartAuthorGroup parent = inserted(0, String.valueOf(u1), "1");
        SmartAuthorGroup child = inserted(parent.getId(), String.valueOf(user()), "1");
        SmartAuthorGroup grandchild = inserted(child.getId(), String.valueOf(user()), "1");

        // Querying by the parent returns its one child, with the grandchild nested under children.
        JSONArray tree = (JSONArray) data(getParams(API + "querySmartAuthorGroup", "authorGroupId", parent.getId().toString()));
        assertEquals(1, tree.size());
        assertEquals(child.getName(), tree.getJSONObject(0).getString("name"));
        assertEquals(grandchild.getId(), tree.getJSONObject(0).getJSONArray("children").getJSONObject(0).getInteger("id"));

        // Managers of the parent are only its own users; the child's and grandchild's users are
        // not listed.
        JSONArray managers = (JSONArray) data(getParams(API + "getSmartAuthorGroupManager", "groupId", parent.getId().toString()));
        assertEquals(1, managers.size());
        assertEquals(u1, managers.getJSONObject(0).getIntValue("userId"));
        assertEquals(userService.getById(u1).getName(), managers.getJSONObject(0).getString("userName"));
    }

    @Test
    void currentUserRightsFromUserHead() throws Exception {
        SmartDepartment department = new SmartDepartment();
        department.setName("教务处");
        department.setParentId(0);
        department.setDeleted(0);
        departmentService.save(department);
        int u1 = user();
        // The department id is used as both view and manage rights, so both lists resolve to the
        // department's name.
        inserted(0, String.valueOf(u1), department.getId().toString());

        // The current user is identified by an AES-encrypted user id in the user_head header.
        JSONArray rights = (JSONArray) data(perform(get(API + "queryUserAuthor"), "user_head", AesUtils.encrypt(String.valueOf(u1))));
        assertEquals(1, rights.size());
        JSONObject mine = rights.getJSONObject(0);
        assertEquals(u1, mine.getIntValue("userId"));
        assertEquals("教务处", mine.getJSONArray("departmentViewAuthor").getJSONObject(0).getString("name"));
        assertEquals("教务处", mine.getJSONArray("departmentManageAuthor").getJSONObject(0).getString("name"));
        assertEquals(0, mine.getJSONArray("treAuthor").size());
    }

    @Test
    void softDeleteGroupWithChildrenAndRights() throws Exception {
        int u1 = user(), u2 = user();
        SmartAuthorGroup parent = inserted(0, String.valueOf(u1), "1");
        SmartAuthorGroup child = inserted(parent.getId(), String.valueOf(u2), "1");
        // Soft delete marks the parent and its child deleted = 1 and removes the live rights of
        // both groups' users.
        assertEquals("删除成功", data(getParams(API + "delSmartAuthorGroup", "id", parent.getId().toString())));
        assertEquals(1, groupService.getById(parent.getId()).getDeleted());
        assertEquals(1, groupService.getById(child.getId()).getDeleted());
        assertNull(authority(u1));
        assertNull(authority(u2));

        SmartAuthorGroup leaf = inserted(0, String.valueOf(user()), "1");
        // A group without children deletes with the same success message.
        assertEquals("删除成功", data(getParams(API + "delSmartAuthorGroup", "id", leaf.getId().toString())));
    }

    @Test
    void deleteGroupById() throws Exception {
        SmartAuthorGroup group = inserted(0, String.valueOf(user()), "1");
        // Unlike delSmartAuthorGroup, this removes the row entirely, so a second delete reports
        // that the data does not exist.
        assertEquals("删除成功", data(getParams(API + "deleteSmartAuthorGroupById", "id", group.getId().toString())));
        assertNull(groupService.getById(group.getId()));
        assertEquals("当前数据不存在，删除失败！", getParams(API + "deleteSmartAuthorGroupById", "id", group.getId().toString()).getString("message"));
    }
}
