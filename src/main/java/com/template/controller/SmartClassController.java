/*
 * Exposes REST endpoints that page, list, delete and insert smart-class records, and that create
 * or rename a class on a remote class service before mirroring it to the Seewo platform. The
 * create and update flows share one pattern. They validate the input and look up the grade, then
 * post an AES-encrypted, URL-encoded data field with an MD5 signature computed over the plaintext.
 * Only when the reply contains a success phrase do they call SeewoInsertOrUpdateClass to get the
 * grade and class UIDs. Those UIDs are then written back to the local class and grade rows inside
 * a transaction. K12Class and initSchoolClasses send an organisation-node init request to Seewo,
 * while SeewoInsertOrUpdateClass sends a batch class save.
 */
package com.template.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.seewo.open.sdk.DefaultSeewoClient;
import com.seewo.open.sdk.SeewoClient;
import com.seewo.open.sdk.auth.Account;
import com.template.annotation.DESRespondSecret;
import com.template.api.SmartClassControllerAPI;
import com.template.common.utils.AesTestOne;
import com.template.common.utils.ClassYear;
import com.template.common.utils.CommonUtil;
import com.template.common.utils.RequestUtils;
import com.template.common.utils.TimeExchange;
import com.template.common.utils.paramUtils;
import com.template.config.ControlConfig;
import com.template.config.SeewoConfig;
import com.template.model.pojo.SmartClass;
import com.template.model.pojo.SmartGrade;
import com.template.model.request.insertSmartClassRequest;
import com.template.model.request.updateClassRequest;
import com.template.model.result.CommonResult;
import com.template.model.result.PageUtils;
import com.template.model.seewo.ClassServiceBatchSaveClassParam;
import com.template.model.seewo.ClassServiceBatchSaveClassRequest;
import com.template.model.seewo.ClassServiceBatchSaveClassResult;
import com.template.model.seewo.OrganizationNodeServiceInitSchoolClassesParam;
import com.template.model.seewo.OrganizationNodeServiceInitSchoolClassesRequest;
import com.template.model.seewo.OrganizationNodeServiceInitSchoolClassesResult;
import com.template.model.vo.BsClassNoVo;
import com.template.model.vo.BsClassVo;
import com.template.model.vo.SemesterVo;
import com.template.model.vo.SmartClassPageVo;
import com.template.services.SmartClassService;
import com.template.services.SmartGradeService;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.Year;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RestController;

/**
 * 智慧班级列表 控制层
 */

@RestController
@DESRespondSecret
public class SmartClassController implements SmartClassControllerAPI {
    /**
     * Logs the request and the result of each Seewo invocation made below.
     */
    private static Logger logger = LoggerFactory.getLogger(SmartClassController.class);

    /**
     * Supplies the app id, secret and school id used to build every Seewo client and query body.
     */
    @Resource
    private SeewoConfig seewoConfig;

    /**
     * Supplies the app id, school code, base URL and app secret for the remote class service; the
     * secret is both the AES key and the signing key.
     */
    @Resource
    private ControlConfig controlConfig;
    @Autowired
    private SmartClassService smartClassService;

    @Autowired
    private SmartGradeService smartGradeService;

    /**
     * Writes the local row only, with no remote sync; it succeeds when the service reports more
     * than zero affected rows.
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult insertSmartClass(SmartClass smartApply, BindingResult result) {
        return smartClassService.insertSmartClass(smartApply) > 0 ? CommonResult.ok("新增成功") : CommonResult.fail("新增失败");
    }

    @Override
    @DESRespondSecret(validated = true)
    public CommonResult queryPageSmartClasss(int currentPage, int pageCount,String name) {
        // Fetches one page of classes filtered by name; each row is then copied into a view object
        // with a readable grade name.
        PageUtils<SmartClass> result = smartClassService.queryPageSmartClass(currentPage, pageCount,name);
        // Starts with a null list so that an empty page still returns the total count, page size
        // and current page.
        PageUtils<SmartClassPageVo> datas =new PageUtils<>(null, result.getTotalCount(), result.getPageSize(), result.getCurrPage());
        if (result != null && result.getList().size()>0) {
            // Loads the full grade list once per request and reuses it for every row, instead of
            // querying per class.
            List<SmartGrade> grades = smartGradeService.getSmartGrades();
            List<SmartClassPageVo> pages = new ArrayList<>();
            for (SmartClass data : result.getList()) {
                SmartClassPageVo pageData = new SmartClassPageVo();
                pageData.setId(data.getId());
                pageData.setGradeId(data.getGradeId());
                // Does a linear match on grade id. With 20 rows and 6 grades this is at most 120
                // comparisons, and a class whose gradeId matches no grade keeps gradeStr unset.
                Optional<SmartGrade> grade = grades.stream().filter(e->e.getId().equals(data.getGradeId()) ).findFirst();
                if (grade != null && grade.isPresent()) {
                    pageData.setGradeStr(grade.get().getName());
                }
                pageData.setClassUid(data.getClassUid());
                pageData.setName(data.getName());
                pageData.setClassNo(data.getClassNo());
                pageData.setBsClassNo(data.getBsClassNo());
                pages.add(pageData);
            }
            // Rebuilds the page with the filled list while keeping the paging figures from the
            // service result.
            datas =new PageUtils<>(pages, result.getTotalCount(), result.getPageSize(), result.getCurrPage());
        }
        return CommonResult.ok(datas);
    }

    /**
     * Removes the record by primary key only; nothing is sent to the remote service or to Seewo.
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult deleteSmartClassById(int id) {
        return smartClassService.removeById(id) ? CommonResult.ok("删除成功") : CommonResult.fail("删除失败");
    }

    @Override
    @DESRespondSecret(validated = true)
    public CommonResult querySmartClasss(int gradeId) {
        List<SmartClass> datas = smartClassService.getSmartClassByGradeID(gradeId);
        List<SemesterVo> result = new ArrayList<>();
        for (SmartClass data : datas) {
            SemesterVo model = new SemesterVo();
            model.setId(data.getId());
            model.setName(data.getName());
            result.add(model);
        }
        return CommonResult.ok(result);
    }


    /**
     * Unlike the other endpoints, this method has no method-level DESRespondSecret, so only the
     * class-level annotation applies. The rollback rule covers the local class and grade writes
     * made through the services.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public CommonResult insertSmartClassToBaisheng(insertSmartClassRequest iscr, BindingResult result) throws Exception {
        // Binding errors are returned as a failure message before any lookup or remote call
        // happens.
        if (result.hasErrors()) {
            String st = paramUtils.getParamError(result);
            return CommonResult.fail(st);
        }

        // The grade is found by the remote grade number from the request and must already exist
        // locally.
        SmartGrade grade = smartGradeService.querySmartGradeByBaisheng(iscr.getGradeNo());
        if (grade == null) { return CommonResult.fail("添加班级前，请先添加对应年级数据"); };
        //判断本地班级是否重复
        int existCount = smartClassService.existSmartClass(iscr.getClassName(), grade.getId());
        if (existCount>0 ) {return  CommonResult.fail("该班级数据已在系统中存在，请勿重复添加");}
        String appId = controlConfig.getAppId();
        String schoolno = controlConfig.getSchoolCode();
        String timestamp =  TimeExchange.DateNowTimeStamp();
        String className =  iscr.getClassName();
        String gradeNo =  iscr.getGradeNo();
        String appSecret = controlConfig.getAppSecret();

        //创建班级url
        String url = controlConfig.getUrl()+"classtab/create";

        //将基础的信息存入jsonobject对象中
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("appid",appId);

        //将必需的参数，通过aes加密
        String str = "{\"grade_no\":\"" + gradeNo + "\",\"classtab_name\":\"" + grade.getName()+className + "\"}";
        // The JSON is encrypted with the app secret, and the ciphertext is then URL-encoded as
        // UTF-8 before it goes into the data field.
        String aesStr = URLEncoder.encode(AesTestOne.encrypt(str,controlConfig.getAppSecret()),"UTF-8");
        jsonobject.put("data",aesStr);

        jsonobject.put("schoolno", schoolno);

        jsonobject.put("timestamp",timestamp);

        // The signature covers the plaintext data, not the ciphertext, with fields in the order
        // appid, data, schoolno, timestamp and then key. An example is
        // appid=A&data={...}&schoolno=S&timestamp=T&key=K, which is then MD5-hashed. The data part
        // must match str exactly.
        String md5Str = "appid="+appId+"&data={\"grade_no\":\"" + gradeNo + "\",\"classtab_name\":\"" + grade.getName()+className + "\"}&schoolno="+schoolno+"&timestamp="+timestamp+"&key="+appSecret;
        String sign = CommonUtil.MD5(md5Str);
        jsonobject.put("sign",sign);

        // Success is detected by searching the raw response body for a fixed phrase rather than by
        // parsing a status field.
        String bsResult = RequestUtils.httpPost(url,jsonobject.toJSONString());
        if(bsResult.contains("添加成功")){
            //同步到希沃，获取希沃返回的classUid和gradeUid
            Integer nowMonth =Integer.valueOf( TimeExchange.getNowMonth());
            SeewoClient seewoClient = new DefaultSeewoClient(new Account(seewoConfig.getAppId(), seewoConfig.getAppSecret()));
            // Initialises the grade's year node in Seewo before saving the class. Its result is
            // only logged, so a failure there does not stop the class save.
            K12Class(seewoClient,grade.getGradeNo(), nowMonth);
            CommonResult<String[]> saveClass = this.SeewoInsertOrUpdateClass(seewoClient,iscr.getClassNo(),iscr.getClassName(),grade.getGradeNo(),nowMonth);
            if (!saveClass.isSuccess()) {return CommonResult.fail(saveClass.getMessage());};

            // SeewoInsertOrUpdateClass puts the grade UID at index 0 and the class UID at index 1.
            String gradeUid = saveClass.getData()[0];
            String classUid = saveClass.getData()[1];

            //写入本地数据库
            ObjectMapper objectMapper = new ObjectMapper();
            // The response's data field is URL-decoded and then AES-decrypted with the same secret
            // to recover the remote class number.
            BsClassVo classVo = objectMapper.readValue(bsResult, BsClassVo.class);
            String decodedUrl = URLDecoder.decode(classVo.getData(), "UTF-8");
            //对返回的参数进行解密
            BsClassNoVo classNo = objectMapper.readValue(AesTestOne.decrypt(decodedUrl,controlConfig.getAppSecret()), BsClassNoVo.class);
            if (classNo == null) {return CommonResult.fail("百胜班级编号为空，新增失败");}
            SmartClass smartClass = new SmartClass();
            smartClass.setGradeId(grade.getId());
            smartClass.setClassUid(classUid);
            smartClass.setName(iscr.getClassName());
            smartClass.setClassNo(iscr.getClassNo());
            smartClass.setBsClassNo(classNo.getClasstab_no());
            // Stores the Seewo grade UID on the grade so that the grade row is updated along with
            // the new class.
            grade.setGradeUid(gradeUid);
            // Any failure in either write, whether zero rows or an exception, is rethrown as an
            // Exception so the transaction rolls back both local writes.
            try {
                //添加班级
                int insertClass = smartClassService.insertSmartClass(smartClass);
                if (insertClass <= 0) {throw new Exception("新增失败");}
                //更新年级数据
                int updateGrade = smartGradeService.updateSmartGrade(grade);
                if (updateGrade <= 0) {throw new Exception("新增失败");}
            } catch (Exception e) {
                throw new Exception("新增失败");
            }
            return CommonResult.ok("新增成功");
        }else{
            return  CommonResult.fail("操作失败");
        }
    }

    /**
     * Only the name and class number change here; the class keeps the grade it already belongs to.
     */
    @Override
    @DESRespondSecret(validated = true)
    @Transactional(rollbackFor = Exception.class)
    public  CommonResult updateSmartClassById(updateClassRequest ucr,BindingResult result) throws Exception {
        if (result.hasErrors()) {
            String st = paramUtils.getParamError(result);
            return CommonResult.fail(st);
        }
        SmartClass oldData = smartClassService.querySmartClassById(ucr.getId());
        if (oldData == null) {
            return CommonResult.fail("班级数据无效，更新失败");
        }; 
        // 判断修改后的班级是否与其他班级重复
        SmartClass existData = smartClassService.existSmartClassData( oldData.getGradeId(),ucr.getName(), ucr.getClassNo());
        if (existData!= null && !existData.getId().equals(ucr.getId())) {
            return  CommonResult.fail("该班级数据已在系统中存在，更新失败");
        }
        SmartGrade grade = smartGradeService.querySmartGradeById(oldData.getGradeId());
        if (grade == null) {return CommonResult.fail("添加班级前，请先添加对应年级数据"); };
        String appId = controlConfig.getAppId();
        String schoolno = controlConfig.getSchoolCode();
        String timestamp =  TimeExchange.DateNowTimeStamp();
        String className =  ucr.getName();
        String appSecret = controlConfig.getAppSecret();

        //更新班级url
        String url = controlConfig.getUrl()+"classtab/update";

        //将基础的信息存入jsonobject对象中
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("appid",appId);

        //将必需的参数，通过aes加密
        String str = "{\"classtab_no\":\"" + oldData.getBsClassNo() + "\",\"classtab_name\":\"" + className + "\"}";
        String aesStr = URLEncoder.encode(AesTestOne.encrypt(str,controlConfig.getAppSecret()),"UTF-8");
        jsonobject.put("data",aesStr);

        jsonobject.put("schoolno", schoolno);

        jsonobject.put("timestamp",timestamp);

        // Uses the same signing scheme as create: plaintext data, fixed field order and the secret
        // appended as key.
        String md5Str = "appid="+appId+"&data={\"classtab_no\":\"" + oldData.getBsClassNo() + "\",\"classtab_name\":\"" +  className + "\"}&schoolno="+schoolno+"&timestamp="+timestamp+"&key="+appSecret;
        String sign = CommonUtil.MD5(md5Str);
        jsonobject.put("sign",sign);

        String bsResult = RequestUtils.httpPost(url,jsonobject.toJSONString());

        if(bsResult.contains("更新成功")){
            //同步到希沃，获取希沃返回的classUid和gradeUid
            Integer nowMonth =Integer.valueOf( TimeExchange.getNowMonth());
            SeewoClient seewoClient = new DefaultSeewoClient(new Account(seewoConfig.getAppId(), seewoConfig.getAppSecret()));
            //希沃中无此数据
            if (oldData.getClassUid() == null) {
                this.K12Class(seewoClient,grade.getGradeNo(), nowMonth);
            };
            // The same batch save is used for both new and existing classes, and its returned UIDs
            // replace the stored ones.
            CommonResult<String[]> saveClass = this.SeewoInsertOrUpdateClass(seewoClient,ucr.getClassNo(),ucr.getName(),grade.getGradeNo(),nowMonth);

            if (!saveClass.isSuccess()) {return CommonResult.fail(saveClass.getMessage());};
            //更新同步后班级信息数据
              grade.setGradeUid(saveClass.getData()[0]);
            oldData.setClassUid(saveClass.getData()[1]);
            oldData.setClassNo(ucr.getClassNo());
            oldData.setName(ucr.getName());
            int updateClass = smartClassService.updateSmartClass(oldData);
            // A failed class update returns a failure without throwing. A failed grade update
            // throws, which rolls back the class update already made.
            if (updateClass <=0) { return CommonResult.fail("班级信息更新失败");}
            //更新年级数据
            int updateGrade = smartGradeService.updateSmartGrade(grade);
            if (updateGrade <= 0) {throw new Exception("新增失败");}
            return CommonResult.ok("班级信息更新成功");
        }else{
            return  CommonResult.fail("班级信息更新失败");
        }
    }


    // 在希沃初始化该年级对应入学年份的班级节点
    private  void K12Class(SeewoClient seewoClient,Integer gradeNo, Integer nowMonth ){
        // Builds one init request with the app id, the school unit UID, a fixed campus and stage
        // name, and an admission year that ClassYear derives from the grade number, the current
        // year and today's date.
        OrganizationNodeServiceInitSchoolClassesParam kParam = new OrganizationNodeServiceInitSchoolClassesParam();
        OrganizationNodeServiceInitSchoolClassesParam.RequestBody kRequestBody = OrganizationNodeServiceInitSchoolClassesParam.RequestBody.builder().build();
        kParam.setRequestBody(kRequestBody);
        OrganizationNodeServiceInitSchoolClassesParam.Query kQuery = OrganizationNodeServiceInitSchoolClassesParam.Query.builder()
                .appId(seewoConfig.getAppId())
                .unitUid(seewoConfig.getSchoolId())
                .campusName("示例校区")
                .build();
        kRequestBody.setQuery(kQuery);

        OrganizationNodeServiceInitSchoolClassesParam.Object kClassList = OrganizationNodeServiceInitSchoolClassesParam.Object.builder()
                .stageName("初中")
                .gradeYear(ClassYear.getAdmissionYear(gradeNo, Year.now().getValue(), LocalDate.now()))
                .build();
        kQuery.setClassList(Collections.singletonList(kClassList));
        kParam.setRequestBody(kRequestBody);
        OrganizationNodeServiceInitSchoolClassesRequest kRequest = new OrganizationNodeServiceInitSchoolClassesRequest(kParam);
        logger.info("入参：" + kRequest);
        // The result is only logged and not returned, so callers cannot tell whether the node init
        // succeeded.
        OrganizationNodeServiceInitSchoolClassesResult kResult = seewoClient.invoke(kRequest);
        logger.info("出参：" + kResult);
    }

    /**
     * 班级同步
     * @param seewoClient 希沃客户端
     * @param classNo  班级编号
     * @param className 班级名称
     * @param gradeNo  年级编号
     * @param nowMonth  目前的月份
     * @return 成功时数据为 [gradeUid, classUid]
     */
    public CommonResult<String[]>  SeewoInsertOrUpdateClass(SeewoClient seewoClient, Integer classNo, String className, Integer gradeNo,Integer nowMonth) {
        String[] result = new String[2];
        // 班级新增
        ClassServiceBatchSaveClassParam param = new ClassServiceBatchSaveClassParam();
        ClassServiceBatchSaveClassParam.JSONRequestBody requestBody = ClassServiceBatchSaveClassParam.JSONRequestBody.builder().build();
        param.setRequestBody(requestBody);
        ClassServiceBatchSaveClassParam.ClassSaveQuery query = ClassServiceBatchSaveClassParam.ClassSaveQuery.builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .build();
        requestBody.setQuery(query);
        // Sends the class number as clazz and the grade number as grade with a fixed stage code.
        // The admission year is derived the same way as in K12Class, so both requests target the
        // same year node.
        ClassServiceBatchSaveClassParam.ClassInfo classList = ClassServiceBatchSaveClassParam.ClassInfo.builder()
                .stageCode("CodeSchoolStage_1")
                .clazz(classNo)
                .nickName(className)
                .grade(gradeNo)
                .gradeYear(ClassYear.getAdmissionYear(gradeNo, Year.now().getValue(), LocalDate.now()))
                .build();
        query.setClassList(Collections.singletonList(classList));
        param.setRequestBody(requestBody);
        ClassServiceBatchSaveClassRequest request = new ClassServiceBatchSaveClassRequest(param);
        logger.info("入参：" + request);
        logger.info("入参body：" + JSON.toJSON(requestBody));
        ClassServiceBatchSaveClassResult xwResult = seewoClient.invoke(request);
        logger.info("出参：" + xwResult);
        // A null result, or any response code other than the expected one, fails with a message;
        // in the second case the message comes from the service.
        if (xwResult == null) {return CommonResult.fail("希沃班级数据新增失败！");}
        if (!xwResult.getResponseBody().getCode().equals("000000")) {
            return  CommonResult.fail(xwResult.getResponseBody().getMessage());
        }
        // Reads only the first returned element, which relies on the data list being non-empty
        // whenever the code matches.
        String gradeUid = xwResult.getResponseBody().getData().get(0).getGradeUid();
        String classUid = xwResult.getResponseBody().getData().get(0).getUid();
        result[0] = gradeUid; result[1] = classUid;
        return CommonResult.ok(result);
    }



    @Override
    @DESRespondSecret(validated = true)
    public CommonResult initSchoolClasses() {
        // Sends the same kind of init request as K12Class but with a fixed gradeYear instead of
        // one derived from a grade. The response body is returned to the caller rather than only
        // being logged.
        SeewoClient seewoClient = new DefaultSeewoClient(new Account(seewoConfig.getAppId(), seewoConfig.getAppSecret()));
        // 初始化班级数据
        OrganizationNodeServiceInitSchoolClassesParam param = new OrganizationNodeServiceInitSchoolClassesParam();
        OrganizationNodeServiceInitSchoolClassesParam.RequestBody requestBody = OrganizationNodeServiceInitSchoolClassesParam.RequestBody.builder().build();
        param.setRequestBody(requestBody);
        OrganizationNodeServiceInitSchoolClassesParam.Query query = OrganizationNodeServiceInitSchoolClassesParam.Query.builder()
                .appId(seewoConfig.getAppId())
                .unitUid(seewoConfig.getSchoolId())
                .campusName("示例校区")
                .build();
        requestBody.setQuery(query);

        OrganizationNodeServiceInitSchoolClassesParam.Object classList = OrganizationNodeServiceInitSchoolClassesParam.Object.builder()
                .stageName("初中")
                .gradeYear(2022)
                .build();
        query.setClassList(Collections.singletonList(classList));
        param.setRequestBody(requestBody);
        OrganizationNodeServiceInitSchoolClassesRequest request = new OrganizationNodeServiceInitSchoolClassesRequest(param);
        logger.info("入参：" + request);
        OrganizationNodeServiceInitSchoolClassesResult result = seewoClient.invoke(request);
        logger.info("出参：" + result);

        return CommonResult.ok(result.getResponseBody());

    }

}
