/*
 * Declares the permission-group routes under /api/smartAuthorGroup for an implementing controller.
 * Groups are created or edited together with their admins from free-form JSON bodies, or piecemeal
 * through separate calls for the group name, member users, menu permissions and admin view scope;
 * read calls return a group's admins, its menu, the current user's permissions and the group tree.
 * Most ids are Integer or int, but getSmartAuthorGroupManager takes its group id as text.
 */
package com.template.api;

import com.alibaba.fastjson.JSONObject;
import com.template.model.result.CommonResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.text.ParseException;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@RequestMapping("/api/smartAuthorGroup")
@Api(tags = "SmartAuthorGroupControllerAPI", value = "权限组")
public interface SmartAuthorGroupControllerAPI {

    /**
     * The body is an untyped JSONObject, so nothing is validated before the implementation sees
     * it; samePower is optional and arrives as null when omitted, and a ParseException from the
     * implementation propagates to the caller.
     */
    @PostMapping(value = "/insertSmartAuthorGroup")
    @ApiOperation(value = "添加权限组及管理员", notes = "samePower 1：所有用户同权限，2：每个用户单独权限", httpMethod = "POST")
    CommonResult insertSmartAuthorGroup(@RequestBody JSONObject jsonObject, @RequestParam(required = false) Integer samePower) throws ParseException;

    @PostMapping(value = "/updateSmartAuthorGroup")
    @ApiOperation(value = "编辑权限组及管理员", notes = "samePower 1：所有用户同权限，2：每个用户单独权限", httpMethod = "POST")
    CommonResult updateSmartAuthorGroup(@RequestBody JSONObject jsonObject, @RequestParam(required = false) Integer samePower) throws ParseException;

    @PostMapping(value = "/addSmartAuthorGroup")
    @ApiOperation(value = "添加权限组", notes = "添加权限组(不含用户)", httpMethod = "POST")
    CommonResult addSmartAuthorGroup(@RequestBody JSONObject jsonObject) throws ParseException;

    /**
     * Two delete routes exist: this one takes a required Integer id, deleteSmartAuthorGroupById a
     * primitive int; both reject a missing or non-numeric id with 400.
     */
    @GetMapping(value = "/delSmartAuthorGroup")
    @ApiOperation(value = "删除权限组", notes = "删除权限组、子权限组及其管理员", httpMethod = "GET")
    CommonResult delSmartAuthorGroup(@RequestParam Integer id);

    /**
     * Both parameters are optional, so the implementation may get null for either; userId is text.
     */
    @PostMapping(value = "/operateSmartAuthorGroupUser")
    @ApiOperation(value = "编辑权限组里的用户", notes = "编辑权限组里的用户", httpMethod = "POST")
    CommonResult operateSmartAuthorGroupUser(@RequestParam(required = false) Integer id, @RequestParam(required = false) String userId) throws ParseException;

    @PostMapping(value = "/operateSmartAuthorGroupApply")
    @ApiOperation(value = "编辑权限组里的权限(菜单)", notes = "编辑权限组里的权限(菜单)", httpMethod = "POST")
    CommonResult operateSmartAuthorGroupApply(@RequestParam(required = false) Integer id, @RequestParam(required = false) String applyId);

    @GetMapping(value = "/getSmartAuthorGroupManager")
    @ApiOperation(value = "获取权限组管理员", notes = "获取权限组管理员", httpMethod = "GET")
    CommonResult getSmartAuthorGroupManager(@RequestParam String groupId);

    @PostMapping(value = "/operateSmartAuthorDepartment")
    @ApiOperation(value = "设置管理员查看权限", notes = "设置管理员查看权限", httpMethod = "POST")
    CommonResult operateSmartAuthorDepartment(@RequestBody JSONObject jsonObject);

    @GetMapping(value = "/getSmartAuthorGroupMenu")
    @ApiOperation(value = "获取权限菜单", notes = "获取权限菜单", httpMethod = "GET")
    CommonResult getSmartAuthorGroupMenu(@RequestParam Integer id);

    @PostMapping(value = "/updateSmartAuthorGroupName")
    @ApiOperation(value = "修改权限组名称", notes = "修改权限组名称", httpMethod = "POST")
    CommonResult updateSmartAuthorGroupName(@RequestBody JSONObject jsonObject);

    /**
     * The userId parameter and the user_head header are both optional, so the implementation must
     * handle either or both being null.
     */
    @GetMapping(value = "/queryUserAuthor")
    @ApiOperation(value = "获取当前用户权限", notes = "获取当前用户权限", httpMethod = "GET")
    CommonResult queryUserAuthor(@RequestParam(required = false) String userId, @RequestHeader(value = "user_head", required = false) String userHead);

    /**
     * authorGroupId is optional and is passed as null when omitted.
     */
    @GetMapping(value = "/querySmartAuthorGroup")
    @ApiOperation(value = "权限组树", notes = "权限组树", httpMethod = "GET")
    CommonResult querySmartAuthorGroup(@RequestParam(required = false) Integer authorGroupId);

    @GetMapping(value = "/deleteSmartAuthorGroupById")
    @ApiOperation(value = "根据ID删除指定权限组", notes = "根据ID删除指定权限组", httpMethod = "GET")
    CommonResult deleteSmartAuthorGroupById(@RequestParam int id);
}
