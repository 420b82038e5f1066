/*
 * Declares the HTTP contract for user management under /api/smartUser, covering account
 * deregistration, department moves, spreadsheet and archive imports, template downloads, paged and
 * filtered queries, deletion, student binding, time-group assignment and phone lookups. As an
 * interface it holds only Spring MVC mappings and Swagger descriptions, and an implementing
 * controller inherits them and supplies the behaviour. When a validated request body is followed
 * by a BindingResult, validation errors land in that result instead of raising an exception, so
 * implementations must inspect it themselves. The user-list query and export endpoints require the
 * user_head header.
 */
package com.template.api;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.template.model.request.bindStudentRequest;
import com.template.model.request.changeDepartmentRequest;
import com.template.model.request.insertSmartUserRequest;
import com.template.model.request.setUserTimeGroupRequest;
import com.template.model.request.updateSmartUserRequest;
import com.template.model.request.useridsRequest;
import com.template.model.result.CommonResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;

/**
 * The class-level path is prefixed to every method mapping, and Spring adds the separating slash
 * whether or not a method path starts with one, so logoffAccount resolves to
 * /api/smartUser/logoffAccount.
 */
@RequestMapping("/api/smartUser")
@Api(tags = "SmartUserControllerAPI", value = "用户")
public interface SmartUserControllerAPI {
    @PostMapping("logoffAccount")
    @ApiOperation(value = "注销账号", notes = "注销账号", httpMethod = "POST")
    public CommonResult logoffAccount(@Validated @RequestBody useridsRequest request, BindingResult bindingResult);

    //移动多个用户到其他部门
    @PostMapping("changeDepartment")
    @ApiOperation(value = "移动多个用户到其他部门", notes = "移动多个用户到其他部门", httpMethod = "POST")
    public CommonResult changeDepartment(@Validated @RequestBody changeDepartmentRequest request, BindingResult bindingResult);
    /**
     * The multipart part must be named file, or the required request parameter is missing and the
     * call fails before reaching the implementation.
     */
    @PostMapping("importExcelUserBsno")
    @ApiOperation(value = "导入用户的百胜编号", notes = "导入用户的百胜编号", httpMethod = "POST")
    public CommonResult importExcelUserBsno(@RequestParam("file") MultipartFile file) throws IOException;

    /**
     * Both the file part and the agency parameter are required, and agency is bound by the Java
     * parameter name because no explicit name is given.
     */
    @PostMapping("importExcelUsers")
    @ApiOperation(value = "批量导入用户信息", notes = "批量导入用户信息", httpMethod = "POST")
    public CommonResult importExcelUsers(@RequestParam("file") MultipartFile file,@RequestParam String agency) throws Exception;

    /**
     * Takes a single uploaded spreadsheet as the required file part, with no further parameters.
     */
    @PostMapping("importExcelFamilys")
    @ApiOperation(value = "批量导入学生家长信息", notes = "批量导入学生家长信息", httpMethod = "POST")
    public CommonResult importExcelFamilys(@RequestParam("file") MultipartFile file) throws Exception;

    /**
     * Uses the same required file part as the other spreadsheet imports and declares Exception, so
     * any failure propagates to Spring's error handling.
     */
    @PostMapping("importExcelUpdateUsers")
    @ApiOperation(value = "批量更新学生信息", notes = "批量更新学生信息", httpMethod = "POST")
    public CommonResult importExcelUpdateUsers(@RequestParam("file") MultipartFile file) throws Exception;

    /**
     * Accepts an archive upload under the file part, and read failures surface as IOException.
     */
    @PostMapping("importZipUsers")
    @ApiOperation(value = "批量导入", notes = "批量导入", httpMethod = "POST")
    public CommonResult importZipUsers(@RequestParam("file") MultipartFile file) throws IOException;

    /**
     * Takes no input at all, so whatever it processes must come from state the implementation
     * already holds.
     */
    @GetMapping("/insertSmartUserPhoto")
    @ApiOperation(value = "添加学生照片", notes = "添加学生照片", httpMethod = "GET")
    public CommonResult insertSmartUserPhoto() throws JsonProcessingException;

    /**
     * The request body is validated against the constraints on insertSmartUserRequest, with any
     * failures reported through the following BindingResult.
     */
    @PostMapping("/insertSmartUser")
    @ApiOperation(value = "添加用户", notes = "添加用户数据", httpMethod = "POST")
    public CommonResult insertSmartUser(@Validated @RequestBody insertSmartUserRequest request, BindingResult bindingResult) throws Exception;

    //编辑用户数据
    @PostMapping("/updateSmartUserById")
    @ApiOperation(value = "编辑用户数据", notes = "编辑用户数据", httpMethod = "POST")
    public CommonResult updateSmartUserById(@Validated @RequestBody updateSmartUserRequest request, BindingResult bindingResult) throws Exception;

    //分页数据
    @GetMapping("/queryPageSmartUser")
    @ApiOperation(value = "用户分页数据", notes = "用户分页数据", httpMethod = "GET")
    public CommonResult queryPageSmartUser(@RequestParam int pageNum,
                                           @RequestParam int pageSize,
                                           Integer userType,
                                           String keyword,
                                           @RequestHeader("user_head") String userHead);

    //分页数据不需权限
    @GetMapping("/queryPageSmartUserNoAuth")
    @ApiOperation(value = "用户分页数据", notes = "用户分页数据", httpMethod = "GET")
    public CommonResult queryPageSmartUserNoAuth(@RequestParam int pageNum,
                                           @RequestParam int pageSize,
                                           Integer userType,
                                           String keyword,
                                            @RequestHeader("user_head") String userHead);

    //测试删除指定用户
    @GetMapping("/testDeleteUserById")
    @ApiOperation(value = "测试删除用户", notes = "测试删除用户", httpMethod = "POST")
    public CommonResult testDeleteUserById(@RequestParam int userId) throws Exception;

    /**
     * The return type is void and the servlet response is a parameter, so Spring treats the
     * response as handled and the implementation must write the export to it directly. The
     * unannotated userType and keyword are optional query parameters that stay null when absent.
     */
    @GetMapping("smartUserExport")
    @ApiOperation(value = "导出用户数据", notes = "导出用户数据", httpMethod = "GET")
    public void smartUserExport(HttpServletResponse response, Integer userType, String keyword, @RequestHeader("user_head") String userHead);

    /**
     * Shares its request type with deleteSmartUserById, so the two endpoints accept identical
     * bodies and differ only in path.
     */
    @PostMapping("/deleteSmartUserByIdOld")
    @ApiOperation(value = "根据ID删除指定用户", notes = "根据ID删除指定用户", httpMethod = "POST")
    public CommonResult deleteSmartUserByIdOld(@Validated @RequestBody useridsRequest request, BindingResult bindingResult) throws Exception;

    /**
     * Takes a validated useridsRequest body, which is the same request type logoffAccount uses.
     */
    @PostMapping("/deleteSmartUserById")
    @ApiOperation(value = "根据ID删除指定用户", notes = "根据ID删除指定用户", httpMethod = "POST")
    public CommonResult deleteSmartUserById(@Validated @RequestBody useridsRequest request, BindingResult bindingResult) throws Exception;


    /**
     * A userId that is missing or not an integer fails binding, because an int parameter cannot
     * hold null.
     */
    @GetMapping("/queryAffiliateUserById")
    @ApiOperation(value = "根据当前用户ID获取受访学生数据", notes = "根据当前用户ID获取受访学生数据", httpMethod = "GET")
    public CommonResult queryAffiliateUserById(@RequestParam int userId);

    /**
     * Has no parameters, so the result does not depend on the caller.
     */
    @GetMapping("/timeGroups")
    @ApiOperation(value = "时间组数据集合", notes = "时间组数据集合", httpMethod = "GET")
    public CommonResult timeGroups() throws Exception;

    /**
     * Returns a CommonResult rather than writing to a response, unlike smartUserExport.
     */
    @GetMapping("/downloadUserExcel")
    @ApiOperation(value = "导出人员Excel模板", notes = "导出人员Excel模板", httpMethod = "GET")
    public CommonResult downloadUserExcel();

    /**
     * Returns its result as a CommonResult and takes no parameters, like the other template
     * endpoints.
     */
    @GetMapping("/downloadTeacherExcel")
    @ApiOperation(value = "导出教师Excel模板", notes = "导出教师Excel模板", httpMethod = "GET")
    public CommonResult downloadTeacherExcel();

    /**
     * Takes no parameters, like the other template downloads.
     */
    @GetMapping("/downloadUpdateUserExcel")
    @ApiOperation(value = "导出更新人员Excel模板", notes = "导出更新人员Excel模板", httpMethod = "GET")
    public CommonResult downloadUpdateUserExcel();

    /**
     * Requires an integer userId, and a request without it is rejected before the method runs.
     */
    @GetMapping("/queryStudents")
    @ApiOperation(value = "根据用户ID查询学生", notes = "根据用户ID查询学生", httpMethod = "GET")
    public CommonResult queryStudents(@RequestParam int userId);

    /**
     * Requires an integer dataId and has the same signature and description as queryUserData,
     * though it maps to its own path.
     */
    @GetMapping("/queryInfoData")
    @ApiOperation(value = "根据数据ID获取用户信息", notes = "根据数据ID获取用户信息", httpMethod = "GET")
    public CommonResult queryInfoData(@RequestParam int dataId);

    /**
     * The binding details arrive as a validated JSON body, with errors reported through the
     * BindingResult.
     */
    @PostMapping("/bindStudent")
    @ApiOperation(value = "绑定学生", notes = "绑定学生", httpMethod = "POST")
    public CommonResult bindStudent(@Validated @RequestBody bindStudentRequest request, BindingResult bindingResult);

    /**
     * Takes the same required integer dataId as queryInfoData.
     */
    @GetMapping("/queryUserData")
    @ApiOperation(value = "根据数据ID获取用户信息", notes = "根据数据ID获取用户信息", httpMethod = "GET")
    public CommonResult queryUserData(@RequestParam int dataId);

    /**
     * Pages on pageNum and pageSize alone, with no user_head header and no filters.
     */
    @GetMapping("/queryUserDeletePage")
    @ApiOperation(value = "用户分页数据", notes = "用户分页数据", httpMethod = "GET")
    public CommonResult queryUserDeletePage(@RequestParam int pageNum, @RequestParam int pageSize);

    /**
     * classId is required, while keyword is an optional query parameter that is null when omitted.
     */
    @GetMapping("/queryClassUser")
    @ApiOperation(value = "获取班级下的学生", notes = "获取班级下的学生", httpMethod = "GET")
    public CommonResult queryClassUser(@RequestParam int classId, String keyword);

    /**
     * Applies one validated request to many users and declares Exception for failures during the
     * update.
     */
    @PostMapping("/setUserTimeGroup")
    @ApiOperation(value = "批量设置学生时间组", notes = "批量设置学生时间组", httpMethod = "POST")
    public CommonResult setUserTimeGroup(@Validated @RequestBody setUserTimeGroupRequest request, BindingResult bindingResult) throws Exception;

    /**
     * phone is a required string and is passed through without format checks at this layer.
     */
    @GetMapping("/getPhoneUser")
    @ApiOperation(value = "大屏——通过手机号找到对应的人", notes = "大屏——通过手机号找到对应的人", httpMethod = "GET")
    public CommonResult getPhoneUser(@RequestParam String phone);

    /**
     * Takes the same required phone parameter as getPhoneUser but answers from its own endpoint.
     */
    @GetMapping("/getPhoneAffiliate")
    @ApiOperation(value = "大屏——通过手机号找到对应的关联人", notes = "大屏——通过手机号找到对应的关联人", httpMethod = "GET")
    public CommonResult getPhoneAffiliate(@RequestParam String phone);
}
