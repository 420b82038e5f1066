package com.template.controller;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.template.annotation.DESRespondSecret;
import com.template.api.SmartUserControllerAPI;
import com.template.common.utils.AesTestOne;
import com.template.common.utils.CommonUtil;
import com.template.common.utils.RequestUtils;
import com.template.common.utils.TimeExchange;
import com.template.common.utils.imageUtils;
import com.template.config.ControlConfig;
import com.template.model.pojo.SmartUser;
import com.template.model.result.CommonResult;
import com.template.model.vo.BsClassVo;
import com.template.model.vo.BsDeleteStudentVo;
import com.template.model.vo.BsStaffNoVo;
import com.template.model.vo.BsStaffVo;
import com.template.model.vo.BsStudentNoVo;
import com.template.model.vo.BsStudentVo;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.annotation.Resource;
import org.springframework.web.bind.annotation.RestController;

@RestController
@DESRespondSecret
public class SmartUserController implements SmartUserControllerAPI  {

    @Resource
    private ControlConfig controlConfig;

    @Override
    public CommonResult bsTUpdateStudent(SmartUser su, String bsClassNo, String startDate, String endDate) throws Exception {
        String appId = controlConfig.getAppId();
        String schoolno = controlConfig.getSchoolCode();
        String timestamp = TimeExchange.DateNowTimeStamo();
        String appSecret = controlConfig.getAppSecret();
        String url = controlConfig.getUrl() + "student/update";
        String bsGroupNo = eGroupTime(su.getTimeGroupId());
         //构建json格式参数请求头
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("appid", appId);

        String payload = "{\"student_no\":\""+su.getBsStudentNo()+"\",\"student_name\":\""+su.getName()+"\",\"classtab_no\":\""+bsClassNo+"\",\"student_number\":\""+su.getCardNo()+"\",\"student_sex\":\""+su.getSexId()+"\",\"student_idcard\":\""+su.getIdCard()+"\",\"student_startdate\":\""+startDate+"\",\"student_effdate\":\""+endDate+"\",\"student_tgno\":\""+bsGroupNo+"\"}";
        String aesStr = URLEncoder.encode(AesTestOne.encrypt(payload, controlConfig.getAppSecret()),"UTF-8");
        jsonobject.put("data", aesStr);
        jsonobject.put("schoolno", schoolno);
        jsonobject.put("timestamp", timestamp);

        String md5Str = "appid="+appId+"&data={\"student_no\":\""+su.getBsStudentNo()+"\",\"student_name\":\""+su.getName()+"\",\"classtab_no\":\""+bsClassNo+"\",\"student_number\":\""+su.getCardNo()+"\",\"student_sex\":\""+su.getSexId()+"\",\"student_idcard\":\""+su.getIdCard()+"\",\"student_startdate\":\""+startDate+"\",\"student_effdate\":\""+endDate+"\",\"student_tgno\":\""+bsGroupNo+"\"}"+"&schoolno="+schoolno+"&timestamp="+timestamp+"&key="+appSecret;
        String sign = CommonUtil.MD5(md5Str);
        jsonobject.put("sign", sign);
        //httpPost请求返回的结果
        String bsResult = RequestUtils.httpPosts(url,jsonobject.toJSONString());

        ObjectMapper objectMapper = new ObjectMapper();
        BsClassVo result = objectMapper.readValue(bsResult, BsClassVo.class);
        if (!bsResult.contains("更新成功")) {
            return CommonResult.fail( result.getMsg());
        }
        return CommonResult.ok("更新成功");
    }

    @Override
    public CommonResult bsUpdateStudent(SmartUser su, String startDate, String endDate) throws Exception {
        String appId = controlConfig.getAppId();
        String schoolno = controlConfig.getSchoolCode();
        String timestamp = TimeExchange.DateNowTimeStamo();
        String appSecret = controlConfig.getAppSecret();
        String url = controlConfig.getUrl() + "student/update";
        String bsGroupNo = eGroupTime(su.getTimeGroupId());
        //构建json格式参数请求头
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("appid", appId);

        String payload = "{\"student_no\":\""+su.getBsStudentNo()+"\",\"student_name\":\""+su.getName()+"\",\"student_number\":\""+su.getCardNo()+"\",\"student_sex\":\""+su.getSexId()+"\",\"student_idcard\":\""+su.getIdCard()+"\",\"student_photo\":\""+ imageUtils.getBase64Url(su.getHeadImage())+"\",\"student_startdate\":\""+startDate+"\",\"student_effdate\":\""+endDate+"\",\"student_tgno\":\""+bsGroupNo+"\"}";
        String aesStr = URLEncoder.encode(AesTestOne.encrypt(payload, controlConfig.getAppSecret()),"UTF-8");
        jsonobject.put("data", aesStr);
        jsonobject.put("schoolno", schoolno);
        jsonobject.put("timestamp", timestamp);

        String md5Str = "appid="+appId+"&data={\"student_no\":\""+su.getBsStudentNo()+"\",\"student_name\":\""+su.getName()+"\",\"student_number\":\""+su.getCardNo()+"\",\"student_sex\":\""+su.getSexId()+"\",\"student_idcard\":\""+su.getIdCard()+"\",\"student_photo\":\""+ imageUtils.getBase64Url(su.getHeadImage())+"\",\"student_startdate\":\""+startDate+"\",\"student_effdate\":\""+endDate+"\",\"student_tgno\":\""+bsGroupNo+"\"}"+"&schoolno="+schoolno+"&timestamp="+timestamp+"&key="+appSecret;
        String sign = CommonUtil.MD5(md5Str);
        jsonobject.put("sign", sign);
        //httpPost请求返回的结果
        String bsResult = RequestUtils.httpPost(url,jsonobject.toJSONString());

        ObjectMapper objectMapper = new ObjectMapper();
        BsClassVo result = objectMapper.readValue(bsResult, BsClassVo.class);
        if (!bsResult.contains("更新成功")) {
            return CommonResult.fail( result.getMsg());
        }
        return CommonResult.ok("更新成功");
    }

    /**
     *  班牌模块函数
     * */

    public CommonResult<String> bsInsertStudent(String name, String cardNo, Integer sexId, String headImage, Integer timeGroupId, String bsClassNo, String startDate, String endDate) throws Exception {
        String appId = controlConfig.getAppId();
        String schoolno = controlConfig.getSchoolCode();
        String timestamp = TimeExchange.DateNowTimeStamo();
        String appSecret = controlConfig.getAppSecret();
        String url = controlConfig.getUrl() + "student/create";
        String bsGroupNo = eGroupTime(timeGroupId);
        //构建json格式参数请求头
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("appid", appId);

        String payload = "{\"student_name\":\""+name+"\",\"classtab_no\":\""+bsClassNo+"\",\"student_number\":\""+cardNo+"\",\"student_sex\":\""+sexId+"\",\"student_photo\":\""+ imageUtils.getBase64Url(headImage)+"\",\"student_startdate\":\""+startDate+"\""
                +",\"student_effdate\":\""+endDate+"\",\"student_tgno\":\""+bsGroupNo+"\"}";
        String aesStr = URLEncoder.encode(AesTestOne.encrypt(payload, controlConfig.getAppSecret()),"UTF-8");
        jsonobject.put("data", aesStr);
        jsonobject.put("schoolno", schoolno);
        jsonobject.put("timestamp", timestamp);

        String md5Str = "appid="+appId+"&data={\"student_name\":\""+name+"\",\"classtab_no\":\""+bsClassNo+"\",\"student_number\":\""+cardNo+"\",\"student_sex\":\""+sexId+"\",\"student_photo\":\""+ imageUtils.getBase64Url(headImage)+"\",\"student_startdate\":\""+startDate+"\""
                +",\"student_effdate\":\""+endDate+"\",\"student_tgno\":\""+bsGroupNo+"\"}"+"&schoolno="+schoolno+"&timestamp="+timestamp+"&key="+appSecret;
        String sign = CommonUtil.MD5(md5Str);
        jsonobject.put("sign", sign);
        //httpPost请求返回的结果
        String bsResult = RequestUtils.httpPost(url,jsonobject.toJSONString());

        BsStudentNoVo studentNo;
        ObjectMapper objectMapper = new ObjectMapper();
        BsStudentVo grade = objectMapper.readValue(bsResult, BsStudentVo.class);
        if (!bsResult.contains("添加成功")) {
            return CommonResult.fail(grade.getMsg());
        }
        String decodedUrl = URLDecoder.decode(grade.getData(), "UTF-8");
        studentNo= objectMapper.readValue(AesTestOne.decrypt(decodedUrl, controlConfig.getAppSecret()), BsStudentNoVo.class);
        return CommonResult.ok("200","新增成功",studentNo.getStudent_no());
    }

    public CommonResult bsDeleteStudent(SmartUser su) throws Exception {
        String appId = controlConfig.getAppId();
        String schoolno = controlConfig.getSchoolCode();
        String timestamp = TimeExchange.DateNowTimeStamo();
        String appSecret = controlConfig.getAppSecret();
        String url = controlConfig.getUrl() + "student/delete";
        //构建json格式参数请求头
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("appid", appId);
        String payload ="{\"student_no\":\""+su.getBsStudentNo()+"\"}";
        String aesStr = URLEncoder.encode(AesTestOne.encrypt(payload, controlConfig.getAppSecret()),"UTF-8");
        jsonobject.put("data", aesStr);
        jsonobject.put("schoolno", schoolno);
        jsonobject.put("timestamp", timestamp);

        String md5Str ="appid="+appId+"&data={\"student_no\":\""+su.getBsStudentNo()+"\"}"+"&schoolno="+schoolno+"&timestamp="+timestamp+"&key="+appSecret;
        String sign = CommonUtil.MD5(md5Str);
        jsonobject.put("sign", sign);

        // 提交请求
        String bsResult = RequestUtils.httpPost(url,jsonobject.toJSONString());
        ObjectMapper objectMapper = new ObjectMapper();
        BsDeleteStudentVo result = objectMapper.readValue(bsResult, BsDeleteStudentVo.class);
        if (!bsResult.contains("删除学生成功")) {
            return CommonResult.fail(result.getMsg());
        }
        return CommonResult.ok("操作成功");
    }

    /**新增教工*/
    public CommonResult<String> bsInsertTeacher(SmartUser su, String departmentNo, String startDate, String endDate) throws Exception {
        String appId = controlConfig.getAppId();
        String schoolno = controlConfig.getSchoolCode();
        String timestamp = TimeExchange.DateNowTimeStamo();
        String appSecret = controlConfig.getAppSecret();
        String url = controlConfig.getUrl() + "staff/create";
        String bsGroupNo = eGroupTime(su.getTimeGroupId());
        //构建json格式参数请求头
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("appid", appId);

        String payload = "{\"staff_name\":\""+su.getName()+"\",\"department_no\":\""+departmentNo+"\",\"staff_number\":\""+su.getCardNo()+"\",\"staff_phone\":\""+su.getPhone()+"\",\"staff_sex\":\""+su.getSexId()+"\""
        +",\"staff_photo\":\""+ imageUtils.getBase64Url(su.getHeadImage())+"\",\"student_startdate\":\""+startDate+"\",\"student_effdate\":\""+endDate+"\",\"staff_tgno\":\""+bsGroupNo+"\"}";
        String aesStr = URLEncoder.encode(AesTestOne.encrypt(payload, controlConfig.getAppSecret()),"UTF-8");
        jsonobject.put("data", aesStr);
        jsonobject.put("schoolno", schoolno);
        jsonobject.put("timestamp", timestamp);

        String md5Str ="appid="+appId+"&data={\"staff_name\":\""+su.getName()+"\",\"department_no\":\""+departmentNo+"\",\"staff_number\":\""+su.getCardNo()+"\",\"staff_phone\":\""+su.getPhone()+"\",\"staff_sex\":\""+su.getSexId()+"\""
                +",\"staff_photo\":\""+ imageUtils.getBase64Url(su.getHeadImage())+"\",\"student_startdate\":\""+startDate+"\",\"student_effdate\":\""+endDate+"\",\"staff_tgno\":\""+bsGroupNo+"\"}"+"&schoolno="+schoolno+"&timestamp="+timestamp+"&key="+appSecret;
        String sign = CommonUtil.MD5(md5Str);
        jsonobject.put("sign", sign);

        // 提交请求
        String bsResult = RequestUtils.httpPost(url,jsonobject.toJSONString());

        ObjectMapper objectMapper = new ObjectMapper();
        BsStaffVo staff = objectMapper.readValue(bsResult, BsStaffVo.class);
        BsStaffNoVo staffNo;
        if (!bsResult.contains("添加成功")) {
            return CommonResult.fail( staff.getMsg());
        }
        String decodedUrl = URLDecoder.decode(staff.getData(), "UTF-8");
        staffNo= objectMapper.readValue(AesTestOne.decrypt(decodedUrl, controlConfig.getAppSecret()), BsStaffNoVo.class);
        su.setBsStaffCode(staffNo.getStaff_no());

        return CommonResult.ok("200","新增成功",staffNo.getStaff_no());
    }

    @Override
    public CommonResult<String> updateBsTeacher(SmartUser su, String departmentNo, String startDate, String endDate) throws Exception {
        String appId = controlConfig.getAppId();
        String schoolno = controlConfig.getSchoolCode();
        String timestamp = TimeExchange.DateNowTimeStamo();
        String appSecret = controlConfig.getAppSecret();
        String url = controlConfig.getUrl() + "staff/update";
        String bsGroupNo = eGroupTime(su.getTimeGroupId());
        //构建json格式参数请求头
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("appid", appId);
        //  拼接参数字符串
        String payload = "{\"staff_no\":\""+su.getBsStaffCode()+"\",\"staff_name\":\""+su.getName()+"\",\"department_no\":\""+departmentNo+"\",\"staff_number\":\""+su.getCardNo()+"\""
                +",\"staff_phone\":\""+su.getPhone()+"\",\"staff_sex\":\""+su.getSexId()+"\",\"staff_photo\":\""+ imageUtils.getBase64Url(su.getHeadImage())+"\""
                +",\"student_startdate\":\""+startDate+"\",\"student_effdate\":\""+endDate+"\",\"staff_tgno\":\""+bsGroupNo+"\"}";
        String aesStr = URLEncoder.encode(AesTestOne.encrypt(payload, controlConfig.getAppSecret()),"UTF-8");
        jsonobject.put("data", aesStr);
        jsonobject.put("schoolno", schoolno);
        jsonobject.put("timestamp", timestamp);
        //  添加请求签名
        String md5Str ="appid="+appId+"&data={\"staff_no\":\""+su.getBsStaffCode()+"\",\"staff_name\":\""+su.getName()+"\",\"department_no\":\""+departmentNo+"\",\"staff_number\":\""+su.getCardNo()+"\""
                +",\"staff_phone\":\""+su.getPhone()+"\",\"staff_sex\":\""+su.getSexId()+"\",\"staff_photo\":\""+ imageUtils.getBase64Url(su.getHeadImage())+"\""
                +",\"student_startdate\":\""+startDate+"\",\"student_effdate\":\""+endDate+"\",\"staff_tgno\":\""+bsGroupNo+"\"}"+"&schoolno="+schoolno+"&timestamp="+timestamp+"&key="+appSecret;
        String sign = CommonUtil.MD5(md5Str);
        jsonobject.put("sign", sign);

        // 提交请求
        String bsResult = RequestUtils.httpPost(url,jsonobject.toJSONString());
        ObjectMapper objectMapper = new ObjectMapper();
        BsStaffVo staff = objectMapper.readValue(bsResult, BsStaffVo.class);
        BsStaffNoVo staffNo;
        if (!bsResult.contains("更新成功")) {
            return CommonResult.fail( staff.getMsg());
        }
        String decodedUrl = URLDecoder.decode(staff.getData(), "UTF-8");
        staffNo= objectMapper.readValue(AesTestOne.decrypt(decodedUrl, controlConfig.getAppSecret()), BsStaffNoVo.class);

        return CommonResult.ok("200","操作成功" ,staffNo.getStaff_no());
    }

    public CommonResult bsDeleteTeacher(String staffNo) throws Exception {
        String appId = controlConfig.getAppId();
        String schoolno = controlConfig.getSchoolCode();
        String timestamp = TimeExchange.DateNowTimeStamo();
        String appSecret = controlConfig.getAppSecret();
        String url = controlConfig.getUrl() + "staff/delete";
        //构建json格式参数请求头
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("appid", appId);
        String payload = "{\"staff_no\":\""+staffNo+"\"}";
        String aesStr = URLEncoder.encode(AesTestOne.encrypt(payload, controlConfig.getAppSecret()),"UTF-8");
        jsonobject.put("data", aesStr);
        jsonobject.put("schoolno", schoolno);
        jsonobject.put("timestamp", timestamp);

        String md5Str = "appid="+appId+"&data={\"staff_no\":\""+staffNo+"\"}"+"&schoolno="+schoolno+"&timestamp="+timestamp+"&key="+appSecret;
        String sign = CommonUtil.MD5(md5Str);
        jsonobject.put("sign", sign);
        String bsResult = RequestUtils.httpPost(url,jsonobject.toJSONString());
        ObjectMapper objectMapper = new ObjectMapper();
        BsDeleteStudentVo result = objectMapper.readValue(bsResult, BsDeleteStudentVo.class);
        if (!bsResult.contains("删除员工成功")) {
            return CommonResult.fail( result.getMsg());
        }
        return CommonResult.ok("删除成功");
    }

}
