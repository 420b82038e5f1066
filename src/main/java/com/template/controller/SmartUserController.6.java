package com.template.controller;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.seewo.open.sdk.DefaultSeewoClient;
import com.seewo.open.sdk.SeewoClient;
import com.seewo.open.sdk.auth.Account;
import com.template.annotation.DESRespondSecret;
import com.template.api.SmartUserControllerAPI;
import com.template.common.utils.AesTestOne;
import com.template.common.utils.CommonUtil;
import com.template.common.utils.RequestUtils;
import com.template.common.utils.TimeExchange;
import com.template.common.utils.paramUtils;
import com.template.config.ControlConfig;
import com.template.config.SeewoConfig;
import com.template.model.enumModel.eDuties;
import com.template.model.enumModel.eIdentityStatu;
import com.template.model.enumModel.eLogOff;
import com.template.model.enumModel.eSeewoUserType;
import com.template.model.pojo.SmartClass;
import com.template.model.pojo.SmartDepartment;
import com.template.model.pojo.SmartGrade;
import com.template.model.pojo.SmartTimeGroup;
import com.template.model.pojo.SmartUser;
import com.template.model.request.insertSmartUserRequest;
import com.template.model.result.CommonResult;
import com.template.model.seewo.PhotoServiceSavePhotosParam;
import com.template.model.vo.BsTimeGroupNoListVo;
import com.template.model.vo.BsTimeGroupNoVo;
import com.template.model.vo.BsTimeGroupVo;
import com.template.model.vo.TimeGroupVo;
import com.template.services.SmartClassService;
import com.template.services.SmartDepartmentService;
import com.template.services.SmartGradeService;
import com.template.services.SmartTimeGroupService;
import com.template.services.SmartUserService;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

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

    @Resource
    private ControlConfig controlConfig;

    @Autowired
    private SmartUserService smartUserService;

    @Autowired
    private SmartGradeService smartGradeService;

    @Autowired
    private SmartClassService smartClassService;

    @Autowired
    private SmartDepartmentService smartDepartmentService;

    @Autowired
    private SmartTimeGroupService smartTimeGroupService;

    /**
     * 获取时间组
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult timeGroups() throws Exception {
        List<TimeGroupVo> result = new ArrayList<>();
        String appId = controlConfig.getAppId();
        String schoolno = controlConfig.getSchoolCode();
        String timestamp = TimeExchange.DateNowTimeStamo();
        String appSecret = controlConfig.getAppSecret();
        String url = controlConfig.getUrl() + "timegroup/searchtimegroup";
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("appid", appId);
        String str = "{\"pageindex\":\"1\",\"pagesize\":\"20\"}";
        String aesStr = URLEncoder.encode(AesTestOne.encrypt(str, controlConfig.getAppSecret()), "UTF-8");
        jsonobject.put("data", aesStr);
        jsonobject.put("schoolno", schoolno);
        jsonobject.put("timestamp", timestamp);
        String md5Str = "appid=" + appId + "&data=" + "{\"pageindex\":\"" + 1 + "\",\"pagesize\":\"" + 20 + "\"}" + "&schoolno=" + schoolno + "&timestamp=" + timestamp + "&key=" + appSecret;
        String sign = CommonUtil.MD5(md5Str);
        jsonobject.put("sign", sign);
        String bsResult = RequestUtils.httpPost(url, jsonobject.toJSONString());
        ObjectMapper objectMapper = new ObjectMapper();
        BsTimeGroupVo bsDataResult = objectMapper.readValue(bsResult, BsTimeGroupVo.class);
        if (!bsResult.contains("查询成功")) {
            return CommonResult.fail(bsDataResult.getMsg());
        }
        String decodedUrl = URLDecoder.decode(bsDataResult.getData(), "UTF-8");
        BsTimeGroupNoVo timeGroupNos = objectMapper.readValue(AesTestOne.decrypt(decodedUrl, controlConfig.getAppSecret()), BsTimeGroupNoVo.class);
        // 查询数据库时间组
        List<SmartTimeGroup> groups = smartTimeGroupService.queryTimeGroups();
        // 新增
        List<SmartTimeGroup> newGroups = new ArrayList<>();
        // 修改
        List<SmartTimeGroup> oldGroups = new ArrayList<>();
        if (timeGroupNos.getData() != null) {
            for (BsTimeGroupNoListVo timeGroup : timeGroupNos.getData()) {
                Optional<SmartTimeGroup> oGroup = groups == null ? null : groups.stream().filter(e -> e.getBsno().equals(timeGroup.getTg_no())).findFirst();
                if (oGroup != null && oGroup.isPresent()) {
                    // 修改
                    SmartTimeGroup oldData = new SmartTimeGroup();
                    oldData.setId(oGroup.get().getId());
                    oldData.setBsno(timeGroup.getTg_no());
                    oldData.setName(timeGroup.getTg_name());
                    oldData.setRemark(timeGroup.getTg_remark());
                    oldGroups.add(oldData);
                } else {
                    // 新增
                    SmartTimeGroup newData = new SmartTimeGroup();
                    newData.setBsno(timeGroup.getTg_no());
                    newData.setName(timeGroup.getTg_name());
                    newData.setRemark(timeGroup.getTg_remark());
                    newGroups.add(newData);
                }
            }
        }
        if (oldGroups != null && oldGroups.size() > 0) {
            boolean updateGroup = smartTimeGroupService.updateSmartTimeGroups(oldGroups);
            if (!updateGroup) {
                return CommonResult.fail("获取时间组失败");
            }
        }
        if (newGroups != null && newGroups.size() > 0) {
            boolean insertGroup = smartTimeGroupService.insertSmartTimeGroups(newGroups);
            if (!insertGroup) {
                return CommonResult.fail("获取时间组失败");
            }
        }
        List<Integer> newDatas = oldGroups.stream().map(SmartTimeGroup::getId).collect(Collectors.toList());
        List<Integer> oldDatas = groups.stream().map(SmartTimeGroup::getId).collect(Collectors.toList());
        List<Integer> deleteIds = oldDatas.stream().filter(item -> !newDatas.contains(item)).collect(Collectors.toList());
        if (deleteIds.size() > 0) {
            int deleted = smartTimeGroupService.deletedTimeGroupByIds(deleteIds);
            if (deleted <= 0) {
                throw new Exception("获取时间组失败！");
            }
        }
        List<SmartTimeGroup> groupDatas = smartTimeGroupService.queryTimeGroups();
        for (SmartTimeGroup groupData : groupDatas) {
            TimeGroupVo data = new TimeGroupVo();
            data.setId(groupData.getId());
            data.setName(groupData.getName());
            data.setRemark(groupData.getRemark());
            result.add(data);
        }
        return CommonResult.ok(result);
    }

    /**
     * 新增用户
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult insertSmartUser(insertSmartUserRequest isur, BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            String st = paramUtils.getParamError(bindingResult);
            return CommonResult.fail(st);
        }
        int useBs = 1;
        int useXw = 1;
        if (org.springframework.util.StringUtils.hasText(isur.getCardNo())) {
            int existCount = smartUserService.querySmartUserByCardNo(isur.getCardNo());
            if (existCount > 0) {
                return CommonResult.fail("当前学号已存在，请勿重复添加");
            }
        }
        SeewoClient seewoClient = new DefaultSeewoClient(new Account(seewoConfig.getAppId(), seewoConfig.getAppSecret()));
        SmartUser su = new SmartUser();
        su.setTimeGroupId(isur.getTimeGroupId());
        su.setCardNo(isur.getCardNo());
        su.setName(isur.getName());
        su.setIdentityId(isur.getIdentityId());
        su.setIdCard(isur.getIdCard());
        su.setSexId(isur.getSexId());
        su.setDepartmentId(isur.getDepartmentId());
        su.setHeadImage(isur.getHeadImage());
        su.setGrade(isur.getGrade());
        su.setCollege(isur.getCollege());
        su.setSpeciality(isur.getSpeciality());
        su.setSchoolClass(isur.getSchoolClass());
        su.setCampus(isur.getCampus());
        su.setDormitoryNumber(isur.getDormitoryNumber());
        su.setPhone(isur.getPhone());
        su.setAffiliate(StringUtils.join(isur.getAffiliate(), ","));
        su.setTitle(isur.getTitle());
        su.setAddress(isur.getAddress());
        su.setNation(isur.getNation());
        su.setOfStudent(isur.getOfStudent());
        su.setGraduate(isur.getGraduate());
        su.setDuties(isur.getDuties());
        su.setIsCancel(eLogOff.Unlogout.getValue());
        if (isur.getIdentityId().intValue() == eIdentityStatu.Parent.getValue()) {
            if (isur.getPhone() == null) {
                return CommonResult.fail("家长手机号不能为空");
            }
            if (isur.getAffiliate() == null) {
                return CommonResult.fail("被关联人不能为空");
            }
            if (isur.getAffiliate().size() <= 0) {
                return CommonResult.fail("被关联人不能为空");
            }
            List<SmartUser> studentDatas = smartUserService.getSmartUserIds(isur.getAffiliate());
            // 添加希沃:家长
            if (useXw == 1) {
                CommonResult insertOrUpdateStudent = insertOrUpdateStudentParent(seewoClient, studentDatas, isur.getName(), isur.getPhone(), true);
                if (!insertOrUpdateStudent.isSuccess()) {
                    return CommonResult.fail(insertOrUpdateStudent.getMessage());
                }
            }
        } else if (isur.getIdentityId().intValue() == eIdentityStatu.Student.getValue()) {
            if (isur.getGrade() == null) {
                return CommonResult.fail("学生年级不能为空");
            }
            if (isur.getSchoolClass() == null) {
                return CommonResult.fail("学生班级不能为空");
            }
            SmartClass classData = smartClassService.getSmartClassById(isur.getSchoolClass());
            if (classData == null) {
                return CommonResult.fail("班级数据无效，新增失败");
            }
            SmartGrade gradeData = smartGradeService.querySmartGradeById(Integer.valueOf(isur.getGrade()));
            if (gradeData == null) {
                return CommonResult.fail("年级数据无效，新增失败");
            }
            // 添加希沃:学生
            if (useXw == 1) {
                CommonResult<String> insertStudent = SeewoInsertStudent(seewoClient, isur.getName(), isur.getCardNo(), isur.getSexId(), isur.getPhone(), classData.getClassUid());
                if (!insertStudent.isSuccess()) {
                    return CommonResult.fail(insertStudent.getMessage());
                }
                su.setXwStudentUid(insertStudent.getData());
                List<PhotoServiceSavePhotosParam.ThirdSavePhotoQuery> photoList = new ArrayList<>();
                PhotoServiceSavePhotosParam.ThirdSavePhotoQuery photo = new PhotoServiceSavePhotosParam.ThirdSavePhotoQuery();
                photo.setPhotoUrl(su.getHeadImage());
                photo.setUserCode(su.getCardNo());
                photoList.add(photo);
                CommonResult result = SeewoInsertBatchPhoto(seewoClient, photoList, eSeewoUserType.Student.getValue());
                if (!result.isSuccess()) {
                    return result;
                }
            }
            // 添加百胜:学生
            if (useBs == 1) {
                String startTime = TimeExchange.DateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
                String endTime = queryGraduationYear(gradeData.getGradeNo());
                CommonResult<String> insertBsStudent = bsInsertStudent(isur.getName(), isur.getCardNo(), isur.getSexId(), isur.getHeadImage(), isur.getTimeGroupId(), classData.getBsClassNo(), startTime, endTime);
                if (!insertBsStudent.isSuccess()) {
                    return CommonResult.fail(insertBsStudent.getMessage());
                }
                su.setBsStudentNo(insertBsStudent.getData());
            }
        } else if (isur.getIdentityId().intValue() == eIdentityStatu.Teacher.getValue()) {
            if (isur.getTitle() == null) {
                return CommonResult.fail("老师职称不能为空");
            }
            if (isur.getPhone() == null) {
                return CommonResult.fail("老师手机号不能为空");
            }
            // 添加希沃:老师
            if (useXw == 1) {
                CommonResult<String> insertTeacher = SeewoInsertTeacher(seewoClient, isur.getPhone(), isur.getName(), isur.getHeadImage());
                if (!insertTeacher.isSuccess()) {
                    return CommonResult.fail(insertTeacher.getMessage());
                }
                su.setXwTeacherCode(insertTeacher.getData());
                List<PhotoServiceSavePhotosParam.ThirdSavePhotoQuery> photoList = new ArrayList<>();
                PhotoServiceSavePhotosParam.ThirdSavePhotoQuery photo = new PhotoServiceSavePhotosParam.ThirdSavePhotoQuery();
                photo.setPhotoUrl(su.getHeadImage());
                photo.setUserCode(su.getPhone());
                photoList.add(photo);
                CommonResult result = SeewoInsertBatchPhoto(seewoClient, photoList, eSeewoUserType.Teacher.getValue());
                if (!result.isSuccess()) {
                    return result;
                }
            }
            if (isur.getDuties().intValue() == eDuties.ClassTeacher.getValue()) {
                SmartClass classData = smartClassService.getSmartClassById(isur.getSchoolClass());
                if (classData == null) {
                    return CommonResult.fail("班级数据无效，新增失败");
                }
                // 添加希沃:老师设为班主任
                if (useXw == 1) {
                    CommonResult pushMaster = SeewoPushMaster(seewoClient, isur.getPhone(), classData.getClassUid());
                    if (!pushMaster.isSuccess()) {
                        return CommonResult.fail(pushMaster.getMessage());
                    }
                }
            }
            SmartDepartment departmentData = smartDepartmentService.getSmartById(isur.getDepartmentId());
            if (departmentData == null) {
                return CommonResult.fail("部门数据无效，新增教师失败");
            }
            String departmentNo = departmentData.getBsDepartmentNo();
            if (departmentNo == null) {
                return CommonResult.fail("百胜部门编号为空，新增教师失败");
            }
            // 添加百胜:老师
            if (useBs == 1) {
                String startTime = TimeExchange.DateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
                String endTime = TimeExchange.addYear(20);
                CommonResult<String> insertBsTeacher = bsInsertTeacher(su, departmentNo, startTime, endTime);
                if (!insertBsTeacher.isSuccess()) {
                    return CommonResult.fail(insertBsTeacher.getMessage());
                }
                su.setBsStaffCode(insertBsTeacher.getData());
            }
        }
        int result = smartUserService.insertSmartUser(su);
        return result > 0 ? CommonResult.ok("添加成功") : CommonResult.fail("添加失败");
    }

}
