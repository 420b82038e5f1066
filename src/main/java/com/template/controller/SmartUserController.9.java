package com.template.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.seewo.open.sdk.SeewoClient;
import com.template.annotation.DESRespondSecret;
import com.template.api.SmartUserControllerAPI;
import com.template.common.utils.AesTestOne;
import com.template.common.utils.CommonUtil;
import com.template.common.utils.RequestUtils;
import com.template.common.utils.TimeExchange;
import com.template.common.utils.imageUtils;
import com.template.config.ControlConfig;
import com.template.config.SeewoConfig;
import com.template.model.pojo.SmartFamilyIndex;
import com.template.model.pojo.SmartUser;
import com.template.model.result.CommonResult;
import com.template.model.seewo.ParentServiceBatchSaveOrUpdateParentsParam;
import com.template.model.seewo.ParentServiceBatchSaveOrUpdateParentsRequest;
import com.template.model.seewo.ParentServiceBatchSaveOrUpdateParentsResult;
import com.template.model.seewo.ParentServiceRemoveStudentParentConditionParam;
import com.template.model.seewo.ParentServiceRemoveStudentParentConditionRequest;
import com.template.model.seewo.ParentServiceRemoveStudentParentConditionResult;
import com.template.model.seewo.TeacherServiceBatchRemoveClassMastersParam;
import com.template.model.seewo.TeacherServiceBatchRemoveClassMastersRequest;
import com.template.model.seewo.TeacherServiceBatchRemoveClassMastersResult;
import com.template.model.seewo.TeacherServiceBatchSetClassMastersParam;
import com.template.model.seewo.TeacherServiceBatchSetClassMastersRequest;
import com.template.model.seewo.TeacherServiceBatchSetClassMastersResult;
import com.template.model.vo.BsClassVo;
import com.template.model.vo.XwBodyVo;
import com.template.services.SmartFamilyIndexService;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

@RestController
@DESRespondSecret
public class SmartUserController implements SmartUserControllerAPI {

    @Resource
    private SeewoConfig seewoConfig;

    @Resource
    private ControlConfig controlConfig;



    @Autowired
    private SmartFamilyIndexService smartFamilyIndexService;

    private static Logger logger = LoggerFactory.getLogger(SmartUserController.class);



    /**
     * @Description: 删除班主任
     */
    public CommonResult SeewoDeleteTeacherMaster(SeewoClient seewoClient, String classUid, String phone){
        // 定义删除班主任的实体类
        TeacherServiceBatchRemoveClassMastersParam mastersParam = new TeacherServiceBatchRemoveClassMastersParam();

        // 实体参数
        TeacherServiceBatchRemoveClassMastersParam.RequestBody mastersRequestBody = TeacherServiceBatchRemoveClassMastersParam.RequestBody.builder().build();
        mastersParam.setRequestBody(mastersRequestBody);

        // 班主任参数
        TeacherServiceBatchRemoveClassMastersParam.Query mastersQuery = TeacherServiceBatchRemoveClassMastersParam.Query.builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .classUid(classUid)
                .userPhones(Collections.singletonList(phone))
                .build();
        mastersRequestBody.setQuery(mastersQuery);
        mastersParam.setRequestBody(mastersRequestBody);
        TeacherServiceBatchRemoveClassMastersRequest mastersRequest = new TeacherServiceBatchRemoveClassMastersRequest(mastersParam);
        logger.info("入参："+mastersRequest);
        // 调用删除班主任方法，获取返回结果
        TeacherServiceBatchRemoveClassMastersResult masterResult = (TeacherServiceBatchRemoveClassMastersResult) seewoClient.invoke(mastersRequest);
        logger.info("出参："+masterResult);
        if(masterResult==null){
            return CommonResult.fail("希沃教师数据删除失败！");
        }else if(!masterResult.getResponseBody().getCode().equals("000000")){
            return CommonResult.fail(masterResult.getResponseBody().getMessage());
        }
        return CommonResult.ok("删除成功");
    }


    /**
     * @Description：推送班主任
     */
    public CommonResult SeewoPushMaster(SeewoClient seewoClient, String phone, String classUid){
        //设置班主任
        TeacherServiceBatchSetClassMastersParam teacherClassParam = new TeacherServiceBatchSetClassMastersParam();
        TeacherServiceBatchSetClassMastersParam.RequestBody teacherClassRequestBody = TeacherServiceBatchSetClassMastersParam.RequestBody.builder().build();
        teacherClassParam.setRequestBody(teacherClassRequestBody);

        //设置班主任手机号
        List<String> teacherPhones = new ArrayList<>();
        teacherPhones.add(phone);

        //设置班级参数
        TeacherServiceBatchSetClassMastersParam.Query teacherClassQuery = TeacherServiceBatchSetClassMastersParam.Query.builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .classUid(classUid)
                .userPhones(teacherPhones)
                .build();
        teacherClassRequestBody.setQuery(teacherClassQuery);
        teacherClassParam.setRequestBody(teacherClassRequestBody);
        TeacherServiceBatchSetClassMastersRequest teacherClassRequest = new TeacherServiceBatchSetClassMastersRequest(teacherClassParam);
        logger.info("入参："+teacherClassRequest);
        TeacherServiceBatchSetClassMastersResult teacherClassResult = (TeacherServiceBatchSetClassMastersResult) seewoClient.invoke(teacherClassRequest);
        logger.info("出参："+teacherClassResult);
        if(teacherClassResult==null){
            return CommonResult.fail("希沃教师数据新增失败！");
        }else if(!teacherClassResult.getResponseBody().getCode().equals("000000")){
            return CommonResult.fail(teacherClassResult.getResponseBody().getMessage());
        }
        return CommonResult.ok("添加成功");
    }


    /**
     * @Description: 新增或更新学生家长数据
     */
    public CommonResult insertOrUpdateStudentParent(SeewoClient seewoClient, List<SmartUser> studentDatas, String name, String phone, boolean isInsert) {

        // 待新增数据集合
        List<ParentServiceBatchSaveOrUpdateParentsParam.StudentParentsItem> studentParents = new ArrayList<>();

        // 待新增的家庭关系实体
        List<SmartFamilyIndex> insertIndexs = new ArrayList<>();

        // 遍历所有待修改或新增的学生
        for(SmartUser su : studentDatas){
            int index = 0;

            // 新增数据
            if(isInsert){
                // 新增学生数据，先查询该学生下已经存在的家庭数据
                List<SmartFamilyIndex> indexs = smartFamilyIndexService.querySmartFamilyByCardNo(su.getCardNo());

                // 如果该学生已经存在4个或以上家长，无法再添加
                if (indexs!=null&&indexs.size()>=4){
                    return CommonResult.fail("绑定失败，希沃学生家长最多绑定四个家长");
                }

                // 该学生没有绑定超过四个家长，找到一个还没占用的index值
                if (indexs!=null){
                    for(SmartFamilyIndex data : indexs){
                        if (data.getIndexData()==index && index < 3){
                            index++;
                        }else {
                            break;
                        }
                    }
                }

                // 如果找到空闲的index值，存入到待新增index集合中
                SmartFamilyIndex insertFamily = new SmartFamilyIndex();
                insertFamily.setParentPhone(phone);
                insertFamily.setStudentNo(su.getCardNo());
                insertFamily.setIndexData(index);
                insertIndexs.add(insertFamily);
            }else {
                // 更新学生数据，先查询该家长和学生的index值
                SmartFamilyIndex familyIndex = smartFamilyIndexService.queryFamilyByPhoneCardNo(phone, su.getCardNo());

                // 该家长和学生没有绑定
                if (familyIndex==null){
                    // 新增家庭数据，先查询该学生下已经存在的家庭数据
                    List<SmartFamilyIndex> indexs = smartFamilyIndexService.querySmartFamilyByCardNo(su.getCardNo());

                    // 如果该学生已经存在4个或以上家长，无法再添加
                    if (indexs!=null&&indexs.size()>=4){
                        return CommonResult.fail("绑定失败，希沃学生家长最多绑定四个家长");
                    }

                    // 该学生没有绑定超过四个家长，找到一个还没占用的index值
                    if (indexs!=null){
                        for(SmartFamilyIndex data : indexs){
                            if (data.getIndexData()==index && index < 3){
                                index++;
                            }else {
                                break;
                            }
                        }
                    }

                    // 如果找到空闲的index值，存入到待新增index集合中
                    SmartFamilyIndex insertFamily = new SmartFamilyIndex();
                    insertFamily.setParentPhone(phone);
                    insertFamily.setStudentNo(su.getCardNo());
                    insertFamily.setIndexData(index);
                    insertIndexs.add(insertFamily);
                }else {
                    // 如果找到家庭关系，直接更新
                    familyIndex.setStudentNo(su.getCardNo());
                    familyIndex.setParentPhone(phone);
                    index = familyIndex.getIndexData();
                    int updateFamily = smartFamilyIndexService.updateSmartFamily(familyIndex);
                    if(updateFamily<=0){
                        return CommonResult.fail("绑定失败");
                    }
                }
            }

            ParentServiceBatchSaveOrUpdateParentsParam.StudentParentsItem students = ParentServiceBatchSaveOrUpdateParentsParam.StudentParentsItem.builder().studentCode(su.getCardNo()).build();
            studentParents.add(students);
            ParentServiceBatchSaveOrUpdateParentsParam.ParentsItem parents = ParentServiceBatchSaveOrUpdateParentsParam.ParentsItem.builder().name(name).phone(phone).index(index).build();
            students.setParents(Collections.singletonList(parents));
        }


        if (insertIndexs != null && insertIndexs.size()>0){
            //插入家长与学生关系
            smartFamilyIndexService.saveBatch(insertIndexs);
        }

        ParentServiceBatchSaveOrUpdateParentsParam param = new ParentServiceBatchSaveOrUpdateParentsParam();

        ParentServiceBatchSaveOrUpdateParentsParam.RequestBody requestBody = ParentServiceBatchSaveOrUpdateParentsParam.RequestBody.builder().build();
        param.setRequestBody(requestBody);

        ParentServiceBatchSaveOrUpdateParentsParam.Query query = ParentServiceBatchSaveOrUpdateParentsParam.Query.builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .build();
        requestBody.setQuery(query);
        query.setStudentParents(studentParents);
        param.setRequestBody(requestBody);

        ParentServiceBatchSaveOrUpdateParentsRequest request = new ParentServiceBatchSaveOrUpdateParentsRequest(param);
        logger.info("入参："+request);
        ParentServiceBatchSaveOrUpdateParentsResult result = (ParentServiceBatchSaveOrUpdateParentsResult) seewoClient.invoke(request);
        logger.info("出参："+result);
        if(result==null){
            return CommonResult.fail("希沃学生家长数据更新失败！");
        }else if(!result.getResponseBody().getCode().equals("000000")){
            return CommonResult.fail(result.getResponseBody().getMessage());
        }
        return CommonResult.ok("新增成功");
    }


    /**
     * @Description：删除家长的学生关系或学生的家长关系
     */
    public CommonResult deleteOldStudentParentShip(SeewoClient seewoClient, String cardNo, List<String> phones) throws JsonProcessingException {
        ParentServiceRemoveStudentParentConditionParam deleteOldFamilyParam = new ParentServiceRemoveStudentParentConditionParam();

        ParentServiceRemoveStudentParentConditionParam.JSONRequestBody deleteOldFamilyRequestBody = ParentServiceRemoveStudentParentConditionParam.JSONRequestBody.builder().build();
        deleteOldFamilyParam.setRequestBody(deleteOldFamilyRequestBody);

        ParentServiceRemoveStudentParentConditionParam.ThirdRemoveStudentParentQuery deleteOldFamilyquery = ParentServiceRemoveStudentParentConditionParam.ThirdRemoveStudentParentQuery.builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .parentPhones(phones)
                .build();
        deleteOldFamilyRequestBody.setQuery(deleteOldFamilyquery);
        deleteOldFamilyParam.setRequestBody(deleteOldFamilyRequestBody);

        ParentServiceRemoveStudentParentConditionRequest deleteOldFamilyRequest = new ParentServiceRemoveStudentParentConditionRequest(deleteOldFamilyParam);
        logger.info("入参："+deleteOldFamilyRequest);
        ParentServiceRemoveStudentParentConditionResult deleteOldFamilyResult = (ParentServiceRemoveStudentParentConditionResult) seewoClient.invoke(deleteOldFamilyRequest);
        logger.info("出参："+deleteOldFamilyResult);
        if(deleteOldFamilyResult==null){
            return CommonResult.fail("希沃家长数据删除失败！");
        }else {
            if(deleteOldFamilyResult.getResponseBody().getResult()==null){
                ObjectMapper objectMapper = new ObjectMapper();
                XwBodyVo result = objectMapper.readValue(deleteOldFamilyResult.getBody(), XwBodyVo.class);
                if(!result.getCode().equals("000000")){
                    return CommonResult.fail(result.getMessage());
                }
            }else {
                if(!deleteOldFamilyResult.getResponseBody().getResult().getCode().equals("000000")){
                    return CommonResult.fail(deleteOldFamilyResult.getResponseBody().getResult().getMessage());
                }
            }

        }
        return CommonResult.ok("删除成功");
    }


    /**
     * @Description: 删除学生里的旧家长
     */
    public CommonResult deleteOldParentShip(SeewoClient seewoClient, List<SmartUser> studentDatas, String phone) throws JsonProcessingException {
        ParentServiceRemoveStudentParentConditionParam deleteOldFamilyParam = new ParentServiceRemoveStudentParentConditionParam();

        ParentServiceRemoveStudentParentConditionParam.JSONRequestBody deleteOldFamilyRequestBody = ParentServiceRemoveStudentParentConditionParam.JSONRequestBody.builder().build();
        deleteOldFamilyParam.setRequestBody(deleteOldFamilyRequestBody);

        ParentServiceRemoveStudentParentConditionParam.ThirdRemoveStudentParentQuery deleteOldFamilyquery = ParentServiceRemoveStudentParentConditionParam.ThirdRemoveStudentParentQuery.builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .parentPhones(Collections.singletonList(phone))
                .build();
        deleteOldFamilyRequestBody.setQuery(deleteOldFamilyquery);
        deleteOldFamilyParam.setRequestBody(deleteOldFamilyRequestBody);

        ParentServiceRemoveStudentParentConditionRequest deleteOldFamilyRequest = new ParentServiceRemoveStudentParentConditionRequest(deleteOldFamilyParam);
        logger.info("入参："+deleteOldFamilyRequest);
        logger.info("入参："+JSON.toJSON(deleteOldFamilyRequest));
        ParentServiceRemoveStudentParentConditionResult deleteOldFamilyResult = (ParentServiceRemoveStudentParentConditionResult) seewoClient.invoke(deleteOldFamilyRequest);
        logger.info("出参："+deleteOldFamilyResult);
        if(deleteOldFamilyResult==null){
            return CommonResult.fail("希沃家长数据删除失败！");
        }else {
            if(deleteOldFamilyResult.getResponseBody().getResult()==null){
                ObjectMapper objectMapper = new ObjectMapper();
                XwBodyVo result = objectMapper.readValue(deleteOldFamilyResult.getBody(), XwBodyVo.class);
                if(!result.getCode().equals("000000")){
                    return CommonResult.fail(result.getMessage());
                }
            }else {
                if(!deleteOldFamilyResult.getResponseBody().getResult().getCode().equals("000000")){
                    return CommonResult.fail(deleteOldFamilyResult.getResponseBody().getResult().getMessage());
                }
            }
        }
        return CommonResult.ok("删除成功");
    }

    /**
     * @Description:更新学生信息
     */
    public CommonResult bsEUpdateStudent(SmartUser su, String bsClassNo, String startDate, String endDate) throws Exception {
        String appId = controlConfig.getAppId();
        String schoolno = controlConfig.getSchoolCode();
        String timestamp = TimeExchange.DateNowTimeStamo();
        String appSecret = controlConfig.getAppSecret();
        String url = controlConfig.getUrl() + "student/update";
        String bsGroupNo = eGroupTime(su.getTimeGroupId());

        //请求参数
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("appid",appId);
        JSONObject studentData = new JSONObject(true);
        studentData.put("student_no", String.valueOf(su.getBsStudentNo()));
        studentData.put("student_name", String.valueOf(su.getName()));
        studentData.put("classtab_no", String.valueOf(bsClassNo));
        studentData.put("student_number", String.valueOf(su.getCardNo()));
        studentData.put("student_sex", String.valueOf(su.getSexId()));
        studentData.put("student_idcard", String.valueOf(su.getIdCard()));
        studentData.put("student_photo", String.valueOf(imageUtils.getBase64Url(su.getHeadImage())));
        studentData.put("student_startdate", String.valueOf(startDate));
        studentData.put("student_effdate", String.valueOf(endDate));
        studentData.put("student_tgno", String.valueOf(bsGroupNo));
        String studentJson = studentData.toJSONString();
        String aesStr = URLEncoder.encode(AesTestOne.encrypt(studentJson,controlConfig.getAppSecret()),"UTF-8");
        jsonobject.put("data",aesStr);
        jsonobject.put("schoolno",schoolno);
        jsonobject.put("timestamp",timestamp);
        String md5Str = "appid="+appId+"&data="+studentJson+"&schoolno="+schoolno+"&timestamp="+timestamp+"&key="+appSecret;
        String sign = CommonUtil.MD5(md5Str);
        jsonobject.put("sign",sign);
        String bsResult = RequestUtils.httpPosts(url,jsonobject.toJSONString());
        ObjectMapper objectMapper = new ObjectMapper();
        BsClassVo result = objectMapper.readValue(bsResult, BsClassVo.class);
        if(!bsResult.contains("更新成功")){
            return CommonResult.fail(result.getMsg());
        }else {
            return CommonResult.ok("更新成功");
        }
    }
}
