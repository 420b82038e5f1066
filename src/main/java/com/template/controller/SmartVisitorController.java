/*
 * Handles the visitor workflow behind a REST API: creating, editing, paging and deleting visitor
 * records, booking visits for parents and for other visitors, approving or refusing bookings, and
 * checking QR codes scanned at gates. Bookings start in the Audit status, and examineRecord moves
 * an Audit record to Pushed or Refused. On approval it either notifies the visited student through
 * pushInfo, reserves a parking slot over HTTP, or syncs the visitor to every online access-control
 * device through bsInsertVisitor and then texts a visitor code. turnOnTheDevice later lets a
 * visitor QR code through only for a Pushed record inside its visit window. The parking and device
 * requests are each signed with an MD5 over their parameters in alphabetical key order plus the
 * app secret.
 */
package com.template.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.ObjectUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.seewo.open.sdk.DefaultSeewoClient;
import com.seewo.open.sdk.SeewoClient;
import com.seewo.open.sdk.auth.Account;
import com.template.annotation.DESRespondSecret;
import com.template.api.SmartVisitorControllerAPI;
import com.template.common.utils.AesTestOne;
import com.template.common.utils.CommonUtil;
import com.template.common.utils.GetVertifyCode;
import com.template.common.utils.RequestUtils;
import com.template.common.utils.SendSms;
import com.template.common.utils.StrUtils;
import com.template.common.utils.TimeExchange;
import com.template.common.utils.paramUtils;
import com.template.config.ControlConfig;
import com.template.config.ParkConfig;
import com.template.config.SeewoConfig;
import com.template.model.enumModel.eApproveStatu;
import com.template.model.enumModel.eDuties;
import com.template.model.enumModel.eExamineStatu;
import com.template.model.enumModel.eIdentityStatu;
import com.template.model.enumModel.eQrcodeType;
import com.template.model.enumModel.eVisitorType;
import com.template.model.pojo.SmartAuthorGroup;
import com.template.model.pojo.SmartDevice;
import com.template.model.pojo.SmartQrcode;
import com.template.model.pojo.SmartUser;
import com.template.model.pojo.SmartVisitor;
import com.template.model.request.otherAppointmentRequest;
import com.template.model.request.parentsAppointmentRequest;
import com.template.model.request.turnOnTheDeviceRequest;
import com.template.model.result.CommonResult;
import com.template.model.result.PageUtils;
import com.template.model.seewo.HomeSchoolServiceSendNoteToKidParam;
import com.template.model.seewo.HomeSchoolServiceSendNoteToKidRequest;
import com.template.model.seewo.HomeSchoolServiceSendNoteToKidResult;
import com.template.model.vo.AffiliateUserVo;
import com.template.model.vo.BsDeviceNoVo;
import com.template.model.vo.BsDeviceVo;
import com.template.model.vo.BsReservationVo;
import com.template.model.vo.QrcodeImageVo;
import com.template.model.vo.TurnOnDeviceVo;
import com.template.model.vo.VisitorPageVo;
import com.template.model.vo.qrCodeVo;
import com.template.services.SmartAuthorGroupService;
import com.template.services.SmartDeviceService;
import com.template.services.SmartQrcodeService;
import com.template.services.SmartUserService;
import com.template.services.SmartVisitorService;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description: 访客模块
 */
@RestController
@DESRespondSecret
public class SmartVisitorController implements SmartVisitorControllerAPI {

    /**
     * Shared static logger; pushInfo logs the Seewo request and result through it, and
     * turnOnTheDevice logs each validation step.
     */
    private static Logger logger = LoggerFactory.getLogger(SmartVisitorController.class);

    @Autowired
    private SmartAuthorGroupService smartAuthorGroupService;

    @Autowired
    private SmartVisitorService smartVisitorService;

    @Autowired
    private SmartQrcodeService smartQrcodeService;

    @Autowired
    private SmartDeviceService smartDeviceService;

    @Autowired
    private SmartUserService smartUserService;

    /**
     * Holds the access-control service's URL, app id, school code and secret; bsInsertVisitor uses
     * the secret both as the AES key for the payload and as the signing key.
     */
    @Resource
    private ControlConfig controlConfig;

    /**
     * Seewo app credentials and school id, read by pushInfo to build a new client on each call.
     */
    @Resource
    private SeewoConfig seewoConfig;

    /**
     * Parking service URL, app id, park key and secret, used when an approved visitor with a car
     * number gets a parking reservation.
     */
    @Resource
    private ParkConfig parkConfig;

    /**
     * @description: 新增
     * @return
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult insertSmartVisitor(SmartVisitor smartApply, BindingResult bindingResult) {
        // Validation errors from the bound request are merged into one message by paramUtils and
        // returned before any write.
        if(bindingResult.hasErrors()){
            //错误信息-多个错误提示拼接
            String st = paramUtils.getParamError(bindingResult);
            return CommonResult.fail(st);
        }
        // The service returns an affected-row count; any positive count is reported as success,
        // and zero as failure.
        int result = smartVisitorService.insertSmartVisitor(smartApply);
        return result>0?CommonResult.ok("添加成功"):CommonResult.fail("添加失败");
    }


    /**
     * @description: 修改
     * @return
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult updateSmartVisitorById(SmartVisitor sa, BindingResult bindingResult) {
        if(bindingResult.hasErrors()){
            //错误信息-多个错误提示拼接
            String st = paramUtils.getParamError(bindingResult);
            return CommonResult.fail(st);
        }
        int result = smartVisitorService.updateSmartVisitor(sa);
        return result>0?CommonResult.ok("修改成功"):CommonResult.fail("修改失败");
    }

    /**
     * @description: 分页查询
     * @return
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult queryPageSmartVisitor(int currentPage, int pageCount, String name) {
        // Paging is done by the service, name is passed through as its filter, and the page is
        // returned unchanged.
        PageUtils<SmartVisitor> result = smartVisitorService.queryPageSmartVisitors(currentPage,pageCount,name);
        return CommonResult.ok(result);
    }


    /**
     * @description: 删除
     * @return
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult deleteSmartVisitorById(int id) {
        // Missing records and approved (Pushed) records are refused; only records in other
        // statuses reach the delete call.
        SmartVisitor data = smartVisitorService.getSmartById(id);
        if(data==null)
            return CommonResult.fail("当前数据不存在，删除失败！");
        if(data.getStatu()==eApproveStatu.Pushed.getValue())
            return CommonResult.fail("无法删除已审核通过的访客数据");
        int result = smartVisitorService.deleteSmartVisitorById(id);
        return result>0?CommonResult.ok("删除成功"):CommonResult.fail("删除失败");
    }


    /**
     * @description: 家长预约
     * @return
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult parentsAppointment(parentsAppointmentRequest par, BindingResult bindingResult) {
        if(bindingResult.hasErrors()){
            //错误信息-多个错误提示拼接
            String st = paramUtils.getParamError(bindingResult);
            return CommonResult.fail(st);
        }
        // Both a null and an empty student list are rejected, so the loop below always builds at
        // least one record.
        if(par.getStudents()==null)
            return CommonResult.fail("请选择受访学生");
        if(par.getStudents().size()<=0)
            return CommonResult.fail("请选择受访学生");
        // The booking parent must exist; the name, phone and id card on every record are copied
        // from this stored user rather than from the request.
        SmartUser su = smartUserService.getSmartById(par.getUserId());
        if(su == null)
            return CommonResult.fail("当前用户信息不合法，无法进行预约！");

        // The duplicate check spans from the requested visit time to the end string getEndOfDayStr
        // gives for that day. Any record the count query finds for the same id card in that span
        // blocks the booking. Example: a request for 09:00 is rejected if that parent already has
        // a record between 09:00 and that day's end string.
        String startTime = par.getVisitorTime();
        String endTime = TimeExchange.getEndOfDayStr(TimeExchange.StringToDate(startTime,"yyyy-MM-dd HH:mm:ss"));
        Integer count = smartVisitorService.queryVisitorCount(su.getIdCard(),startTime,endTime);
        if(count>0)
            return CommonResult.fail("该时间段已预约，请勿重复预约！");

        // One record is built per selected student. A parent choosing two children gets two Audit
        // records with the same visit time, reason and peer number but different respondent id,
        // card number, name and department.
        List<SmartVisitor> svs = new ArrayList<>();
        for(AffiliateUserVo student : par.getStudents()){
            SmartVisitor sv = new SmartVisitor();
            sv.setUserId(par.getUserId());
            sv.setUserName(su.getName());
            sv.setUserPhone(su.getPhone());
            sv.setUserNumber(su.getIdCard());
            sv.setPeerNum(par.getPeerNum());
            sv.setVisitReason(par.getVisitReason());
            sv.setStatu(eApproveStatu.Audit.getValue());
            // The request's visit time must use the "yyyy-MM-dd HH:mm:ss" pattern, the same one
            // the duplicate check parses.
            sv.setVisitorTime(TimeExchange.StringToDate(par.getVisitorTime(),"yyyy-MM-dd HH:mm:ss"));
            // The deadline is the visit time passed through AddTimeDesH with 4, then formatted and
            // parsed back into a Date. turnOnTheDevice checks this value as the upper bound for
            // visitor codes.
            sv.setVisitorDeadline(TimeExchange.StringToDate(TimeExchange.AddTimeDesH(sv.getVisitorTime(),4),"yyyy-MM-dd HH:mm:ss"));
            sv.setRespondent(student.getId());
            sv.setResponcode(student.getCardNo());
            sv.setRespondentName(student.getName());
            sv.setDepartmentId(student.getDepartmentId());
            sv.setVisitorType(eVisitorType.Parent.getValue());
            svs.add(sv);
        }


        // All records go in a single batch insert, and the service's boolean decides the reply.
        boolean result = smartVisitorService.insertVisitorBatch(svs);
        return result?CommonResult.ok("预约成功，等待审批通过"):CommonResult.fail("预约失败");
    }

    /**
     * @description: 其他用户预约
     * @return
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult otherAppointment(otherAppointmentRequest oar, BindingResult bindingResult) {
        if(bindingResult.hasErrors()){
            //错误信息-多个错误提示拼接
            String st = paramUtils.getParamError(bindingResult);
            return CommonResult.fail(st);
        }

        // The duplicate check below uses this stored user's id card, while the record saves the
        // name, phone and card number sent in the request.
        SmartUser su = smartUserService.getSmartById(oar.getUserId());
        if(su == null)
            return CommonResult.fail("当前用户信息不合法，无法进行预约！");

        // The window matches the parent path, from the requested time to that day's end string.
        // Unlike the parent path, the same end string also becomes this record's deadline.
        String startTime = oar.getVisitorTime();
        String endTime = TimeExchange.getEndOfDayStr(TimeExchange.StringToDate(startTime,"yyyy-MM-dd HH:mm:ss"));
        Integer count = smartVisitorService.queryVisitorCount(su.getIdCard(),startTime,endTime);
        if(count>0)
            return CommonResult.fail("该时间段已预约，请勿重复预约！");

        // A single Audit record is saved with visitor type Other. The car number kept here later
        // decides in examineRecord whether approval goes to the parking service or to the access
        // devices.
        SmartVisitor sv = new SmartVisitor();
        sv.setUserId(oar.getUserId());
        sv.setUserName(oar.getUserName());
        sv.setUserPhone(oar.getUserPhone());
        sv.setUserNumber(oar.getUserCard());
        sv.setPeerNum(oar.getPeerNum());
        sv.setCarNum(oar.getCarNum());
        sv.setVisitReason(oar.getVisitReason());
        sv.setStatu(eApproveStatu.Audit.getValue());
        sv.setVisitorTime(TimeExchange.StringToDate(startTime,"yyyy-MM-dd HH:mm:ss"));
        sv.setVisitorDeadline(TimeExchange.StringToDate(endTime,"yyyy-MM-dd HH:mm:ss"));
        sv.setRespondentName(oar.getRespondentName());
        sv.setRespondentPhone(oar.getRespondentPhone());
        sv.setVisitorType(eVisitorType.Other.getValue());
        int result = smartVisitorService.insertSmartVisitor(sv);
        return result>0?CommonResult.ok("预约成功，等待审批通过"):CommonResult.fail("预约失败");
    }




    /**
     * @description: 预约审核记录分页查询
     * @return
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult appointmentPageRecord(int currentPage, int pageCount, Integer userId,int type, String createStartTime, String createEndTime,String keyWord, String visitorStartTime, String visitorEndTime) {
        // All filters, including the type and both time ranges, are passed unchanged to the
        // service, which returns VisitorPageVo rows.
        PageUtils<VisitorPageVo> result = smartVisitorService.smartVisitorPageByUserId(currentPage,pageCount,userId,type,createStartTime,createEndTime,keyWord,visitorStartTime,visitorEndTime);
        return CommonResult.ok(result);
    }


    /***
     * @description: 预约记录审核
     * @return:
     **/
    @Transactional(rollbackFor = Exception.class)
    @Override
    public CommonResult examineRecord(int id, int type) throws Exception {
        // Only records still in Audit can be examined. A missing record, or one already approved
        // or refused, returns a failure without throwing, so there is nothing to roll back.
        SmartVisitor visitor = smartVisitorService.getSmartById(id);
        if(visitor == null)
            return CommonResult.fail("访客记录已失效，审核失败！");
        if(visitor.getStatu() != eApproveStatu.Audit.getValue())
            return CommonResult.fail("该记录已被操作过，请勿重复操作");
        try{
            // type is compared with eExamineStatu values. A value matching neither Agree nor
            // Refused leaves the status unchanged and still reaches the update below.
            if(type == eExamineStatu.Agree.getValue()){
                visitor.setStatu(eApproveStatu.Pushed.getValue());

                //根据访客类型进行不同的处理
                if(visitor.getVisitorType() == eVisitorType.Parent.getValue()){

                    // For a parent visit, the note names the visited student and gives the visit
                    // time in Chinese date-time form. It is sent from the parent's phone to the
                    // student's card number held in Responcode.
                    String content = visitor.getRespondentName()+"你的家长将于"+TimeExchange.chineseDateTime(visitor.getVisitorTime())+"到校！";

                    CommonResult seewo = pushInfo(visitor.getUserPhone(),visitor.getResponcode(),content);
                    // Any result code other than "200" aborts the approval by throwing, and the
                    // transaction then rolls back.
                    if(!seewo.getCode().equals("200"))
                        throw new Exception("审核失败");
                }
                else{
                    // Non-parent visitors with a car number get a parking reservation; those
                    // without one are synced to the access devices instead, and only that branch
                    // produces a visitor code.
                    if(!ObjectUtils.isEmpty(visitor.getCarNum())){
                        String appId = parkConfig.getAppId();
                        //车牌号
                        String carNo = visitor.getCarNum();
                        //停车场代码
                        String parkKey = parkConfig.getParkKey();
                        //随机数
                        String rand =  String.valueOf(Math.random());
                        //预约开始时间 yyyy-MM-dd HH:mm:ss
                        String reserveTime = TimeExchange.DateToString(visitor.getVisitorTime(),"yyyy-MM-dd HH:mm:ss");
                        //预约结束时间 yyyy-MM-dd HH:mm:ss
                        String reserveEndTime =  TimeExchange.DateToString(visitor.getVisitorDeadline(),"yyyy-MM-dd HH:mm:ss");
                        //版本号
                        String version = "v1.0";
                        //密钥
                        String appSecret = parkConfig.getAppSecret();

                        //请求地址
                        String url = parkConfig.getUrl()+"Inform/Reservation";

                        //创建请求参数表
                        JSONObject jsonobject = new JSONObject();
                        // These are the same seven parameters that are concatenated into the
                        // signing string below, in the same alphabetical key order, with the
                        // secret appended after a final "&".
                        jsonobject.put("appid", appId);
                        jsonobject.put("carNo",carNo);
                        jsonobject.put("parkKey",parkKey);
                        // A new random number per request goes into both the body and the
                        // signature.
                        jsonobject.put("rand",rand);
                        jsonobject.put("reserveEndTime",reserveEndTime);
                        jsonobject.put("reserveTime",reserveTime);
                        jsonobject.put("version","v1.0");

                        //生成sign
                        String md5Str = "appid="+appId+"&carNo="+carNo+
                                "&parkKey="+parkKey+"&rand="+rand+"&reserveEndTime="+reserveEndTime+
                                "&reserveTime="+reserveTime+"&version="+version+"&"+appSecret;
                        // The CommonUtil.MD5 digest of that string goes into sign, and the whole
                        // object is posted as JSON.
                        String sign = CommonUtil.MD5(md5Str);
                        jsonobject.put("sign",sign);

                        //发送请求
                        String result = RequestUtils.httpPost(url,jsonobject.toJSONString());
                        // The raw reply is logged before it is checked.
                        logger.info(result);
                        // Success is recognised only by the reply text containing the
                        // reservation-success phrase. Only then is the reply parsed with Jackson
                        // and its reservation order number kept on the record; any other reply
                        // throws.
                        if(result.contains("预约成功")){
                            ObjectMapper objectMapper = new ObjectMapper();
                            BsReservationVo reservation = objectMapper.readValue(result, BsReservationVo.class);
                            visitor.setBsOrderNo(reservation.getData().getReOrderNo());
                        }
                        else
                            throw new Exception("审核失败");
                    }
                    else{
                        //获取该访客的信息
                        SmartUser user = smartUserService.getSmartById(visitor.getUserId());
                        // A visitor whose user row is missing cannot be sent to devices, and
                        // throwing here rolls back the status change.
                        if(user == null)
                            throw new Exception("访客用户ID在系统中不存在，无法将访客信息下发到门禁设备！");

                        //将访客信息下发到所有在线设备
                        List<SmartDevice> devices = smartDeviceService.queryOnLineDevice();

                        // One visitor number from getUUIDBits(16) is shared by every device sync
                        // in this approval.
                        String visitorNo = StrUtils.getUUIDBits(16);
                        // Devices are synced one at a time, and the first failing device throws,
                        // which rolls back the approval. With no online devices the loop is
                        // skipped and approval continues with empty sync and device lists.
                        for(SmartDevice device : devices){
                            CommonResult<String> insertVisitor = bsInsertVisitor(user
                                    ,TimeExchange.DateToString(visitor.getVisitorTime())
                                    ,TimeExchange.DateToString(visitor.getVisitorDeadline())
                                    ,device.getNum()
                                    ,visitorNo);
                            if(!insertVisitor.isSuccess())
                                throw new Exception(insertVisitor.getMessage());

                            // Each device's sync number and device number are appended
                            // comma-separated in the same order, so position n in one list matches
                            // position n in the other. Example: devices D1 then D2 returning S1
                            // and S2 give visitorsync "S1,S2" and deviceNum "D1,D2".
                            visitor.setVisitorsync(visitor.getVisitorsync()==null?insertVisitor.getData():visitor.getVisitorsync()+","+insertVisitor.getData());
                            visitor.setDeviceNum(visitor.getDeviceNum()==null?device.getNum():visitor.getDeviceNum()+","+device.getNum());
                        }

                        // The visitor code comes from getRandomNumCode(6); setting it is what
                        // later triggers the SMS.
                        String code = GetVertifyCode.getRandomNumCode(6);
                        visitor.setVisitorCode(code);
                    }
                }
            }
            else if(type == eExamineStatu.Refused.getValue()){
                // Refusal only changes the status; no remote call is made and no visitor code is
                // set, so no SMS follows.
                visitor.setStatu(eApproveStatu.Refused.getValue());
            }

            //更新数据
            int result = smartVisitorService.updateSmartVisitor(visitor);
            if(result > 0)
            {
                //有访客码时短信通知访客
                if(!ObjectUtils.isEmpty(visitor.getVisitorCode())){
                    // Only records with a visitor code reach here, and that code is set only in
                    // the device-sync approval branch, so parent and car visitors get no SMS.
                    if(type == eExamineStatu.Agree.getValue()){
                        // The SMS is sent after the update but inside the try, so a reply without
                        // "success" throws and undoes the update. The number gets a "+86" prefix,
                        // and the message carries the year, month, day, start time, end time and
                        // code.
                        String message = SendSms.sendVisitorSms("+86"+visitor.getUserPhone(),TimeExchange.getYear(visitor.getVisitorTime())
                                , TimeExchange.getMonth(visitor.getVisitorTime())
                                , TimeExchange.getDay(visitor.getVisitorTime())
                                , TimeExchange.getTime(visitor.getVisitorTime())
                                , TimeExchange.getTime(visitor.getVisitorDeadline())
                                ,visitor.getVisitorCode());
                        if(!message.contains("success"))
                            throw new Exception("审核失败");
                    }
                }
            }
            else
                throw new Exception("审核失败");
        }catch (Exception e) {
            // Every exception from the steps above is replaced by one with a generic failure
            // message. Because it is still thrown, the rollbackFor rule undoes the update.
            throw new Exception("审核失败");
        }
        // Reached only when nothing threw, which includes the case where type matched neither
        // choice.
        return CommonResult.ok("审核成功");
    }



    /**
     * Sends one stored user to the online access devices with a fixed visit window. It targets all
     * of them, or only the one whose number equals deviceNo when deviceNo is non-empty. It makes
     * no database writes and stops at the first device failure with that device's message; if no
     * device matches, it still reports success.
     */
    @Override
    public CommonResult testVisitorDevice(int id,String deviceNo) throws Exception {
        SmartUser user = smartUserService.getSmartById(id);
        if(user == null)
            return CommonResult.fail("访客用户ID在系统中不存在，无法将访客信息下发到门禁设备！");

        //将访客信息下发到所有在线设备(指定设备编号时只下发到该设备)
        List<SmartDevice> devices = smartDeviceService.queryOnLineDevice();

        // As in examineRecord, one visitor number is shared across all devices in this run.
        String visitorNo = StrUtils.getUUIDBits(16);
        for(SmartDevice device : devices){
            if(!ObjectUtils.isEmpty(deviceNo) && !deviceNo.equals(device.getNum()))
                continue;
            CommonResult<String> insertVisitor = bsInsertVisitor(user
                    ,"2024-03-28 10:00:00"
                    ,"2024-03-28 11:00:00"
                    ,device.getNum()
                    ,visitorNo);
            if(!insertVisitor.isSuccess())
                return CommonResult.fail(insertVisitor.getMessage());
        }

        return CommonResult.ok("操作成功");
    }


    /**
     * Registers a visitor on one access-control device by posting a signed request to the
     * service's "visitor/sync" endpoint. It returns the sync number the service assigns, or the
     * service's error message. The visitor fields travel AES-encrypted and URL-encoded in data,
     * while the signature covers the plaintext JSON. The sync number is also set on the passed
     * user as its staff code, but not saved.
     */
    public CommonResult<String> bsInsertVisitor(SmartUser su,String startTime,String endTime,String deviceNo,String visitorNo) throws Exception{
        String appId = controlConfig.getAppId();
        String schoolno = controlConfig.getSchoolCode();
        // The timestamp is part of the signing string, so the same value must go into the body
        // below.
        String timestamp = TimeExchange.DateNowTimeStamp();
        String appSecret = controlConfig.getAppSecret();
        String url = controlConfig.getUrl() + "visitor/sync";

        //创建请求参数表
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("appid", appId);

        // new JSONObject(true) keeps insertion order, and the keys are added alphabetically. The
        // exact serialised text matters because it is both encrypted and signed.
        JSONObject visitorData = new JSONObject(true);
        // String.valueOf turns a null field into the text "null" rather than dropping the key, so
        // every key is present.
        visitorData.put("device_no", String.valueOf(deviceNo));
        visitorData.put("visitor_begindate", String.valueOf(startTime));
        visitorData.put("visitor_enddate", String.valueOf(endTime));
        visitorData.put("visitor_idcard", String.valueOf(su.getIdCard()));
        visitorData.put("visitor_name", String.valueOf(su.getName()));
        visitorData.put("visitor_no", String.valueOf(visitorNo));
        visitorData.put("visitor_phone", String.valueOf(su.getPhone()));
        visitorData.put("visitor_photo", String.valueOf(su.getHeadImage()));
        visitorData.put("visitor_sex", String.valueOf(su.getSexId()));
        String str = visitorData.toJSONString();
        // The config secret is the AES key for AesTestOne, and the ciphertext is URL-encoded as
        // UTF-8 before going into data.
        String aesStr = URLEncoder.encode(AesTestOne.encrypt(str, controlConfig.getAppSecret()),"UTF-8");
        jsonobject.put("data", aesStr);

        jsonobject.put("schoolno", schoolno);
        jsonobject.put("timestamp", timestamp);
        //生成sign

        String md5Str = "appid="+appId+"&data="+str+"&schoolno="+schoolno+"&timestamp="+timestamp+"&key="+appSecret;
        // The signing string holds appid, data as plaintext JSON rather than the encrypted form,
        // schoolno and timestamp in that order, then key set to the secret; it is hashed with
        // CommonUtil.MD5.
        String sign = CommonUtil.MD5(md5Str);
        jsonobject.put("sign", sign);

        String bsResult = RequestUtils.httpPost(url,jsonobject.toJSONString());

        ObjectMapper objectMapper = new ObjectMapper();
        // The reply is parsed before the success check, so a body that Jackson cannot map to
        // BsDeviceVo throws here even when the call failed.
        BsDeviceVo device = objectMapper.readValue(bsResult, BsDeviceVo.class);
        // Success is detected by the reply text containing the add-success phrase. The data field
        // is then URL-decoded, AES-decrypted with the same secret and parsed to read
        // visitorsync_no.
        if(bsResult.contains("添加成功")){
            String decodedUrl = URLDecoder.decode(device.getData(),"UTF-8");
            BsDeviceNoVo deviceNoData = objectMapper.readValue(AesTestOne.decrypt(decodedUrl, controlConfig.getAppSecret()),BsDeviceNoVo.class);
            su.setBsStaffCode(deviceNoData.getVisitorsync_no());
            // The sync number travels as the result's data, which examineRecord appends to the
            // record's visitorsync list.
            return CommonResult.ok("200","新增成功",deviceNoData.getVisitorsync_no());
        }
        else
            return CommonResult.fail(device.getMsg());
    }

    //通过希沃推送家校留言
    public CommonResult pushInfo(String parentPhone,String studentCode,String content){
        // A new SDK client is built on each call from the Seewo app id and secret.
        SeewoClient seewoClient = new DefaultSeewoClient(new Account(seewoConfig.getAppId(), seewoConfig.getAppSecret()));
        HomeSchoolServiceSendNoteToKidParam param = new HomeSchoolServiceSendNoteToKidParam();
        // The request body starts empty, gets the query filled in below and is set on the param
        // again. The query carries the parent's phone as sender, the student code, type 1 and
        // autoRegister 0.
        HomeSchoolServiceSendNoteToKidParam.RequestBody requestBody = HomeSchoolServiceSendNoteToKidParam.RequestBody.builder().build();
        param.setRequestBody(requestBody);

        HomeSchoolServiceSendNoteToKidParam.Query query = HomeSchoolServiceSendNoteToKidParam.Query.builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .senderPhone(parentPhone)
                .studentCode(studentCode)
                .type(1)
                .content(content)
                .autoRegister(0)
                .build();
        requestBody.setQuery(query);
        param.setRequestBody(requestBody);

        HomeSchoolServiceSendNoteToKidRequest request = new HomeSchoolServiceSendNoteToKidRequest(param);

        logger.info("入参："+request);
        HomeSchoolServiceSendNoteToKidResult result = seewoClient.invoke(request);
        logger.info("出参："+result);

        // Only a result message equal to "success" counts as delivered; anything else returns a
        // failure result.
        if(!result.getMessage().equals("success"))
            return CommonResult.fail();
        return CommonResult.ok();
    }



    /**
     * @description: 查询当前教师可查看的到访记录
     *                  有访客权限的可查看其他访客，班主任可查看本班学生的家长到访
     * @return
     */
    @Override
    @DESRespondSecret(validated = false)
    public CommonResult visitingAgencys(int currentPage, int pageCount, int userId, int type) {
        // Only existing users with the teacher identity may query; others get a failure result.
        SmartUser user = smartUserService.getSmartById(userId);
        if(user == null)
            return CommonResult.fail("当前用户数据无效，获取到访数据失败");
        if(user.getIdentityId()!=eIdentityStatu.Teacher.getValue())
            return CommonResult.fail("非教师身份无法获取到访数据");
        //根据权限组判断是否可查看其他访客
        String whereSql = null;

        // Any of the user's permission groups whose comma-separated applyId list contains the
        // entry "7" enables the extra filter "visitor_type = 2". The loop stops at the first
        // match.
        List<SmartAuthorGroup> authorGroups = smartAuthorGroupService.smartAuthorGroup(user.getId());
        for(SmartAuthorGroup authorGroup : authorGroups){
            List<String> applyIds = Arrays.asList(authorGroup.getApplyId().split(","));
            long appointCount = applyIds.stream().filter(e -> e.equals("7")).count();
            if(appointCount > 0){
                whereSql = "visitor_type = 2";
                break;
            }
        }

        List<Integer> studentIds = null;


        // Duties is null-checked first because it is an Integer. For a class teacher, the ids of
        // students in the teacher's class become the second filter; a null student list is a
        // failure, while an empty one is passed on.
        if(user.getDuties() != null && user.getDuties() == eDuties.ClassTeacher.getValue()){
            List<SmartUser> students = smartUserService.queryStudentBySchoolClass(user.getSchoolClass());
            if(students==null)
                return CommonResult.fail("当前身份下不存在学生信息");
            studentIds = students.stream().map(SmartUser::getId).collect(Collectors.toList());
        }

        // With neither filter, the teacher gets an empty page with total 0, built without a query.
        PageUtils<SmartVisitor> result = new PageUtils<>(null,0,pageCount,currentPage);
        if(whereSql == null && studentIds==null)
            return CommonResult.ok(result);

        // When both filters exist, the SQL fragment is passed with a leading "or " so the service
        // can join it to the student-id condition; with one filter it is passed alone, or as null.
        // Example: a class teacher with the group entry gets studentIds plus "or visitor_type =
        // 2"; a plain group member gets null ids and "visitor_type = 2".
        result = smartVisitorService.queryVisitorPageDatas(currentPage,pageCount,type,studentIds,studentIds!=null&&whereSql!=null?"or "+whereSql:whereSql);
        return CommonResult.ok(result);
    }


    /**
     * @description: 开启门禁
     * @return
     */
    @Override
    public TurnOnDeviceVo turnOnTheDevice(turnOnTheDeviceRequest data) throws JsonProcessingException {

        // Handles a QR scan pushed by a gate device. Each rejection returns resultcode 2 with
        // actionName "qrCodePush" and a message, and resultcode 1 comes only after a scan record
        // is stored.
        logger.info("进入扫码解析，参数："+JSON.toJSON(data));
        TurnOnDeviceVo param = new TurnOnDeviceVo();
        logger.info("进入扫码解析1");
        if(data == null){
            param.setResultcode(2);
            param.setMessage("扫码参数不能为空");
            param.setActionName("qrCodePush");
            return param;
        }

        logger.info("进入扫码解析2");
        if(data.getActionName() == null){
            param.setResultcode(2);
            param.setMessage("指令不能为空");
            param.setActionName("qrCodePush");
            return param;
        }

        logger.info("进入扫码解析3");
        // Only the action name "qrCodePush" is accepted. The checks run in a fixed order, and the
        // first failing one decides the message.
        if(!data.getActionName().equals("qrCodePush")){
            param.setResultcode(2);
            param.setMessage("指令错误");
            param.setActionName("qrCodePush");
            return param;
        }

        logger.info("进入扫码解析4");
        if(data.getData() == null){
            param.setResultcode(2);
            param.setMessage("二维码内容不能为空");
            param.setActionName("qrCodePush");
            return param;
        }

        logger.info("进入扫码解析5");
        //二维码信息解析
        ObjectMapper objectMapper = new ObjectMapper();
        // data is a JSON string whose qrCode field is itself a JSON string, so it is parsed twice:
        // here into qrCodeVo and below into QrcodeImageVo. Malformed JSON throws
        // JsonProcessingException out of the method instead of producing a resultcode reply.
        qrCodeVo codeVo = objectMapper.readValue(data.getData(), qrCodeVo.class);
        if(codeVo == null){
            param.setResultcode(2);
            param.setMessage("二维码内容不能为空");
            param.setActionName("qrCodePush");
            return param;
        }
        logger.info("进入扫码解析6");
        if(codeVo.getQrCode() == null){
            param.setResultcode(2);
            param.setMessage("二维码内容不能为空");
            param.setActionName("qrCodePush");
            return param;
        }

        logger.info("进入扫码解析7");
        if(data.getDeviceno() == null){
            param.setResultcode(2);
            param.setMessage("设备编号不能为空");
            param.setActionName("qrCodePush");
            return param;
        }

        logger.info("进入扫码解析8");
        if(data.getVersion() == null){
            param.setResultcode(2);
            param.setMessage("版本不能为空");
            param.setActionName("qrCodePush");
            return param;
        }

        logger.info("进入扫码解析9");
        // The inner payload carries the code type, an id, and for identity codes a timestamp.
        QrcodeImageVo qiv = objectMapper.readValue(codeVo.getQrCode(), QrcodeImageVo.class);
        logger.info("进入扫码解析10");
        //查询当前设备的信息
        SmartDevice deviceData = smartDeviceService.queryDeviceByNum(data.getDeviceno());
        // The device number must match a stored device, whose entrance value is saved as the
        // access state of the scan record.
        if(deviceData == null){
            logger.info("进入扫码解析11");
            param.setResultcode(2);
            param.setMessage("设备不存在");
            param.setActionName("qrCodePush");
            return param;
        }

        //进行二维码通行判断
        if(qiv.getType() == eQrcodeType.Identity.getValue()){
            //身份码
            logger.info("进入身份码扫码解析1");
            // An identity code is valid until its timestamp shifted by TimeRangeMinute with 1; a
            // scan after that instant is rejected as expired.
            Date dateNow = TimeExchange.StringToDate(TimeExchange.TimeRangeMinute(qiv.getTimestamp(),1),"yyyy-MM-dd HH:mm:ss");
            logger.info("dateNow参数："+TimeExchange.DateToString(dateNow));
            logger.info("当前时间参数："+TimeExchange.DateToString(new Date()));
            if(new Date().after(dateNow)){
                logger.info("身份码过期");
                param.setResultcode(2);
                param.setMessage("身份码已过期");
                param.setActionName("qrCodePush");
                return param;
            }

            logger.info("进入身份码扫码解析2");
            // For identity codes, the payload id is a user id.
            SmartUser user = smartUserService.getSmartById(qiv.getId());
            if(user == null){
                param.setResultcode(2);
                param.setMessage("用户身份无效，刷码失败");
                param.setActionName("qrCodePush");
                return param;
            }

            SmartQrcode sq = new SmartQrcode();

            // Identity 1 passes only if queryParentVisitor finds a visitor record for the user,
            // and the scan is linked to that record. Identity 2 is always rejected, and identity 3
            // passes with data id 0.
            switch (user.getIdentityId()){
                case 1:
                    //家长
                    SmartVisitor visitor = smartVisitorService.queryParentVisitor(user.getId());
                    if(visitor == null) {
                        logger.info("无访客数据，家长无法通行");
                        param.setResultcode(2);
                        param.setMessage("无访客数据，家长无法通行");
                        param.setActionName("qrCodePush");
                        return param;
                    }

                    sq.setUserId(qiv.getId());
                    sq.setQrcodeType(qiv.getType());
                    sq.setSourceCode(data.getData());
                    sq.setDataId(visitor.getId());
                    sq.setIsSuccess(1);
                    sq.setAccessState(deviceData.getEntrance());
                    break;
                case 2:
                    //学生
                    logger.info("学生无法使用身份码通行");
                    param.setResultcode(2);
                    param.setMessage("学生无法使用身份码通行");
                    param.setActionName("qrCodePush");
                    return param;
                case 3:
                    sq.setUserId(qiv.getId());
                    sq.setQrcodeType(qiv.getType());
                    sq.setSourceCode(data.getData());
                    sq.setDataId(0);
                    sq.setIsSuccess(1);
                    sq.setAccessState(deviceData.getEntrance());
                    break;
            }
            //记录刷码
            logger.info("进入身份码扫码解析3");
            // The scan is reported as successful only if its record is inserted; a failed insert
            // returns resultcode 2.
            int result = smartQrcodeService.insertSmartQrcode(sq);
            if(result <= 0){
                param.setResultcode(2);
                param.setMessage("新增刷码记录失败");
                param.setActionName("qrCodePush");
                return param;
            }
            logger.info("进入身份码扫码解析4");
            param.setResultcode(1);
            param.setMessage("成功");
            param.setActionName("qrCodePush");
            logger.info("进入身份码扫码解析，结果："+JSON.toJSON(param));
        }
        else if(qiv.getType() == eQrcodeType.Visitor.getValue()){
            //访客码
            SmartVisitor visitor = smartVisitorService.getSmartById(qiv.getId());
            //仅审核通过且在来访时间内的访客记录可通行
            Date now = new Date();
            // For visitor codes, the payload id is a visitor record id. That record must be
            // Pushed, and the current time must lie between visitorTime and visitorDeadline with
            // both bounds included. Example: a record for 09:00 to 13:00 opens at 09:00 and at
            // 13:00, but not at 13:01.
            if(visitor == null || visitor.getStatu() != eApproveStatu.Pushed.getValue()
                    || now.before(visitor.getVisitorTime()) || now.after(visitor.getVisitorDeadline())) {
                logger.info("无访客数据，访客无法通行");
                param.setResultcode(2);
                param.setMessage("无访客数据，访客无法通行");
                param.setActionName("qrCodePush");
                return param;
            }
            SmartQrcode sq = new SmartQrcode();
            sq.setUserId(visitor.getUserId());
            sq.setQrcodeType(qiv.getType());
            sq.setSourceCode(data.getData());
            // The scan record is linked to the booking and to the booking's user, not to the
            // payload id.
            sq.setDataId(visitor.getId());
            sq.setIsSuccess(1);
            sq.setAccessState(deviceData.getEntrance());
            logger.info("进入访客码扫码解析3");
            int result = smartQrcodeService.insertSmartQrcode(sq);
            if(result <= 0){
                param.setResultcode(2);
                param.setMessage("新增刷码记录失败");
                param.setActionName("qrCodePush");
                return param;
            }
            logger.info("进入访客码扫码解析4");
            param.setResultcode(1);
            param.setMessage("成功");
            param.setActionName("qrCodePush");
            logger.info("进入访客码扫码解析，结果："+JSON.toJSON(param));
        }

        // A payload type matching neither identity nor visitor falls through to here and returns
        // the reply with no fields set.
        return param;
    }


}
