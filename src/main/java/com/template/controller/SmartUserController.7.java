package com.template.controller;
import com.seewo.open.sdk.DefaultSeewoClient;
import com.seewo.open.sdk.SeewoClient;
import com.seewo.open.sdk.auth.Account;
import com.template.annotation.DESRespondSecret;
import com.template.api.SmartUserControllerAPI;
import com.template.common.utils.TimeExchange;
import com.template.common.utils.paramUtils;
import com.template.config.SeewoConfig;
import com.template.model.enumModel.eDuties;
import com.template.model.enumModel.eIdentityStatu;
import com.template.model.enumModel.eLogOff;
import com.template.model.enumModel.eSeewoUserType;
import com.template.model.pojo.SmartClass;
import com.template.model.pojo.SmartDepartment;
import com.template.model.pojo.SmartFamilyIndex;
import com.template.model.pojo.SmartGrade;
import com.template.model.pojo.SmartUser;
import com.template.model.request.updateSmartUserRequest;
import com.template.model.result.CommonResult;
import com.template.model.seewo.PhotoServiceSavePhotosParam;
import com.template.services.SmartClassService;
import com.template.services.SmartDepartmentService;
import com.template.services.SmartFamilyIndexService;
import com.template.services.SmartGradeService;
import com.template.services.SmartUserService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RestController;

@RestController
@DESRespondSecret
public class SmartUserController implements SmartUserControllerAPI {

    @Resource
    private SeewoConfig seewoConfig;

    @Autowired
    private SmartUserService smartUserService;  //人员Service

    @Autowired
    private SmartGradeService smartGradeService;    //年级Service

    @Autowired
    private SmartClassService smartClassService;   //班级Service

    @Autowired
    private SmartDepartmentService smartDepartmentService;  //部门Service

    @Autowired
    private SmartFamilyIndexService smartFamilyIndexService;    //家长关联Service


    /**
     * 修改人员信息，并按身份是否变更同步希沃和百胜的数据
     * @param usur
     * @return
     */
    @DESRespondSecret(validated = true)
    @Override
    public CommonResult updateSmartUserById (updateSmartUserRequest usur,
                                             BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            String st = paramUtils.getParamError(bindingResult);
            return CommonResult.fail(st);
        }
        if(usur.getIdentityId().intValue() == eIdentityStatu.Student.getValue()){
            if(usur.getTimeGroupId() == null){
                return CommonResult.fail("\u5b66\u751f\u65f6\u95f4\u7ec4\u4e0d\u80fd\u4e3a\u7a7a");
            }
            if(usur.getCardNo() == null){
                return CommonResult.fail("\u5b66\u751f\u7f16\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
            }
            if(usur.getHeadImage() == null){
                return CommonResult.fail("\u5b66\u751f\u4eba\u8138\u7167\u7247\u4e0d\u80fd\u4e3a\u7a7a");
            }
        }
        // 写死是否调用百胜和希沃的接口
        int useXw = 1;  // 是否使用希沃,1表示是，0表示否
        int useBs = 1;  // 是否使用百胜,1表示是，0表示否
        SmartUser su = smartUserService.getSmartById(usur.getId());
        if(su == null){
            return CommonResult.fail("\u7528\u6237\u6570\u636e\u5df2\u5931\u6548\uff0c\u4fee\u6539\u5931\u8d25\uff01");
        }
        //身份是否修改
        boolean changeIdentity = false;
        Integer oldIdentity = null;
        String oldAffiliate = su.getAffiliate();
        Integer oldSchoolClass = su.getSchoolClass();
        String oldStaffNo = su.getBsStaffCode();
        String oldCardNo = su.getCardNo();
        if(usur.getIdentityId().intValue() != su.getIdentityId().intValue()){
            changeIdentity = true;
            oldIdentity = su.getIdentityId().intValue();
        }

        SeewoClient seewoClient = new DefaultSeewoClient(new Account(seewoConfig.getAppId(),
                seewoConfig.getAppSecret()));
        //公共修改
        su.setTimeGroupId(usur.getTimeGroupId());
        su.setCardNo(usur.getCardNo());
        su.setName(usur.getName());
        su.setIdentityId(usur.getIdentityId());
        su.setIdCard(usur.getIdCard());
        su.setSexId(usur.getSexId());
        su.setDepartmentId(usur.getDepartmentId());
        su.setHeadImage(usur.getHeadImage());
        su.setGrade(usur.getGrade());
        su.setCollege(usur.getCollege());
        su.setSpeciality(usur.getSpeciality());
        su.setSchoolClass(usur.getSchoolClass());
        su.setCampus(usur.getCampus());
        su.setDormitoryNumber(usur.getDormitoryNumber());
        su.setPhone(usur.getPhone());
        su.setAffiliate(StringUtils.join(usur.getAffiliate(), ","));
        su.setTitle(usur.getTitle());
        su.setAddress(usur.getAddress());
        su.setNation(usur.getNation());
        su.setOfStudent(usur.getOfStudent());
        su.setGraduate(usur.getGraduate());
        su.setDuties(usur.getDuties());
        su.setIsCancel(eLogOff.Unlogout.getValue());

        if(usur.getIdentityId().intValue() == eIdentityStatu.Parent.getValue()){
            if(usur.getAffiliate() == null){
                return CommonResult.fail("\u88ab\u5173\u8054\u4eba\u4e0d\u80fd\u4e3a\u7a7a");
            }else{
                if(usur.getAffiliate().size() <= 0){
                    return CommonResult.fail("\u88ab\u5173\u8054\u4eba\u4e0d\u80fd\u4e3a\u7a7a");
                }
                List<SmartUser> studentDatas = smartUserService.getSmartUserIds(usur.getAffiliate());
                if(!changeIdentity){
                    if(useXw == 1) {
                        // 希沃家校同步
                        CommonResult insertOrUpdateResult = insertOrUpdateStudentParent(seewoClient,
                                studentDatas,usur.getName(), usur.getPhone(),false);
                        if(!insertOrUpdateResult.isSuccess()){
                            return CommonResult.fail(insertOrUpdateResult.getMessage());
                        }
                    }
                }else{
                    //原先角色为学生
                    if(oldIdentity.intValue() == eIdentityStatu.Student.getValue()){
                        SmartClass classData = smartClassService.getSmartClassById(oldSchoolClass);
                        if(classData == null){
                            return CommonResult.fail("\u73ed\u7ea7\u6570\u636e\u65e0\u6548\uff0c\u66f4\u65b0\u5931\u8d25");
                        }
                        if(useXw == 1){
                            // 删除希沃学生
                            CommonResult deleteStudent = SeewoDeleteStudent(seewoClient,classData.getClassUid(),oldCardNo);
                            if(!deleteStudent.isSuccess()){
                                return CommonResult.fail(deleteStudent.getMessage());
                            }
                        }
                        if(useBs == 1){
                            // 百胜数据同步，删除学生
                            CommonResult deleteBsStudent = bsDeleteStudent(su);
                            if(!deleteBsStudent.isSuccess()){
                                return CommonResult.fail(deleteBsStudent.getMessage());
                            }
                        }
                    }
                    else if(oldIdentity.intValue() == eIdentityStatu.Teacher.getValue()){ //原先角色为教师
                        //删除老班级关联
                        SmartClass classData = smartClassService.getSmartClassById(oldSchoolClass);
                        if(classData == null){
                            return CommonResult.fail("\u73ed\u7ea7\u6570\u636e\u65e0\u6548\uff0c\u66f4\u65b0\u5931\u8d25");
                        }
                        if(useXw == 1){
                            // 删除希沃教师
                            CommonResult deleteTeacher = SeewoDeleteTeacher(seewoClient,su.getPhone());
                            if(!deleteTeacher.isSuccess()){
                                return CommonResult.fail(deleteTeacher.getMessage());
                            }
                        }
                        if (useXw == 1) {
                            // 删除班主任
                            CommonResult deleteClass = SeewoDeleteTeacherMaster(seewoClient,
                                    classData.getClassUid(), su.getPhone());
                            if (!deleteClass.isSuccess()) {
                                return CommonResult.fail(deleteClass.getMessage());
                            }
                        }
                        if(useBs == 1){
                            // 百胜删除教师信息
                            CommonResult bsDeleteStaff = bsDeleteTeacher(oldStaffNo);
                            if(!bsDeleteStaff.isSuccess()){
                                return CommonResult.fail(bsDeleteStaff.getMessage());
                            }
                        }
                    }
                    if(useXw == 1) {
                        // 希沃家校同步
                        List<SmartFamilyIndex> indexs = smartFamilyIndexService.querySmartFamilyByCardNo(su.getCardNo());
                        if(indexs != null && indexs.size() >= 4){
                            return CommonResult.fail("\u7ed1\u5b9a\u5931\u8d25\uff0c\u5e0c\u6c83\u5b66\u751f\u5bb6\u957f\u6700\u591a\u7ed1\u5b9a\u56db\u4e2a\u5bb6\u957f");
                        }
                        CommonResult insertOrUpdate = insertOrUpdateStudentParent(seewoClient,studentDatas,
                                su.getName(), su.getPhone(),true);
                        if(!insertOrUpdate.isSuccess()){
                            return CommonResult.fail(insertOrUpdate.getMessage());
                        }
                    }
                }
            }
        }
        else if(usur.getIdentityId().intValue() == eIdentityStatu.Student.getValue()){
            if(usur.getGrade() == null){
                return CommonResult.fail("\u5b66\u751f\u5e74\u7ea7\u4e0d\u80fd\u4e3a\u7a7a");
            }
            if(usur.getSchoolClass() == null){
                return CommonResult.fail("\u5b66\u751f\u73ed\u7ea7\u4e0d\u80fd\u4e3a\u7a7a");
            }
            SmartClass classData = smartClassService.getSmartClassById(su.getSchoolClass());
            if(classData == null){
                return CommonResult.fail("\u73ed\u7ea7\u6570\u636e\u65e0\u6548\uff0c\u66f4\u65b0\u5931\u8d25");
            }
            SmartGrade gradeData = smartGradeService.querySmartGradeById(Integer.valueOf(su.getGrade()));
            if(gradeData == null){
                return CommonResult.fail("\u5e74\u7ea7\u6570\u636e\u65e0\u6548\uff0c\u65b0\u589e\u5931\u8d25");
            }
            if(!changeIdentity){
                if(useXw == 1){
                    // 修改希沃学生
                    CommonResult updateStudent = SeewoUpdateStudent(seewoClient,su);
                    if(!updateStudent.isSuccess()){
                        if(updateStudent.getMessage().equals("\u5b66\u751f\u4e0d\u5b58\u5728")){
                            CommonResult<String> insertStudent = SeewoInsertStudent(seewoClient,su.getName(),su.getCardNo(),su.getSexId(),
                                    su.getPhone(),classData.getClassUid());
                            if(!insertStudent.isSuccess()){
                                return CommonResult.fail(insertStudent.getMessage());
                            }
                        }

                    }
                    List<PhotoServiceSavePhotosParam.ThirdSavePhotoQuery> photoList = new ArrayList<>();
                    PhotoServiceSavePhotosParam.ThirdSavePhotoQuery photo = new PhotoServiceSavePhotosParam.ThirdSavePhotoQuery();
                    photo.setPhotoUrl(su.getHeadImage());
                    photo.setUserCode(su.getCardNo());
                    photoList.add(photo);
                    // 修改学生头像
                    CommonResult result = SeewoInsertBatchPhoto(seewoClient,photoList,eSeewoUserType.Student.getValue());
                    if(!result.isSuccess()){
                        return result;
                    }
                }
                if(useBs == 1){
                    // 修改百胜学生
                    String startTime = TimeExchange.DateToString(new Date(),"yyyy-MM-dd HH:mm:ss");
                    String endTime = queryGraduationYear(gradeData.getGradeNo());
                    CommonResult updateBsStudent = bsUpdateStudent(su,startTime,endTime);
                    if(!updateBsStudent.isSuccess()){
                        if(updateBsStudent.getMessage().equals("\u4eba\u5458\u4e0d\u5b58\u5728\u6216\u5df2\u5220\u9664")){
                            //不存在则新增学生
                            CommonResult<String> insertBsStudent = bsInsertStudent(usur.getName(),usur.getCardNo(),usur.getSexId(),
                                    usur.getHeadImage(),usur.getTimeGroupId(),classData.getBsClassNo(),startTime,endTime);
                            if(!insertBsStudent.isSuccess()){
                                return CommonResult.fail(insertBsStudent.getMessage());
                            }
                            //回写百胜编号
                            su.setBsStudentNo(insertBsStudent.getData());
                        }
                        else
                        {
                            return CommonResult.fail(updateBsStudent.getMessage());
                        }

                    }
                }
            }
            else{
                if(useXw == 1){
                    // 新增希沃学生
                    CommonResult<String> insertStudent = SeewoInsertStudent(seewoClient,su.getName(),su.getCardNo(),su.getSexId(),
                            su.getPhone(),classData.getClassUid());
                    if(!insertStudent.isSuccess()){
                        return CommonResult.fail(insertStudent.getMessage());
                    }
                    su.setXwStudentUid(insertStudent.getData());
                    List<PhotoServiceSavePhotosParam.ThirdSavePhotoQuery> photoList = new ArrayList<>();
                    PhotoServiceSavePhotosParam.ThirdSavePhotoQuery photo = new PhotoServiceSavePhotosParam.ThirdSavePhotoQuery();
                    photo.setPhotoUrl(su.getHeadImage());
                    photo.setUserCode(su.getCardNo());
                    photoList.add(photo);
                    // 修改学生头像
                    CommonResult result = SeewoInsertBatchPhoto(seewoClient,photoList,eSeewoUserType.Student.getValue());
                    if(!result.isSuccess()){
                        return result;
                    }
                }
                if(useBs == 1){
                    // 新增百胜学生
                    String startTime = TimeExchange.DateToString(new Date(),"yyyy-MM-dd HH:mm:ss");
                    String endTime = queryGraduationYear(gradeData.getGradeNo());
                    CommonResult<String> insertBsStudent = bsInsertStudent(su.getName(),su.getCardNo(),su.getSexId(),
                            su.getHeadImage(),su.getTimeGroupId(),classData.getBsClassNo(),startTime,endTime);
                    if(!insertBsStudent.isSuccess()){
                        // 如果百胜失败，删除希沃数据
                        CommonResult delSeewoStudent = SeewoDeleteStudent(seewoClient,classData.getClassUid(),
                                oldCardNo);
                        if(!delSeewoStudent.isSuccess()){
                            return CommonResult.fail(delSeewoStudent.getMessage());
                        }
                        return CommonResult.fail("\u5207\u6362\u8eab\u4efd\u540e\uff0c"+insertBsStudent.getMessage()+"\uff0c\u767e\u80dc\u65e0\u6cd5\u63d2\u5165\u5b66\u751f\u6570\u636e");
                    }
                    //回写百胜编号
                    su.setBsStudentNo(insertBsStudent.getData());
                }
                //原先角色为家长
                if(oldIdentity.intValue() == eIdentityStatu.Parent.getValue()){
                    List<SmartUser> studentDatas = smartUserService.getSmartUserIds(Arrays.asList(oldAffiliate.split(",")));
                    if(useXw == 1){
                        CommonResult deleteResult = deleteOldParentShip(seewoClient,studentDatas,su.getPhone());
                        if(!deleteResult.isSuccess()){
                            return CommonResult.fail(deleteResult.getMessage());
                        }
                        //清空家长关联表数据
                        smartFamilyIndexService.deleteSmartFamilyByPhone(su.getPhone());
                    }
                }
                //原先角色为教师
                else if(oldIdentity.intValue() == eIdentityStatu.Teacher.getValue()){
                    SmartClass oldClassData = smartClassService.getSmartClassById(oldSchoolClass);
                    if(oldClassData == null){
                        return CommonResult.fail("\u73ed\u7ea7\u6570\u636e\u65e0\u6548\uff0c\u66f4\u65b0\u5931\u8d25");
                    }

                    if(useXw == 1){
                        // 删除希沃教师
                        CommonResult deleteSeewoTeacher = SeewoDeleteTeacher(seewoClient,su.getPhone());
                        if(!deleteSeewoTeacher.isSuccess()){
                            return CommonResult.fail(deleteSeewoTeacher.getMessage());
                        }
                    }
                    if(useXw == 1){
                        // 删除班主任
                        CommonResult deleteClass = SeewoDeleteTeacherMaster(seewoClient,
                                oldClassData.getClassUid(), su.getPhone());
                        if(!deleteClass.isSuccess()){
                            return CommonResult.fail(deleteClass.getMessage());
                        }
                    }
                    if(useBs == 1){
                        // 百胜删除教师信息
                        CommonResult deleteStaff = bsDeleteTeacher(oldStaffNo);
                        if(!deleteStaff.isSuccess()){
                            return CommonResult.fail(deleteStaff.getMessage());
                        }
                    }
                }
            }
        }
        else if(usur.getIdentityId().intValue() == eIdentityStatu.Teacher.getValue()){   //教师
            if(!changeIdentity){
                if(useXw == 1){
                    // 修改希沃教师
                    CommonResult<String> updateTeacher = SeewoUpdateTeacher(seewoClient,su.getPhone(),
                            su.getName(),su.getHeadImage());
                    if(!updateTeacher.isSuccess()){
                        return CommonResult.fail(updateTeacher.getMessage());
                    }
                    su.setXwTeacherCode(updateTeacher.getData());
                    List<PhotoServiceSavePhotosParam.ThirdSavePhotoQuery> photoList = new ArrayList<>();
                    PhotoServiceSavePhotosParam.ThirdSavePhotoQuery photo = new PhotoServiceSavePhotosParam.ThirdSavePhotoQuery();
                    photo.setPhotoUrl(su.getHeadImage());
                    photo.setUserCode(su.getPhone());
                    photoList.add(photo);
                    // 修改教师头像
                    CommonResult result = SeewoInsertBatchPhoto(seewoClient,photoList,eSeewoUserType.Teacher.getValue());
                    if(!result.isSuccess()){
                        return result;
                    }
                }
                //判断是否为班主任
                if(su.getDuties().intValue() == eDuties.ClassTeacher.getValue()){  //是班主任

                    SmartClass classData = smartClassService.getSmartClassById(su.getSchoolClass());
                    if(classData == null){
                        return CommonResult.fail("\u73ed\u7ea7\u6570\u636e\u65e0\u6548\uff0c\u65b0\u589e\u5931\u8d25");
                    }

                    if(useXw == 1){
                        // 希沃添加班主任
                        CommonResult master = SeewoPushMaster(seewoClient,su.getPhone(),classData.getClassUid());
                        if(!master.isSuccess()){
                            return CommonResult.fail(master.getMessage());
                        }
                    }
                }

                SmartDepartment departmentData = smartDepartmentService.getSmartById(su.getDepartmentId());
                if(departmentData == null){
                    return CommonResult.fail("\u90e8\u95e8\u6570\u636e\u65e0\u6548\uff0c\u66f4\u65b0\u6559\u5e08\u5931\u8d25");
                }
                String departmentNo = departmentData.getBsDepartmentNo();
                if(departmentNo == null){
                    return CommonResult.fail("\u767e\u80dc\u90e8\u95e8\u7f16\u53f7\u4e3a\u7a7a\uff0c\u65b0\u589e\u6559\u5e08\u5931\u8d25");
                }
                if(useBs == 1){
                    // 修改百胜教师信息
                    String startTime = TimeExchange.DateToString(new Date(),"yyyy-MM-dd HH:mm:ss");
                    String endTime = TimeExchange.addYear(20);
                    CommonResult<String> updateStaff = updateBsTeacher(su,departmentNo,startTime,endTime);
                    if(!updateStaff.isSuccess()){
                        return CommonResult.fail(updateStaff.getMessage());
                    }
                    su.setBsStaffCode(updateStaff.getData());
                }
            }
            else {
                if(oldIdentity.intValue() == eIdentityStatu.Parent.getValue()){
                    List<SmartUser> studentDatas = smartUserService.getSmartUserIds(Arrays.asList(oldAffiliate.split(",")));
                    if(useXw == 1){
                        CommonResult deleteResult = deleteOldParentShip(seewoClient,studentDatas,su.getPhone());
                        if(!deleteResult.isSuccess()){
                            return CommonResult.fail(deleteResult.getMessage());
                        }
                        //清空家长关联表数据
                        smartFamilyIndexService.deleteSmartFamilyByPhone(su.getPhone());
                    }
                }
                //原先角色为学生
                else if(oldIdentity.intValue() == eIdentityStatu.Student.getValue()){
                    SmartClass classData = smartClassService.getSmartClassById(oldSchoolClass);
                    if(classData == null){
                        return CommonResult.fail("\u73ed\u7ea7\u6570\u636e\u65e0\u6548\uff0c\u66f4\u65b0\u5931\u8d25");
                    }
                    if(useXw == 1){
                        // 删除希沃学生
                        CommonResult deleteStudent = SeewoDeleteStudent(seewoClient,classData.getClassUid(),oldCardNo);
                        if(!deleteStudent.isSuccess()){
                            return CommonResult.fail(deleteStudent.getMessage());
                        }
                    }
                    if(useBs == 1){
                        // 百胜数据同步，删除学生
                        CommonResult deleteBsStudent = bsDeleteStudent(su);
                        if(!deleteBsStudent.isSuccess()){
                            return CommonResult.fail(deleteBsStudent.getMessage());
                        }
                    }
                }

                if(useXw == 1){
                    // 新增希沃教师
                    CommonResult<String> insertTeacher = SeewoInsertTeacher(seewoClient,su.getPhone(),
                            su.getName(),su.getHeadImage());
                    if(!insertTeacher.isSuccess()){
                        return CommonResult.fail(insertTeacher.getMessage());
                    }
                    su.setXwTeacherCode(insertTeacher.getData());
                    List<PhotoServiceSavePhotosParam.ThirdSavePhotoQuery> photoList = new ArrayList<>();
                    PhotoServiceSavePhotosParam.ThirdSavePhotoQuery photo = new PhotoServiceSavePhotosParam.ThirdSavePhotoQuery();
                    photo.setPhotoUrl(su.getHeadImage());
                    photo.setUserCode(su.getPhone());
                    photoList.add(photo);
                    // 修改教师头像
                    CommonResult result = SeewoInsertBatchPhoto(seewoClient,photoList,eSeewoUserType.Teacher.getValue());
                    if(!result.isSuccess()){
                        return result;
                    }
                }
                //判断是否为班主任
                if(su.getDuties().intValue() == eDuties.ClassTeacher.getValue()){  //是班主任

                    SmartClass classData = smartClassService.getSmartClassById(su.getSchoolClass());
                    if(classData == null){
                        return CommonResult.fail("\u73ed\u7ea7\u6570\u636e\u65e0\u6548\uff0c\u65b0\u589e\u5931\u8d25");
                    }

                    if(useXw == 1){
                        // 希沃添加班主任
                        CommonResult master = SeewoPushMaster(seewoClient,su.getPhone(),classData.getClassUid());
                        if(!master.isSuccess()){
                            return CommonResult.fail(master.getMessage());
                        }
                    }
                }
                SmartDepartment departmentData = smartDepartmentService.getSmartById(su.getDepartmentId());
                if(departmentData == null){
                    return CommonResult.fail("\u90e8\u95e8\u6570\u636e\u65e0\u6548\uff0c\u65b0\u589e\u6559\u5e08\u5931\u8d25");
                }
                String departmentNo = departmentData.getBsDepartmentNo();
                if(departmentNo == null){
                    return CommonResult.fail("\u767e\u80dc\u90e8\u95e8\u7f16\u53f7\u4e3a\u7a7a\uff0c\u65b0\u589e\u6559\u5e08\u5931\u8d25");
                }
                if(useBs == 1){
                    // 新增百胜教师信息
                    String startTime = TimeExchange.DateToString(new Date(),"yyyy-MM-dd HH:mm:ss");
                    String endTime = TimeExchange.addYear(20);
                    CommonResult<String> insertStaff = bsInsertTeacher(su,departmentNo,startTime,endTime);
                    if(!insertStaff.isSuccess()){
                        return CommonResult.fail(insertStaff.getMessage());
                    }
                    su.setBsStaffCode(insertStaff.getData());
                }
            }
        }

        int result = smartUserService.updateSmartUser(su);

        return result > 0 ? CommonResult.ok("\u4fee\u6539\u6210\u529f") : CommonResult.fail("\u4fee\u6539\u5931\u8d25");
    }

}
