package com.template.controller;
import com.seewo.open.sdk.DefaultSeewoClient;
import com.seewo.open.sdk.SeewoClient;
import com.seewo.open.sdk.auth.Account;
import com.template.annotation.DESRespondSecret;
import com.template.api.SmartUserControllerAPI;
import com.template.common.utils.paramUtils;
import com.template.config.SeewoConfig;
import com.template.model.enumModel.eDuties;
import com.template.model.enumModel.eIdentityStatu;
import com.template.model.pojo.SmartClass;
import com.template.model.pojo.SmartDepartment;
import com.template.model.pojo.SmartGrade;
import com.template.model.pojo.SmartUser;
import com.template.model.request.useridsRequest;
import com.template.model.result.CommonResult;
import com.template.model.vo.AffiliateParentVo;
import com.template.model.vo.AffiliateUserVo;
import com.template.model.vo.DepartmentTreeVo;
import com.template.model.vo.ParentOfStudentsVo;
import com.template.model.vo.WechatUserVo;
import com.template.model.vo.deleteUserVo;
import com.template.services.SmartClassService;
import com.template.services.SmartDepartmentService;
import com.template.services.SmartFamilyIndexService;
import com.template.services.SmartGradeService;
import com.template.services.SmartUserService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RestController;

@RestController
@DESRespondSecret
public class SmartUserController implements SmartUserControllerAPI {

    @Resource
    private SeewoConfig seewoConfig;

    @Autowired
    private SmartUserService smartUserService;
    @Autowired
    private SmartGradeService smartGradeService;
    @Autowired
    private SmartClassService smartClassService;
    @Autowired
    private SmartDepartmentService smartDepartmentService;
    @Autowired
    private SmartFamilyIndexService smartFamilyIndexService;

    // Collects the ids of all descendants of parentID into departmentIds; the returned list stays empty
    private List<DepartmentTreeVo> QueryDepartmentTreeRecords(Integer parentID, List<SmartDepartment> lists, List<Integer> departmentIds) {
        List<DepartmentTreeVo> newTrees = new ArrayList<>();
        List<SmartDepartment> datas = lists.stream().filter(e -> e.getParentId().equals(parentID)).collect(Collectors.toList());
        for (SmartDepartment data : datas) {
            departmentIds.add(data.getId());
            QueryDepartmentTreeRecords(data.getId(), lists, departmentIds);
        }
        return newTrees;
    }

    // Builds the "/"-separated path of ancestor department names, outermost first
    private String QueryParentDepartments(Integer parentID, List<SmartDepartment> lists, String departmentStr) {
        Optional<SmartDepartment> data = lists.stream().filter(e -> e.getId().equals(parentID)).findFirst();
        if (data != null && data.isPresent()) {
            departmentStr = departmentStr == null ? data.get().getName() : data.get().getName() + "/" + departmentStr;
            departmentStr = QueryParentDepartments(data.get().getParentId(), lists, departmentStr);
        }
        return departmentStr;
    }

    @DESRespondSecret(validated = true)
    @Override
    public CommonResult deleteSmartUserByIdOld(useridsRequest ur, BindingResult bindingResult) throws Exception {
        // 1.表单校验
        if (bindingResult.hasErrors()) {
            String st = paramUtils.getParamError(bindingResult);
            return CommonResult.fail(st);
        }

        List<SmartUser> users = smartUserService.getSmartUserByIds(ur.getUserIds());
        if (users.size() !=  ur.getUserIds().size()) {
            return CommonResult.fail("存在无效用户数据，删除失败！");
        }

        // Seewo
        SeewoClient seewoClient = new DefaultSeewoClient(new Account(seewoConfig.getAppId(), seewoConfig.getAppSecret()));

        for (SmartUser user : users) {
            if ( user.getIdentityId() == eIdentityStatu.Parent.getValue() ) {
                List<String> studentIds = Arrays.asList(user.getAffiliate().split(","));
                List<SmartUser> studentDatas = smartUserService.getSmartUserIds(studentIds);
                CommonResult deleteResult = deleteOldParentShip(seewoClient, studentDatas, user.getPhone());
                if (!deleteResult.isSuccess()) {
                    return CommonResult.fail(deleteResult.getMessage());
                }
            }
            else if ( user.getIdentityId() == eIdentityStatu.Student.getValue() ) {
                List<SmartUser> parents = smartUserService.getAffiliateList(user.getId());
                SmartClass classData = smartClassService.getSmartClassById(user.getSchoolClass());
                if (classData == null) {
                    return CommonResult.fail("班级数据无效，更新失败");
                }

                // 百胜
                CommonResult deleteBsStudent = bsDeleteStudent(user);
                if (!deleteBsStudent.isSuccess()) {
                    return CommonResult.fail(deleteBsStudent.getMessage());
                }

                // 删除 Seewo 学生关系
                CommonResult deleteStudent = SeewoDeleteStudent(seewoClient, classData.getClassUid(), user.getCardNo());
                if (!deleteStudent.isSuccess()) {
                    return CommonResult.fail(deleteStudent.getMessage());
                }

                if (parents != null) {
                    // 删除 Seewo 家长关系
                    CommonResult deleteResult = deleteOldStudentParentShip(seewoClient, user.getCardNo(), parents.stream().map(SmartUser::getPhone).collect(Collectors.toList()));
                    if (!deleteResult.isSuccess()) {
                        return CommonResult.fail(deleteResult.getMessage());
                    }
                }
            }
            else if ( user.getIdentityId() == eIdentityStatu.Teacher.getValue() ) {
                // 删除 Seewo 教师关系
                CommonResult deleteTeacher = SeewoDeleteTeacher(seewoClient, user.getPhone());
                if (!deleteTeacher.isSuccess()) {
                    return CommonResult.fail(deleteTeacher.getMessage());
                }

                if (user.getDuties() == eDuties.ClassTeacher.getValue()) {
                    if (user.getSchoolClass() == null) {
                        return CommonResult.fail("班级数据无效，删除失败");
                    }

                    SmartClass classData = smartClassService.getSmartClassById(user.getSchoolClass());
                    if (classData == null) {
                        return CommonResult.fail("班级数据无效，删除失败");
                    }

                    if (user.getDuties() == eDuties.ClassTeacher.getValue()) {
                        // 删除 Seewo 班主任关系
                        CommonResult deleteTeacherMaster = SeewoDeleteTeacherMaster(seewoClient, classData.getClassUid(), user.getPhone());
                        if (!deleteTeacherMaster.isSuccess()) {
                            return CommonResult.fail(deleteTeacherMaster.getMessage());
                        }
                    }
                }

                // 百胜
                CommonResult bsDeleteTeacher = bsDeleteTeacher(user.getBsStaffCode());
                if (!bsDeleteTeacher.isSuccess()) {
                    return CommonResult.fail(bsDeleteTeacher.getMessage());
                }
            }
        }

        int result = smartUserService.deleteSmartUserByIds(ur.getUserIds());
        return result > 0 ? CommonResult.ok("删除成功") : CommonResult.fail("删除失败");
    }

    @Override
    public CommonResult deleteSmartUserById(useridsRequest ur, BindingResult bindingResult) throws Exception {
        // 1.表单校验
        if (bindingResult.hasErrors()) {
            String st = paramUtils.getParamError(bindingResult);
            return CommonResult.fail(st);
        }

        List<SmartUser> users = smartUserService.getSmartUserByIds(ur.getUserIds());
        if (users.size() !=  ur.getUserIds().size()) {
            return CommonResult.fail("存在无效用户数据，删除失败！");
        }

        int result = smartUserService.deleteSmartUserByIds(ur.getUserIds());
        if (result <= 0) {
            return CommonResult.fail("删除失败");
        }

        List<deleteUserVo> deleteUsers = new ArrayList<>();

        // Seewo
        SeewoClient seewoClient = new DefaultSeewoClient(new Account(seewoConfig.getAppId(), seewoConfig.getAppSecret()));

        for (SmartUser user : users) {
            deleteUserVo deleteUser = new deleteUserVo();
            deleteUser.setId(user.getId());
            if ( user.getIdentityId() == eIdentityStatu.Parent.getValue() ) {
                List<String> studentIds = Arrays.asList(user.getAffiliate().split(","));
                List<SmartUser> studentDatas = smartUserService.getSmartUserIds(studentIds);
                CommonResult deleteResult = deleteOldParentShip(seewoClient, studentDatas, user.getPhone());
                if (!deleteResult.isSuccess()) {
                    String reason = (deleteUser.getReason() == null ? "" : deleteUser.getReason()) +  ("希沃删除家长关系失败：" + deleteResult.getMessage() + "；");
                    deleteUser.setReason(reason);
                }
                // Family
                smartFamilyIndexService.deleteSmartFamilyByPhone(user.getPhone());
            }
            else if ( user.getIdentityId() == eIdentityStatu.Student.getValue() ) {
                List<SmartUser> parents = smartUserService.getAffiliateList(user.getId());
                SmartClass classData = smartClassService.getSmartClassById(user.getSchoolClass());
                if (classData == null) {
                    String reason = (deleteUser.getReason() == null ? "" :deleteUser.getReason()) + "班级数据无效，百胜删除学生失败；";
                    deleteUser.setReason(reason);
                }

                // 百胜
                CommonResult deleteBsStudent = bsDeleteStudent(user);
                if (!deleteBsStudent.isSuccess()) {
                    String reason = (deleteUser.getReason() == null ? "" : deleteUser.getReason()) + ("百胜删除学生失败；" + deleteBsStudent.getMessage() + "；");
                    deleteUser.setReason(reason);
                }

                // 删除 Seewo 学生关系
                if (classData != null) {
                    CommonResult deleteStudent = SeewoDeleteStudent(seewoClient, classData.getClassUid(), user.getCardNo());
                    if (!deleteStudent.isSuccess()) {
                        String reason = (deleteUser.getReason() == null ? "" : deleteUser.getReason()) + ("希沃删除学生失败；" + deleteStudent.getMessage() + "；");
                        deleteUser.setReason(reason);
                    }
                }

                if (parents != null) {
                    // 删除 Seewo 家长关系
                    CommonResult deleteResult = deleteOldStudentParentShip(seewoClient, user.getCardNo(),
                            parents.stream().map(SmartUser::getPhone).collect(Collectors.toList()));
                    if (!deleteResult.isSuccess()) {
                        String reason = (deleteUser.getReason() == null ? "" : deleteUser.getReason()) + ("希沃删除家长关系失败；" + deleteResult.getMessage() + "；");
                        deleteUser.setReason(reason);
                    }
                    // 删除Family
                    smartFamilyIndexService.deleteSmartFamilyByCardNo(user.getCardNo());
                }
            }
            else if ( user.getIdentityId() == eIdentityStatu.Teacher.getValue() ) {
                if (user.getDuties() == eDuties.ClassTeacher.getValue()) {
                    if (user.getSchoolClass() == null) {
                        String reason = (deleteUser.getReason() == null ? "" : deleteUser.getReason()) + "班级数据无效，希沃删除班主任失败；";
                        deleteUser.setReason(reason);
                    }
                    else {
                        SmartClass classData = smartClassService.getSmartClassById(user.getSchoolClass());
                        if (classData == null) {
                            String reason = (deleteUser.getReason() == null ? "" : deleteUser.getReason()) + "班级数据无效，希沃删除教师失败；";
                            deleteUser.setReason(reason);
                        }
                        else {
                            // 删除 Seewo 班主任关系
                            CommonResult deleteTeacherMaster = SeewoDeleteTeacherMaster(seewoClient, classData.getClassUid(), user.getPhone());
                            if (!deleteTeacherMaster.isSuccess()) {
                                String reason = (deleteUser.getReason() == null ? "" : deleteUser.getReason()) + ("希沃删除班主任失败；" + deleteTeacherMaster.getMessage() + "；");
                                deleteUser.setReason(reason);
                            }
                        }
                    }
                }

                // 删除 Seewo 教师关系
                CommonResult deleteTeacher = SeewoDeleteTeacher(seewoClient, user.getPhone());
                if (!deleteTeacher.isSuccess()) {
                    String reason = (deleteUser.getReason() == null ? "" : deleteUser.getReason()) + ("百胜删除老师失败；" + deleteTeacher.getMessage() + "；");
                    deleteUser.setReason(reason);
                }

                // 百胜
                CommonResult bsDeleteTeacher = bsDeleteTeacher(user.getBsStaffCode());
                if (!bsDeleteTeacher.isSuccess()) {
                    String reason = (deleteUser.getReason() == null ? "" : deleteUser.getReason()) + ("百胜删除老师失败；" + bsDeleteTeacher.getMessage() + "；");
                    deleteUser.setReason(reason);
                }
            }

            if (deleteUser.getReason() != null) {
                deleteUsers.add(deleteUser);
            }
        }

        if (deleteUsers != null && deleteUsers.size() > 0) {
            int deleteUser = smartUserService.deleteUserBatch(deleteUsers);
            return deleteUser > 0 ? CommonResult.ok("删除成功") : CommonResult.fail("删除失败");
        }

        return CommonResult.ok("删除成功");
    }

    @DESRespondSecret(validated = true)
    @Override
    public CommonResult queryAffiliateUserById(int id) {
        List<AffiliateUserVo> result = smartUserService.queryAffiliateUserById(id);
        if (result != null && result.size() > 0) {
            List<SmartDepartment> departments = smartDepartmentService.list(null);
            for (AffiliateUserVo data : result) {
                Optional<SmartDepartment> department = departments.stream().filter(e -> e.getId().equals(data.getDepartmentId())).findFirst();
                if (department != null && department.isPresent()) {
                    String departmentName = QueryParentDepartments(department.get().getParentId(), departments,null);
                    data.setDepartmentName(departmentName);
                }
            }
        }
        return CommonResult.ok(result);
    }

    @DESRespondSecret(validated = true)
    @Override
    public CommonResult downloadUserExcel() {
        return CommonResult.ok("200", "操作成功", "https://files.example/excelModel/人员信息表.xlsx");
    }

    @DESRespondSecret(validated = true)
    @Override
    public CommonResult downloadTeacherExcel() {
        return CommonResult.ok("200", "操作成功", "https://files.example/excelModel/教师信息表.xlsx");
    }

    @DESRespondSecret(validated = true)
    @Override
    public CommonResult downloadUpdateUserExcel() {
        return CommonResult.ok("200", "操作成功", "https://files.example/excelModel/更新信息表.xlsx");
    }

    @DESRespondSecret(validated = true)
    @Override
    public CommonResult queryStudents(int userId) {
        List<SmartUser> students = new ArrayList<>();
        SmartUser user = smartUserService.getSmartById(userId);
        if (user == null) {
            return CommonResult.fail("用户信息为空，获取学生列表数据失败");
        }

        if (user.getAffiliate() == null) {
            return CommonResult.ok(students);
        }

        List<Integer> affiliateIds = new ArrayList<>();
        List<String> affiliates = Arrays.asList(user.getAffiliate().split(","));
        for (String affiliate : affiliates) {
            affiliateIds.add(Integer.valueOf(affiliate));
        }

        students = smartUserService.getSmartUserByIds(affiliateIds);

        List<ParentOfStudentsVo> result = new ArrayList<>();
        for (SmartUser student : students) {
            ParentOfStudentsVo data = new ParentOfStudentsVo();
            data.setId(student.getId());
            data.setName(student.getName());
            data.setCardNo(student.getCardNo());
            data.setDepartmentId(student.getDepartmentId());
            result.add(data);
        }

        return CommonResult.ok(result);
    }

    @DESRespondSecret(validated = true)
    @Override
    public CommonResult queryInfoData(int id) {
        SmartUser su = smartUserService.getSmartById(id);
        if (su == null) {
            return CommonResult.fail("用户信息失效，获取用户信息失败");
        }

        List<SmartDepartment> departments = smartDepartmentService.list(null);
        List<SmartGrade> grades = smartGradeService.list(null);

        WechatUserVo userData = new WechatUserVo();
        userData.setId(su.getId());
        userData.setCardNo(su.getCardNo());
        userData.setTimeGroupId(su.getTimeGroupId());
        userData.setName(su.getName());
        userData.setIdentityId(su.getIdentityId());
        userData.setIdCard(su.getIdCard());
        userData.setSexId(su.getSexId());
        userData.setDepartmentId(su.getDepartmentId());
        Optional<SmartDepartment> department = departments.stream().filter(e -> e.getId().equals(su.getDepartmentId())).findFirst();
        if (department != null && department.isPresent()) {
            String departmentName = QueryParentDepartments(department.get().getParentId(), departments, null);
            userData.setDepartmentName(departmentName == null ? "" :  (departmentName + "/" + department.get().getName()));
        }
        userData.setHeadImage(su.getHeadImage());
        if (org.springframework.util.StringUtils.hasText(su.getGrade())) {
            Optional<SmartGrade> oGrade = grades.stream().filter(e -> String.valueOf(e.getId()).equals(su.getGrade())).findFirst();
            if (oGrade != null && oGrade.isPresent()) {
                userData.setGrade(oGrade.get().getName());
            }
        }
        userData.setCollege(su.getCollege());
        userData.setSpeciality(su.getSpeciality());
        userData.setSchoolClass(su.getSchoolClass());
        userData.setCampus(su.getCampus());
        userData.setDormitoryNumber(su.getDormitoryNumber());
        userData.setPhone(su.getPhone());
        userData.setAffiliate(su.getAffiliate());
        if (su.getIdentityId() == eIdentityStatu.Student.getValue()) {
            List<AffiliateParentVo> parents = smartUserService.queryAffiliateParents(su.getId());
            if (parents != null && parents.size() > 0) {
                String affiliateStr = org.apache.commons.lang3.StringUtils.join(parents.stream().map(AffiliateParentVo::getName).collect(Collectors.toList()), ",");
                userData.setAffiliateName(affiliateStr);
            }
        } else if (su.getIdentityId() == eIdentityStatu.Parent.getValue()) {
            if (su.getAffiliate() != null) {
                List<String> affiliates = Arrays.asList(su.getAffiliate().split(","));
                List<SmartUser> childs = smartUserService.getSmartUserIds(affiliates);
                String affiliateStr = org.apache.commons.lang3.StringUtils.join(childs.stream().map(SmartUser::getName).collect(Collectors.toList()), ",");
                userData.setAffiliateName(affiliateStr);
            }
        }
        userData.setTitle(su.getTitle());
        userData.setAddress(su.getAddress());
        userData.setNation(su.getNation());
        userData.setOfStudent(su.getOfStudent());
        userData.setGraduate(su.getGraduate());
        userData.setDuties(su.getDuties());
        userData.setIsPush(su.getIsPush());
        userData.setIsCancel(su.getIsCancel());
        userData.setOpenId(su.getOpenId());
        userData.setXOpenId(su.getXOpenId());
        userData.setGzhOpenId(su.getGzhOpenId());
        userData.setXwStudentUid(su.getXwStudentUid());
        userData.setBsStudentNo(su.getBsStudentNo());
        userData.setXwTeacherCode(su.getXwTeacherCode());
        userData.setBsStaffCode(su.getBsStaffCode());

        return CommonResult.ok(userData);
    }

}
