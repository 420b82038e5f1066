package com.template.controller;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.seewo.open.sdk.SeewoClient;
import com.template.annotation.DESRespondSecret;
import com.template.api.SmartUserControllerAPI;
import com.template.config.SeewoConfig;
import com.template.model.pojo.SmartUser;
import com.template.model.result.CommonResult;
import com.template.model.seewo.PhotoServiceSavePhotosParam;
import com.template.model.seewo.PhotoServiceSavePhotosRequest;
import com.template.model.seewo.PhotoServiceSavePhotosResult;
import com.template.model.seewo.StudentServiceBatchSaveClassStudentsParam;
import com.template.model.seewo.StudentServiceBatchSaveClassStudentsRequest;
import com.template.model.seewo.StudentServiceBatchSaveClassStudentsResult;
import com.template.model.seewo.StudentServiceRemoveClassStudentsParam;
import com.template.model.seewo.StudentServiceRemoveClassStudentsRequest;
import com.template.model.seewo.StudentServiceRemoveClassStudentsResult;
import com.template.model.seewo.StudentServiceUpdateStudentInfoParam;
import com.template.model.seewo.StudentServiceUpdateStudentInfoRequest;
import com.template.model.seewo.StudentServiceUpdateStudentInfoResult;
import com.template.model.seewo.TeacherServiceBatchRemoveTeachersParam;
import com.template.model.seewo.TeacherServiceBatchRemoveTeachersRequest;
import com.template.model.seewo.TeacherServiceBatchRemoveTeachersResult;
import com.template.model.seewo.TeacherServiceBatchSaveOrUpdateTeacherParam;
import com.template.model.seewo.TeacherServiceBatchSaveOrUpdateTeacherRequest;
import com.template.model.seewo.TeacherServiceBatchSaveOrUpdateTeacherResult;
import com.template.model.vo.XwBodyVo;
import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RestController;

@RestController
@DESRespondSecret
public class SmartUserController implements SmartUserControllerAPI {

    @Resource
    private SeewoConfig seewoConfig;

    private static Logger logger = LoggerFactory.getLogger(SmartUserController.class);

    public CommonResult SeewoInsertBatchPhoto(SeewoClient seewoClient, List<PhotoServiceSavePhotosParam.ThirdSavePhotoQuery> photoList,Integer userType) throws JsonProcessingException {
        //入参 由body - requestBody - query - query
        PhotoServiceSavePhotosParam param = new PhotoServiceSavePhotosParam();
        PhotoServiceSavePhotosParam.JSONRequestBody requestBody = PhotoServiceSavePhotosParam.JSONRequestBody.builder().build();
        param.setRequestBody(requestBody);
        PhotoServiceSavePhotosParam.ThirdSavePhotoBatchQuery query = PhotoServiceSavePhotosParam.ThirdSavePhotoBatchQuery
                .builder()
                .appId(seewoConfig.getAppId())
                .unitUid(seewoConfig.getSchoolId())
                .userType(userType)
                .build();
        requestBody.setQuery(query);
        query.setPhotoList(photoList);
        PhotoServiceSavePhotosRequest request = new PhotoServiceSavePhotosRequest(param);
        logger.info("入参："+request);
        logger.info("入参："+ JSON.toJSON(request));
        PhotoServiceSavePhotosResult result = seewoClient.invoke(request);
        logger.info("出参："+result);
        // 响应体手动解析
        ObjectMapper objectMapper = new ObjectMapper();
        XwBodyVo xwResult = objectMapper.readValue(result.getBody(), XwBodyVo.class);
        if(!xwResult.getCode().equals("000000")){
            return CommonResult.fail(result.getMessage());
        }
        return CommonResult.ok("200","图片添加成功");
    }

    /**
     * 入参：学生信息List，班级Uid
     * 出参：学生数据List
     */
    public CommonResult<List<StudentServiceBatchSaveClassStudentsResult.StudentInfoDto>> SeewoInsertBatchStudent(SeewoClient seewoClient, List<StudentServiceBatchSaveClassStudentsParam.StudentInfo> students,String classUid) {
        StudentServiceBatchSaveClassStudentsParam param = new StudentServiceBatchSaveClassStudentsParam();
        StudentServiceBatchSaveClassStudentsParam.JSONRequestBody requestBody = StudentServiceBatchSaveClassStudentsParam.JSONRequestBody.builder().build();
        param.setRequestBody(requestBody);
        StudentServiceBatchSaveClassStudentsParam.StudentSaveQuery query = StudentServiceBatchSaveClassStudentsParam.StudentSaveQuery
                .builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .classUid(classUid)
                .build();
        requestBody.setQuery(query);
        //query中的数据
        query.setStudents(students);
        //是否需要覆盖原有学生资料 true:覆盖原有学生资料   false:不覆盖原有学生资料
        query.setInPlaceOld(false);
        param.setRequestBody(requestBody);
        StudentServiceBatchSaveClassStudentsRequest request = new StudentServiceBatchSaveClassStudentsRequest(param);

        logger.info("入参："+request);
        StudentServiceBatchSaveClassStudentsResult result = seewoClient.invoke(request);
        logger.info("出参："+result);
        if (result==null){
            return CommonResult.fail("希沃学生数据新增失败！");
        }else if (!result.getResponseBody().getCode().equals("000000")){
            return CommonResult.fail(result.getResponseBody().getMessage());
        }else{
            return CommonResult.ok("200","添加成功",result.getResponseBody().getData());
        }
    }

    /*
     * @param seewoClient 客户端
     * @param name 学生姓名
     * @param cardNo 学生学号
     * @param sexId 性别
     * @param Phone 家长号码
     * @param classUid 班级学校Uid
     */
    public CommonResult<String> SeewoInsertStudent(SeewoClient seewoClient,String name,String cardNo,Integer sexId,String Phone,String classUid) {
        StudentServiceBatchSaveClassStudentsParam param = new StudentServiceBatchSaveClassStudentsParam();
        StudentServiceBatchSaveClassStudentsParam.JSONRequestBody requestBody = StudentServiceBatchSaveClassStudentsParam.JSONRequestBody.builder().build();
        param.setRequestBody(requestBody);
        StudentServiceBatchSaveClassStudentsParam.StudentSaveQuery query = StudentServiceBatchSaveClassStudentsParam.StudentSaveQuery
                .builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .classUid(classUid)
                .build();
        requestBody.setQuery(query);
        StudentServiceBatchSaveClassStudentsParam.StudentInfo students=StudentServiceBatchSaveClassStudentsParam.StudentInfo.builder()
                .studentCode(cardNo)
                .gender(sexId)
                .studentName(name)
                .phone(Phone==null?"":Phone)
                .build();
        //query中的数据
        query.setStudents(Collections.singletonList(students));
        //是否需要覆盖原有学生资料 true:覆盖原有学生资料   false:不覆盖原有学生资料
        query.setInPlaceOld(false);
        param.setRequestBody(requestBody);
        StudentServiceBatchSaveClassStudentsRequest request = new StudentServiceBatchSaveClassStudentsRequest(param);

        logger.info("入参："+request);
        StudentServiceBatchSaveClassStudentsResult result = seewoClient.invoke(request);
        logger.info("出参："+result);
        if (result==null){
            return CommonResult.fail("希沃学生数据新增失败！");
        }else if (!result.getResponseBody().getCode().equals("000000")){
            return CommonResult.fail(result.getResponseBody().getMessage());
        }else{
            return CommonResult.ok("200","添加成功",result.getResponseBody().getData().get(0).getUserUid());
        }
    }

    public CommonResult SeewoUpdateStudent(SeewoClient seewoClient,SmartUser su) {
        StudentServiceUpdateStudentInfoParam param = new StudentServiceUpdateStudentInfoParam();
        StudentServiceUpdateStudentInfoParam.RequestBody requestBody = StudentServiceUpdateStudentInfoParam.RequestBody.builder().build();
        param.setRequestBody(requestBody);
        StudentServiceUpdateStudentInfoParam.Query query = StudentServiceUpdateStudentInfoParam.Query
                .builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .studentUid(su.getXwStudentUid())
                .studentCode(su.getCardNo())
                .studentName(su.getName())
                .build();
        requestBody.setQuery(query);
        param.setRequestBody(requestBody);
        StudentServiceUpdateStudentInfoRequest request = new StudentServiceUpdateStudentInfoRequest(param);
        logger.info("入参："+request);
        StudentServiceUpdateStudentInfoResult result = seewoClient.invoke(request);
        logger.info("出参："+result);
        if (result==null){
            return CommonResult.fail("希沃学生数据更新失败！");
        }else if (!result.getResponseBody().getCode().equals("000000")){
            return CommonResult.fail(result.getResponseBody().getMessage());
        }else{
            return CommonResult.ok("更新成功");
        }
    }

    public CommonResult SeewoDeleteStudent(SeewoClient seewoClient,String ClassUid,String CardNo){
        //解绑班级学生
        //创建参数
        StudentServiceRemoveClassStudentsParam deleteParam = new StudentServiceRemoveClassStudentsParam();
        //创建body
        StudentServiceRemoveClassStudentsParam.JSONRequestBody deleteRequestBody = StudentServiceRemoveClassStudentsParam.JSONRequestBody.builder().build();
        deleteParam.setRequestBody(deleteRequestBody);
        //创建query
        StudentServiceRemoveClassStudentsParam.UnbindStudentQuery deleteQuery=StudentServiceRemoveClassStudentsParam.UnbindStudentQuery
                .builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .classUid(ClassUid)
                .studentCodes(Collections.singletonList(CardNo))
                .build();
        deleteRequestBody.setQuery(deleteQuery);
        deleteParam.setRequestBody(deleteRequestBody);
        //创建请求
        StudentServiceRemoveClassStudentsRequest deleteRequest=new StudentServiceRemoveClassStudentsRequest(deleteParam);
        logger.info("入参："+deleteRequest);
        StudentServiceRemoveClassStudentsResult deleteResult=seewoClient.invoke(deleteRequest);
        logger.info("出参："+deleteResult);
        if (deleteResult==null){
            return CommonResult.fail("希沃删除学生数据失败！");
        }else if (!deleteResult.getResponseBody().getCode().equals("000000")){
            return CommonResult.fail(deleteResult.getResponseBody().getMessage());
        }else{
            return CommonResult.ok("删除成功");
        }
    }

    public CommonResult<String> SeewoInsertTeacher(SeewoClient seewoClient, String phone, String name, String headImage) {
        TeacherServiceBatchSaveOrUpdateTeacherParam param = new TeacherServiceBatchSaveOrUpdateTeacherParam();
        TeacherServiceBatchSaveOrUpdateTeacherParam.JSONRequestBody requestBody = TeacherServiceBatchSaveOrUpdateTeacherParam.JSONRequestBody.builder().build();
        param.setRequestBody(requestBody);
        TeacherServiceBatchSaveOrUpdateTeacherParam.SaveOrUpdateTeacherBatchQuery query = TeacherServiceBatchSaveOrUpdateTeacherParam.SaveOrUpdateTeacherBatchQuery
                .builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .build();
        requestBody.setQuery(query);
        TeacherServiceBatchSaveOrUpdateTeacherParam.SaveOrUpdateTeacherQuery teachers = TeacherServiceBatchSaveOrUpdateTeacherParam.SaveOrUpdateTeacherQuery.builder()
                .account(phone)
                .name(name)
                .accountType("phone")
                .teacherCode(phone)
                .photoUrl(headImage)
                .build();
        query.setTeachers(Collections.singletonList(teachers));
        param.setRequestBody(requestBody);
        TeacherServiceBatchSaveOrUpdateTeacherRequest request = new TeacherServiceBatchSaveOrUpdateTeacherRequest(param);
        logger.info("入参："+request);
        TeacherServiceBatchSaveOrUpdateTeacherResult result = seewoClient.invoke(request);
        logger.info("出参："+result);
        if (result==null){
            return CommonResult.fail("希沃教师数据新增失败！");
        }else if (!result.getResponseBody().getCode().equals("000000")){
            return CommonResult.fail(result.getResponseBody().getMessage());
        }else{
            String teacherCode=phone;
            if (result.getResponseBody().getData()!=null&&result.getResponseBody().getData().size()>0){
                teacherCode=result.getResponseBody().getData().get(0).getTeacherCode();
            }
            return CommonResult.ok("200","操作成功",teacherCode);
        }
    }

    public CommonResult<List<TeacherServiceBatchSaveOrUpdateTeacherResult.TeacherBaseInfoDto>> SeewoInsertBatchTeacher(SeewoClient seewoClient, List<TeacherServiceBatchSaveOrUpdateTeacherParam.SaveOrUpdateTeacherQuery> teachers) {
        TeacherServiceBatchSaveOrUpdateTeacherParam param = new TeacherServiceBatchSaveOrUpdateTeacherParam();
        TeacherServiceBatchSaveOrUpdateTeacherParam.JSONRequestBody requestBody = TeacherServiceBatchSaveOrUpdateTeacherParam.JSONRequestBody.builder().build();
        param.setRequestBody(requestBody);
        TeacherServiceBatchSaveOrUpdateTeacherParam.SaveOrUpdateTeacherBatchQuery query = TeacherServiceBatchSaveOrUpdateTeacherParam.SaveOrUpdateTeacherBatchQuery
                .builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .build();
        requestBody.setQuery(query);
        query.setTeachers(teachers);
        param.setRequestBody(requestBody);
        TeacherServiceBatchSaveOrUpdateTeacherRequest request = new TeacherServiceBatchSaveOrUpdateTeacherRequest(param);
        logger.info("入参："+request);
        TeacherServiceBatchSaveOrUpdateTeacherResult result = seewoClient.invoke(request);
        logger.info("出参："+result);
        if (result==null){
            return CommonResult.fail("希沃教师数据新增失败！");
        }else if (!result.getResponseBody().getCode().equals("000000")){
            return CommonResult.fail(result.getResponseBody().getMessage());
        }else{
            if (result.getResponseBody().getData()==null||result.getResponseBody().getData().size()<=0){
                return CommonResult.ok("200","操作成功",null);
            }
            return CommonResult.ok("200","操作成功",result.getResponseBody().getData());
        }
    }

    public CommonResult<String> SeewoUpdateTeacher(SeewoClient seewoClient, String phone, String name, String headImage) {
        // 新增or更新
        TeacherServiceBatchSaveOrUpdateTeacherParam param = new TeacherServiceBatchSaveOrUpdateTeacherParam();
        TeacherServiceBatchSaveOrUpdateTeacherParam.JSONRequestBody requestBody = TeacherServiceBatchSaveOrUpdateTeacherParam.JSONRequestBody.builder().build();
        param.setRequestBody(requestBody);
        TeacherServiceBatchSaveOrUpdateTeacherParam.SaveOrUpdateTeacherBatchQuery query = TeacherServiceBatchSaveOrUpdateTeacherParam.SaveOrUpdateTeacherBatchQuery
                .builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .build();
        requestBody.setQuery(query);
        TeacherServiceBatchSaveOrUpdateTeacherParam.SaveOrUpdateTeacherQuery teachers = TeacherServiceBatchSaveOrUpdateTeacherParam.SaveOrUpdateTeacherQuery.builder()
                .account(phone)
                .name(name)
                .accountType("phone")
                .teacherCode(phone)
                .photoUrl(headImage)
                .build();
        query.setTeachers(Collections.singletonList(teachers));
        param.setRequestBody(requestBody);
        TeacherServiceBatchSaveOrUpdateTeacherRequest request = new TeacherServiceBatchSaveOrUpdateTeacherRequest(param);
        logger.info("入参："+request);
        TeacherServiceBatchSaveOrUpdateTeacherResult result = seewoClient.invoke(request);
        logger.info("出参："+result);
        if (result==null){
            return CommonResult.fail("希沃教师数据更新失败！");
        }else if (!result.getResponseBody().getCode().equals("000000")){
            return CommonResult.fail(result.getResponseBody().getMessage());
        }else{
            String teacherCode=phone;
            if (result.getResponseBody().getData()!=null&&result.getResponseBody().getData().size()>0){
                teacherCode=result.getResponseBody().getData().get(0).getTeacherCode();
            }
            return CommonResult.ok("200","操作成功",teacherCode);
        }
    }

    public CommonResult SeewoDeleteTeacher(SeewoClient seewoClient, String phone) {
        TeacherServiceBatchRemoveTeachersParam param = new TeacherServiceBatchRemoveTeachersParam();
        TeacherServiceBatchRemoveTeachersParam.RequestBody requestBody = TeacherServiceBatchRemoveTeachersParam.RequestBody.builder().build();
        param.setRequestBody(requestBody);
        TeacherServiceBatchRemoveTeachersParam.Query query = TeacherServiceBatchRemoveTeachersParam.Query
                .builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .phones(Collections.singletonList(phone))
                .build();
        requestBody.setQuery(query);
        param.setRequestBody(requestBody);
        TeacherServiceBatchRemoveTeachersRequest request = new TeacherServiceBatchRemoveTeachersRequest(param);
        logger.info("入参："+request);
        TeacherServiceBatchRemoveTeachersResult result = seewoClient.invoke(request);
        logger.info("出参："+result);
        if (result==null){
            return CommonResult.fail("希沃教师数据删除失败！");
        }else if (!result.getResponseBody().getCode().equals("000000")){
            return CommonResult.fail(result.getResponseBody().getMessage());
        }else{
            return CommonResult.ok("删除成功");
        }
    }

}
