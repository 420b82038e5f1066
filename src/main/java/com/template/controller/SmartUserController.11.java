package com.template.controller;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.ObjectUtils;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.template.annotation.DESRespondSecret;
import com.template.api.SmartUserControllerAPI;
import com.template.common.utils.AesUtils;
import com.template.common.utils.ExcelUtils;
import com.template.model.enumModel.eIdentityStatu;
import com.template.model.enumModel.eSexStatu;
import com.template.model.pojo.SmartAuthority;
import com.template.model.pojo.SmartClass;
import com.template.model.pojo.SmartDepartment;
import com.template.model.pojo.SmartDuties;
import com.template.model.pojo.SmartGrade;
import com.template.model.pojo.SmartIdentity;
import com.template.model.pojo.SmartUser;
import com.template.model.result.CommonResult;
import com.template.model.result.PageUtils;
import com.template.model.vo.AffiliateUserVo;
import com.template.model.vo.UserVo;
import com.template.services.SmartAuthorityService;
import com.template.services.SmartClassService;
import com.template.services.SmartDepartmentService;
import com.template.services.SmartDutiesService;
import com.template.services.SmartGradeService;
import com.template.services.SmartIdentityService;
import com.template.services.SmartUserService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

@RestController
@DESRespondSecret
public class SmartUserController implements SmartUserControllerAPI {

    @Autowired
    private SmartUserService smartUserService;

    @Autowired
    private SmartGradeService smartGradeService;

    @Autowired
    private SmartClassService smartClassService;

    @Autowired
    private SmartDutiesService smartDutiesService;

    @Autowired
    private SmartDepartmentService smartDepartmentService;

    @Autowired
    private SmartIdentityService smartIdentityService;

    @Autowired
    private SmartAuthorityService smartAuthorityService;

    @Override
    @DESRespondSecret(validated = true)
    public CommonResult queryPageSmartUser(int currentPage, int pageCount, Integer departmentId, String name, String userhead) {
        String userID = AesUtils.decrypt(userhead);
        SmartUser operateData = smartUserService.getSmartById(Integer.valueOf(userID));
        if (operateData == null) {
            return CommonResult.fail("用户信息不合法，无法查看");
        }

        //1.获取当前用户对应的权限
        QueryWrapper<SmartAuthority> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("user_id", operateData.getId());
        List<SmartAuthority> authorities = smartAuthorityService.getAuthorByKey(queryWrapper);
        if (authorities == null) {
            return CommonResult.fail("当前用户权限不足，无法查看对应部门数据");
        }

        if (authorities.size() <= 0) {
            return CommonResult.fail("当前用户权限不足，无法查看对应部门数据");
        }

        //2.获取当前用户在授权的部门,获取id集合
        List<String> viewAuthors = new ArrayList<>();
        List<String> manageAuthors = new ArrayList<>();
        for (SmartAuthority author : authorities) {
            //2.1 获取当前授权查看的部门
            List<String> views = org.springframework.util.StringUtils.hasText(author.getDepartmentView().trim()) ? Arrays.asList(author.getDepartmentView().trim().split(",")) : new ArrayList<>();
            if (views != null && views.size() > 0) {
                viewAuthors.addAll(views);
            }
            //2.2 获取当前授权管理的部门
            List<String> manages = org.springframework.util.StringUtils.hasText(author.getDepartmentManage().trim()) ? Arrays.asList(author.getDepartmentManage().trim().split(",")) : new ArrayList<>();
            if (manages != null && manages.size() > 0) {
                manageAuthors.addAll(manages);
            }
        }

        //3.集合合并并且去重
        List<String> AllAuths = new ArrayList<>();
        AllAuths.addAll(viewAuthors);
        AllAuths.addAll(manageAuthors);
        AllAuths = AllAuths.stream().distinct().collect(Collectors.toList());

        //4.查询当前部门的所有子目录
        List<Integer> childDepartmentIds = new ArrayList<>();
        List<SmartDepartment> departments = smartDepartmentService.list(null);

        childDepartmentIds.add(departmentId);
        QueryDepartmentTreeRecords(departmentId, departments, childDepartmentIds);
        if (departmentId == null) {
            childDepartmentIds = null;
        }

        //5.获取授权部门中配置的参数并且转换成对应集合信息
        List<Integer> authDepartments = new ArrayList<>();
        if (childDepartmentIds != null) {
            for (Integer child : childDepartmentIds) {
                if (AllAuths.contains(String.valueOf(child))) {
                    authDepartments.add(child);
                }
            }
        }

        PageUtils<UserVo> result = null;
        if (authDepartments != null && authDepartments.size() > 0) {
            result = smartUserService.querySmartUserPages(currentPage, pageCount, authDepartments, name);
        } else {
            IPage<UserVo> userData = new Page<>();
            result = new PageUtils<>(userData);
        }
        
        if (result != null && result.getList() != null) {
            //获取关联用户ID
            List<Integer> studentIds = new ArrayList<>();
            List<String> studentStrs = Arrays.asList(StringUtils.join(
                    result.getList().stream().map(UserVo::getAffiliate).collect(Collectors.toList()), ",")
                    .split(","));
            for (String studentStr: studentStrs) {
                if (!ObjectUtils.isEmpty(studentStr)) {
                    studentIds.add(Integer.valueOf(studentStr));
                }
            }

            List<SmartUser> students = studentIds != null && studentIds.size() > 0 ? smartUserService.getSmartUserByIds(studentIds) : new ArrayList<>();

            List<SmartClass> classs = smartClassService.list(null);
            List<SmartIdentity> idnetitys = smartIdentityService.list(null);
            for (UserVo data: result.getList()) {
                data.setTimeGroupName(eGroupTime(data.getTimeGroupId()));

                //2. 更新用户对应的身份status
                Optional<SmartIdentity> identityData = idnetitys.stream().filter(e -> e.getId().equals(data.getIdentityId())).findFirst();
                if (identityData != null && identityData.isPresent()) {
                    data.setIdentity(identityData.get().getName());
                }

                //3. 更新性别status
                data.setSex(eSexStatu.stringOf(data.getSexId()));

                //4. 更新部门信息
                Optional<SmartDepartment> departmentData = departments == null ? null : departments.stream().filter(e -> e.getId().equals(data.getDepartmentId())).findFirst();
                if (departmentData != null && departmentData.isPresent()) {
                    data.setDepartment(departmentData.get().getName());
                }

                //5. 更新班级信息
                Optional<SmartClass> nowClass = classs == null ? null : classs.stream().filter(e -> e.getId().equals(data.getSchoolClass())).findFirst();
                if (nowClass != null && nowClass.isPresent()) {
                    data.setClassStr(nowClass.get().getName());
                }

                //6. 获取关联用户详细信息
                List<AffiliateUserVo> datas = new ArrayList<>();
                if (data.getAffiliate() != null) {
                    List<String> affiliates = Arrays.asList(data.getAffiliate().split(","));
                    for (String a: affiliates) {
                        if (!ObjectUtils.isEmpty(a)) {
                            Optional<SmartUser> student = students.stream().filter(e -> e.getId().equals(Integer.valueOf(a))).findFirst();
                            if (student != null && student.isPresent()) {
                                AffiliateUserVo affiliate = new AffiliateUserVo();
                                affiliate.setId(student.get().getId());
                                affiliate.setName(student.get().getName());
                                affiliate.setCardNo(student.get().getCardNo());
                                affiliate.setDepartmentId(student.get().getDepartmentId());
                                datas.add(affiliate);
                            }
                        }
                    }
                }
                data.setAffiliates(datas);
            }
        }
        return CommonResult.ok(result);
    }

    @Override
    @DESRespondSecret(validated = true)
    public CommonResult queryPageSmartUserNoAuth(int currentPage, int pageCount, Integer departmentId, String name, String userhead) {
        String userID = AesUtils.decrypt(userhead);
        SmartUser operateData = smartUserService.getSmartById(Integer.valueOf(userID));
        if (operateData == null) {
            return CommonResult.fail("用户信息不合法，无法查看");
        }
        
        //4.查询当前部门的所有子目录
        List<Integer> childDepartmentIds = new ArrayList<>();
        List<SmartDepartment> departments = smartDepartmentService.list(null);

        childDepartmentIds.add(departmentId);
        QueryDepartmentTreeRecords(departmentId, departments, childDepartmentIds);
        if (departmentId == null) {
            childDepartmentIds = null;
        }

        PageUtils<UserVo> result = null;
        if (childDepartmentIds != null && childDepartmentIds.size() > 0) {
            result = smartUserService.querySmartUserPages(currentPage, pageCount, childDepartmentIds, name);
        } else {
            IPage<UserVo> userData = new Page<>();
            result = new PageUtils<>(userData);
        }

        if (result != null && result.getList() != null) {
            //获取关联用户ID
            List<Integer> studentIds = new ArrayList<>();
            List<String> studentStrs = Arrays.asList(StringUtils.join(
                    result.getList().stream().map(UserVo::getAffiliate).collect(Collectors.toList()), ",")
                    .split(","));
            for (String studentStr: studentStrs) {
                if (!ObjectUtils.isEmpty(studentStr)) {
                    studentIds.add(Integer.valueOf(studentStr));
                }
            }

            List<SmartUser> students = studentIds != null && studentIds.size() > 0 ? smartUserService.getSmartUserByIds(studentIds) : new ArrayList<>();

            List<SmartClass> classs = smartClassService.list(null);
            List<SmartIdentity> idnetitys = smartIdentityService.list(null);
            for (UserVo data: result.getList()) {
                data.setTimeGroupName(eGroupTime(data.getTimeGroupId()));

                //2. 更新用户对应的身份status
                Optional<SmartIdentity> identityData = idnetitys.stream().filter(e -> e.getId().equals(data.getIdentityId())).findFirst();
                if (identityData != null && identityData.isPresent()) {
                    data.setIdentity(identityData.get().getName());
                }

                //3. 更新性别status
                data.setSex(eSexStatu.stringOf(data.getSexId()));

                //4. 更新部门信息
                Optional<SmartDepartment> departmentData = departments == null ? null : departments.stream().filter(e -> e.getId().equals(data.getDepartmentId())).findFirst();
                if (departmentData != null && departmentData.isPresent()) {
                    data.setDepartment(departmentData.get().getName());
                }

                //5. 更新班级信息
                Optional<SmartClass> nowClass = classs == null ? null : classs.stream().filter(e -> e.getId().equals(data.getSchoolClass())).findFirst();
                if (nowClass != null && nowClass.isPresent()) {
                    data.setClassStr(nowClass.get().getName());
                }

                //6. 获取关联用户详细信息
                List<AffiliateUserVo> datas = new ArrayList<>();
                if (data.getAffiliate() != null) {
                    List<String> affiliates = Arrays.asList(data.getAffiliate().split(","));
                    for (String a: affiliates) {
                        if (!ObjectUtils.isEmpty(a)) {
                            Optional<SmartUser> student = students.stream().filter(e -> e.getId().equals(Integer.valueOf(a))).findFirst();
                            if (student != null && student.isPresent()) {
                                AffiliateUserVo affiliate = new AffiliateUserVo();
                                affiliate.setId(student.get().getId());
                                affiliate.setName(student.get().getName());
                                affiliate.setCardNo(student.get().getCardNo());
                                affiliate.setDepartmentId(student.get().getDepartmentId());
                                datas.add(affiliate);
                            }
                        }
                    }
                }
                data.setAffiliates(datas);
            }
        }
        return CommonResult.ok(result);
    }

    @Override
    @DESRespondSecret(validated = false)
    public void smartUserExport(HttpServletResponse response, Integer departmentId, String name, String userhead) {
        String userID = AesUtils.decrypt(userhead);
        SmartUser operateData = smartUserService.getSmartById(Integer.valueOf(userID));
        if (operateData == null) {
            return;
        }

        //1.获取当前用户对应的权限
        QueryWrapper<SmartAuthority> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("user_id", operateData.getId());
        List<SmartAuthority> authorities = smartAuthorityService.getAuthorByKey(queryWrapper);
        if (authorities == null || (authorities != null && authorities.size() <= 0)) {
            return;
        }

        //2.获取当前用户在授权的部门,获取id集合
        List<String> viewAuthors = new ArrayList<>();
        List<String> manageAuthors = new ArrayList<>();
        for (SmartAuthority author : authorities) {
            //2.1 获取当前授权查看的部门
            List<String> views = org.springframework.util.StringUtils.hasText(author.getDepartmentView().trim()) ? Arrays.asList(author.getDepartmentView().trim().split(",")) : new ArrayList<>();
            if (views != null && views.size() > 0) {
                viewAuthors.addAll(views);
            }
            //2.2 获取当前授权管理的部门
            List<String> manages = org.springframework.util.StringUtils.hasText(author.getDepartmentManage().trim()) ? Arrays.asList(author.getDepartmentManage().trim().split(",")) : new ArrayList<>();
            if (manages != null && manages.size() > 0) {
                manageAuthors.addAll(manages);
            }
        }

        //3.集合合并并且去重
        List<String> AllAuths = new ArrayList<>();
        AllAuths.addAll(viewAuthors);
        AllAuths.addAll(manageAuthors);
        AllAuths = AllAuths.stream().distinct().collect(Collectors.toList());

        //4.查询当前部门的所有子目录
        List<Integer> childDepartmentIds = new ArrayList<>();
        List<SmartDepartment> departments = smartDepartmentService.list(null);

        childDepartmentIds.add(departmentId);
        QueryDepartmentTreeRecords(departmentId, departments, childDepartmentIds);
        if (departmentId == null) {
            childDepartmentIds = null;
        }

        //5.获取授权部门中配置的参数并且转换成对应集合信息
        List<Integer> authDepartments = new ArrayList<>();
        for (Integer child : childDepartmentIds) {
            if (AllAuths.contains(String.valueOf(child))) {
                authDepartments.add(child);
            }
        }

        List<SmartUser> users = smartUserService.querySmartUsers(authDepartments, name);

        //6.查看当前用户关联的关系是否存在
        List<String> affiliates = new ArrayList<>();

        List<String> affiliateStr = users.stream().map(SmartUser::getAffiliate).distinct().collect(Collectors.toList());
        for (String datas: affiliateStr) {
            if (!ObjectUtils.isEmpty(datas)) {
                String[] dataArray = datas.split(",");
                for (int i = 0; i < dataArray.length; i++) {
                    affiliates.add(dataArray[i]);
                }
            }
        }

        List<SmartUser> affiliateDatas = affiliates != null && affiliates.size() > 0 ? smartUserService.getSmartUserIds(affiliates) : null;

        //7.获取职务信息
        List<Integer> dutieIds = users != null && users.size() > 0 ? users.stream().map(SmartUser::getDuties).collect(Collectors.toList()) : null;
        List<SmartDuties> duties = dutieIds != null && dutieIds.size() > 0 ? smartDutiesService.queryDutiesByIds(dutieIds) : null;

        List<SmartGrade> grades = smartGradeService.list(null);
        List<SmartClass> classes = smartClassService.list(null);

        //创建工作簿和工作表
        Workbook workbook = new XSSFWorkbook();
        Sheet sheet = workbook.createSheet("用户信息管理");

        Row headerRow = sheet.createRow(0);
        headerRow.createCell(0).setCellValue("序号");
        headerRow.createCell(1).setCellValue("学号");
        headerRow.createCell(2).setCellValue("姓名");
        headerRow.createCell(3).setCellValue("身份");
        headerRow.createCell(4).setCellValue("身份证号");
        headerRow.createCell(5).setCellValue("性别");
        headerRow.createCell(6).setCellValue("部门");
        headerRow.createCell(7).setCellValue("人脸");
        headerRow.createCell(8).setCellValue("年级");
        headerRow.createCell(9).setCellValue("学院");
        headerRow.createCell(10).setCellValue("专业");
        headerRow.createCell(11).setCellValue("班级");
        headerRow.createCell(12).setCellValue("校区");
        headerRow.createCell(13).setCellValue("宿舍号");
        headerRow.createCell(14).setCellValue("手机号");
        headerRow.createCell(15).setCellValue("关联人");
        headerRow.createCell(16).setCellValue("职称");
        headerRow.createCell(17).setCellValue("家庭住址");
        headerRow.createCell(18).setCellValue("民族");
        headerRow.createCell(19).setCellValue("生源地");
        headerRow.createCell(20).setCellValue("毕业学校");
        headerRow.createCell(21).setCellValue("职务");


        for (int i = 0; i < users.size(); i++) {
            SmartUser user = users.get(i);
            Row dataRow = sheet.createRow(i + 1);
            dataRow.createCell(0).setCellValue(i + 1);
            dataRow.createCell(1).setCellValue(user.getCardNo());
            dataRow.createCell(2).setCellValue(user.getName());
            dataRow.createCell(3).setCellValue(eIdentityStatu.stringOf(user.getIdentityId()));
            dataRow.createCell(4).setCellValue(user.getIdCard());
            dataRow.createCell(5).setCellValue(eSexStatu.stringOf(user.getSexId()));
            //部门
            Optional<SmartDepartment> department = departments.stream().filter(e -> e.getId().equals(user.getDepartmentId())).findFirst();
            if (department != null && department.isPresent()) {
                dataRow.createCell(6).setCellValue(QueryParentDepartments(department.get().getParentId(), departments, null));
            }
            dataRow.createCell(7).setCellValue(user.getHeadImage() == null ? "" : user.getHeadImage());
            //年级
            String grade = "";
            Optional<SmartGrade> gradeData = grades == null ? null : grades.stream().filter(e -> e.getId().toString().equals(user.getGrade())).findFirst();
            if (gradeData != null && gradeData.isPresent()) {
                grade = gradeData.get().getName();
            }

            dataRow.createCell(8).setCellValue(grade);
            dataRow.createCell(9).setCellValue(user.getCollege() == null ? "" : user.getCollege());
            dataRow.createCell(10).setCellValue(user.getSpeciality() == null ? "" : user.getSpeciality());
            //班级
            String classStr = "";
            Optional<SmartClass> classData = classes == null ? null : classes.stream().filter(e -> e.getId().equals(user.getSchoolClass())).findFirst();
            if (classData != null && classData.isPresent()) {
                classStr = classData.get().getName();
            }
            dataRow.createCell(11).setCellValue(classStr);

            dataRow.createCell(12).setCellValue(user.getCampus() == null ? "" : user.getCampus());
            dataRow.createCell(13).setCellValue(user.getDormitoryNumber() == null ? "" : user.getDormitoryNumber());
            dataRow.createCell(14).setCellValue(user.getPhone() == null ? "" : user.getPhone());

            List<String> affiliateCellStrs = new ArrayList<>();
            if (user.getAffiliate() != null && affiliateDatas != null) {
                String[] affArrayStr = user.getAffiliate().split(",");
                for (int j = 0; j < affArrayStr.length; j++) {
                    String affArrayIndex = affArrayStr[j];
                    Optional<SmartUser> affUser = affiliateDatas.stream().filter(e-> e.getId().toString().equals(affArrayIndex)).findFirst();
                    if (affUser != null && affUser.isPresent()) {
                        affiliateCellStrs.add(affUser.get().getName());
                    }
                }
            }

            dataRow.createCell(15).setCellValue(StringUtils.join(affiliateCellStrs, ","));
            dataRow.createCell(16).setCellValue(user.getTitle() == null ? "" : user.getTitle());
            dataRow.createCell(17).setCellValue(user.getAddress() == null ? "" : user.getAddress());
            dataRow.createCell(18).setCellValue(user.getNation() == null ? "" : user.getNation());
            dataRow.createCell(19).setCellValue(user.getOfStudent() == null ? "" : user.getOfStudent());
            dataRow.createCell(20).setCellValue(user.getGraduate() == null ? "" : user.getGraduate());

            String dutieStr = "";
            if (duties != null && duties.size() > 0 && user.getDuties() != null) {
                Optional<SmartDuties> oduty = duties.stream().filter(e -> e.getId().equals(user.getDuties())).findFirst();
                if (oduty != null && oduty.isPresent())
                    dutieStr = oduty.get().getName();
            }
            dataRow.createCell(21).setCellValue(dutieStr);
        }

        ExcelUtils.excelDownload(workbook, "用户信息.xlsx", response);
    }

}
