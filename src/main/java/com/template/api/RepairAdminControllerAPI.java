/*
 * Declares the administrator-management routes under /api/RepairAdmin for an implementing
 * controller: adding, paging with optional filters, freezing or unfreezing, deleting and editing.
 * Add, freeze and edit send a @Validated JSON body with a BindingResult that the implementation
 * must check, while delete and the page query use query parameters only.
 */
package com.template.api;

import com.template.model.pojo.RepairAdmin;
import com.template.model.request.freezeRepairAdminRequest;
import com.template.model.request.updateRepairAdminRequest;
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
import org.springframework.web.bind.annotation.RequestParam;

@RequestMapping("/api/RepairAdmin")
@Api(tags = "RepairAdminControllerAPI", value = "管理员")
public interface RepairAdminControllerAPI {
    @PostMapping("InsertRepairAdmin")
    @ApiOperation(value = "添加管理员", notes = "添加管理员", httpMethod = "POST")
    public CommonResult InsertRepairAdmin(@Validated @RequestBody RepairAdmin ra, BindingResult bindingResult);

    /**
     * currentPage and pageCount are required ints, so a missing or non-numeric value is rejected
     * with 400; account, phone and userName are optional filters that arrive as null when absent.
     */
    @GetMapping("queryPageRepairAdmins")
    @ApiOperation(value = "分页获取管理员", notes = "分页获取管理员", httpMethod = "GET")
    public CommonResult queryPageRepairAdmins(@RequestParam int currentPage, @RequestParam int pageCount,
                                              @RequestParam(required = false) String account,
                                              @RequestParam(required = false) String phone,
                                              @RequestParam(required = false) String userName);

    @PostMapping("freezeRepairAdminById")
    @ApiOperation(value = "冻结、解冻管理员", notes = "冻结、解冻管理员", httpMethod = "POST")
    public CommonResult freezeRepairAdminById(@Validated @RequestBody freezeRepairAdminRequest frar, BindingResult bindingResult);

    /**
     * A GET that deletes, with the id taken as text rather than a number.
     */
    @GetMapping("deleteRepairAdminById")
    @ApiOperation(value = "删除管理员", notes = "删除管理员", httpMethod = "GET")
    public CommonResult deleteRepairAdminById(@RequestParam String id);

    /**
     * Besides the validated body, the user_head header is required, and a request without it is
     * rejected with 400.
     */
    @PostMapping("updateRepairAdminById")
    @ApiOperation(value = "编辑管理员", notes = "编辑管理员", httpMethod = "POST")
    public CommonResult updateRepairAdminById(@Validated @RequestBody updateRepairAdminRequest ra,
                                              @RequestHeader(value = "user_head") String userhead, BindingResult bindingResult);
}
