/*
 * Exposes the REST operations for repair administrators: create, paged search, freeze or unfreeze,
 * delete and edit. Each handler validates its input, calls RepairAdminService and wraps the
 * outcome in a CommonResult, with a Chinese message for each failure. Freeze, delete and edit
 * first load the target by id, so an unknown id gets its own "not found" reply before any write.
 * Editing also reads the caller's id from an AES-encrypted request header. That id decides whether
 * a non-super caller may change another account's password.
 */
package com.template.controller;

import com.template.annotation.DESRespondSecret;
import com.template.api.RepairAdminControllerAPI;
import com.template.common.utils.AesUtils;
import com.template.common.utils.paramUtils;
import com.template.model.enumModel.eIsSuper;
import com.template.model.enumModel.eStatu;
import com.template.model.pojo.RepairAdmin;
import com.template.model.request.freezeRepairAdminRequest;
import com.template.model.request.updateRepairAdminRequest;
import com.template.model.result.CommonResult;
import com.template.model.result.PageUtils;
import com.template.services.RepairAdminService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@DESRespondSecret
public class RepairAdminController implements RepairAdminControllerAPI {

    private static Logger logger = LoggerFactory.getLogger(RepairAdminController.class);

    @Autowired
    private RepairAdminService repairAdminService;

    /**
     * 添加管理员
     * @param ra
     * @param bindingResult
     * @return
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult InsertRepairAdmin(@RequestBody RepairAdmin ra, BindingResult bindingResult){
        //验证当前参数是否合法
        if(bindingResult.hasErrors()){
            // When bean validation found errors, the text that paramUtils builds from the
            // BindingResult is returned as the failure and no insert is attempted.
            String st = paramUtils.getParamError(bindingResult);
            return CommonResult.fail(st);
        }
        //处理业务逻辑
        int result = 0;
        // The service returns an affected-row count; a count of 0 with no exception falls through
        // to the plain failure at the end.
        try {
            result = repairAdminService.insertRepairAdmin(ra);
        }catch (Exception e){
            // Only an exception whose cause's message contains 'repair_admin.account_un' gets the
            // "account already exists" reply. The null checks keep a cause-less exception, or a
            // cause with no message, from throwing here; such cases and every other error get the
            // generic "system error" failure.
            if(e.getCause() != null && e.getCause().getMessage() != null
                    && e.getCause().getMessage().contains("'repair_admin.account_un'")){
                return CommonResult.fail("该账号已存在！");
            }else{
                return CommonResult.fail("系统异常，添加失败！");
            }
        }
        //返回前端
        return result>0?CommonResult.ok():CommonResult.fail();
    }

    /**
     * 分页获取管理员
     * @param currentPage 当前页
     * @param pageCount 每页行数
     * @param account 账号名称
     * @param phone 绑定电话号码
     * @param userName 用户姓名
     * @return
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult queryPageRepairAdmins(@RequestParam int currentPage, @RequestParam int pageCount, String account, String phone, String userName){
        //处理业务逻辑
        PageUtils<RepairAdmin> result = repairAdminService.queryPageList(currentPage,pageCount,account,phone,userName);
        //返回前端
        return  CommonResult.ok(result);
    }

    /**
     * 解冻、冻结当前维修管理员
     * @param frar
     * @param bindingResult
     * @return
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult freezeRepairAdminById(@RequestBody freezeRepairAdminRequest frar,BindingResult bindingResult){
        //是否合法
        if(bindingResult.hasErrors()){
            // A request that fails validation stops here with paramUtils' error text and is never
            // looked up or written.
            String st = paramUtils.getParamError(bindingResult);
            return CommonResult.fail(st);
        }
        //处理业务逻辑
        //根据id获取对应的维修管理员
        RepairAdmin data = repairAdminService.getRepairById(frar.getId());
        // The record is looked up first, so an unknown id returns a "does not exist" reply instead
        // of an update that touches no rows.
        if(data==null){
            return CommonResult.fail("当前数据不存在，解冻失败！");
        }
        // Asking for the status the record already has is rejected as a repeat. The message
        // depends on whether the requested value is eStatu.Freeze.
        if(data.getStatu()==frar.getStatu()){
            String Message = frar.getStatu()==eStatu.Freeze.getValue()?"当前处于冻结状态，请勿重复操作！":"当前处于未冻结状态，请勿重复操作！";
            return CommonResult.fail(Message);
        }
        // Success and failure texts are chosen before the write by the same test. Any requested
        // value other than Freeze is reported as an unfreeze.
        String success = frar.getStatu()==eStatu.Freeze.getValue()?"冻结成功！":"解冻成功";
        String fail = frar.getStatu()==eStatu.Freeze.getValue()?"冻结失败！":"解冻失败";
        // The object passed to the update carries only the id and the new status.
        RepairAdmin ra = new RepairAdmin();
        ra.setId(frar.getId());
        ra.setStatu(frar.getStatu());
        int result = repairAdminService.updateRepairAdmin(ra);
        //返回前端
        logger.info(String.valueOf(result));
        return result>0?CommonResult.ok(success):CommonResult.fail(fail);
    }

    /**
     * 更具id删除对应的数据
     * @param id
     * @return
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult deleteRepairAdminById(@RequestParam String id){
        //是否存在
        RepairAdmin data = repairAdminService.getRepairById(id);
        // Delete only runs for an id that getRepairById resolves; otherwise the "does not exist"
        // failure is returned.
        if(data==null){
            return CommonResult.fail("当前数据不存在，删除失败！");
        }
        //处理业务逻辑
        int result = repairAdminService.deleteRepairAdminById(id);
        //返回前端
        return  result>0?CommonResult.ok():CommonResult.fail();
    }

    /**
     * 修改当前对应的账号信息
     * @param ra
     * @param bindingResult
     * @return
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult updateRepairAdminById(updateRepairAdminRequest ra, @RequestHeader(value = "user_head") String userhead, BindingResult bindingResult){
        //是否合法
        if(bindingResult.hasErrors()){
            String st = paramUtils.getParamError(bindingResult);
            return CommonResult.fail(st);
        }
        // The target account must exist before any identity or password checks run.
        RepairAdmin data = repairAdminService.getRepairById(ra.getId());
        if(data==null){
            return CommonResult.fail("当前数据不存在，编辑失败！");
        }
        // The user_head header holds the caller's id encrypted with AesUtils; decrypting it gives
        // the id compared below.
        String userID = AesUtils.decrypt(userhead);
        // The extra checks apply only when a password is supplied and the caller is editing
        // another account. Editing your own account, or sending no password, goes straight to the
        // update at the bottom.
        if(ra.getPassword()!=null && userID.equals(ra.getId())==false){
            RepairAdmin operateData = repairAdminService.getRepairById(userID);
            if(operateData==null){
                return CommonResult.fail("操作身份不合法，编辑失败！");
            }
            // The stored password is compared with the AES encryption of the submitted one. If
            // they are equal, the password is not changing, and the branch is left to the normal
            // update.
            if(data.getPassword().equals(AesUtils.encrypt(ra.getPassword())) == false){
                // A changed password on another account is written only when the caller's isSuper
                // equals eIsSuper.Super.
                if(operateData.getIsSuper()==eIsSuper.Super.getValue()){
                    //更新管理员账户信息
                    int result = repairAdminService.updateRepairAdmin(ra);
                    //返回前端
                    return result>0?CommonResult.ok("编辑成功"):CommonResult.fail("编辑失败");
                }
                // Reached when a non-super caller tries to set a different password on someone
                // else's account.
                return CommonResult.fail("只有超级管理员才能更改密码！");
            }
        }
        //更新管理员账户信息
        int result = repairAdminService.updateRepairAdmin(ra);
        //返回前端
        return result>0?CommonResult.ok("编辑成功"):CommonResult.fail("编辑失败");
    }
}
