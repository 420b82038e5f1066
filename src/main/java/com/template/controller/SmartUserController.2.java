package com.template.controller;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.toolkit.ObjectUtils;
import com.seewo.open.sdk.DefaultSeewoClient;
import com.seewo.open.sdk.SeewoClient;
import com.seewo.open.sdk.auth.Account;
import com.template.annotation.DESRespondSecret;
import com.template.api.SmartUserControllerAPI;
import com.template.common.utils.TimeExchange;
import com.template.config.SeewoConfig;
import com.template.model.enumModel.eDuties;
import com.template.model.enumModel.eFileType;
import com.template.model.enumModel.eIdentityStatu;
import com.template.model.enumModel.eSeewoUserType;
import com.template.model.pojo.SmartClass;
import com.template.model.pojo.SmartDepartment;
import com.template.model.pojo.SmartFamilyIndex;
import com.template.model.pojo.SmartGrade;
import com.template.model.pojo.SmartUser;
import com.template.model.result.CommonResult;
import com.template.model.seewo.ParentServiceBatchSaveOrUpdateParentsParam;
import com.template.model.seewo.ParentServiceBatchSaveOrUpdateParentsRequest;
import com.template.model.seewo.ParentServiceBatchSaveOrUpdateParentsResult;
import com.template.model.seewo.PhotoServiceSavePhotosParam;
import com.template.model.seewo.StudentServiceBatchSaveClassStudentsParam;
import com.template.model.seewo.StudentServiceBatchSaveClassStudentsResult;
import com.template.model.seewo.TeacherServiceBatchSaveOrUpdateTeacherParam;
import com.template.model.seewo.TeacherServiceBatchSaveOrUpdateTeacherResult;
import com.template.services.SmartClassService;
import com.template.services.SmartDepartmentService;
import com.template.services.SmartFamilyIndexService;
import com.template.services.SmartGradeService;
import com.template.services.SmartUserService;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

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

    private static Logger logger = LoggerFactory.getLogger(SmartUserController.class);

    @DESRespondSecret(validated = true)
    @Override
    public CommonResult importExcelUsers(MultipartFile excelFile, String headImage) throws Exception {
        List<SmartUser> result = new ArrayList<>();
        int useXw = 1;
        int useBs = 1;
        if (excelFile.isEmpty() || excelFile.getSize() == 0) {
            return CommonResult.fail("压缩包中的excel文件不能为空");
        }

        String ContentType = excelFile.getContentType();
        InputStream inputStream = excelFile.getInputStream();

        if (ContentType.equals(eFileType.Xls.getValue())) {
            CommonResult<List<SmartUser>> resultData = readXls(inputStream);
            if (!resultData.isSuccess()) {
                return resultData;
            }
            result = resultData.getData();

        } else if (ContentType.equals(eFileType.Xlsx.getValue())) {
            CommonResult<List<SmartUser>> resultData = readXlsx(inputStream);
            if (!resultData.isSuccess()) {
                return resultData;
            }
            result = resultData.getData();
        } else {
            return CommonResult.fail("用户导入只支持Xls、Xlsx");
        }
        //校验头像
        List<String> uploadImages = Arrays.asList(headImage.split(","));
        for (SmartUser user : result) {
            Optional<String> image = uploadImages == null ? null : uploadImages.stream().filter(e -> e.equals("https://images.example/" + user.getHeadImage())).findFirst();
            if (image != null && image.isPresent()) {
                user.setHeadImage(image.get());
            } else {
                if (user.getIdentityId().equals(eIdentityStatu.Student.getValue()) || user.getIdentityId().equals(eIdentityStatu.Teacher.getValue())) {
                    return CommonResult.fail(user.getName() + "头像不存在，导入失败");
                }
            }
        }

        //验证学生数据重复性
        List<SmartUser> studentDatas = result.stream().filter(e -> e.getIdentityId() == eIdentityStatu.Student.getValue()).collect(Collectors.toList());
        if (studentDatas != null && studentDatas.size() > 0) {
            List<String> cardNos = studentDatas.stream().map(SmartUser::getCardNo).collect(Collectors.toList());
            if (cardNos == null) {
                return CommonResult.fail("文档内容为空，导入失败");
            }
            if (cardNos.size() <= 0) {
                return CommonResult.fail("文档内容为空，导入失败");
            }
            List<SmartUser> existUsers = smartUserService.querySmartUserByCardNos(cardNos);
            if (existUsers != null && existUsers.size() > 0) {
                String names = StringUtils.join(existUsers.stream().map(SmartUser::getName).collect(Collectors.toList()), ",");
                return CommonResult.fail("系统中已存在" + names + "的信息数据，请勿重复导入");
            }
            List<SmartClass> classDatas = smartClassService.getSmartClasss();
            if (classDatas == null) {
                return CommonResult.fail("班级数据无效，新增失败");
            }
            List<SmartGrade> gradeDatas = smartGradeService.getSmartGrades();
            if (gradeDatas == null) {
                return CommonResult.fail("年级数据无效，新增失败");
            }

            //同步希沃
            HashMap<String, List<StudentServiceBatchSaveClassStudentsParam.StudentInfo>> seewoDatas = new HashMap<>();

            List<PhotoServiceSavePhotosParam.ThirdSavePhotoQuery> photoList = new ArrayList<>();

            for (SmartUser student : studentDatas) {
                PhotoServiceSavePhotosParam.ThirdSavePhotoQuery photo = new PhotoServiceSavePhotosParam.ThirdSavePhotoQuery();
                photo.setPhotoUrl(student.getHeadImage());
                photo.setUserCode(student.getCardNo());
                photoList.add(photo);
                if (student.getGrade() == null) {
                    return CommonResult.fail("学生年级不能为空");
                }
                if (student.getSchoolClass() == null) {
                    return CommonResult.fail("学生班级不能为空");
                }
                Optional<SmartClass> oClassData = classDatas.stream().filter(e -> e.getId().equals(student.getSchoolClass())).findFirst();
                if (oClassData == null || !oClassData.isPresent()) {
                    return CommonResult.fail("班级数据无效，新增失败");
                }
                Optional<SmartGrade> oGradeData = gradeDatas.stream().filter(e -> e.getId().intValue() == Integer.valueOf(student.getGrade()).intValue()).findFirst();
                if (oGradeData == null || !oGradeData.isPresent()) {
                    return CommonResult.fail("年级数据无效，新增失败");
                }
                SmartClass classData = oClassData.get();
                SmartGrade gradeData = oGradeData.get();
                if (useXw == 1) {
                    if (!seewoDatas.containsKey(classData.getClassUid())) {
                        seewoDatas.put(classData.getClassUid(), new ArrayList<>());
                    }
                    StudentServiceBatchSaveClassStudentsParam.StudentInfo studentSeewo = StudentServiceBatchSaveClassStudentsParam.StudentInfo.builder()
                            .studentName(student.getName())
                            .studentCode(student.getCardNo())
                            .gender(student.getSexId())
                            .phone(student.getPhone() == null ? "" : student.getPhone())
                            .build();

                    seewoDatas.get(classData.getClassUid()).add(studentSeewo);
                }
                if (useBs == 1) {
                    String startTime = TimeExchange.DateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
                    String endTime = queryGraduationYear(gradeData.getGradeNo());

                    //同步BS系统学生数据(新增学生)
                    CommonResult<String> insertBsStudent = bsInsertStudent(student.getName(), student.getCardNo(), student.getSexId(), student.getHeadImage(), student.getTimeGroupId(), classData.getBsClassNo(), startTime, endTime);
                    if (!insertBsStudent.isSuccess()) {
                        return CommonResult.fail(insertBsStudent.getMessage());
                    }
                    student.setBsStudentNo(insertBsStudent.getData());
                }
            }

            if (useXw == 1) {
                SeewoClient seewoClient = new DefaultSeewoClient(new Account(seewoConfig.getAppId(), seewoConfig.getAppSecret()));
                //sdk批量添加班级学生
                List<StudentServiceBatchSaveClassStudentsResult.StudentInfoDto> seewoResultDatas = new ArrayList<>();

                for (Map.Entry<String, List<StudentServiceBatchSaveClassStudentsParam.StudentInfo>> entry : seewoDatas.entrySet()) {
                    String classUid = entry.getKey();
                    CommonResult<List<StudentServiceBatchSaveClassStudentsResult.StudentInfoDto>> insertStudents = SeewoInsertBatchStudent(seewoClient, entry.getValue(), classUid);
                    if (!insertStudents.isSuccess()) {
                        return CommonResult.fail(insertStudents.getMessage());
                    }
                    seewoResultDatas.addAll(insertStudents.getData());
                }
                for (SmartUser student : studentDatas) {
                    Optional<StudentServiceBatchSaveClassStudentsResult.StudentInfoDto> seewoResultData = seewoResultDatas.stream().filter(e -> e.getStudentCode().equals(student.getCardNo())).findFirst();
                    if (seewoResultData != null && seewoResultData.isPresent()) {
                        student.setXwStudentUid(seewoResultData.get().getUserUid());
                    }
                }
            }

            //添加学生
            if (studentDatas != null && studentDatas.size() > 0) {
                boolean resultBool = smartUserService.saveBatch(studentDatas);
                if (!resultBool) {
                    return CommonResult.fail("导入失败");
                }
                List<SmartFamilyIndex> familyIndexs = new ArrayList<>();
                //批量添加家长
                if (useXw == 1) {
                    int num = (int) Math.ceil(studentDatas.size() / 100.0);
                    for (int count = 1; count <= num; count++) {

                        int startIndex = (count - 1) * 100;
                        int endIndex = count * 100;
                        if (count == num) {
                            endIndex = studentDatas.size();

                        }
                        List<SmartUser> currentStudentDatas = studentDatas.subList(startIndex, endIndex);

                        List<ParentServiceBatchSaveOrUpdateParentsParam.StudentParentsItem> studentParents = new ArrayList<>();
                        for (SmartUser student : currentStudentDatas) {
                            ParentServiceBatchSaveOrUpdateParentsParam.StudentParentsItem students
                                    = ParentServiceBatchSaveOrUpdateParentsParam.StudentParentsItem.builder().studentCode(student.getCardNo()).build();
                            List<SmartUser> parentDatas = result.stream().filter(e -> e.getIdentityId() == eIdentityStatu.Parent.getValue() && e.getAffiliate().equals(student.getCardNo())).collect(Collectors.toList());
                            List<ParentServiceBatchSaveOrUpdateParentsParam.ParentsItem> parents = new ArrayList<>();
                            int i = 0;
                            for (SmartUser parent : parentDatas) {
                                SmartFamilyIndex familyIndex = new SmartFamilyIndex();
                                familyIndex.setParentPhone(parent.getPhone());
                                familyIndex.setStudentNo(student.getCardNo());
                                familyIndex.setIndexData(i);
                                familyIndexs.add(familyIndex);

                                ParentServiceBatchSaveOrUpdateParentsParam.ParentsItem data = ParentServiceBatchSaveOrUpdateParentsParam.ParentsItem.builder()
                                        .name(parent.getName())
                                        .phone(parent.getPhone())
                                        .index(i)
                                        .build();
                                parents.add(data);
                                i++;
                            }
                            if (parents != null && parents.size() > 0) {
                                studentParents.add(students);
                                students.setParents(parents);
                            }
                        }

                        SeewoClient seewoClient = new DefaultSeewoClient(new Account(seewoConfig.getAppId(), seewoConfig.getAppSecret()));

                        ParentServiceBatchSaveOrUpdateParentsParam param = new ParentServiceBatchSaveOrUpdateParentsParam();

                        ParentServiceBatchSaveOrUpdateParentsParam.RequestBody requestBody = ParentServiceBatchSaveOrUpdateParentsParam.RequestBody.builder().build();
                        param.setRequestBody(requestBody);

                        ParentServiceBatchSaveOrUpdateParentsParam.Query query =
                                ParentServiceBatchSaveOrUpdateParentsParam.Query.builder().appId(seewoConfig.getAppId()).schoolUid(seewoConfig.getSchoolId()).build();
                        requestBody.setQuery(query);
                        query.setStudentParents(studentParents);
                        param.setRequestBody(requestBody);
                        ParentServiceBatchSaveOrUpdateParentsRequest request = new ParentServiceBatchSaveOrUpdateParentsRequest(param);
                        JSON.toJSONString(request);
                        logger.info("入参：" + request);
                        ParentServiceBatchSaveOrUpdateParentsResult parentResult = (ParentServiceBatchSaveOrUpdateParentsResult) seewoClient.invoke(request);
                        logger.info("出参：" + parentResult);
                        if (parentResult == null) {
                            return CommonResult.fail("希沃学生家长数据添加失败！");
                        }
                        if (!parentResult.getResponseBody().getCode().equals("000000")) {
                            return CommonResult.fail(parentResult.getResponseBody().getMessage());
                        }
                    }
                }
                if (familyIndexs != null && familyIndexs.size() > 0) {
                    boolean insertBatch = smartFamilyIndexService.saveBatch(familyIndexs);
                    if (!insertBatch) {
                        return CommonResult.fail("导入失败！");
                    }
                }
            }

            //家长重复验证
            List<SmartUser> parents = result.stream().filter(e -> e.getIdentityId() == eIdentityStatu.Parent.getValue()).collect(Collectors.toList());
            List<SmartUser> newParents = new ArrayList<>();
            if (cardNos != null && cardNos.size() > 0) {
                List<SmartUser> students = smartUserService.querySmartUserByCardNos(cardNos);
                for (SmartUser parent : parents) {
                    Optional<SmartUser> student = students.stream().filter(e -> e.getCardNo().equals(parent.getAffiliate())).findFirst();
                    if (student != null && student.isPresent()) {
                        Optional<SmartUser> newData = newParents.stream().filter(e -> e.getName().equals(parent.getName()) && e.getPhone().equals(parent.getPhone()) && e.getShip().equals(parent.getShip())).findFirst();
                        if (newData != null && newData.isPresent()) {
                            String affiliate = newData.get().getAffiliate() + "," + student.get().getId();
                            newData.get().setAffiliate(affiliate);
                        } else {
                            SmartUser newParent = new SmartUser();
                            newParent.setName(parent.getName());
                            newParent.setDepartmentId(parent.getDepartmentId());
                            newParent.setPhone(parent.getPhone());
                            newParent.setIdentityId(parent.getIdentityId());
                            newParent.setSexId(parent.getSexId());
                            newParent.setIsCancel(parent.getIsCancel());
                            newParent.setAffiliate(String.valueOf(student.get().getId()));
                            newParent.setShip(parent.getShip());
                            newParents.add(newParent);
                        }
                    }
                }
                if (newParents != null && newParents.size() > 0) {
                    boolean resultBool = smartUserService.saveBatch(newParents);
                    if (!resultBool) {
                        return CommonResult.fail("导入失败！");
                    }
                }
                if (useXw == 1) {
                    SeewoClient seewoClient = new DefaultSeewoClient(new Account(seewoConfig.getAppId(), seewoConfig.getAppSecret()));

                    int num = (int) Math.ceil(photoList.size() / 1000.0);
                    for (int count = 1; count <= num; count++) {

                        int startIndex = (count - 1) * 1000;
                        int endIndex = count * 1000;
                        if (count == num) {
                            endIndex = photoList.size();

                        }
                        List<PhotoServiceSavePhotosParam.ThirdSavePhotoQuery> currentPhotoList = photoList.subList(startIndex, endIndex);
                        CommonResult photoResult = SeewoInsertBatchPhoto(seewoClient, currentPhotoList, eSeewoUserType.Student.getValue());
                        if (!photoResult.isSuccess()) {
                            return photoResult;
                        }
                    }
                }

            }

        } else {
            List<SmartUser> teacherDatas = result.stream().filter(e -> e.getIdentityId() == eIdentityStatu.Teacher.getValue()).collect(Collectors.toList());
            List<String> cardNos = teacherDatas.stream().map(SmartUser::getCardNo).collect(Collectors.toList());
            if (cardNos == null) {
                return CommonResult.fail("文档内容为空，导入失败");
            }
            if (cardNos.size() <= 0) {
                return CommonResult.fail("文档内容为空，导入失败");
            }
            List<SmartUser> existUsers = smartUserService.querySmartUserByCardNos(cardNos);
            if (existUsers != null && existUsers.size() > 0) {
                String names = StringUtils.join(existUsers.stream().map(SmartUser::getName).collect(Collectors.toList()), ",");
                return CommonResult.fail("系统中已存在" + names + "的信息数据，请勿重复导入");
            }

            List<SmartClass> classDatas = smartClassService.getSmartClasss();

            List<SmartDepartment> departmentDatas = smartDepartmentService.list(null);

            if (useXw == 1) {
                int num = (int) Math.ceil(teacherDatas.size() / 100.0);
                for (int count = 1; count <= num; count++) {

                    int startIndex = (count - 1) * 100;
                    int endIndex = count * 100;
                    if (count == num) {
                        endIndex = teacherDatas.size();

                    }
                    List<SmartUser> currentStudentDatas = teacherDatas.subList(startIndex, endIndex);
                    SeewoClient seewoClient = new DefaultSeewoClient(new Account(seewoConfig.getAppId(), seewoConfig.getAppSecret()));

                    List<PhotoServiceSavePhotosParam.ThirdSavePhotoQuery> photoList = new ArrayList<>();
                    List<TeacherServiceBatchSaveOrUpdateTeacherParam.SaveOrUpdateTeacherQuery> teachers = new ArrayList<>();
                    for (SmartUser teacher : currentStudentDatas) {
                        TeacherServiceBatchSaveOrUpdateTeacherParam.SaveOrUpdateTeacherQuery teacherData =
                                TeacherServiceBatchSaveOrUpdateTeacherParam.SaveOrUpdateTeacherQuery.builder()
                                        .account(teacher.getPhone())
                                        .name(teacher.getName())
                                        .accountType("phone")
                                        .teacherCode(teacher.getCardNo())
                                        .photoUrl(teacher.getHeadImage())
                                        .build();
                        teachers.add(teacherData);

                        PhotoServiceSavePhotosParam.ThirdSavePhotoQuery photo = new PhotoServiceSavePhotosParam.ThirdSavePhotoQuery();
                        photo.setPhotoUrl(teacher.getHeadImage());
                        photo.setUserCode(teacher.getPhone());
                        photoList.add(photo);
                    }
                    //批量添加老师
                    CommonResult<List<TeacherServiceBatchSaveOrUpdateTeacherResult.TeacherBaseInfoDto>> insertTeacher = SeewoInsertBatchTeacher(seewoClient, teachers);
                    if (!insertTeacher.isSuccess()) {
                        return CommonResult.fail(insertTeacher.getMessage());
                    }

                    //批量添加老师头像
                    CommonResult insertPhotoResult = SeewoInsertBatchPhoto(seewoClient, photoList, eSeewoUserType.Teacher.getValue());
                    if (!insertPhotoResult.isSuccess()) {
                        return insertPhotoResult;
                    }
                    for (SmartUser teacher : teacherDatas) {
                        if (teacher.getDuties() == eDuties.ClassTeacher.getValue()) {
                            Optional<SmartClass> oClass = classDatas.stream().filter(e -> e.getId().equals(teacher.getSchoolClass())).findFirst();
                            if (oClass == null || !oClass.isPresent()) {
                                return CommonResult.fail(teacher.getName() + "班级数据无效，导入失败");
                            }
                            //设置班主任
                            if (useXw == 1) {
                                CommonResult pushMaster = SeewoPushMaster(seewoClient, teacher.getPhone(), oClass.get().getClassUid());
                                if (!pushMaster.isSuccess()) {
                                    return CommonResult.fail(pushMaster.getMessage());
                                }
                            }
                        }
                    }
                }
            }
            if (useBs == 1) {
                for (SmartUser teacher : teacherDatas) {
                    Optional<SmartDepartment> oDepartment = departmentDatas.stream().filter(e -> e.getId().equals(teacher.getDepartmentId())).findFirst();
                    if (oDepartment == null || !oDepartment.isPresent()) {
                        return CommonResult.fail(teacher.getName() + "的部门数据无效，导入失败");
                    }

                    //新增或更新bs系统教师
                    String startTime = TimeExchange.DateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
                    String endTime = TimeExchange.addYear(20);
                    if(ObjectUtils.isEmpty(teacher.getBsStaffCode())) {
                        CommonResult<String> insertBsTeacher = bsInsertTeacher(teacher, oDepartment.get().getBsDepartmentNo(), startTime, endTime);
                        if (!insertBsTeacher.isSuccess()) {
                            return CommonResult.fail(insertBsTeacher.getMessage());
                        }
                        teacher.setBsStaffCode(insertBsTeacher.getData());
                    }else {
                        //修改同步更新bsTeacher
                        CommonResult<String> bsUpdateTeacher = updateBsTeacher(teacher, oDepartment.get().getBsDepartmentNo(), startTime, endTime);
                        if (!bsUpdateTeacher.isSuccess()) {
                            return CommonResult.fail(bsUpdateTeacher.getMessage());
                        }
                        teacher.setBsStaffCode(bsUpdateTeacher.getData());
                    }
                }
            }

            if (teacherDatas != null && teacherDatas.size() > 0) {
                boolean resultBool = smartUserService.saveBatch(teacherDatas);
                if (!resultBool) {
                    return CommonResult.fail("导入失败");
                }
            }
        }
        return CommonResult.ok("导入成功");
    }


}
