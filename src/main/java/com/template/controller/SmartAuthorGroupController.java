/*
 * Manages permission groups (SmartAuthorGroup rows) and the per-user authority rows
 * (SmartAuthority) that tie a user to one group, with comma-separated lists of viewable and
 * manageable department ids. A group row stores its members as a comma-separated userId string and
 * its menus as a comma-separated applyId string. The insert, update and member-editing paths keep
 * that string in step with the authority rows, and they reject any listed user who already holds a
 * non-deleted authority row in another group. Deletion is soft throughout: rows get deleted set to
 * 1, and lookups filter on deleted = 0. The read paths turn the stored id strings into department
 * and menu rows through the injected services.
 */
package com.template.controller;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.template.annotation.DESRespondSecret;
import com.template.api.SmartAuthorGroupControllerAPI;
import com.template.common.utils.AesUtils;
import com.template.common.utils.TimeExchange2;
import com.template.common.utils.UUIDUtil;
import com.template.model.pojo.SmartAuthorGroup;
import com.template.model.pojo.SmartAuthorGroupManager;
import com.template.model.pojo.SmartAuthority;
import com.template.model.pojo.SmartDepartment;
import com.template.model.pojo.SmartMenu;
import com.template.model.pojo.SmartUser;
import com.template.model.result.CommonResult;
import com.template.model.weixin.AuthorAndGroup;
import com.template.model.weixin.AuthorAndGroup2;
import com.template.model.weixin.AuthorListGroup;
import com.template.model.weixin.userAuthor;
import com.template.services.SmartAuthorGroupService;
import com.template.services.SmartAuthorityService;
import com.template.services.SmartDepartmentService;
import com.template.services.SmartMenuService;
import com.template.services.SmartUserService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

@RestController
@DESRespondSecret
public class SmartAuthorGroupController implements SmartAuthorGroupControllerAPI {

    /**
     * Group rows are read, written and built into a tree only through this service. The other four
     * services cover authority rows, user existence, department lookups and menu lookups.
     */
    @Autowired
    private SmartAuthorGroupService smartAuthorGroupService;
    @Autowired
    public SmartAuthorityService smartAuthorityService;
    @Autowired
    public SmartUserService smartUserService;
    @Autowired
    public SmartDepartmentService smartDepartmentService;
    @Autowired
    public SmartMenuService smartMenuService;


    @DESRespondSecret(validated = true)
    @Override
    public CommonResult insertSmartAuthorGroup( JSONObject jsonObject,  Integer samePower) throws ParseException { //1：所有用户同权限，2：每个用户单独权限

        // A null mode is rejected before the body is parsed, so neither branch runs without a
        // mode.
        if (samePower == null) {
            return CommonResult.fail("samePower不能为空");
        }
        if (samePower == 1) {
            // In mode 1 the body is parsed as AuthorAndGroup: the group plus one department
            // view/manage pair that is applied to every user in the group's userId string.
            AuthorAndGroup authorAndGroup = JSONObject.parseObject(jsonObject.toString(), AuthorAndGroup.class);
            SmartAuthorGroup sa = authorAndGroup.getSmartAuthorGroup();
            // The id is generated before anything is written so that each authority row can carry
            // it as groupId before the group row itself exists. The generated value is narrowed to
            // int.
            sa.setId((int) UUIDUtil.generateID());
            // The member string is split on commas, e.g. "3,7" gives ["3","7"]. An empty string
            // gives one empty token, which reaches Integer.parseInt in the loop below and throws
            // NumberFormatException.
            String[] userId = sa.getUserId().split(",");
            // Group names must be unique among non-deleted siblings that share the same parent_id.
            // A match stops the insert before any row is written.
            QueryWrapper<SmartAuthorGroup> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("deleted", "0");
            queryWrapper.eq("parent_id", sa.getParentId());
            queryWrapper.eq("name", sa.getName());
            List<SmartAuthorGroup> querySmartGroup = smartAuthorGroupService.getAuthorGroupByKey(queryWrapper);
            if (querySmartGroup.size() > 0) {
                return CommonResult.fail("该管理员已存在，请勿重复添加");
            }

            // Any non-deleted authority row for a listed user blocks the insert. No group
            // exclusion is needed because the new group has no rows yet.
            QueryWrapper<SmartAuthority> queryWrapper2 = new QueryWrapper<>();
            List<String> typeList = Arrays.asList(userId);
            queryWrapper2.in("user_id", typeList);
            queryWrapper2.eq("deleted", "0");
            List<SmartAuthority> querySmart = smartAuthorityService.getAuthorByKey(queryWrapper2);
            if (querySmart.size() > 0) {
                return CommonResult.fail("该用户已分配其他权限组");
            }
            // The duplicate check runs after the database check, so "3,3" for an already assigned
            // user 3 reports the assignment message. For an unassigned user, the list size 2
            // against set size 1 reports duplicates.
            Set<String> set = new HashSet<String>(typeList);
            if (typeList.size() != set.size()) {
                return CommonResult.fail("请勿选择重复用户");
            }
            // One authority row is inserted per listed user, each with the new group id and the
            // shared department lists from the request.
            for (int i = 0; i < userId.length; i++) {
                SmartAuthority smartAuthority = new SmartAuthority();
                smartAuthority.setUserId(Integer.parseInt(userId[i]));
                smartAuthority.setGroupId(sa.getId());
                smartAuthority.setDepartmentView(authorAndGroup.getDepartment_view());
                smartAuthority.setDepartmentManage(authorAndGroup.getDepartment_manage());
                // The current time is formatted as a string and parsed back into a Date, which is
                // why the method declares ParseException.
                smartAuthority.setCreateTime((TimeExchange2.StringToDate(TimeExchange2.getTime(), "yyyy-MM-dd HH:mm:ss")));
                smartAuthority.setUpdateTime(TimeExchange2.StringToDate(TimeExchange2.getTime(), "yyyy-MM-dd HH:mm:ss"));
                smartAuthority.setCreateUser("admin");
                smartAuthority.setUpdateUser("admin");
                smartAuthority.setDeleted(0);
                smartAuthorityService.insertSmartAuthority(smartAuthority);
            }
            // Only the update time is stamped on the group row here. The userId string is stored
            // exactly as the request sent it.
            sa.setUpdateTime((TimeExchange2.StringToDate(TimeExchange2.getTime(), "yyyy-MM-dd HH:mm:ss")));
            sa.setCreateUser("admin");
            sa.setUpdateUser("admin");
            sa.setDeleted(0);
            int result = smartAuthorGroupService.insertSmartAuthorGroup(sa);
            return result > 0 ? CommonResult.ok("添加成功") : CommonResult.fail("添加失败");

        } else if (samePower == 2) {
            // In mode 2 the body is parsed as AuthorAndGroup2, whose userAuthors entries each
            // carry their own userId and department lists.
            AuthorAndGroup2 authorAndGroup2 = JSONObject.parseObject(jsonObject.toString(), AuthorAndGroup2.class);
            SmartAuthorGroup sa = authorAndGroup2.getSmartAuthorGroup();
            sa.setId((int) UUIDUtil.generateID());
            List<userAuthor> userAuthors = authorAndGroup2.getUserAuthors();
            QueryWrapper<SmartAuthorGroup> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("deleted", 0);
            queryWrapper.eq("parent_id", sa.getParentId());
            queryWrapper.eq("name", sa.getName());
            List<SmartAuthorGroup> querySmartGroup = smartAuthorGroupService.getAuthorGroupByKey(queryWrapper);
            if (querySmartGroup.size() > 0) {
                return CommonResult.fail("该管理员已存在，请勿重复添加");
            }
            // The member ids are taken from the entries in their given order. The same list drives
            // the assignment check, the duplicate check and the rebuilt userId string.
            List<Integer> uid = userAuthors.stream().map(userAuthor::getUserId).collect(Collectors.toList());

            QueryWrapper<SmartAuthority> queryWrapper2 = new QueryWrapper<>();
            queryWrapper2.in("user_id", uid);
            queryWrapper2.eq("deleted", 0);
            List<SmartAuthority> querySmart = smartAuthorityService.getAuthorByKey(queryWrapper2);
            if (querySmart.size() > 0) {
                return CommonResult.fail("该用户已分配其他权限组");
            }
            Set<Integer> set = new HashSet<Integer>(uid);
            if (uid.size() != set.size()) {
                return CommonResult.fail("请勿选择重复用户");
            }

            // Each authority row takes the department lists from its own entry, not from a shared
            // pair.
            for (int i = 0; i < userAuthors.size(); i++) {
                SmartAuthority smartAuthority = new SmartAuthority();
                smartAuthority.setUserId(userAuthors.get(i).getUserId());
                smartAuthority.setGroupId(sa.getId());
                smartAuthority.setDepartmentView(userAuthors.get(i).getDepartment_view());
                smartAuthority.setDepartmentManage(userAuthors.get(i).getDepartment_manage());
                smartAuthority.setCreateTime((TimeExchange2.StringToDate(TimeExchange2.getTime(), "yyyy-MM-dd HH:mm:ss")));
                smartAuthority.setUpdateTime(TimeExchange2.StringToDate(TimeExchange2.getTime(), "yyyy-MM-dd HH:mm:ss"));
                smartAuthority.setCreateUser("admin");
                smartAuthority.setUpdateUser("admin");
                smartAuthority.setDeleted(0);
                smartAuthorityService.insertSmartAuthority(smartAuthority);
            }

            // The group's userId string is rebuilt from the entries, e.g. [3, 7] becomes "3,7",
            // replacing whatever the request put in the group object.
            sa.setUserId(uid.stream().map(String::valueOf).collect(Collectors.joining(",")));
            sa.setUpdateTime(TimeExchange2.StringToDate(TimeExchange2.getTime(), "yyyy-MM-dd HH:mm:ss"));
            sa.setCreateUser("admin");
            sa.setUpdateUser("admin");
            sa.setDeleted(0);
            int result = smartAuthorGroupService.insertSmartAuthorGroup(sa);
            return result > 0 ? CommonResult.ok("添加成功") : CommonResult.fail("添加失败");

        } else {
            return CommonResult.errorMsg("参数格式错误");
        }

    }

    @DESRespondSecret(validated = true)
    @Override
    public CommonResult updateSmartAuthorGroup( JSONObject jsonObject,  Integer samePower) throws ParseException {  //1：所有用户同权限，2：每个用户单独权限

        // Unlike the insert path, a missing mode here is answered with errorMsg rather than fail.
        if (samePower == null) {
            return CommonResult.errorMsg("samePower不能为空");
        }
        if (samePower == 1) {
            // Mode 1 update: every listed user ends up with an active row in this group carrying
            // the shared department pair.
            AuthorAndGroup authorAndGroup = JSONObject.parseObject(jsonObject.toString(), AuthorAndGroup.class);
            SmartAuthorGroup sa = authorAndGroup.getSmartAuthorGroup();

            String[] userId = sa.getUserId().split(",");

            // The target group must exist and be undeleted. Its stored row is kept because its
            // userId string is the old member list used further down.
            QueryWrapper<SmartAuthorGroup> queryWrapperA = new QueryWrapper<>();
            queryWrapperA.eq("deleted", 0);
            queryWrapperA.eq("id", sa.getId());
            List<SmartAuthorGroup> querySmartGroupA = smartAuthorGroupService.getAuthorGroupByKey(queryWrapperA);
            if (querySmartGroupA.size() <= 0) {
                return CommonResult.fail("该条信息已删除");
            }

            // The parent must exist as an undeleted group unless parentId is 0. With a parentId of
            // 0, an empty lookup is accepted.
            QueryWrapper<SmartAuthorGroup> queryWrapperB = new QueryWrapper<>();
            queryWrapperB.eq("deleted", 0);
            queryWrapperB.eq("id", sa.getParentId());
            List<SmartAuthorGroup> querySmartGroupB = smartAuthorGroupService.getAuthorGroupByKey(queryWrapperB);
            if (querySmartGroupB.size() <= 0&&sa.getParentId()!=0) {
                return CommonResult.fail("父ID不存在");
            }

            // The sibling name check excludes this group's own id, so keeping the same name under
            // the same parent passes.
            QueryWrapper<SmartAuthorGroup> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("deleted", 0);
            queryWrapper.eq("parent_id", sa.getParentId());
            queryWrapper.eq("name", sa.getName());
            queryWrapper.ne("id", sa.getId());
            List<SmartAuthorGroup> querySmartGroup = smartAuthorGroupService.getAuthorGroupByKey(queryWrapper);
            if (querySmartGroup.size() > 0) {
                return CommonResult.fail("该管理员已存在，请勿重复修改");
            }

            // Rows whose group_id equals this group are excluded, so current members pass and only
            // users held by other groups cause a rejection.
            QueryWrapper<SmartAuthority> queryWrapper2 = new QueryWrapper<>();
            List<String> typeList = Arrays.asList(userId);
            queryWrapper2.in("user_id", typeList);
            queryWrapper2.eq("deleted", 0);
            queryWrapper2.ne("group_id", sa.getId());
            List<SmartAuthority> querySmart = smartAuthorityService.getAuthorByKey(queryWrapper2);
            if (querySmart.size() > 0) {
                return CommonResult.fail("该用户已分配其他权限组");
            }

            Set<String> set = new HashSet<String>(typeList);
            if (typeList.size() != set.size()) {
                return CommonResult.fail("请勿选择重复用户");
            }

            // The old member list comes from the stored group row. A blank string yields no old
            // members, so nothing is removed.
            String[] old_userId = StringUtils.isBlank(querySmartGroupA.get(0).getUserId()) ? new String[0] : querySmartGroupA.get(0).getUserId().split(",");
            // Each former member missing from the new list has its first active authority row
            // soft-deleted. The string comparison works because both lists hold split string
            // tokens.
            for (int i = 0; i < old_userId.length; i++) {
                //原用户不在新名单中
                if (!typeList.contains(old_userId[i])) {
                    QueryWrapper<SmartAuthority> queryWrapperC = new QueryWrapper<>();
                    queryWrapperC.eq("deleted", 0);
                    queryWrapperC.eq("user_id", Integer.parseInt(old_userId[i]));
                    List<SmartAuthority> smartAuthorityC = smartAuthorityService.getAuthorByKey(queryWrapperC);
                    if (smartAuthorityC.size() > 0) {
                        SmartAuthority smartAuthority = smartAuthorityC.get(0);
                        smartAuthority.setDeleted(1);
                        System.out.println(")))" + smartAuthority.getId());
                        smartAuthorityService.updateSmartAuthority(smartAuthority);
                    }

                }

            }


            // For each listed user an active row is reused when one exists; after the check above,
            // such a row can only belong to this group. Otherwise a new row is inserted.
            for (int i = 0; i < userId.length; i++) {

                QueryWrapper<SmartAuthority> queryWrapper3 = new QueryWrapper<>();
                queryWrapper3.eq("deleted", 0);
                queryWrapper3.eq("user_id", Integer.parseInt(userId[i]));
                List<SmartAuthority> smartAuthoritys = smartAuthorityService.getAuthorByKey(queryWrapper3);
                if (smartAuthoritys.size() > 0) {
                    SmartAuthority smartAuthority = smartAuthoritys.get(0);
                    // A reused row has its group, departments and update time overwritten, and its
                    // createUser is set again as well.
                    smartAuthority.setGroupId(sa.getId());
                    smartAuthority.setDepartmentView(authorAndGroup.getDepartment_view());
                    smartAuthority.setDepartmentManage(authorAndGroup.getDepartment_manage());
                    smartAuthority.setUpdateTime(TimeExchange2.StringToDate(TimeExchange2.getTime(), "yyyy-MM-dd HH:mm:ss"));
                    smartAuthority.setCreateUser("admin");
                    smartAuthority.setUpdateUser("admin");
                    smartAuthority.setDeleted(0);
                    smartAuthorityService.updateSmartAuthority(smartAuthority);
                } else {
                    SmartAuthority smartAuthority = new SmartAuthority();
                    smartAuthority.setUserId(Integer.parseInt(userId[i]));
                    smartAuthority.setGroupId(sa.getId());
                    smartAuthority.setDepartmentView(authorAndGroup.getDepartment_view());
                    smartAuthority.setDepartmentManage(authorAndGroup.getDepartment_manage());
                    smartAuthority.setCreateTime((TimeExchange2.StringToDate(TimeExchange2.getTime(), "yyyy-MM-dd HH:mm:ss")));
                    smartAuthority.setUpdateTime(TimeExchange2.StringToDate(TimeExchange2.getTime(), "yyyy-MM-dd HH:mm:ss"));
                    smartAuthority.setCreateUser("admin");
                    smartAuthority.setUpdateUser("admin");
                    smartAuthority.setDeleted(0);
                    smartAuthorityService.insertSmartAuthority(smartAuthority);
                }

            }
            // In mode 1 the group is saved with the userId string exactly as the request sent it.
            int result = smartAuthorGroupService.updateSmartAuthorGroup(sa);
            return result > 0 ? CommonResult.ok("修改成功") : CommonResult.fail("修改失败");
        } else if (samePower == 2) {
            // Mode 2 update follows the same checks as mode 1 but takes department lists, and for
            // reused rows the deleted flag, from each entry.
            AuthorAndGroup2 authorAndGroup2 = JSONObject.parseObject(jsonObject.toString(), AuthorAndGroup2.class);
            SmartAuthorGroup sa = authorAndGroup2.getSmartAuthorGroup();

            List<userAuthor> userAuthors = authorAndGroup2.getUserAuthors();
            QueryWrapper<SmartAuthorGroup> queryWrapperA = new QueryWrapper<>();
            queryWrapperA.eq("deleted", 0);
            queryWrapperA.eq("id", sa.getId());
            List<SmartAuthorGroup> querySmartGroupA = smartAuthorGroupService.getAuthorGroupByKey(queryWrapperA);
            if (querySmartGroupA.size() <= 0) {
                return CommonResult.fail("该条信息已删除");
            }

            QueryWrapper<SmartAuthorGroup> queryWrapperB = new QueryWrapper<>();
            queryWrapperB.eq("deleted", 0);
            queryWrapperB.eq("id", sa.getParentId());
            List<SmartAuthorGroup> querySmartGroupB = smartAuthorGroupService.getAuthorGroupByKey(queryWrapperB);
            if (querySmartGroupB.size() <= 0&&sa.getParentId()!=0) {
                return CommonResult.fail("父ID不存在");
            }

            QueryWrapper<SmartAuthorGroup> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("deleted", 0);
            queryWrapper.eq("parent_id", sa.getParentId());
            queryWrapper.eq("name", sa.getName());
            queryWrapper.ne("id", sa.getId());
            List<SmartAuthorGroup> querySmartGroup = smartAuthorGroupService.getAuthorGroupByKey(queryWrapper);
            if (querySmartGroup.size() > 0) {
                return CommonResult.fail("该管理员已存在，请勿重复添加");
            }

            // Member ids are Integers here, so the old stored tokens are parsed before the
            // contains test below. Comparing raw strings to Integers would never match.
            List<Integer> uid = userAuthors.stream().map(userAuthor::getUserId).collect(Collectors.toList());
            QueryWrapper<SmartAuthority> queryWrapper2 = new QueryWrapper<>();
            queryWrapper2.in("user_id", uid);
            queryWrapper2.eq("deleted", 0);
            queryWrapper2.ne("group_id", sa.getId());
            List<SmartAuthority> querySmart = smartAuthorityService.getAuthorByKey(queryWrapper2);

            if (querySmart.size() > 0) {
                return CommonResult.fail("该用户已分配其他权限组");
            }
            Set<Integer> set = new HashSet<Integer>(uid);
            if (uid.size() != set.size()) {
                return CommonResult.fail("请勿选择重复用户");
            }

            String[] old_userId = StringUtils.isBlank(querySmartGroupA.get(0).getUserId()) ? new String[0] : querySmartGroupA.get(0).getUserId().split(",");
            for (int i = 0; i < old_userId.length; i++) {
                //原用户不在新名单中
                if (!uid.contains(Integer.parseInt(old_userId[i]))) {
                    QueryWrapper<SmartAuthority> queryWrapperC = new QueryWrapper<>();
                    queryWrapperC.eq("deleted", 0);
                    queryWrapperC.eq("user_id", Integer.parseInt(old_userId[i]));
                    List<SmartAuthority> smartAuthorityC = smartAuthorityService.getAuthorByKey(queryWrapperC);
                    if (smartAuthorityC.size() > 0) {
                        SmartAuthority smartAuthority = smartAuthorityC.get(0);
                        smartAuthority.setDeleted(1);
                        smartAuthorityService.updateSmartAuthority(smartAuthority);
                    }

                }

            }


            // The member string is built by hand: with ids 3 and 7 it grows to "3," and then
            // "3,7". An empty entry list leaves it as "".
            String userid = "";
            for (int i = 0; i < userAuthors.size(); i++) {

                if (i == userAuthors.size() - 1) {
                    userid += userAuthors.get(i).getUserId();
                } else
                    userid += userAuthors.get(i).getUserId() + ",";

                QueryWrapper<SmartAuthority> queryWrapper3 = new QueryWrapper<>();
                queryWrapper3.eq("deleted", 0);
                queryWrapper3.eq("user_id", userAuthors.get(i).getUserId());
                List<SmartAuthority> smartAuthoritys = smartAuthorityService.getAuthorByKey(queryWrapper3);
                if (smartAuthoritys.size() > 0) {
                    SmartAuthority smartAuthority = smartAuthoritys.get(0);
                    smartAuthority.setUserId(userAuthors.get(i).getUserId());
                    smartAuthority.setGroupId(sa.getId());
                    smartAuthority.setDepartmentView(userAuthors.get(i).getDepartment_view());
                    smartAuthority.setDepartmentManage(userAuthors.get(i).getDepartment_manage());
                    smartAuthority.setUpdateTime(TimeExchange2.StringToDate(TimeExchange2.getTime(), "yyyy-MM-dd HH:mm:ss"));
                    smartAuthority.setCreateUser("admin");
                    smartAuthority.setUpdateUser("admin");
                    // On a reused row the deleted flag is copied from the entry, so an entry can
                    // soft-delete its own row. Newly inserted rows always start at 0.
                    smartAuthority.setDeleted(userAuthors.get(i).getDeleted());

                    smartAuthorityService.updateSmartAuthority(smartAuthority);
                } else {
                    SmartAuthority smartAuthority = new SmartAuthority();
                    smartAuthority.setUserId(userAuthors.get(i).getUserId());
                    smartAuthority.setGroupId(sa.getId());
                    smartAuthority.setDepartmentView(userAuthors.get(i).getDepartment_view());
                    smartAuthority.setDepartmentManage(userAuthors.get(i).getDepartment_manage());
                    smartAuthority.setCreateTime((TimeExchange2.StringToDate(TimeExchange2.getTime(), "yyyy-MM-dd HH:mm:ss")));
                    smartAuthority.setUpdateTime(TimeExchange2.StringToDate(TimeExchange2.getTime(), "yyyy-MM-dd HH:mm:ss"));
                    smartAuthority.setCreateUser("admin");
                    smartAuthority.setUpdateUser("admin");
                    smartAuthority.setDeleted(0);
                    smartAuthorityService.insertSmartAuthority(smartAuthority);
                }

            }
            // The hand-built string replaces the request's userId before the group is saved.
            sa.setUserId(userid);
            int result = smartAuthorGroupService.updateSmartAuthorGroup(sa);
            return result > 0 ? CommonResult.ok("修改成功") : CommonResult.fail("修改失败");
        } else {
            return CommonResult.errorMsg("参数格式错误");
        }


    }

    /**
     * Creates only the group row, with no authority rows. It uses the same id generation and
     * sibling name check as insert mode 1.
     */
    @DESRespondSecret(validated = true)

    @Override
    public CommonResult addSmartAuthorGroup( JSONObject jsonObject) throws ParseException {
        AuthorAndGroup authorAndGroup = JSONObject.parseObject(jsonObject.toString(), AuthorAndGroup.class);
        SmartAuthorGroup sa = authorAndGroup.getSmartAuthorGroup();
        sa.setId((int) UUIDUtil.generateID());

        QueryWrapper<SmartAuthorGroup> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("deleted", "0");
        queryWrapper.eq("parent_id", sa.getParentId());
        queryWrapper.eq("name", sa.getName());
        List<SmartAuthorGroup> querySmartGroup = smartAuthorGroupService.getAuthorGroupByKey(queryWrapper);
        if (querySmartGroup.size() > 0) {
            return CommonResult.fail("该管理员已存在，请勿重复添加");
        }
        sa.setUpdateTime((TimeExchange2.StringToDate(TimeExchange2.getTime(), "yyyy-MM-dd HH:mm:ss")));
        sa.setCreateUser("admin");
        sa.setUpdateUser("admin");
        sa.setDeleted(0);
        int result = smartAuthorGroupService.insertSmartAuthorGroup(sa);
        return result > 0 ? CommonResult.ok("添加成功") : CommonResult.fail("添加失败");
    }


    @DESRespondSecret(validated = true)

    @Override
    public CommonResult delSmartAuthorGroup( Integer id) {
        // Direct children are read before the deletes, because they are soft-deleted below and
        // would no longer match deleted = 0.
        QueryWrapper<SmartAuthorGroup> queryWrapper1 = new QueryWrapper<>();
        queryWrapper1.eq("parent_id",id);
        queryWrapper1.eq("deleted",0);
        List<SmartAuthorGroup> list1 = smartAuthorGroupService.getAuthorGroupByKey(queryWrapper1);
        // Only the id and the deleted flag are set on this entity, so the group's own row is
        // marked as deleted.
        SmartAuthorGroup rns = new SmartAuthorGroup();
        rns.setId(id);
        rns.setDeleted(1);
        int result = smartAuthorGroupService.updateSmartAuthorGroup(rns);


        // Every authority row whose group_id is this id is marked as deleted, whatever its current
        // flag.
        SmartAuthority smartAuthority = new SmartAuthority();
        smartAuthority.setDeleted(1);

        QueryWrapper<SmartAuthority> queryWrapper2 = new QueryWrapper<>();
        queryWrapper2.eq("group_id",id);
        boolean m = smartAuthorityService.update(smartAuthority,queryWrapper2);


        //删除子权限组
        SmartAuthorGroup rns2 = new SmartAuthorGroup();
        rns2.setDeleted(1);
        QueryWrapper<SmartAuthorGroup> queryWrapper3 = new QueryWrapper<>();
        queryWrapper3.eq("parent_id",id);
        boolean result2 = smartAuthorGroupService.update(rns2,queryWrapper3);

        //删除子权限组管理员
        SmartAuthority smartAuthority2 = new SmartAuthority();
        smartAuthority2.setDeleted(1);
        QueryWrapper<SmartAuthority> queryWrapper4 = new QueryWrapper<>();
        // The child ids come from the list captured before the child rows were marked.
        List<Integer> gid = list1.stream().map(SmartAuthorGroup::getId).collect(Collectors.toList());
        queryWrapper4.in("group_id",gid);
        queryWrapper4.eq("deleted",0);
        // With no children, the short-circuit skips the authority update entirely.
        boolean m2 = gid.isEmpty() || smartAuthorityService.update(smartAuthority2,queryWrapper4);

        // Only the update of the group's own row decides the response. The cascade results are not
        // checked.
        return result > 0 ? CommonResult.ok("删除成功") : CommonResult.fail("删除失败");

    }

    @DESRespondSecret(validated = true)
    @Override
    //编辑权限组里的用户
    public CommonResult operateSmartAuthorGroupUser( Integer id,  String userId) throws ParseException {
        if (id == null) {
            return CommonResult.fail("id不能为空");
        }
        // A null member string is treated as "", which clears the group's members.
        if (userId == null) {
            userId = "";
        }
        SmartAuthorGroup sa = smartAuthorGroupService.getSmartById(id);
        if (sa == null) {
            return CommonResult.fail("当前权限组不存在");
        }
        if (sa.getUserId() == null) {
            sa.setUserId("");
        }
        // "".split(",") yields one empty token, so an empty input still produces a list of size 1.
        String[] newUserId = userId.split(",");

        List<String> userList = Arrays.asList(newUserId);
        Set<String> set = new HashSet<String>(userList);
        if (userList.size() != set.size()) {
            return CommonResult.fail("请勿选择重复用户");
        }


        // Users held by other groups are rejected. Rows already in this group pass because of the
        // ne on group_id.
        QueryWrapper<SmartAuthority> queryWrapperA = new QueryWrapper<>();
        List<String> typeList = Arrays.asList(newUserId);
        queryWrapperA.in("user_id", typeList);
        queryWrapperA.eq("deleted", 0);
        queryWrapperA.ne("group_id", sa.getId());

        List<SmartAuthority> querySmart = smartAuthorityService.getAuthorByKey(queryWrapperA);
        if (querySmart.size() > 0) {
            return CommonResult.fail("该用户已分配其他权限组");
        }
        // Unlike the update path, the old members here come from this group's active authority
        // rows, not from the stored userId string.
        QueryWrapper<SmartAuthority> queryWrapperA2 = new QueryWrapper<>();
        queryWrapperA2.eq("deleted", 0);
        queryWrapperA2.eq("group_id", sa.getId());
        List<SmartAuthority> oldUser = smartAuthorityService.getAuthorByKey(queryWrapperA2);
        List<Integer> oldUserId = oldUser.stream().map(SmartAuthority::getUserId).collect(Collectors.toList());

        // Every listed id must match a non-deleted user. For "3,9" with user 9 deleted, one match
        // against two tokens triggers the failure. The check is skipped when the input is "".
        QueryWrapper<SmartUser> queryWrapperB = new QueryWrapper<>();
        List<String> users = Arrays.asList(newUserId);
        queryWrapperB.in("id", users);
        queryWrapperB.eq("deleted", 0);
        List<SmartUser> ulist = smartUserService.list(queryWrapperB);

        if((!userId.equals(""))&&(ulist.isEmpty()||ulist.size()!=newUserId.length))
            return CommonResult.fail("有用户已删除");


        // Old members missing from the new list lose their active row. Each id is turned into a
        // String because userList holds string tokens.
        if (!oldUserId.isEmpty()) {
            for (int i = 0; i < oldUserId.size(); i++) {
                System.out.println("-----" + oldUserId.get(i));
                if(!userList.contains(String.valueOf(oldUserId.get(i)))){
                    QueryWrapper<SmartAuthority> queryWrapper1 = new QueryWrapper<>();
                    queryWrapper1.eq("deleted", 0);
                    queryWrapper1.eq("user_id", oldUserId.get(i));
                    List<SmartAuthority> smartAuthority1 = smartAuthorityService.getAuthorByKey(queryWrapper1);
                    if (smartAuthority1.size() > 0) {
                        SmartAuthority smartAuthority = smartAuthority1.get(0);
                        smartAuthority.setDeleted(1);
                        smartAuthorityService.updateSmartAuthority(smartAuthority);
                    }
                }

            }
        }
        // Empty tokens are skipped. Users without an active row get a new row with empty
        // department lists, while users who already have one keep it unchanged.
        for (int i = 0; i < newUserId.length; i++) {
            if(!newUserId[i].equals("")){
                QueryWrapper<SmartAuthority> queryWrapper2 = new QueryWrapper<>();
                queryWrapper2.eq("deleted", 0);
                queryWrapper2.eq("user_id", Integer.parseInt(newUserId[i]));
                List<SmartAuthority> smartAuthoritys = smartAuthorityService.getAuthorByKey(queryWrapper2);

                if (smartAuthoritys.size() <= 0) {
                    SmartAuthority smartAuthority = new SmartAuthority();
                    smartAuthority.setUserId(Integer.parseInt(newUserId[i]));
                    smartAuthority.setGroupId(sa.getId());
                    smartAuthority.setDepartmentView("");
                    smartAuthority.setDepartmentManage("");
                    smartAuthority.setCreateTime((TimeExchange2.StringToDate(TimeExchange2.getTime(), "yyyy-MM-dd HH:mm:ss")));
                    smartAuthority.setUpdateTime(TimeExchange2.StringToDate(TimeExchange2.getTime(), "yyyy-MM-dd HH:mm:ss"));
                    smartAuthority.setCreateUser("admin");
                    smartAuthority.setUpdateUser("admin");
                    smartAuthority.setDeleted(0);

                    smartAuthorityService.insertSmartAuthority(smartAuthority);
                }
            }

        }

        // The raw member string from the request, possibly "", is saved as the group's userId.
        sa.setUserId(userId);
        int result = smartAuthorGroupService.updateSmartAuthorGroup(sa);
        return result > 0 ? CommonResult.ok("修改成功") : CommonResult.fail("修改失败");

    }


    @DESRespondSecret(validated = true)
    @Override
//编辑权限组里的权限(菜单)
    public CommonResult operateSmartAuthorGroupApply( Integer id,  String applyId) {
        if (id == null) {
            return CommonResult.fail("id不能为空");
        }
        if (applyId == null) {
            applyId = "";
        }
        SmartAuthorGroup sa = smartAuthorGroupService.getSmartById(id);
        if (sa == null) {
            return CommonResult.fail("当前权限组不存在");
        }
        sa.setApplyId(applyId);
        int result = smartAuthorGroupService.updateSmartAuthorGroup(sa);
        return result > 0 ? CommonResult.ok("修改成功") : CommonResult.fail("修改失败");
    }

    @DESRespondSecret(validated = false)
    @Override
    public CommonResult getSmartAuthorGroupManager( String groupId) {
        // The groupId is passed through unchecked, and the service's list is returned as is.
        List<SmartAuthorGroupManager> list = smartAuthorGroupService.getSmartAuthorGroupManager(groupId);
        return CommonResult.ok(list);

    }

    @Override
//设置管理员查看权限
    public CommonResult operateSmartAuthorDepartment( JSONObject jsonObject) {
        // The id here is an authority row id, not a group id.
        Integer id = jsonObject.getInteger("id");
        String departmentView = jsonObject.getString("departmentView");
        String departmentManage = jsonObject.getString("departmentManage");
        if (id == null) {
            return CommonResult.fail("请传入ID");
        }
        SmartAuthority smartAuthority = smartAuthorityService.getSmartById(id);
        if (smartAuthority == null) {
            return CommonResult.fail("当前数据不存在");
        }
        // A missing key leaves that list unchanged, while an empty string overwrites it. The
        // response is ok whatever the update returns.
        if (departmentView != null) {
            smartAuthority.setDepartmentView(departmentView);
        }
        if (departmentManage != null) {
            smartAuthority.setDepartmentManage(departmentManage);
        }
        smartAuthorityService.updateSmartAuthority(smartAuthority);
        return CommonResult.ok("修改成功");

    }

    @Override
//获取权限菜单
    @DESRespondSecret(validated = false)
    public CommonResult getSmartAuthorGroupMenu( Integer id) {
        // A missing group and a soft-deleted group get the same failure.
        SmartAuthorGroup smartAuthorGroup = smartAuthorGroupService.getSmartById(id);
        if (smartAuthorGroup == null||smartAuthorGroup.getDeleted()==1) {
            return CommonResult.fail("当前权限组已删除");
        }
        //获取权限菜单
        String[] applyIds = smartAuthorGroup.getApplyId().split(",");
        QueryWrapper<SmartMenu> queryWrapper2 = new QueryWrapper<>();
        queryWrapper2.eq("deleted", 0);
        List<String> applyId_ = Arrays.asList(applyIds);
        queryWrapper2.in("id", applyId_);
        List<SmartMenu> list2 = smartMenuService.list(queryWrapper2);

        return CommonResult.ok(list2);

    }

    @Override
//修改权限组名称
    public CommonResult updateSmartAuthorGroupName( JSONObject jsonObject) {
        // Both keys are required. Only the name changes, and the update result is not checked.
        Integer id = jsonObject.getInteger("id");
        String name = jsonObject.getString("name");
        if (id == null || name == null) {
            return CommonResult.fail("请传入参数");
        }
        SmartAuthorGroup smartAuthorGroup = smartAuthorGroupService.getSmartById(id);
        if (smartAuthorGroup == null||smartAuthorGroup.getDeleted()==1) {
            return CommonResult.fail("该权限组已删除");
        }
        smartAuthorGroup.setName(name);
        smartAuthorGroupService.updateSmartAuthorGroup(smartAuthorGroup);
        return CommonResult.ok("修改成功");

    }

    //获取当前用户权限
    @DESRespondSecret(validated = false)
    @Override
    public CommonResult queryUserAuthor( String userId,  String userHead) {
        // An explicit userId wins; otherwise the user id is recovered by decrypting the userHead
        // value with AesUtils.
        if (userId == null||userId.equals("")) {
            userId = AesUtils.decrypt(userHead);
        }



        // Several comma-separated user ids may be queried at once. The result holds one JSON
        // object per active authority row, and an empty list is returned when there are none.
        String[] userids = userId.split(",");
        QueryWrapper<SmartAuthority> queryWrapper1 = new QueryWrapper<>();
        queryWrapper1.eq("deleted", 0);
        queryWrapper1.in("user_id", Arrays.asList(userids));
        List<SmartAuthority> userAuthor = smartAuthorityService.getAuthorByKey(queryWrapper1);
        if (userAuthor.size() <= 0) {
            return CommonResult.ok(new ArrayList<>());
        }
        List<JSONObject> allList = new ArrayList<>();

        for (int i = 0; i < userAuthor.size(); i++) {
            SmartAuthority smartAuthority = userAuthor.get(i);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", smartAuthority.getUserId());

            Integer groupId = smartAuthority.getGroupId();
            // The group is fetched per row, so rows of the same group trigger repeated lookups.
            SmartAuthorGroup smartAuthorGroup = smartAuthorGroupService.getSmartById(groupId);

            QueryWrapper<SmartDepartment> queryWrapper2 = new QueryWrapper<>();
            queryWrapper2.eq("deleted", 0);
            // Each stored department string becomes an IN list over undeleted departments, once
            // for viewing and once for managing.
            List<String> viewDepart = Arrays.asList(smartAuthority.getDepartmentView().split(","));
            queryWrapper2.in("id", viewDepart);
            List<SmartDepartment> list1 = smartDepartmentService.list(queryWrapper2);

            QueryWrapper<SmartDepartment> queryWrapper3 = new QueryWrapper<>();
            queryWrapper3.eq("deleted", 0);
            List<String> manageDepart = Arrays.asList(smartAuthority.getDepartmentManage().split(","));
            queryWrapper3.in("id", manageDepart);
            List<SmartDepartment> list2 = smartDepartmentService.list(queryWrapper3);

            jsonObject.put("departmentViewAuthor", list1);
            jsonObject.put("departmentManageAuthor", list2);



            // Menus are attached only when the group exists and is undeleted. Otherwise treAuthor
            // is an empty list, and the user's departments are still returned.
            if(smartAuthorGroup!=null&&(smartAuthorGroup.getDeleted()==0)){
                QueryWrapper<SmartMenu> queryWrapper4 = new QueryWrapper<>();
                queryWrapper4.eq("deleted", 0);

                List<String> menuList = Arrays.asList(smartAuthorGroup.getApplyId().split(","));
                queryWrapper4.in("id", menuList);
                List<SmartMenu> list3 = smartMenuService.list(queryWrapper4);

                jsonObject.put("treAuthor", list3);
            }else {
                jsonObject.put("treAuthor", new ArrayList<>());
            }
            allList.add(jsonObject);
        }
        return CommonResult.ok(allList);
    }



    @DESRespondSecret(validated = true)

    @Override
    public CommonResult querySmartAuthorGroup( Integer authorGroupId) {
        // The whole group list is loaded, and the service builds the tree rooted at authorGroupId.
        // With no groups at all, the data returned is null rather than an empty list.
        List<SmartAuthorGroup> smartAuthorGroups = smartAuthorGroupService.getAuthorGroupList();
        List<AuthorListGroup> authorListGroupList = null;
        if (smartAuthorGroups.size() > 0) {
            authorListGroupList = smartAuthorGroupService.queryAuthorGroupTree(authorGroupId, smartAuthorGroups);
        }
        return CommonResult.ok(authorListGroupList);

    }


    @DESRespondSecret(validated = true)

    @Override
    public CommonResult deleteSmartAuthorGroupById( int id) {
        // The existence check does not look at the deleted flag. The shown code deletes through
        // the service alone and does not touch authority rows or child groups.
        SmartAuthorGroup data = smartAuthorGroupService.getSmartById(id);
        if (data == null) {
            return CommonResult.fail("当前数据不存在，删除失败！");
        }

        int result = smartAuthorGroupService.deleteSmartAuthorGroupById(id);
        return result > 0 ? CommonResult.ok("删除成功") : CommonResult.fail("删除失败");

    }


    
}
