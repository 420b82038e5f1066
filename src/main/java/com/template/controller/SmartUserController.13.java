package com.template.controller;
import com.baomidou.mybatisplus.core.toolkit.ObjectUtils;
import com.seewo.open.sdk.DefaultSeewoClient;
import com.seewo.open.sdk.SeewoClient;
import com.seewo.open.sdk.auth.Account;
import com.template.annotation.DESRespondSecret;
import com.template.api.SmartUserControllerAPI;
import com.template.common.utils.TimeExchange;
import com.template.common.utils.paramUtils;
import com.template.config.SeewoConfig;
import com.template.model.enumModel.eIdentityStatu;
import com.template.model.pojo.SmartClass;
import com.template.model.pojo.SmartDepartment;
import com.template.model.pojo.SmartFamilyIndex;
import com.template.model.pojo.SmartGrade;
import com.template.model.pojo.SmartTimeGroup;
import com.template.model.pojo.SmartUser;
import com.template.model.request.bindStudentRequest;
import com.template.model.request.setUserTimeGroupRequest;
import com.template.model.result.CommonResult;
import com.template.model.result.PageUtils;
import com.template.model.seewo.ParentServiceBatchSaveOrUpdateParentsParam;
import com.template.model.seewo.ParentServiceBatchSaveOrUpdateParentsRequest;
import com.template.model.seewo.ParentServiceBatchSaveOrUpdateParentsResult;
import com.template.model.vo.ClassUserDetailVo;
import com.template.model.vo.ClassUserVo;
import com.template.model.vo.SmartUserVo;
import com.template.model.vo.UserDeleteVo;
import com.template.services.SmartClassService;
import com.template.services.SmartDepartmentService;
import com.template.services.SmartFamilyIndexService;
import com.template.services.SmartGradeService;
import com.template.services.SmartTimeGroupService;
import com.template.services.SmartUserService;
import java.time.LocalDate;
import java.time.Year;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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
    private SmartTimeGroupService smartTimeGroupService;

    @Autowired
    private SmartFamilyIndexService smartFamilyIndexService;


    private static Logger logger = LoggerFactory.getLogger(SmartUserController.class);

    @Override
    @DESRespondSecret(validated = true)
    public CommonResult bindStudent(bindStudentRequest bsr, BindingResult bindingResult) {
        if(bindingResult.hasErrors()){
            String st = paramUtils.getParamError(bindingResult);
            return CommonResult.fail(st);
        }

        SmartUser parentUser = smartUserService.getSmartById(bsr.getUserId());
        if (parentUser == null) {
            return CommonResult.fail("当前用户信息无效，绑定失败！");
        }

        if (parentUser.getIdentityId() != eIdentityStatu.Parent.getValue()) {
            return CommonResult.fail("当前用户身份无法进行绑定操作");
        }

        SmartUser studentUser = smartUserService.queryUserInfo(bsr.getName(), bsr.getCardNo(), bsr.getIdCard());
        if (studentUser == null) {
            return CommonResult.fail("当前学生不存在，绑定失败！");
        }

        if(parentUser.getAffiliate() == null){
            parentUser.setAffiliate(String.valueOf(studentUser.getId()));
        } else {
            List<String> affiliates = new ArrayList<>();
            affiliates = Arrays.asList(parentUser.getAffiliate().split(","));
            long existCount = affiliates.stream().filter(e -> e.equals(String.valueOf(studentUser.getId()))).count();
            if (existCount > 0) {
                return CommonResult.fail("当前学生信息已绑定过，请勿重复操作！");
            }
            parentUser.setAffiliate(parentUser.getAffiliate() + "," + studentUser.getId());
        }

        List<SmartFamilyIndex> indexs = smartFamilyIndexService.querySmartFamilyByCardNo(studentUser.getCardNo());
        if(indexs != null && indexs.size() >= 4){
            return CommonResult.fail("绑定失败，希沃学生家长最多绑定四个家长");
        }

        int index = 0;
        if(indexs != null) {
            for (SmartFamilyIndex data : indexs) {
                if(data.getIndexData() == index && index < 3)
                    index++;
                else
                    break;
            }
        }

        SeewoClient seewoClient = new DefaultSeewoClient(new Account(seewoConfig.getAppId(), seewoConfig.getAppSecret()));
        ParentServiceBatchSaveOrUpdateParentsParam param = new ParentServiceBatchSaveOrUpdateParentsParam();
        ParentServiceBatchSaveOrUpdateParentsParam.RequestBody requestBody = ParentServiceBatchSaveOrUpdateParentsParam.RequestBody.
                builder().build();
        param.setRequestBody(requestBody);

        ParentServiceBatchSaveOrUpdateParentsParam.Query query = ParentServiceBatchSaveOrUpdateParentsParam.Query.builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .build();
        requestBody.setQuery(query);

        ParentServiceBatchSaveOrUpdateParentsParam.StudentParentsItem studentParents = ParentServiceBatchSaveOrUpdateParentsParam.StudentParentsItem.builder()
                .studentCode(studentUser.getCardNo())
                .build();
        query.setStudentParents(Collections.singletonList(studentParents));

        ParentServiceBatchSaveOrUpdateParentsParam.ParentsItem parents = ParentServiceBatchSaveOrUpdateParentsParam.ParentsItem.builder()
                .name(parentUser.getName())
                .phone(parentUser.getPhone())
                .index(index)
                .build();
        studentParents.setParents(Collections.singletonList(parents));
        param.setRequestBody(requestBody);
        ParentServiceBatchSaveOrUpdateParentsRequest request = new ParentServiceBatchSaveOrUpdateParentsRequest(param);
        logger.info("入参：" + request);
        ParentServiceBatchSaveOrUpdateParentsResult result = seewoClient.invoke(request);
        logger.info("出参：" + result);
        if (result == null) {
            return CommonResult.fail("希沃学生家长数据添加失败！");
        }

        if(!result.getResponseBody().getCode().equals("000000")) {
            return CommonResult.fail(result.getResponseBody().getMessage());
        }

        int updateResult = smartUserService.updateSmartUser(parentUser);
        return updateResult > 0 ? CommonResult.ok("绑定成功") : CommonResult.fail("绑定失败");
    }

    @Override
    public CommonResult queryUserData(int id) {
        SmartUserVo user = smartUserService.querySmartUserById(id);
        return CommonResult.ok(user);
    }

    @Override
    public CommonResult queryUserDeletePage(int currentPage, int pageCount) {
        PageUtils<UserDeleteVo> result = smartUserService.queryUserDeletePage(currentPage, pageCount);
        List<SmartDepartment> departments = smartDepartmentService.list(null);
        for (UserDeleteVo data: result.getList()) {
            data.setIdentityStr(eIdentityStatu.stringOf(data.getIdentityId()));

            Optional<SmartDepartment> department = (Optional<SmartDepartment>) departments.
                    stream().filter(e -> e.getId().equals(data.getDepartmentId())).findFirst();
            if (department != null && department.isPresent()) {
                String departmentName = QueryParentDepartments(department.get().getParentId(), departments, null);
                data.setDepartmentStr(departmentName);
            }
        }
        return CommonResult.ok(result);
    }

    @Override
    public CommonResult queryClassUser(int userId, String keyWord) {
        SmartUser userData = smartUserService.getSmartById(userId);
        if(userData == null) {
            return CommonResult.fail("未查到用户信息，获取失败");
        }

        if (userData.getSchoolClass() == null) {
            return CommonResult.fail("当前用户所在班级为空，获取失败");
        }

        SmartClass classData = smartClassService.getSmartClassById(userData.getSchoolClass());
        if (classData == null) {
            return CommonResult.fail("班级数据为空，获取失败");
        }

        List<SmartDepartment> departments = smartDepartmentService.list(null);
        if (departments == null) {
            return CommonResult.fail("部门数据为空，获取失败");
        }
        String departmentName = classData.getName().replace("年级", "") + "学生";;
        Optional<SmartDepartment> department = departments.stream().filter(e -> e.getName().equals(departmentName)).findFirst();
        if (department != null && department.isPresent()) {
            String departmentStr = QueryParentDepartments(department.get().getParentId(), departments, null);
            ClassUserVo result = new ClassUserVo();
            result.setClassId(userData.getSchoolClass());
            result.setName(departmentStr);
            List<ClassUserDetailVo> userDetails = new ArrayList<>();
            List<SmartUser> users = smartUserService.queryUsersByClass(userData.getSchoolClass());
            if (users != null && users.size() > 0) {
                List<SmartTimeGroup> timeGroups = smartTimeGroupService.list(null);
                for (SmartUser user : users) {
                    ClassUserDetailVo userDetail = new ClassUserDetailVo();
                    userDetail.setId(user.getId());
                    userDetail.setName(user.getName());
                    userDetail.setCardNo(user.getCardNo());
                    Optional<SmartTimeGroup> timeGroup = timeGroups.stream().filter(e -> e.getId().equals(user.getTimeGroupId())).findFirst();
                    if (timeGroup != null && timeGroup.isPresent()) {
                        userDetail.setTimeGroup(timeGroup.get().getName());
                    }
                    userDetails.add(userDetail);
                }
                if (!ObjectUtils.isEmpty(keyWord)) {
                    userDetails = userDetails.stream().filter(e -> (e.getName() != null && e.getName().contains(keyWord))
                            || (e.getTimeGroup() != null && e.getTimeGroup().contains(keyWord))).collect(Collectors.toList());
                }
            }
            result.setUserDetails(userDetails);
            return CommonResult.ok(result);
        } else {
            return CommonResult.fail("部门数据为空，获取失败");
        }
    }

    @Override
    public CommonResult setUserTimeGroup(setUserTimeGroupRequest isur, BindingResult bindingResult) throws Exception {
        if(bindingResult.hasErrors()){
            String st = paramUtils.getParamError(bindingResult);
            return CommonResult.fail(st);
        }

        logger.info("批量设置时间组1" + TimeExchange.getDateMillS());
        // 判断时间组
        SmartTimeGroup timeGroup = smartTimeGroupService.queryTimeGroupById(isur.getTimeGroupId());
        if(timeGroup == null)
            return CommonResult.fail("时间组数据无效，批量同步时间组失败！");

        logger.info("批量设置时间组2" + TimeExchange.getDateMillS());
        // 判断用户组
        List<SmartUser> users = smartUserService.getSmartUserByIds(isur.getIds());
        if(users == null)
            return CommonResult.fail("用户数据无效，批量同步时间组失败！");

        logger.info("批量设置时间组3" + TimeExchange.getDateMillS());
        List<SmartGrade> grades = smartGradeService.list(null);
        List<SmartClass> classes = smartClassService.list(null);
        logger.info("批量设置时间组4" + TimeExchange.getDateMillS());
        for(SmartUser user: users) {
            user.setTimeGroupId(isur.getTimeGroupId());

            Optional<SmartGrade> oGrade = grades.stream().filter(e -> e.getId().equals(Integer.valueOf(user.getGrade()))).findFirst();
            if (oGrade != null && oGrade.isPresent()) {
                Optional<SmartClass> oClass = classes.stream().filter(e -> e.getId().equals(user.getSchoolClass())).findFirst();
                if (oClass != null && oClass.isPresent()) {
                    long stime = System.currentTimeMillis();
                    logger.info("开始循环调用百胜一次：" + TimeExchange.getDateMillS());
                    String startTime = TimeExchange.DateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
                    String endTime = queryGraduationYear(oGrade.get().getGradeNo());
                    CommonResult<String> updateBsStudent = bsTUpdateStudent(user, oClass.get().getBsClassNo(), startTime, endTime);
                    if (!updateBsStudent.isSuccess()) {
                        return CommonResult.fail(updateBsStudent.getMessage());
                    }
                    long etime = System.currentTimeMillis();
                    System.out.printf("结束循环调用百胜一次，执行时长：%d 毫秒.", etime - stime);
                } else {
                    return CommonResult.fail("班级数据无效，批量同步时间组失败！");
                }
            }else {
                return CommonResult.fail("年级数据无效，批量同步时间组失败！");
            }
        }
        logger.info("循环结束：" + TimeExchange.getDateMillS());

        boolean updateBatch = smartUserService.updateUserBatchById(users);
        logger.info("存储结束：" + TimeExchange.getDateMillS());

        return updateBatch ? CommonResult.ok("批量同步成功") : CommonResult.fail("批量同步失败");
    }

    /**
     * 根据手机号查用户信息
     */
    @Override
    public CommonResult getPhoneUser(String phone) {
        if (ObjectUtils.isEmpty(phone)){
            return CommonResult.fail("参数异常");
        }
        SmartUser smartUser = smartUserService.getPhoneUser(phone);
        return CommonResult.ok(smartUser);
    }

    /**
     * 根据手机号查学生信息
     */
    @Override
    public CommonResult getPhoneAffiliate(String phone) {
        if (ObjectUtils.isEmpty(phone)){
            return CommonResult.fail("参数异常");
        }
        SmartUser smartUser = smartUserService.getPhoneUser(phone);
        String affiliate = smartUser == null ? null : smartUser.getAffiliate();
        if (ObjectUtils.isEmpty(affiliate)){
            return CommonResult.fail("未关联学生");
        }
        List<SmartUser> smartUsers = smartUserService.getAffiliateUser(affiliate);
        return CommonResult.ok(smartUsers);
    }

    public String eGroupTime(Integer id) {
        SmartTimeGroup result = smartTimeGroupService.queryTimeGroupById(id);
        return result == null ? "" : result.getBsno();
    }

    public Integer eGroupTime(String name) {
        SmartTimeGroup result = smartTimeGroupService.queryTimeGroupByName(name);
        return result == null ? 0 : result.getId();
    }

    public String queryGraduationYear(int grade) {
        String endTime = "";
        int endYear = Year.now().getValue();
        LocalDate currentDate = LocalDate.now();
        switch (grade) {
            case 7:
                if (currentDate.getMonthValue() < 9) {
                    endYear += 2;
                } else {
                    endYear += 3;
                }
                break;

            case 8:
                if (currentDate.getMonthValue() < 9) {
                    endYear += 1;
                } else {
                    endYear += 2;
                }
                break;

            default:
                break;
        }
        endTime = endYear + "-08-31 23:59:59";
        return endTime;
    }

}
