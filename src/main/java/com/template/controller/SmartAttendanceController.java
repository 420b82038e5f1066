/*
 * Exposes attendance endpoints: basic record CRUD, an import of today's approved leave records
 * from the SeewoClient SDK, monthly status proportions, per-user historical counts, and submission
 * of a student leave bill to a remote HTTP endpoint. The import pages through the SDK via
 * getXwAttendance, turns approved entries into SmartAttendance rows, drops rows already stored for
 * today, links each to a local user and class, and batch-inserts them. Leave submission builds an
 * AES-encrypted, MD5-signed JSON body from ControlConfig values and decrypts the returned bill
 * number. Persistence goes through SmartAttendanceService, SmartUserService and
 * SmartSemesterService, and controller fields are only read after injection.
 */
package com.template.controller;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.ObjectUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.seewo.open.sdk.DefaultSeewoClient;
import com.seewo.open.sdk.SeewoClient;
import com.seewo.open.sdk.auth.Account;
import com.template.annotation.DESRespondSecret;
import com.template.api.SmartAttendanceControllerAPI;
import com.template.common.utils.AesTestOne;
import com.template.common.utils.CommonUtil;
import com.template.common.utils.RequestUtils;
import com.template.common.utils.TimeExchange;
import com.template.config.ControlConfig;
import com.template.config.SeewoConfig;
import com.template.model.enumModel.eAttendanceStatu;
import com.template.model.enumModel.eIdentityStatu;
import com.template.model.enumModel.eXwApproveStatu;
import com.template.model.pojo.SmartAttendance;
import com.template.model.pojo.SmartSemester;
import com.template.model.pojo.SmartUser;
import com.template.model.request.askForLeaveRequest;
import com.template.model.result.CommonResult;
import com.template.model.seewo.PersonalLeaveListSchoolPeriodRecordsParam;
import com.template.model.seewo.PersonalLeaveListSchoolPeriodRecordsRequest;
import com.template.model.seewo.PersonalLeaveListSchoolPeriodRecordsResult;
import com.template.model.vo.BsLeaveNoVo;
import com.template.model.vo.BsLeaveVo;
import com.template.model.vo.HistoricalAttendanceVo;
import com.template.model.vo.HomePageAttendanceVo;
import com.template.model.vo.SmartStudentVo;
import com.template.services.SmartAttendanceService;
import com.template.services.SmartSemesterService;
import com.template.services.SmartUserService;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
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
public class SmartAttendanceController implements SmartAttendanceControllerAPI {
    /**
     * Only getXwAttendance logs, writing each SDK request and its result.
     */
    private static Logger logger = LoggerFactory.getLogger(SmartAttendanceController.class);

    /**
     * Supplies the app id, secret and school id that getXwAttendance uses for the leave-record SDK
     * client and query.
     */
    @Resource
    private SeewoConfig seewoConfig;

    /**
     * Supplies the app id, school code, secret and base URL used only by askForLeave to sign and
     * send the leave bill.
     */
    @Resource
    private ControlConfig controlConfig;

    @Autowired
    private SmartUserService smartUserService;

    @Autowired
    private SmartAttendanceService smartAttendanceService;

    @Autowired SmartSemesterService smartSemesterService;

    @DESRespondSecret(validated = true)
    @Override
    public CommonResult insertSmartAttendance(SmartAttendance smartApply, BindingResult bindingResult) {
        // The service's boolean save result picks the success or failure message.
        return smartAttendanceService.save(smartApply) ? CommonResult.ok("添加成功") : CommonResult.fail("添加失败");
    }

    @DESRespondSecret(validated = true)
    @Override
    public CommonResult updateSmartAttendanceById(SmartAttendance ra, BindingResult bindingResult) {
        // A false update result is reported as a failure with its own message.
        return smartAttendanceService.updateById(ra) ? CommonResult.ok("更新成功") : CommonResult.fail("修改失败");
    }

    @DESRespondSecret(validated = true)
    @Override
    public CommonResult queryPageSmartAttendances(int currentPage, int pageCount, String name) {
        // Paging arguments and the name filter go to the service unchanged, and its result is
        // wrapped as-is.
        return CommonResult.ok(smartAttendanceService.queryPageSmartAttendances(currentPage, pageCount, name));
    }

    @DESRespondSecret(validated = true)
    @Override
    public CommonResult deleteSmartAttendanceById(int id) {
        // A false result from removeById is reported as a failed delete.
        return smartAttendanceService.removeById(id) ? CommonResult.ok("删除成功") : CommonResult.fail("删除失败");
    }

    /**
     * 查询请假记录
     */
    @DESRespondSecret(validated = true)
    @Override
    public CommonResult queryLeaveRecords() {
        // 1.请求接口
        int findPageSize = 20;
        // Page 1 is requested for today as both start and end date; its totals decide whether more
        // pages follow.
        PersonalLeaveListSchoolPeriodRecordsResult result =
                getXwAttendance(TimeExchange.getDate(), TimeExchange.getDate(), 1, findPageSize);
        // A null SDK result is reported as "no leave data today", and nothing is stored.
        if (result == null) {
            return CommonResult.fail("当天不存在请假数据！");
        }
        // Any response code other than "000000" fails the call with the remote message.
        if (!result.getResponseBody().getCode().equals("000000")) {
            return CommonResult.fail(result.getResponseBody().getMessage());
        }
        // 2.对于查询到的数据进行处理
        List<SmartAttendance> attendances = new ArrayList<>();
        // Bounded by both totalCount and the returned list size, so a page shorter than totalCount
        // cannot run past the list.
        for (int i = 0; i < result.getResponseBody().getData().getTotalCount()
                && i < result.getResponseBody().getData().getResult().size(); i++) {
            // 2.1.只要已通过的数据
            if (result.getResponseBody().getData().getResult().get(i).getLeaveStatus() == eXwApproveStatu.Passed.getValue()) {
                // Each approved entry becomes a leave-status attendance row; the three timestamps
                // are parsed with the "yyyy-MM-dd HH:mm:ss" pattern.
                SmartAttendance attendance = new SmartAttendance();
                attendance.setXwuid(result.getResponseBody().getData().getResult().get(i).getUid());
                attendance.setUserUid(result.getResponseBody().getData().getResult().get(i).getUserUid());
                attendance.setXwUserName(result.getResponseBody().getData().getResult().get(i).getUserName());
                attendance.setReason(result.getResponseBody().getData().getResult().get(i).getReason());
                attendance.setStartTime(TimeExchange.StringToDate(result.getResponseBody().getData().getResult().get(i).getStartTime(),
                        "yyyy-MM-dd HH:mm:ss"));
                attendance.setEndTime(TimeExchange.StringToDate(result.getResponseBody().getData().getResult().get(i).getEndTime(),
                        "yyyy-MM-dd HH:mm:ss"));
                attendance.setInitiateTime(TimeExchange.StringToDate(result.getResponseBody().getData().getResult().get(i).getCreateTime(),
                        "yyyy-MM-dd HH:mm:ss"));
                attendance.setInitiateXwuid(result.getResponseBody().getData().getResult().get(i).getApplyUserUid());
                attendance.setInitiateXwname(result.getResponseBody().getData().getResult().get(i).getApplyUserName());
                attendance.setInitiateXwphone(result.getResponseBody().getData().getResult().get(i).getApplyUserPhone());
                // Imported rows are always marked AskLeave, whatever the remote entry holds.
                attendance.setStatus(eAttendanceStatu.AskLeave.getValue());
                attendances.add(attendance);
            }
        }
        // 2.2.若要查询的数据量大于一页数量，再次查询剩下的页数的数据
        if (result.getResponseBody().getData().getTotalCount() > findPageSize) {
            int totalCount = result.getResponseBody().getData().getTotalCount();
            int pageSize = result.getResponseBody().getData().getPageSize();
            // Ceiling division uses the page size the response reports, not findPageSize.
            int totalPage = (totalCount + pageSize - 1) / pageSize;
            for (int i = 2; i <= totalPage; i++) {
                PersonalLeaveListSchoolPeriodRecordsResult nextResult =
                        getXwAttendance(TimeExchange.getDate(), TimeExchange.getDate(), i, findPageSize);
                // A null or failed later page returns right away, so rows already gathered from
                // earlier pages are not inserted.
                if (nextResult == null) {
                    return CommonResult.fail("当天不存在请假数据！");
                }
                if (!nextResult.getResponseBody().getCode().equals("000000")) {
                    return CommonResult.fail(nextResult.getResponseBody().getMessage());
                }
                for (int j = 0; j < nextResult.getResponseBody().getData().getTotalCount()
                        && j < nextResult.getResponseBody().getData().getResult().size(); j++) {
                    // 2.1.只要已通过的数据
                    if (nextResult.getResponseBody().getData().getResult().get(j).getLeaveStatus() == eXwApproveStatu.Passed.getValue()) {
                        // Same mapping as for the first page, applied to each approved entry of a
                        // later page.
                        SmartAttendance attendance = new SmartAttendance();
                        attendance.setXwuid(nextResult.getResponseBody().getData().getResult().get(j).getUid());
                        attendance.setUserUid(nextResult.getResponseBody().getData().getResult().get(j).getUserUid());
                        attendance.setXwUserName(nextResult.getResponseBody().getData().getResult().get(j).getUserName());
                        attendance.setReason(nextResult.getResponseBody().getData().getResult().get(j).getReason());
                        attendance.setStartTime(TimeExchange.StringToDate(nextResult.getResponseBody().getData().getResult().get(j).getStartTime(),
                                "yyyy-MM-dd HH:mm:ss"));
                        attendance.setEndTime(TimeExchange.StringToDate(nextResult.getResponseBody().getData().getResult().get(j).getEndTime(),
                                "yyyy-MM-dd HH:mm:ss"));
                        attendance.setInitiateTime(TimeExchange.StringToDate(nextResult.getResponseBody().getData().getResult().get(j).getCreateTime(),
                                "yyyy-MM-dd HH:mm:ss"));
                        attendance.setInitiateXwuid(nextResult.getResponseBody().getData().getResult().get(j).getApplyUserUid());
                        attendance.setInitiateXwname(nextResult.getResponseBody().getData().getResult().get(j).getApplyUserName());
                        attendance.setInitiateXwphone(nextResult.getResponseBody().getData().getResult().get(j).getApplyUserPhone());
                        attendance.setStatus(eAttendanceStatu.AskLeave.getValue());
                        attendances.add(attendance);
                    }
                }
            }
        }
        // 3.去除已经存在的今日请假的数据
        List<SmartAttendance> oldAttendances = smartAttendanceService.queryExistAttendances(TimeExchange.getStartDate(),
                TimeExchange.getEndDate());
        // Dedup runs only when both lists are non-empty. Each stored record removes any new row
        // with the same xwuid, so re-running the import on the same day adds no duplicates.
        if (oldAttendances != null && oldAttendances.size() > 0 && attendances != null && attendances.size() > 0) {
            for (SmartAttendance oldAttendance : oldAttendances) {
                attendances = attendances.stream().filter(e -> !e.getXwuid().equals(oldAttendance.getXwuid())).collect(Collectors.toList());
            }
        }
        // 4.将学生的id赋值到考勤数据上
        if (attendances != null && attendances.size() > 0) {
            // xwuids 学员的校务的id
            List<String> xwuids = attendances.stream().map(SmartAttendance::getUserUid).collect(Collectors.toList());
            // 通过校务的id去查询学员的id
            List<SmartUser> users = smartUserService.getSmartUserByxwuids(xwuids);
            // Rows whose userUid matches no user's xwStudentUid keep no userId or classId but are
            // still inserted.
            if (users != null && users.size() > 0) {
                for (SmartAttendance attendance : attendances) {
                    // When several users share an xwStudentUid, the first one in the list is used.
                    Optional<SmartUser> user = users.stream().filter(e -> e.getXwStudentUid().equals(attendance.getUserUid())).findFirst();
                    if (user != null && user.isPresent()) {
                        attendance.setUserId(user.get().getId());
                        attendance.setClassId(user.get().getSchoolClass());
                    }
                }
            }
            // 5.批量插入请假数据
            boolean insertResult = smartAttendanceService.insertAttendanceBatch(attendances);
            // A failed batch insert is reported as a failure to fetch leave data; the earlier
            // steps have no side effects to undo.
            if (!insertResult) {
                return CommonResult.fail("请假数据获取失败");
            }
        }
        // Also returned when there was nothing new to insert.
        return CommonResult.ok("操作成功");
    }

    @DESRespondSecret(validated = true)
    @Override
    public CommonResult queryAttendanceList() {
        // Holds one entry per attendance status; it is returned empty when the service gives null.
        List<HomePageAttendanceVo> result = new ArrayList<>();
        // Both month bounds come from today's date formatted as a string.
        Date startMonth = TimeExchange.getToMonthBeginDate(TimeExchange.DateToString(new Date()));
        Date endMonth = TimeExchange.getToMonthEndDate(TimeExchange.DateToString(new Date()));
        List<SmartAttendance> datas = smartAttendanceService.queryAttendanceList(startMonth, endMonth);
        if (datas == null) {
            return CommonResult.ok(result);
        }
        // An entry is added for every status in the enum's list, even those with no records, so
        // the client always gets the full set.
        List<Integer> status = eAttendanceStatu.attendanceStatus();
        for (Integer integer : status) {
            int statu = integer;
            HomePageAttendanceVo data = new HomePageAttendanceVo();
            data.setName(eAttendanceStatu.stringOf(statu));
            // Counts the current month's records whose status equals this one.
            long count = datas.stream().filter(e -> e.getStatus() == statu).count();
            if (count == 0) {
                data.setProportion(0);
            } else {
                // The count is multiplied by 1.0 before dividing to avoid integer division. For
                // example, 3 of 10 records gives 3.0/10*100 = 30.0.
                double restData = count * 1.0 / datas.size() * 100;
                data.setProportion(restData);
            }
            result.add(data);
        }
        return CommonResult.ok(result);
    }

    /**
     * 请假
     */
    @Override
    public CommonResult askForLeave(askForLeaveRequest request, BindingResult bindingResult) throws Exception{
        // 1.判断用户是否是学生
        SmartStudentVo student = smartUserService.querySmartStudentById(request.getId());
        // The student lookup result supplies the remote student, grade and class numbers used
        // below.
        if (student == null) {
            return CommonResult.fail("学生数据无效，请假失败！");
        }
        // Only users whose identity is Student may submit a leave bill.
        if (student.getIdentityId() != eIdentityStatu.Student.getValue()) {
            return CommonResult.fail("当前用户身份不是学生，无法请假！");
        }
        // 2.请假
        String reason = request.getReason() == null ? "学生请假" : request.getReason();
        String appId = controlConfig.getAppId();
        String schoolno = controlConfig.getSchoolCode();
        // One timestamp value goes into both the request body and the signature, so they agree.
        String timestamp = TimeExchange.DateNowTimeStamp();
        String appSecret = controlConfig.getAppSecret();
        String url = controlConfig.getUrl() + "student/addleavebill";

        // Outer envelope; its data field carries the encrypted leave payload.
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("appid", appId);

        // The ordered JSONObject keeps insertion order, so the serialized string is the same one
        // that is encrypted and signed.
        JSONObject leaveData = new JSONObject(true);
        leaveData.put("student_no", String.valueOf(student.getBsStudentNo()));
        leaveData.put("grade_no", String.valueOf(student.getBsGradeNo()));
        leaveData.put("classtab_no", String.valueOf(student.getBsClassNo()));
        leaveData.put("leavebill_content", reason);
        // String.valueOf turns the request's times into text.
        leaveData.put("leavebill_begindate", String.valueOf(request.getStartTime()));
        leaveData.put("leavebill_enddate", String.valueOf(request.getEndTime()));
        leaveData.put("leavebill_remark", "");
        String str = leaveData.toJSONString();
        // The payload is AES-encrypted with the app secret, then URL-encoded as UTF-8 before being
        // placed in the envelope.
        String aesStr = URLEncoder.encode(AesTestOne.encrypt(str,controlConfig.getAppSecret()), "UTF-8");
        jsonobject.put("data", aesStr);
        jsonobject.put("schoolno", schoolno);
        jsonobject.put("timestamp", timestamp);

        // The signature covers the plaintext payload, not the encrypted one, with fields in the
        // fixed order appid, data, schoolno, timestamp and the secret key last.
        String md5Str = "appid=" + appId + "&data=" + str + "&schoolno=" + schoolno + "&timestamp=" + timestamp
                + "&key=" + appSecret;

        String sign = CommonUtil.MD5(md5Str);
        jsonobject.put("sign", sign);

        String bsResult = RequestUtils.httpPost(url, jsonobject.toJSONString());
        ObjectMapper objectMapper = new ObjectMapper();
        // The reply is parsed before the success check so its msg is available for the failure
        // result.
        BsLeaveVo leave = objectMapper.readValue(bsResult, BsLeaveVo.class);
        // Success is found by looking for the "添加成功" text anywhere in the raw reply.
        if (!bsResult.contains("添加成功")) {
            return CommonResult.fail(leave.getMsg());
        }
        // Reverses the request encoding: URL-decode, then AES-decrypt with the same secret to get
        // the leave bill number.
        String decodedUrl = URLDecoder.decode(leave.getData(), "UTF-8");
        BsLeaveNoVo leaveNo = objectMapper.readValue(AesTestOne.decrypt(decodedUrl,controlConfig.getAppSecret()),
                BsLeaveNoVo.class);
        return CommonResult.ok("200", "操作成功", leaveNo.getLeavebill_no());
    }

    /**
     * 1:学期 2:月 3:周 历史考勤
     */
    @Override
    public CommonResult historicalAttendance(int userId, String dateTime ) {
        //now 当前时间
        LocalDateTime now = LocalDateTime.now();
        // Both bounds stay null for any dateTime other than "1", "2" or "3", and they are passed
        // to the service that way.
        Date startTime = null;
        Date endTime = null;
        HistoricalAttendanceVo historicalAttendanceVo = new HistoricalAttendanceVo();
        if ("1".equals(dateTime)){
            // 1.根据当前时间判断当学期
            SmartSemester smartSemester = smartSemesterService.getSemester(now);
            // With no semester covering now, all counts are returned at their defaults.
            if (ObjectUtils.isEmpty(smartSemester)) {
                return CommonResult.ok(historicalAttendanceVo);
            }
           startTime = smartSemester.getStartTime();
            endTime = smartSemester.getEndTime();
            System.out.println("smartSemester = " + smartSemester);
        }else if ("2".equals(dateTime)) {
            // "2" covers one calendar month before now, up to now, in the system time zone.
            LocalDateTime now1 = now.minusMonths(1);
            startTime= Date.from(now1.atZone(ZoneId.systemDefault()).toInstant());
            endTime= Date.from(now.atZone(ZoneId.systemDefault()).toInstant());
        }else if ("3".equals(dateTime)) {
            // "3" covers the 7 days before now.
            LocalDateTime now1 = now.minusDays(7);
            startTime= Date.from(now1.atZone(ZoneId.systemDefault()).toInstant());
            endTime= Date.from(now.atZone(ZoneId.systemDefault()).toInstant());
        }
        //2. 按照状态分组统计各状态的考勤次数
        List<Integer> statusList = smartAttendanceService.getGroup();
        for (Integer status : statusList) {
            List<SmartAttendance> smartAttendances = smartAttendanceService.getHistoricalAttendance(userId, status, startTime, endTime);
            // Only the five listed statuses set a field; any other status from getGroup is
            // ignored.
            if (eAttendanceStatu.Punctuality.getValue() == status){
                historicalAttendanceVo.setPunctuality(smartAttendances.size());
            }else if (eAttendanceStatu.BeLate.getValue() == status){
                historicalAttendanceVo.setBeLate(smartAttendances.size());
            }else if (eAttendanceStatu.NotClockingIn.getValue() == status){
                historicalAttendanceVo.setNotClockingIn(smartAttendances.size());
            }else if (eAttendanceStatu.AskLeave.getValue() == status){
                historicalAttendanceVo.setAskForLeave(smartAttendances.size());
            }else if (eAttendanceStatu.ClockOut.getValue() == status){
                historicalAttendanceVo.setClockOut(smartAttendances.size());
            }
        }
        return CommonResult.ok(historicalAttendanceVo);
    }


    /**
     * 查询希沃学生请假记录
     */
    public PersonalLeaveListSchoolPeriodRecordsResult getXwAttendance(String startDate, String endDate, Integer currentPage,
                                                                      Integer pageSize) {
        // A new client is built on each call from the configured app id and secret.
        SeewoClient seewoClient = new DefaultSeewoClient(new Account(seewoConfig.getAppId(), seewoConfig.getAppSecret()));
        //  创建入参信息
        PersonalLeaveListSchoolPeriodRecordsParam param = new PersonalLeaveListSchoolPeriodRecordsParam();
        // 入参
        PersonalLeaveListSchoolPeriodRecordsParam.RequestBody requestBody =
                PersonalLeaveListSchoolPeriodRecordsParam.RequestBody.builder().build();
        // 入参赋值
        param.setRequestBody(requestBody);
        // The query sets school, date range, page and page size; queryLeaveRecords passes the same
        // date as both start and end.
        PersonalLeaveListSchoolPeriodRecordsParam.Query query = PersonalLeaveListSchoolPeriodRecordsParam.Query.
                builder().
                schoolUid(seewoConfig.getSchoolId()).
                startDate(startDate).
                endDate(endDate).page(currentPage).pageSize(pageSize).appId(seewoConfig.getAppId()).build();

        // The query is attached after the body is already set on param, so param sees it through
        // the shared requestBody object.
        requestBody.setQuery(query);
        param.setRequestBody(requestBody);
        PersonalLeaveListSchoolPeriodRecordsRequest request = new PersonalLeaveListSchoolPeriodRecordsRequest(param);
        logger.info("入参：" + request);
        // 调用查询学生请假记录接口，封装信息到result中
        PersonalLeaveListSchoolPeriodRecordsResult result = seewoClient.invoke(request);
        logger.info("出参：" + result);
        // The SDK result is returned unchanged; callers check it for null and for its response
        // code.
        return result;
    }

}
