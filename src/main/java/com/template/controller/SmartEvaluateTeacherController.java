/*
 * Backs the teacher-evaluation endpoints. It saves a term's score-item template, made of main
 * items that each sum their child items, through the score-manage service, and serves that
 * template back. It lists, pages and exports teacher records as Excel, and stores one teacher's
 * scores both as detail rows and as a JSON summary on the teacher record. It also derives per-item
 * comparisons and rankings. Many queries fall back to the latest term from getMaxTerm and treat
 * rows with parent_id 0 as main items. Once any detail row exists for a term, that term's template
 * can no longer be changed.
 */
package com.template.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.template.annotation.DESRespondSecret;
import com.template.annotation.PassToken;
import com.template.api.SmartEvaluateTeacherControllerAPI;
import com.template.common.utils.ExcelUtils;
import com.template.common.utils.UUIDUtil;
import com.template.model.evaluate.teacher.SimpleEvaluateScore;
import com.template.model.evaluate.teacher.SimpleScore;
import com.template.model.evaluate.teacher.SimpleScoreDetailList;
import com.template.model.evaluate.teacher.SmartEvaluateTdetail;
import com.template.model.evaluate.teacher.SmartEvaluateTdetailList;
import com.template.model.evaluate.teacher.SmartEvaluateTeacher;
import com.template.model.evaluate.teacher.SmartScoreManage;
import com.template.model.evaluate.teacher.SmartScoreManageList;
import com.template.model.result.CommonResult;
import com.template.model.result.PageUtils;
import com.template.model.vo.EvaluateTeacherVo;
import com.template.services.SmartEvaluateTdetailService;
import com.template.services.SmartEvaluateTeacherService;
import com.template.services.SmartScoreManageService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

@RestController
@DESRespondSecret
public class SmartEvaluateTeacherController implements SmartEvaluateTeacherControllerAPI {

    /**
     * Injected services: the detail service holds per-teacher item scores, the teacher service the
     * per-teacher summary records, and the score-manage service the per-term item template.
     */
    @Autowired
    public SmartEvaluateTdetailService smartEvaluateTdetailService;
    @Autowired
    public SmartEvaluateTeacherService smartEvaluateTeacherService;
    @Autowired
    public SmartScoreManageService smartScoreManageService;

    /**
     * Flattens the posted tree into one list of main and child template rows, then upserts each
     * row by id. All validation happens before any write, so a rejected request writes nothing.
     */
    @Override
    public CommonResult operateSmartScoreManage(JSONObject jsonObject) {
        SimpleScore simpleScoreLists = null;
        try {
             // The payload is re-serialized and bound to SimpleScore; any binding failure becomes
             // the parameter-format error rather than an exception.
             simpleScoreLists = JSONObject.parseObject(jsonObject.toString(), SimpleScore.class);
        }catch (Exception e){
            return CommonResult.errorMsg("参数格式错误");
        }
        List<SmartScoreManageList> allList = simpleScoreLists.getSimpleScoreList();
        if (allList == null || allList.isEmpty()) {
            return CommonResult.errorMsg("参数格式错误");
        }
        // Main items are keyed by term plus item name, and only non-deleted ones count. For
        // example, two live "Attendance" items give a list of size 2 and a set of size 1, so the
        // request fails; a deleted duplicate is ignored.
        List<String> mainScoreItems = allList.stream().filter(e -> e.getDeleted() == 0)
                .map(m -> m.getTerm() + m.getScoreItem()).collect(Collectors.toList());
        Set<String> mainScoreSet = new HashSet<>(mainScoreItems);
        if (mainScoreItems.size() != mainScoreSet.size()) {
            return CommonResult.fail("存在重复主项");
        }

        //判断学期是否有教师被评分
        String term = allList.get(0).getTerm();
        QueryWrapper<SmartEvaluateTdetail> queryWrapper1 = new QueryWrapper<>();
        queryWrapper1.eq("deleted", 0);
        queryWrapper1.eq("term", term);
        List<SmartEvaluateTdetail> smartEvaluateTdetails = smartEvaluateTdetailService.getEvaluateTdetailByKey(queryWrapper1);
        // Any live detail row for the term means some teacher was already scored, and the template
        // is then locked.
        if (smartEvaluateTdetails.size() > 0) {//有记录 不可再操作
            return CommonResult.fail("该学期已评分，不可再操作");
        }
        List<SmartScoreManage> smList = new ArrayList<>();
        for (int i = 0; i < allList.size(); i++) {
            SmartScoreManage mainScoreManage = new SmartScoreManage();
            double mainScoreNum = 0;
            if (allList.get(i).getId() == null) {
                allList.get(i).setId((int) UUIDUtil.generateID());
            }
            mainScoreManage.setId(allList.get(i).getId());
            mainScoreManage.setTerm(term);
            mainScoreManage.setScoreItem(allList.get(i).getScoreItem());
            mainScoreManage.setParentId(allList.get(i).getParentId());
            mainScoreManage.setDeleted(allList.get(i).getDeleted());
            List<SmartScoreManageList> childList = allList.get(i).getSmartScoreManageList();
            // Duplicate children are checked only within one main item, so the same child name
            // under two different main items is accepted.
            List<String> scoreItems = childList.stream().filter(e -> e.getDeleted() == 0).map(m -> term + m.getScoreItem()).collect(Collectors.toList());
            //查重
            Set<String> ScoreSet = new HashSet<>(scoreItems);
            if (scoreItems.size() != ScoreSet.size()) {
                return CommonResult.fail("存在重复子项");
            }
            // Deleted children are still added to the list, so their deleted flag is saved through
            // the update path.
            for (int j = 0; j < childList.size(); j++) {
                SmartScoreManage childScoreManage = new SmartScoreManage();
                if (childList.get(j).getId() == null) {
                    childList.get(j).setId((int) UUIDUtil.generateID());
                }
                childScoreManage.setId(childList.get(j).getId());
                childScoreManage.setTerm(term);
                childScoreManage.setScoreItem(childList.get(j).getScoreItem());
                childScoreManage.setParentId(allList.get(i).getId());
                childScoreManage.setScoreNum(childList.get(j).getScoreNum());
                childScoreManage.setDeleted(childList.get(j).getDeleted());
                smList.add(childScoreManage);
                // A main item's scoreNum is the sum of its live children. For children of 10, 20
                // (deleted) and 5, the main item gets 15.
                if (childList.get(j).getDeleted() == 0) {
                    mainScoreNum += childList.get(j).getScoreNum();
                }
            }
            mainScoreManage.setScoreNum(mainScoreNum);
            // Each main row is queued after its children, once its summed score is known.
            smList.add(mainScoreManage);
        }
        // Insert or update is decided per row by looking up its id, so re-posting existing ids
        // overwrites those rows.
        for (int i = 0; i < smList.size(); i++) {
            SmartScoreManage scoreManage = smList.get(i);
            SmartScoreManage sc = smartScoreManageService.getSmartScoreManageById(scoreManage.getId());
            if (sc == null) {
                smartScoreManageService.insertSmartScoreManage(scoreManage);
            } else {
                smartScoreManageService.updateSmartScoreManage(scoreManage);
            }
        }
        return CommonResult.ok("操作成功");
    }

    @Override
    @PassToken
    public CommonResult getScoreManage(String term) {
        // Only a null term falls back to the latest term; an empty string is passed through
        // unchanged.
        if (term==null){
            term = smartScoreManageService.getMaxTerm();
        }
        SimpleScore simpleScore = smartScoreManageService.queryScoreDetail(term);
        return CommonResult.ok(simpleScore);
    }

    @Override
    @PassToken
    public CommonResult getTeacherScoreList(SmartEvaluateTeacher smartEvaluateTeacher, Integer currentPage, Integer pageCount) {
        QueryWrapper<SmartEvaluateTeacher> queryWrapper = new QueryWrapper<SmartEvaluateTeacher>();
        queryWrapper.eq("deleted", 0);
        if (smartEvaluateTeacher.getName() != null && !smartEvaluateTeacher.getName().trim().equals("")) {
            // The name-or-card_no match is nested in its own group so that the OR cannot bypass
            // the deleted filter.
            queryWrapper.and(qw -> qw.like("name", smartEvaluateTeacher.getName()).or().like("card_no", smartEvaluateTeacher.getName()));
        }
        if (smartEvaluateTeacher.getTerm() != null && !smartEvaluateTeacher.getTerm().trim().equals("")) {
            queryWrapper.like("term", smartEvaluateTeacher.getTerm());
        }
        if (smartEvaluateTeacher.getSubject() != null && !smartEvaluateTeacher.getSubject().trim().equals("")) {
            queryWrapper.eq("subject", smartEvaluateTeacher.getSubject());
        }
        if (smartEvaluateTeacher.getClassName() != null && !smartEvaluateTeacher.getClassName().trim().equals("")) {
            queryWrapper.eq("class_name", smartEvaluateTeacher.getClassName());
        }
        queryWrapper.orderByDesc("id");
        PageUtils<SmartEvaluateTeacher> list = smartEvaluateTeacherService.queryPageSmartEvaluateTeacher(currentPage, pageCount, queryWrapper);
        return CommonResult.ok(list);
    }

    @Override
    @PassToken
    public void getTeacherScoreExcel(SmartEvaluateTeacher smartEvaluateTeacher, HttpServletResponse response) {
        String term = smartScoreManageService.getMaxTerm();
        QueryWrapper<SmartEvaluateTeacher> queryWrapper = new QueryWrapper<SmartEvaluateTeacher>();
        queryWrapper.eq("deleted", 0);
        if (smartEvaluateTeacher.getName() != null && !smartEvaluateTeacher.getName().trim().equals("")) {
            queryWrapper.and(qw -> qw.like("name", smartEvaluateTeacher.getName()).or().like("card_no", smartEvaluateTeacher.getName()));
        }
        //当前学期, 或所选学期(表头用其评分项)
        if (smartEvaluateTeacher.getTerm() != null && !smartEvaluateTeacher.getTerm().trim().equals("")) {
            term = smartEvaluateTeacher.getTerm();
            queryWrapper.like("term", term);
        }else {
            queryWrapper.like("term", term);
        }
        if (smartEvaluateTeacher.getSubject() != null && !smartEvaluateTeacher.getSubject().trim().equals("")) {
            queryWrapper.eq("subject", smartEvaluateTeacher.getSubject());
        }
        if (smartEvaluateTeacher.getClassName() != null && !smartEvaluateTeacher.getClassName().trim().equals("")) {
            queryWrapper.eq("class_name", smartEvaluateTeacher.getClassName());
        }
        List<SmartEvaluateTeacher> outlist = smartEvaluateTeacherService.getEvaluateTeacherByKey(queryWrapper);
        //add title
        Workbook workbook = new XSSFWorkbook();
        // Columns 0 to 5 are fixed, then one per main item from column 6, then the total. With 3
        // main items they use columns 6, 7 and 8, and the total goes in column 9.
        Sheet sheet = workbook.createSheet("教师评分明细");
        Row headerRow = sheet.createRow(0);
        headerRow.createCell(0).setCellValue("序号");
        headerRow.createCell(1).setCellValue("工号");
        headerRow.createCell(2).setCellValue("姓名");
        headerRow.createCell(3).setCellValue("学期");
        headerRow.createCell(4).setCellValue("学科");
        headerRow.createCell(5).setCellValue("班级");
        QueryWrapper<SmartScoreManage> queryWrapper1 = new QueryWrapper<SmartScoreManage>();
        queryWrapper1.eq("deleted", 0);
        // parent_id 0 limits the header to main items; their children get no column.
        queryWrapper1.eq("parent_id", 0);
        queryWrapper1.eq("term", term);
        List<SmartScoreManage> scoreManageList = smartScoreManageService.getScoreManageByKey(queryWrapper1);
        for (int i = 0; i < scoreManageList.size(); i++) {
            headerRow.createCell(i + 6).setCellValue(scoreManageList.get(i).getScoreItem());
        }
        headerRow.createCell(scoreManageList.size() + 6).setCellValue("总分");

        for (int i = 0; i < outlist.size(); i++) {
            SmartEvaluateTeacher teacherScore = outlist.get(i);
            // Data rows start at 1 because row 0 is the header, and the serial number is 1-based.
            Row dataRow = sheet.createRow(i + 1);
            dataRow.createCell(0).setCellValue(i + 1);
            dataRow.createCell(1).setCellValue(teacherScore.getCardNo());
            dataRow.createCell(2).setCellValue(teacherScore.getName());
            dataRow.createCell(3).setCellValue(teacherScore.getTerm());
            dataRow.createCell(4).setCellValue(teacherScore.getSubject());
            dataRow.createCell(5).setCellValue(teacherScore.getClassName());
            // evaluateDetail is the item-name to own-score JSON written by evaluateScore. A row
            // that skips here also gets no total cell.
            JSONObject scoreDetail = JSON.parseObject(teacherScore.getEvaluateDetail());
            // not yet evaluated: no score cells
            if (scoreDetail == null) {
                continue;
            }
            // Each JSON key is matched against the header item names. Keys that are no longer main
            // items are dropped, and items with no key leave their cell blank.
            for (int j = 0; j < scoreManageList.size(); j++) {
                for (Map.Entry entry : scoreDetail.entrySet()) {
                    if (scoreManageList.get(j).getScoreItem().equals(entry.getKey())) {
                        dataRow.createCell(j+6).setCellValue(entry.getValue().toString());
                    }
                }
            }
            dataRow.createCell(scoreManageList.size() + 6).setCellValue(teacherScore.getTotalScore());
        }
        // The finished workbook is handed to ExcelUtils, which sends it through the servlet
        // response as an .xlsx download.
        ExcelUtils.excelDownload(workbook, "教师评测信息.xlsx", response);

    }

    @Override
    public CommonResult evaluateScore(JSONObject jsonObject) {
        SimpleEvaluateScore simpleEvaluateScore =null;
        try {
            simpleEvaluateScore = JSONObject.parseObject(jsonObject.toString(), SimpleEvaluateScore.class);
        }catch (Exception e){
            return CommonResult.errorMsg("参数格式错误");
        }

        //查询老师信息
        SmartEvaluateTeacher teacher = smartEvaluateTeacherService.getSmartEvaluateTeacherById(simpleEvaluateScore.getId());
        if (teacher == null){
            return CommonResult.fail("该条记录已删除");
        }

        teacher.setLowingScore(simpleEvaluateScore.getLowingScore());
        teacher.setTotalScore(simpleEvaluateScore.getTotalScore());
        // Only live main items go into the summary, keyed by item name, so a repeated name keeps
        // the last value.
        JSONObject desScore = new JSONObject();
        List<SmartEvaluateTdetailList> mainList = simpleEvaluateScore.getSimpleScoreList();
        List<SmartEvaluateTdetail> lse = new ArrayList<>();
        for (int i = 0; i < mainList.size(); i++) {
            if(mainList.get(i).getDeleted()==0){desScore.put(mainList.get(i).getScoreItem(),mainList.get(i).getOwnNum());}
            SmartEvaluateTdetail mainLse = new SmartEvaluateTdetail();
            mainLse.setId(mainList.get(i).getId() == null?(int) UUIDUtil.generateID():mainList.get(i).getId());
            mainLse.setCardNo(teacher.getCardNo());
            // Card number and term come from the stored teacher record, not from the request.
            mainLse.setTerm(teacher.getTerm());
            mainLse.setScoreItem(mainList.get(i).getScoreItem());
            mainLse.setParentId(mainList.get(i).getParentId());
            mainLse.setScoreNum(mainList.get(i).getScoreNum());
            mainLse.setOwnNum(mainList.get(i).getOwnNum());
            mainLse.setDeleted(mainList.get(i).getDeleted());
            lse.add(mainLse);
            List<SmartEvaluateTdetailList> childScoreList = mainList.get(i).getEvaluateList();
            for (int j = 0; j < childScoreList.size(); j++) {
                SmartEvaluateTdetailList childScore = childScoreList.get(j);
                SmartEvaluateTdetail childLse = new SmartEvaluateTdetail();
                childLse.setId(childScore.getId() == null?(int) UUIDUtil.generateID():childScore.getId());
                childLse.setCardNo(teacher.getCardNo());
                childLse.setTerm(teacher.getTerm());
                childLse.setScoreItem(childScore.getScoreItem());
                childLse.setParentId(mainLse.getId());
                childLse.setScoreNum(childScore.getScoreNum());
                childLse.setOwnNum(childScore.getOwnNum());
                childLse.setDeleted(childScore.getDeleted());
                lse.add(childLse);
            }

        }
        // Each detail row is inserted or updated depending on whether its id already exists, the
        // same rule the template save uses.
        for (int i = 0; i < lse.size(); i++) {
            SmartEvaluateTdetail scoreDetail = lse.get(i);
            SmartEvaluateTdetail existing = smartEvaluateTdetailService.getSmartEvaluateTdetailById(scoreDetail.getId());

            if (existing==null){
                smartEvaluateTdetailService.insertSmartEvaluateTdetail(scoreDetail);
            }else {
                smartEvaluateTdetailService.updateSmartEvaluateTdetail(scoreDetail);
            }
        }
        teacher.setTotalScore(simpleEvaluateScore.getTotalScore());
        teacher.setLowingScore(simpleEvaluateScore.getLowingScore());
        // This summary string is what the export reads, and what getTeacherScoreDetail checks for
        // null to decide whether the teacher was ever scored.
        teacher.setEvaluateDetail(desScore.toString());
        smartEvaluateTeacherService.updateSmartEvaluateTeacher(teacher);
        return CommonResult.ok();
    }

    @Override
    @PassToken
    public CommonResult getTeacherScoreDetail(Integer id) {
        SmartEvaluateTeacher teacher = smartEvaluateTeacherService.getSmartEvaluateTeacherById(id);
        if (teacher == null){
            return CommonResult.fail("该条记录已删除");
        }
        // A teacher who was never scored gets the bare term template with both totals set to 0.
        if (teacher.getEvaluateDetail() == null){
            SimpleScoreDetailList simpleScoreDetailList = smartScoreManageService.queryNoTeacherScoreDetail(teacher.getTerm());
            JSONObject resultJson = new JSONObject();
            resultJson.put("id",teacher.getId());
            resultJson.put("totalScore",0);
            resultJson.put("lowingScore",0);
            resultJson.put("simpleScoreList",simpleScoreDetailList);
            return CommonResult.ok(resultJson);
        }
        QueryWrapper<SmartScoreManage> queryWrapper1 = new QueryWrapper<SmartScoreManage>();
        queryWrapper1.eq("deleted", 0);
        queryWrapper1.eq("parent_id", 0);
        queryWrapper1.eq("term", teacher.getTerm());
        //查找父分项
        List<SmartScoreManage> scoreManageList = smartScoreManageService.getScoreManageByKey(queryWrapper1);
        //计算总分
        double totalScore = 0;
        // The full mark is the sum of the live main items in the template, each of which already
        // holds its children's sum.
        for (int i = 0; i < scoreManageList.size(); i++) {
            totalScore += scoreManageList.get(i).getScoreNum();
        }
        QueryWrapper<SmartEvaluateTdetail> queryWrapper2 = new QueryWrapper<SmartEvaluateTdetail>();
        queryWrapper2.eq("deleted", 0);
        queryWrapper2.eq("parent_id",0);
        queryWrapper2.eq("term",teacher.getTerm());
        queryWrapper2.eq("card_no",teacher.getCardNo());
        List<SmartEvaluateTdetail> scoreDetailList = smartEvaluateTdetailService.getEvaluateTdetailByKey(queryWrapper2);
        double ownTotalScore = 0;
        double lowingScore = 0;
        for (int i = 0; i < scoreDetailList.size(); i++) {
            ownTotalScore += scoreDetailList.get(i).getOwnNum();
        }
        // The deduction is the full mark minus the sum of the teacher's main-item own scores. With
        // mains of 60 and 40 and own scores of 55 and 35, the total is 90 and the deduction is 10.
        lowingScore= totalScore-ownTotalScore;
        SimpleScoreDetailList simpleScoreDetailList = smartScoreManageService.queryTeacherScoreDetail(teacher.getTerm(),teacher.getCardNo());
        JSONObject resultJson = new JSONObject();
        resultJson.put("id",teacher.getId());
        resultJson.put("totalScore",ownTotalScore);
        resultJson.put("lowingScore",lowingScore);
        resultJson.put("simpleScoreList",simpleScoreDetailList);
        return CommonResult.ok(resultJson);
    }

    @Override
    @PassToken
    public CommonResult getScoreComparison(Integer id) {
        SmartEvaluateTeacher teacher = smartEvaluateTeacherService.getSmartEvaluateTeacherById(id);
        if (teacher == null){
            return CommonResult.fail("该条记录已删除");
        }
        QueryWrapper<SmartEvaluateTdetail> queryWrapper1 = new QueryWrapper<SmartEvaluateTdetail>();
        queryWrapper1.eq("deleted", 0);
        queryWrapper1.eq("parent_id", 0);
        queryWrapper1.eq("term", teacher.getTerm());
        queryWrapper1.eq("card_no", teacher.getCardNo());
        List<SmartEvaluateTdetail> detailList = smartEvaluateTdetailService.getEvaluateTdetailByKey(queryWrapper1);
        List<JSONObject> resultJson = new ArrayList<>();
        for (int i = 0; i < detailList.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            SmartEvaluateTdetail smartEvaluateTdetail = detailList.get(i);
            double avgScore = smartEvaluateTdetailService.getAvgEvaluateScore(teacher.getTerm(),smartEvaluateTdetail.getScoreItem());
            jsonObject.put("name",smartEvaluateTdetail.getScoreItem());
            jsonObject.put("ownScore",smartEvaluateTdetail.getOwnNum());
            jsonObject.put("avgScore",avgScore);
            resultJson.add(jsonObject);
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name","扣");
        jsonObject.put("ownScore",teacher.getLowingScore());
        jsonObject.put("avgScore",smartEvaluateTeacherService.getAvgLowingScore(teacher.getTerm()));
        resultJson.add(jsonObject);
        return CommonResult.ok(resultJson);
    }

    @Override
    @PassToken
    public CommonResult getScoreRank(int currentPage,int pageCount,String subject) {
        QueryWrapper<SmartEvaluateTeacher> queryWrapper1 = new QueryWrapper<SmartEvaluateTeacher>();
        queryWrapper1.eq("term",smartScoreManageService.getMaxTerm());
        queryWrapper1.eq("deleted",0);
        if (subject!=null){
            queryWrapper1.eq("subject",subject);
        }
        queryWrapper1.orderByDesc("total_score");
        PageUtils<SmartEvaluateTeacher> list = smartEvaluateTeacherService.queryPageSmartEvaluateTeacher(currentPage, pageCount, queryWrapper1);
        return CommonResult.ok(list);
    }

    @Override
    @PassToken
    public CommonResult queryTopSixTeacher() {
        // The selection and order of the returned teachers are decided entirely by the service.
        List<EvaluateTeacherVo> teachers = smartEvaluateTeacherService.smartTopTeacherList();

        return CommonResult.ok(teachers);
    }

    @Override
    public CommonResult rankingList(String cardNo) {
        QueryWrapper<SmartEvaluateTeacher> queryWrapper = new QueryWrapper<SmartEvaluateTeacher>();
        queryWrapper.eq("term", smartScoreManageService.getMaxTerm()).eq("deleted", 0).orderByDesc("total_score");
        return CommonResult.ok(smartEvaluateTeacherService.getEvaluateTeacherByKey(queryWrapper));
    }

}
