package com.template.controller;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.ObjectUtils;
import com.template.annotation.DESRespondSecret;
import com.template.api.SmartScoreControllerAPI;
import com.template.common.utils.ExcelUtils;
import com.template.common.utils.paramUtils;
import com.template.model.enumModel.eExamType;
import com.template.model.enumModel.eFileType;
import com.template.model.enumModel.eIdentityStatu;
import com.template.model.enumModel.eSubjectStatu;
import com.template.model.evaluate.student.SmartEvaluateStudent;
import com.template.model.pojo.SmartClass;
import com.template.model.pojo.SmartExamtype;
import com.template.model.pojo.SmartGrade;
import com.template.model.pojo.SmartScore;
import com.template.model.pojo.SmartSemester;
import com.template.model.pojo.SmartSubject;
import com.template.model.pojo.SmartUser;
import com.template.model.request.deleteSmartScoreRequest;
import com.template.model.request.insertScoreRequest;
import com.template.model.request.updateScoreRequest;
import com.template.model.result.CommonResult;
import com.template.model.result.PageUtils;
import com.template.model.vo.AverageScoreVo;
import com.template.model.vo.GradeVo;
import com.template.model.vo.HistoricalExamVo;
import com.template.model.vo.ScorePageVo;
import com.template.model.vo.ScoreVo;
import com.template.model.vo.SemesterVo;
import com.template.model.vo.StudentExamNameVo;
import com.template.model.vo.TimeGroupVo;
import com.template.services.SmartAuthorGroupService;
import com.template.services.SmartClassService;
import com.template.services.SmartEvaluateStudentService;
import com.template.services.SmartExamtypeService;
import com.template.services.SmartGradeService;
import com.template.services.SmartScoreService;
import com.template.services.SmartSemesterService;
import com.template.services.SmartSubjectService;
import com.template.services.SmartUserService;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@DESRespondSecret
public class SmartScoreController implements SmartScoreControllerAPI {

    /**
     * Reads and writes score rows for paging, the unpaged exports, averages, history, the
     * duplicate check during import and the final batch save.
     */
    @Autowired
    private SmartScoreService smartScoreService;

    /**
     * Looks up a single user by id, and supplies the student list that import rows are matched
     * against by card number.
     */
    @Autowired
    private SmartUserService smartUserService;

    /**
     * Gives the comma-separated subject id string of a grade, and the grade names that import rows
     * are matched against.
     */
    @Autowired
    private SmartGradeService smartGradeService;

    /**
     * Supplies the class names that import rows are matched against.
     */
    @Autowired
    private SmartClassService smartClassService;

    /**
     * Lists semesters and finds the semester that covers a given time, which averageScore and
     * teacherMessage need.
     */
    @Autowired
    private SmartSemesterService smartSemesterService;

    /**
     * Lists subjects, resolves subjects by id list and gives the subjects of one grade for the
     * ranking export.
     */
    @Autowired
    private SmartSubjectService smartSubjectService;

    /**
     * Lists exam types, either for one grade or across all grades.
     */
    @Autowired
    private SmartExamtypeService smartExamtypeService;

    @Autowired
    private SmartAuthorGroupService smartAuthorGroupService;

    /**
     * Public, unlike the other injected fields; only teacherMessage uses it, to read the comment
     * for one student and semester.
     */
    @Autowired
    public SmartEvaluateStudentService smartEvaluateStudentService;


    /**
     * 获取学期
     * @return
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult querySmartSemesters() {
        // A null query wrapper adds no conditions, so every semester row is returned.
        List<SmartSemester> semesters = this.smartSemesterService.list(null);
        return CommonResult.ok(semesters);
    }

    /**
     * 通过用户Id获取年级及班级
     * @param userId
     * @return
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult queryUserGrade(int userId) {
        SmartUser user = this.smartUserService.getSmartById(userId);
        // A missing user and a non-student user get different failure messages, and both checks
        // run before any user field is read.
        if(user == null) {
            return CommonResult.fail("学生信息无效，无法获取年级、班级和学号");
        }
        // Only a user whose identity id equals the value of eIdentityStatu.Student gets past this
        // check.
        if(eIdentityStatu.Student.getValue() != user.getIdentityId()) {
            return CommonResult.fail("选择的用户身份非学生，无法获取年级、班级和学号");
        }
        // Only grade, class and card number are copied into the response.
        GradeVo result = new GradeVo();
        result.setGrade(user.getGrade());
        result.setSchoolClass(user.getSchoolClass());
        result.setCardNo(user.getCardNo());
        return CommonResult.ok(result);
    }

    /**
     * 获取年级下的科目
     * @param gradeId
     * @return
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult querySubjects(int gradeId) {
        SmartGrade grade = this.smartGradeService.querySmartGradeById(gradeId);
        List<SmartSubject> result = new ArrayList<SmartSubject>();
        // An unknown grade and a grade with no subject string both return an empty list with an ok
        // status, not a failure.
        if(grade == null) {
            return CommonResult.ok(result);
        }
        if(grade.getSubjectId() == null) {
            return CommonResult.ok(result);
        }
        // The grade keeps its subject ids as one comma-separated string, so "1,3,5" becomes
        // ["1","3","5"]. The pieces stay strings and are not trimmed, so "1, 3" would give " 3".
        List<String> subjectIds = Arrays.asList(grade.getSubjectId().split(","));
        result = this.smartSubjectService.getSmartSubjectIds(subjectIds);
        return CommonResult.ok(result);
    }

    /**
     * 获取年级下的考试类型
     * @param gradeId
     * @return
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult queryExamTypes(int gradeId) {
        // Each exam type is reduced to its id and name, using SemesterVo only as an id/name pair.
        List<SmartExamtype> exams = this.smartExamtypeService.getSmartByGradeId(gradeId);
        List<SemesterVo> semesters = new ArrayList<SemesterVo>();
        for(SmartExamtype type : exams) {
            SemesterVo semester = new SemesterVo();
            semester.setId(type.getId());
            semester.setName(type.getName());
            semesters.add(semester);
        }
        return CommonResult.ok(semesters);
    }

    /**
     * 获取成绩中有成绩数据学生
     * @param currentPage
     * @param pageCount
     * @param name
     * @param userId
     * @return
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult querySmartSecordPage(int currentPage, int pageCount,String name, Integer userId) {
        // The user service does all the paging and the filtering by name and user id.
        PageUtils<GradeVo> result = this.smartUserService.querySmartSecordPage(currentPage,pageCount,name,userId);
        return CommonResult.ok(result);
    }


    /**
     * 成绩查看
     *
     * @param currentPage 当前页
     * @param pageCount   每页数量
     * @param name        用户姓名
     * @param semester    学期名称
     * @param grade       年级名称
     * @param schoolClass 班级名称
     * @param subject     科目名称
     * @param examType    考试类型
     * @param MinScore    最小成绩
     * @param MaxScore    最大成绩
     * @return
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult querySmartScorePage(int currentPage, int pageCount, String name, String semester, String grade,
                                            String schoolClass, String subject, String examType, Double MinScore, Double MaxScore) {
        // Stays null when the service returns no page, so the response then carries null data
        // instead of an empty page.
        PageUtils<ScoreVo> result = null;
        // Both ids stay null for this call, so grade and class are passed to the service only as
        // the name strings grade and schoolClass.
        Integer gradeId = null,classId = null;
        // Subject and exam type arrive as names and are turned into integer codes through the enum
        // helpers. A null name skips the conversion and passes null.
        Integer subjectInt = subject == null ? null : eSubjectStatu.integerOf(subject);
        Integer examTypeInt = examType == null ? null : eExamType.integerOf(examType);
        PageUtils<ScorePageVo> pageData = this.smartScoreService.querySmartScorePage(
                currentPage,pageCount,name,semester,grade,schoolClass,subjectInt,
                examTypeInt,MinScore,MaxScore,gradeId,classId
        );
        // All subjects are loaded once and searched in memory for each row, so there is no subject
        // query per row.
        List<SmartSubject> subjects = this.smartSubjectService.list(null);
        if(pageData != null) {
            List<ScoreVo> datas = new ArrayList<ScoreVo>();
            for(ScorePageVo spv : pageData.getList()) {
                ScoreVo data = new ScoreVo();
                data.setId(spv.getId());
                data.setSemester(spv.getSemester());
                data.setSemesterId(spv.getSemesterId());
                data.setGrade(spv.getGrade());
                data.setGradeId(spv.getGradeId());
                data.setSchoolClass(spv.getSchoolClass());
                data.setSchoolClassId(spv.getSchoolClassId());
                // setSubject gets the numeric subject id. The readable name goes into subjectStr
                // below.
                data.setSubject(spv.getSubjectId());
                // findFirst gives an empty Optional when no subject has this id, and subjectStr is
                // then left unset.
                Optional<SmartSubject> subjectData = subjects.stream().filter(e -> e.getId()
                        .equals(spv.getSubjectId())).findFirst();
                if(subjectData != null && subjectData.isPresent()) {
                    data.setSubjectStr(subjectData.get().getName());
                }
                data.setExamType(spv.getExamType());
                // The exam type label comes from the eExamType mapping, not from the exam-type
                // table that smartUserExport uses.
                data.setExamTypeStr(eExamType.stringOf(spv.getExamType()));
                data.setName(spv.getName());
                data.setUserId(spv.getUserId());
                data.setCardNo(spv.getCardNo());
                data.setScore(spv.getScore());
                datas.add(data);
            }
            // The paging figures are copied from the service page, so only the row type changes
            // from ScorePageVo to ScoreVo.
            result = new PageUtils<ScoreVo>(datas,pageData.getTotalCount(),
                    pageData.getPageSize(),pageData.getCurrPage());
        }
        return CommonResult.ok(result);
    }

    /**
     * 添加成绩
     * @param isr
     * @param bindingResult
     * @return
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult insertSmartScore(insertScoreRequest isr, BindingResult bindingResult) {
        // Bean-validation errors are joined into one message by paramUtils, and the handler
        // returns before any lookup.
        if(bindingResult.hasErrors()){
            String st = paramUtils.getParamError(bindingResult);
            return CommonResult.fail(st);
        }
        // The user must exist and be a student before a row is built. The stored name is taken
        // from the user record, not from the request.
        SmartUser user  = this.smartUserService.getSmartById(isr.getUserId());
        if(user == null) {
            return CommonResult.fail("学生信息无效，无法添加学生成绩");
        }
        if(eIdentityStatu.Student.getValue() != user.getIdentityId()) {
            return CommonResult.fail("选择的用户身份非学生，无法添加成绩");
        }
        // Semester, grade and class are each stored as both an id and a name, exactly as the
        // request sends them. This method does not check the ids against the names.
        SmartScore ss = new SmartScore();
        ss.setSemester(isr.getSemester());
        ss.setSemesterId(isr.getSemesterId());
        ss.setGrade(isr.getGrade());
        ss.setGradeId(isr.getGradeId());
        ss.setSchoolClass(isr.getSchoolClass());
        ss.setSchoolClassId(isr.getSchoolClassId());
        ss.setCardNo(isr.getCardNo());
        ss.setUserId(isr.getUserId());
        ss.setName(user.getName());
        ss.setSubjectId(isr.getSubjectId());
        ss.setExamType(isr.getExamType());
        ss.setScore(isr.getScore());
        // A positive affected-row count counts as success.
        int result = this.smartScoreService.insertSmartScore(ss);
        return result > 0 ? CommonResult.ok("添加成功") : CommonResult.fail("添加失败");
    }

    /**
     * 通过Id更新成绩
     * @param usr
     * @param bindingResult
     * @return
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult updateSmartScoreById(updateScoreRequest usr, BindingResult bindingResult) {
        if(bindingResult.hasErrors()){
            String st = paramUtils.getParamError(bindingResult);
            return CommonResult.fail(st);
        }
        // The existing row is loaded first and then changed in place. An unknown score id fails
        // before the user is checked.
        SmartScore score = this.smartScoreService.getSmartById(usr.getId());
        if(score == null) {
            return CommonResult.fail("成绩数据无效，无法编辑");
        }
        SmartUser user  = this.smartUserService.getSmartById(usr.getUserId());
        if(user == null) {
            return CommonResult.fail("学生信息无效，无法编辑学生成绩");
        }
        if(eIdentityStatu.Student.getValue() != user.getIdentityId()) {
            return CommonResult.fail("选择的用户身份非学生，无法编辑成绩");
        }
        // Every field except the id is overwritten from the request, and the name is again taken
        // from the user record.
        score.setSemester(usr.getSemester());
        score.setSemesterId(usr.getSemesterId());
        score.setGradeId(usr.getGradeId());
        score.setGrade(usr.getGrade());
        score.setSchoolClassId(usr.getSchoolClassId());
        score.setSchoolClass(usr.getSchoolClass());
        score.setCardNo(usr.getCardNo());
        score.setUserId(usr.getUserId());
        score.setName(user.getName());
        score.setSubjectId(usr.getSubjectId());
        score.setExamType(usr.getExamType());
        score.setScore(usr.getScore());
        int result = this.smartScoreService.updateSmartScore(score);
        return result > 0 ? CommonResult.ok("编辑成功") : CommonResult.fail("编辑失败");
    }

    /**
     * 查询所有成绩信息
     *
     * @return
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult querySmartScore() {
        // Returns every score row with no paging or filter.
        return CommonResult.ok(this.smartScoreService.list(null));
    }

    /**
     * 查询所有成绩信息并分页
     *
     * @param
     * @return
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult queryPageSmartScores(int currentPage, int pageCount, String name) {
        // The service does the paging and the name filter.
        return CommonResult.ok(this.smartScoreService.queryPageSmartScores(currentPage, pageCount, name));
    }


    /**
     * 根据id删除信息
     *
     * @param
     * @return
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult deleteSmartScoreById(int id) {
        // An affected-row count of zero, for example when the id does not exist, gives the failure
        // message.
        return this.smartScoreService.deleteSmartScoreById(id) > 0 ? CommonResult.ok("删除成功") : CommonResult.fail("删除失败");
    }

    /**
     * 根据id批量删除成绩信息
     *
     * @param dssr
     * @param bindingResult
     * @return
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult deleteSmartScoresByIds(deleteSmartScoreRequest dssr, BindingResult bindingResult) {
        if(bindingResult.hasErrors()){
            String st = paramUtils.getParamError(bindingResult);
            return CommonResult.fail(st);
        }
        // All ids are deleted in one service call. Success needs at least one removed row, so the
        // reply is the same whether some or all of the ids matched.
        int result = this.smartScoreService.deleteSmartScoreByIds(dssr.getIds());
        return result > 0 ? CommonResult.ok("删除成功") : CommonResult.fail("删除失败");
    }

    /**
     *
     * 成绩导出信息
     *
     * @param response
     * @param name        姓名
     * @param semester    学期
     * @param grade       年级
     * @param schoolClass 班级
     * @param subject     学科
     * @param examType    考试类型
     * @param MinScore    最小成绩
     * @param MaxScore    最大成绩
     */
    @Override
    @DESRespondSecret(validated = false)
    public void smartScoreExport(HttpServletResponse response, String name, String semester,
                                 String grade, String schoolClass, String subject, String examType,
                                 Double MinScore, Double MaxScore) {
        // Uses the same name-to-code conversion as querySmartScorePage, but the unpaged
        // querySmartScores returns every matching row.
        Integer subjectInt = subject == null ? null : eSubjectStatu.integerOf(subject);
        Integer examTypeInt = examType == null ? null : eExamType.integerOf(examType);
        List<ScorePageVo> scores = this.smartScoreService.querySmartScores(name,semester,grade,
                schoolClass,subjectInt,examTypeInt,
                MinScore,MaxScore);
        // XSSFWorkbook writes the .xlsx format, which matches the download file name used below.
        Workbook workbook = new XSSFWorkbook();
        Sheet sheet = workbook.createSheet("成绩管理");
        // Row 0 holds the nine headers, so list item i is written to sheet row i + 1.
        Row headerRow = sheet.createRow(0);
        headerRow.createCell(0).setCellValue("序号");
        headerRow.createCell(1).setCellValue("学期");
        headerRow.createCell(2).setCellValue("年级");
        headerRow.createCell(3).setCellValue("班级");
        headerRow.createCell(4).setCellValue("学科");
        headerRow.createCell(5).setCellValue("考试类型");
        headerRow.createCell(6).setCellValue("姓名");
        headerRow.createCell(7).setCellValue("学号");
        headerRow.createCell(8).setCellValue("成绩");
        for(int i=0;i<scores.size();i++) {
            ScorePageVo score = scores.get(i);
            Row dataRow = sheet.createRow(i + 1);
            // The serial number starts at 1: the first score gets 1 and sits in sheet row 1.
            dataRow.createCell(0).setCellValue((i + 1));
            dataRow.createCell(1).setCellValue(score.getSemester());
            dataRow.createCell(2).setCellValue(score.getGrade());
            dataRow.createCell(3).setCellValue(score.getSchoolClass());
            // The subject label comes from the eSubjectStatu mapping of the subject id, while the
            // page view reads names from the subject table.
            dataRow.createCell(4).setCellValue(eSubjectStatu.stringOf(score.getSubjectId()));
            dataRow.createCell(5).setCellValue(eExamType.stringOf(score.getExamType()));
            dataRow.createCell(6).setCellValue(score.getName());
            dataRow.createCell(7).setCellValue(score.getCardNo());
            dataRow.createCell(8).setCellValue(score.getScore());
        }
        // ExcelUtils sends the workbook in the response under the given file name.
        ExcelUtils.excelDownload(workbook,"成绩信息.xlsx",response);
    }

    /**
     *
     * 导出成绩信息模板
     *
     * @param response
     */
    @Override
    @DESRespondSecret(validated = false)
    public void testSmartUserExport(HttpServletResponse response) {
        // Builds a template that has only one styled header row and no data rows.
        Workbook workbook = new XSSFWorkbook();
        // One style object is shared by every header cell: centred both ways, with thin borders on
        // all four sides.
        CellStyle style = workbook.createCellStyle();
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        style.setAlignment(HorizontalAlignment.CENTER);
        style.setBorderBottom(BorderStyle.THIN);
        style.setBorderLeft(BorderStyle.THIN);
        style.setBorderRight(BorderStyle.THIN);
        style.setBorderTop(BorderStyle.THIN);
        Sheet sheet = workbook.createSheet("成绩管理");
        Row headerRow = sheet.createRow(0);
        headerRow.createCell(0).setCellValue("序号");
        headerRow.getCell(0).setCellStyle(style);
        headerRow.createCell(1).setCellValue("学期");
        headerRow.getCell(1).setCellStyle(style);
        headerRow.createCell(2).setCellValue("年级");
        headerRow.getCell(2).setCellStyle(style);
        headerRow.createCell(3).setCellValue("班级");
        headerRow.getCell(3).setCellStyle(style);
        headerRow.createCell(4).setCellValue("学科");
        headerRow.getCell(4).setCellStyle(style);
        headerRow.createCell(5).setCellValue("考试类型");
        headerRow.getCell(5).setCellStyle(style);
        headerRow.createCell(6).setCellValue("姓名");
        headerRow.getCell(6).setCellStyle(style);
        headerRow.createCell(7).setCellValue("学号");
        headerRow.getCell(7).setCellStyle(style);
        // Columns 8 and 9 get the style but no text. The merge below covers columns 7 to 9, so the
        // card-number header spans three columns and the score header sits in column 10.
        headerRow.createCell(8).setCellStyle(style);
        headerRow.createCell(9).setCellStyle(style);
        headerRow.createCell(10).setCellValue("成绩");
        headerRow.getCell(10).setCellStyle(style);
        // The arguments are first row, last row, first column and last column, here row 0 and
        // columns 7 to 9.
        CellRangeAddress region = new CellRangeAddress(0, 0, 7, 9);
        sheet.addMergedRegion(region);
        ExcelUtils.excelDownload(workbook,"成绩信息.xlsx",response);
    }

    /**
     *
     * 导出成绩信息
     *
     * @param name        姓名
     * @param semester    学期
     * @param grade       年级
     * @param schoolClass 班级
     * @param subject     学科
     * @param examType    考试类型
     * @param MinScore    最小成绩
     * @param MaxScore    最大成绩
     * @param response
     */
    @Override
    @DESRespondSecret(validated = false)
    public void smartUserExport(HttpServletResponse response, String name,
                                String semester, String grade, String schoolClass,
                                String subject, String examType, Double MinScore,
                                Double MaxScore) {
        // The subjects of the requested grade set the width of the sheet: six fixed columns plus
        // one per subject. With 4 subjects the columns run from 0 to 9.
        List<TimeGroupVo> subjects = this.smartSubjectService.queryGradeSubjects(grade);
        Workbook workbook = new XSSFWorkbook();
        CellStyle style = workbook.createCellStyle();
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        style.setAlignment(HorizontalAlignment.CENTER);
        style.setBorderBottom(BorderStyle.THIN);
        style.setBorderLeft(BorderStyle.THIN);
        style.setBorderRight(BorderStyle.THIN);
        style.setBorderTop(BorderStyle.THIN);
        // 创建所需要的模板数据
        Sheet sheet = workbook.createSheet("总分");
        // Freezes the first six columns and the first three rows, so the student details and the
        // headers stay in view while scrolling.
        sheet.createFreezePane(6, 3, 0, 0);
        Row headerRow = sheet.createRow(0);
        // Every cell of row 0 is created and styled, not only the title cell, so the merged title
        // row has its border across the full width.
        for(int i=0;i<subjects.size()+6;i++) {
            if(i == 0) {
                headerRow.createCell(i).setCellValue("排行榜");
            }else {
                headerRow.createCell(i).setCellValue("");
            }
            headerRow.getCell(i).setCellStyle(style);
        }
        // Merges row 0 from column 0 to subjects.size()+5, which is the last subject column, for
        // example columns 0 to 9 with 4 subjects.
        CellRangeAddress region = new CellRangeAddress(0, 0, 0, subjects.size()+5);
        sheet.addMergedRegion(region);
        Row headerRowTwo = sheet.createRow(1);
        headerRowTwo.createCell(0).setCellValue("姓名");
        headerRowTwo.getCell(0).setCellStyle(style);
        headerRowTwo.createCell(1).setCellValue("学号");
        headerRowTwo.getCell(1).setCellStyle(style);
        headerRowTwo.createCell(2).setCellValue("班级");
        headerRowTwo.getCell(2).setCellStyle(style);
        headerRowTwo.createCell(3).setCellValue("年级");
        headerRowTwo.getCell(3).setCellStyle(style);
        headerRowTwo.createCell(4).setCellValue("考试类型");
        headerRowTwo.getCell(4).setCellStyle(style);
        headerRowTwo.createCell(5).setCellValue("学期");
        headerRowTwo.getCell(5).setCellStyle(style);
        // Subject headers start at column 6, in the order the service returns them. The data loop
        // later reads this header text back to place each score.
        int num = 6;
        for(TimeGroupVo sub : subjects) {
            headerRowTwo.createCell(num).setCellValue(sub.getName());
            headerRowTwo.getCell(num).setCellStyle(style);
            num++;
        }
        Row headerRowThree = sheet.createRow(2);
        // For each of the six fixed columns, row 2 gets an empty styled cell and rows 1 and 2 are
        // merged, so these headers span two rows.
        for(int i=0;i<6;i++) {
            headerRowThree.createCell(i).setCellValue("");
            headerRowThree.getCell(i).setCellStyle(style);
            CellRangeAddress regions = new CellRangeAddress(1, 2,i, i);
            sheet.addMergedRegion(regions);
        }
        // Under each subject header, row 2 holds the score label.
        for(int i=6;i<subjects.size()+6;i++) {
            headerRowThree.createCell(i).setCellValue("分数");
            headerRowThree.getCell(i).setCellStyle(style);
        }

        // The subject filter is matched by name only among this grade's subjects. An unknown name
        // leaves subjectInt null.
        Integer subjectInt = null;
        if(subject != null && subjects != null) {
            Optional<TimeGroupVo> subjectData = subjects.stream().filter(e -> e.getName().equals(subject)).findFirst();
            if(subjectData != null && subjectData.isPresent()) {
                subjectInt = subjectData.get().getId();
            }
        }
        // The exam type name is matched across the exam types of all grades, and the first row
        // with that name gives the id.
        List<SmartExamtype> examtypes = this.smartExamtypeService.list(null);
        Integer examTypeInt = null;
        if(examType != null && examtypes != null) {
            Optional<SmartExamtype> et = examtypes.stream().filter(e -> e.getName().equals(examType)).findFirst();
            if(et != null && et.isPresent()) {
                examTypeInt = et.get().getId();
            }
        }
        // Loaded again to label each data row with its exam type name, this time matched by grade
        // and id.
        List<SmartExamtype> exams = this.smartExamtypeService.list(null);
        // Next sheet row to write. Data starts at row 3, below the three header rows.
        int i = 3;
        List<ScorePageVo> scores = this.smartScoreService.querySmartScores(name,semester,grade,
                schoolClass,subjectInt,examTypeInt,
                MinScore,MaxScore);
        // If no scores match, the workbook keeps only its header rows.
        if(scores != null && scores.size() > 0) {
            // 按学期分组
            List<String> semesters = scores.stream().map(ScorePageVo::getSemester)
                    .distinct().collect(Collectors.toList());
            // Distinct semester names, in the order they first appear, form the outer grouping.
            // Each semester's scores are then split by grade id.
            for(String semStr : semesters) {
                // 获取指定学期的成绩
                List<ScorePageVo> scoreDatas = scores.stream()
                        .filter(e -> e.getSemester().equals(semStr))
                        .collect(Collectors.toList());
                List<Integer> gradeIds = scoreDatas.stream()
                        .map(ScorePageVo::getGradeId)
                        .distinct()
                        .collect(Collectors.toList());
                // Each grade id is visited once within the semester. scoreDatas cannot be empty
                // here, because it was built from scores that exist.
                for(Integer gradeId : gradeIds) {
                    if(scoreDatas != null && scoreDatas.size() > 0) {
                        // 查询数据所有存在的学生及其考试类型
                        List<List<Integer>> userExams = scoreDatas.stream()
                                .map(e -> Arrays.asList(e.getUserId(), e.getExamType()))
                                .distinct()
                                .collect(Collectors.toList());
                        // The student/exam-type pairs come from the whole semester, not just this
                        // grade. The filter below finds nothing for a pair outside the current
                        // grade, so a pair gives a row only under a grade where it has scores.
                        // List equals compares elements, so distinct removes repeated pairs.
                        for(List<Integer> userExam : userExams) {
                            // Collects every score of one student for one exam type in this
                            // semester and grade. Together they fill one sheet row, with one
                            // column per subject.
                            List<ScorePageVo> userScores = scoreDatas.stream().filter(e -> e.getGradeId().equals(gradeId)
                                    && e.getSemester().equals(semStr) && e.getUserId().equals(userExam.get(0))
                                    && e.getExamType().equals(userExam.get(1)))
                                    .collect(Collectors.toList());
                            // Rows are written only when the pair has scores in this grade, so no
                            // empty rows appear.
                            if(userScores != null && userScores.size() > 0) {
                                Row dataRow = sheet.createRow(i);
                                // Name, card number, class and grade are taken from the first
                                // matching score. The rows are assumed to agree on these fields.
                                dataRow.createCell(0).setCellValue(userScores.get(0).getName());
                                dataRow.getCell(0).setCellStyle(style);
                                dataRow.createCell(1).setCellValue(userScores.get(0).getCardNo());
                                dataRow.getCell(1).setCellStyle(style);
                                dataRow.createCell(2).setCellValue(userScores.get(0).getSchoolClass());
                                dataRow.getCell(2).setCellStyle(style);
                                dataRow.createCell(3).setCellValue(userScores.get(0).getGrade());
                                dataRow.getCell(3).setCellStyle(style);
                                String examStr = null;
                                if (exams != null && exams.size() > 0) {
                                    // The exam type name is looked up by both grade id and id. If
                                    // nothing matches, examStr stays null.
                                    Optional<SmartExamtype> examtype = exams.stream().filter(e -> e.getGradeId().equals(gradeId) &&
                                            e.getId().equals(userScores.get(0).getExamType())).findFirst();
                                    if (examtype != null && examtype.isPresent()) {
                                        examStr = examtype.get().getName();
                                    }
                                }
                                dataRow.createCell(4).setCellValue(examStr);
                                dataRow.getCell(4).setCellStyle(style);
                                dataRow.createCell(5).setCellValue(userScores.get(0).getSemester());
                                dataRow.getCell(5).setCellStyle(style);
                                // Each subject column reads its own header text back, maps it to a
                                // subject id and takes the first score with that id. For example,
                                // if column 7 is headed by the subject with id 2, the cell shows
                                // the score whose subject id is 2. A missing score leaves a styled
                                // empty cell.
                                for (int j = 6; j < subjects.size() + 6; j++) {
                                    String subjectStr = headerRowTwo.getCell(j).getStringCellValue();
                                    Optional<TimeGroupVo> subjectData = subjects.stream().filter(e -> e.getName().equals(subjectStr)).findFirst();
                                    if (subjectData != null && subjectData.isPresent()) {
                                        Optional<ScorePageVo> subjectScore = userScores.stream().filter(e -> e.getSubjectId()
                                                .equals(subjectData.get().getId())).findFirst();
                                        if (subjectScore != null && subjectScore.isPresent()) {
                                            dataRow.createCell(j).setCellValue(subjectScore.get().getScore());
                                            dataRow.getCell(j).setCellStyle(style);
                                        } else {
                                            dataRow.createCell(j).setCellStyle(style);
                                        }
                                    }
                                }
                                // The row counter moves on only after a row has been written.
                                i++;
                            }
                        }
                    }
                }
            }
        }
        // Sent under a different file name from the flat export in smartScoreExport.
        ExcelUtils.excelDownload(workbook,"排行榜.xlsx",response);
    }


    /**
     *
     * 导入学生成绩
     *
     * @param file
     * @return
     * @throws IOException
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult importSmartScoreExcel(MultipartFile file) throws IOException {
        // An empty upload is rejected before its stream is opened.
        if(file.isEmpty() || file.getSize() == 0) {
            return CommonResult.fail("导入文件不能为空");
        }
        // The reader is chosen from the MIME type the client declared, compared with the eFileType
        // values. The file name and its extension are not looked at.
        String ContentType = file.getContentType();
        InputStream inputStream = file.getInputStream();
        List<SmartScore> result = new ArrayList<SmartScore>();
        if (ContentType.equals(eFileType.Xls.getValue())) {
            // Each reader returns either the parsed rows or the first validation failure. A
            // failure is passed back as it is, and nothing is saved.
            CommonResult<List<SmartScore>> resultData = readXls(inputStream);
            // The stream is closed in each branch once the reader has returned.
            inputStream.close();
            if (!resultData.isSuccess()) {
                return resultData;
            }
            result = resultData.getData();
        } else if (ContentType.equals(eFileType.Xlsx.getValue())) {
            CommonResult<List<SmartScore>> resultData = readXlsx(inputStream);
            inputStream.close();
            if (!resultData.isSuccess()) {
                return resultData;
            }
            result = resultData.getData();
        } else {
            inputStream.close();
            return CommonResult.fail("耗材数据导入只支持Xls、Xlsx");
        }
        // All parsed rows are saved in one batch call, so nothing is written until the whole sheet
        // has passed validation.
        boolean resultBool = this.smartScoreService.saveBatch(result);
        return resultBool ? CommonResult.ok("导入成功") : CommonResult.fail("导入失败");
    }

    /**
     *
     * 成绩信息表下载
     *
     * @return
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult downloadScoreExcel() {
        // Returns a fixed download location for the import template, with the code and message
        // given explicitly.
        return CommonResult.ok("200","操作成功",
                "https://files.example/excelModel/成绩信息表.xlsx");
    }

    /**
     * 获取平均成绩
     *
     * @param userId
     * @return
     */
    @Override
    @DESRespondSecret(validated = true)
    public  CommonResult averageScore(int userId) {
        //获取系统当前时间对应的学期id
        LocalDateTime now=LocalDateTime.now();
        // Uses the semester whose range covers the current server time. Outside every semester the
        // result is ok, carrying a message string instead of a list.
        SmartSemester smartSemester = this.smartSemesterService.getSemester(now);
        if(ObjectUtils.isEmpty(smartSemester)){
            return  CommonResult.ok("当前时间不属于任何学期");
        }
        Integer semesterId=smartSemester.getId();

        //获取系统学科
        List<SmartSubject> list = smartSubjectService.list(new LambdaQueryWrapper<>());
        // The wrapper has no conditions, so every subject in the system is listed, not only those
        // of the student's grade.
        ArrayList<AverageScoreVo> averageScoreVos = new ArrayList<>();
        for (SmartSubject smartSubject:list){
            // One average query per subject, for this user and the current semester id.
            AverageScoreVo averageScoreVo=new AverageScoreVo();
            // 获取所需要的数据
            Double score=smartScoreService.getAverageScore(userId,semesterId,smartSubject.getId());
            //完成赋值
            averageScoreVo.setSubjectName(smartSubject.getName());
            // A null average, for example when the student has no scores in that subject, is
            // reported as 0.0, so every subject appears in the result.
            if(ObjectUtils.isNotEmpty(score)){
                averageScoreVo.setScore(score);
            }else{
                averageScoreVo.setScore(0.0);
            }
            averageScoreVos.add(averageScoreVo);
        }
        return CommonResult.ok(averageScoreVos);
    }

    /**
     * 获取当前学期的教师评语
     *
     * @param cardNo
     * @return
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult teacherMessage(String cardNo) {
        //获取系统当前的学期
        LocalDateTime now=LocalDateTime.now();
        // Same current-semester lookup as averageScore, with the same ok-with-message reply
        // outside every semester.
        SmartSemester smartSemester = this.smartSemesterService.getSemester(now);
        if(ObjectUtils.isEmpty(smartSemester)){
            return  CommonResult.ok("当前时间不属于任何学期");
        }
        String name = smartSemester.getName();
        // The evaluation is found by card number and semester name, not by semester id.
        SmartEvaluateStudent smartEvaluateStudent = smartEvaluateStudentService.getTeacherMessage(cardNo,name);
        HashMap<String, String> map = new HashMap<>();
        // Without an evaluation the map still holds the teacherMessage key, with a placeholder
        // text, so the response keeps the same shape.
        if(ObjectUtils.isNotEmpty(smartEvaluateStudent)){
            String scoreComment = smartEvaluateStudent.getScoreComment();
            map.put("teacherMessage",scoreComment);
        }else{
            map.put("teacherMessage","暂无");
        }
        return CommonResult.ok(map);
    }

    /**
     * 学生的考试名称
     *
     * @param userId
     * @return
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult studentExamName(int userId) {
        // The service builds the list of exam names for this user.
        List<StudentExamNameVo> vos = smartScoreService.getStudentExamName(userId);
        return CommonResult.ok(vos);
    }

    /**
     * 历史考试成绩
     *
     * @param userId
     * @param semesterId
     * @param examTypeId
     * @return
     */
    @Override
    public CommonResult historicalExam(int userId,int semesterId,int examTypeId) {
        // The service filters by user, semester and exam type id.
        List<HistoricalExamVo> list = smartScoreService.getHistoricalExam(userId,semesterId,examTypeId);

        return CommonResult.ok(list);
    }


    /**
     * 导入.Xls Excel文件读取
     * @param inputStream
     * @return
     */
    private CommonResult<List<SmartScore>> readXls(InputStream inputStream) throws IOException {
        // HSSF reads the binary .xls format, and only the first sheet is used.
        HSSFWorkbook sheets = new HSSFWorkbook(inputStream);
        List<SmartScore> result = new ArrayList<SmartScore>();
        List<String> scoreNames = new ArrayList<String>();
        HSSFSheet sheetAt = sheets.getSheetAt(0);
        // Existing scores, students and every reference list are loaded once, so the cells are
        // matched in memory. The existing scores are used to reject rows that are already stored.
        List<SmartScore> scores = this.smartScoreService.list(null);
        List<SmartUser> users = this.smartUserService.queryStudentDatas();
        List<SmartGrade> grades = this.smartGradeService.list(null);
        // These checks catch only a null list. An empty list gets through and makes every row fail
        // its lookup later.
        if(grades == null) {
            return CommonResult.fail("系统年级数据为空，导入失败");
        }
        List<SmartSubject> subjects = this.smartSubjectService.list(null);
        if(subjects == null) {
            return CommonResult.fail("科目数据为空，导入失败");
        }
        List<SmartExamtype> examtypes = this.smartExamtypeService.list(null);
        if(examtypes == null) {
            return CommonResult.fail("考试类型数据为空，导入失败");
        }
        List<SmartSemester> semesters = smartSemesterService.list(null);
        if(semesters == null) {
            return CommonResult.fail("学期数据为空，导入失败");
        }
        List<SmartClass> classes = this.smartClassService.list(null);
        if(classes == null) {
            return CommonResult.fail("系统班级数据为空，导入失败");
        }
        // DataFormatter returns each cell's displayed text, so numeric card numbers and scores are
        // read as strings.
        DataFormatter dataFormatter = new DataFormatter();
        try {
            // Row 1 is the header row. Row 0 is never read and row 2 is skipped below, which
            // matches the layout smartUserExport writes: title row, header row, score-label row.
            HSSFRow titleRow = sheetAt.getRow(1);
            // getLastRowNum is zero-based, so the + 1 makes the loop include the last row.
            for (int rowNum = 1; rowNum < sheetAt.getLastRowNum() + 1; rowNum++) {
                HSSFRow row = sheetAt.getRow(rowNum);
                // The header check covers only the six fixed columns, in order, and stops at the
                // first mismatch. Subject headers are checked later, when a score in their column
                // is read.
                if (rowNum == 1) {
                    String name = dataFormatter.formatCellValue(titleRow.getCell(0));
                    if (!name.equals("姓名")) {
                        return CommonResult.fail("导入数据第一列为姓名");
                    }
                    String cardNo = dataFormatter.formatCellValue(titleRow.getCell(1));
                    if (!cardNo.equals("学号")) {
                        return CommonResult.fail("导入数据第二列为学号");
                    }
                    String schoolClass = dataFormatter.formatCellValue(titleRow.getCell(2));
                    if (!schoolClass.equals("班级")) {
                        return CommonResult.fail("导入数据第三列为班级");
                    }
                    String grade = dataFormatter.formatCellValue(titleRow.getCell(3));
                    if (!grade.equals("年级")) {
                        return CommonResult.fail("导入数据第四列为年级");
                    }
                    String examType = dataFormatter.formatCellValue(titleRow.getCell(4));
                    if (!examType.equals("考试类型")) {
                        return CommonResult.fail("导入数据第五列为考试类型");
                    }
                    String semester = dataFormatter.formatCellValue(titleRow.getCell(5));
                    if (!semester.equals("学期")) {
                        return CommonResult.fail("导入数据第六列为学期");
                    }
                } else {
                    // Row 2 is skipped, so data starts at row 3.
                    if (rowNum > 2) {
                        String name = dataFormatter.formatCellValue(row.getCell(0));
                        // Rows with an empty name cell are skipped, not rejected.
                        if (!name.equals("")) {
                            // 判断当前系统中是否存在该学生
                            String cardNo = dataFormatter.formatCellValue(row.getCell(1));
                            // Students are matched by card number only. The name cell is used in
                            // messages and is stored as it is written in the sheet.
                            Optional<SmartUser> user = users.stream().filter(e -> e.getCardNo().equals(cardNo)).findFirst();
                            if (user == null || !user.isPresent()) {
                                return CommonResult.fail("当前系统中不存在" + name + "的学生信息，无法导入成绩");
                            }
                            Integer userId = user.get().getId();
                            String grade = dataFormatter.formatCellValue(row.getCell(3));
                            // Grade and class are matched by exact name. The class lookup does not
                            // take the grade into account.
                            Optional<SmartGrade> nowGrade = grades.stream().filter(e -> e.getName().equals(grade)).findFirst();
                            if (nowGrade == null || !nowGrade.isPresent()) {
                                return CommonResult.fail(name + "的年级数据失效，导入失败");
                            }
                            Integer gradeId = nowGrade.get().getId();
                            String schoolClass = dataFormatter.formatCellValue(row.getCell(2));
                            Optional<SmartClass> nowClass = classes.stream().filter(e -> e.getName().equals(schoolClass)).findFirst();
                            if (nowClass == null || !nowClass.isPresent()) {
                                return CommonResult.fail(name + "的班级数据失效，导入失败");
                            }
                            Integer schoolClassId = nowClass.get().getId();
                            String examType = dataFormatter.formatCellValue(row.getCell(4));
                            // The exam type must match both the row's grade id and its name, so an
                            // exam type defined only for another grade is rejected.
                            Optional<SmartExamtype> examtype = examtypes.stream().filter(e -> e.getGradeId().equals(gradeId)
                                    && e.getName().equals(examType)).findFirst();
                            if (examtype == null || !examtype.isPresent()) {
                                return CommonResult.fail(name + "的考试类型数据失效，导入失败");
                            }
                            Integer examTypeId = examtype.get().getId();
                            String semesterStr = dataFormatter.formatCellValue(row.getCell(5));
                            Optional<SmartSemester> semester = semesters.stream().filter(e -> e.getName().equals(semesterStr)).findFirst();
                            if (semester == null || !semester.isPresent()) {
                                return CommonResult.fail(name + "的学期数据失效，导入失败");
                            }
                            Integer semesterId = semester.get().getId();
                            titleRow.getLastCellNum();
                            // getLastCellNum is one past the last cell index, so the loop runs
                            // from column 6 through the last header column. Each header text there
                            // is read as a subject name.
                            for (int i = 6; i < titleRow.getLastCellNum(); i++) {
                                String score = dataFormatter.formatCellValue(row.getCell(i));
                                // Empty score cells are skipped, so a student does not need a
                                // score in every subject.
                                if (StringUtils.hasText(score)) {
                                    String subjectStr = dataFormatter.formatCellValue(titleRow.getCell(i));
                                    Optional<SmartSubject> subject = subjects.stream().filter(e -> e.getName().equals(subjectStr)).findFirst();
                                    if (subject == null || !subject.isPresent()) {
                                        return CommonResult.fail(subjectStr + "科目数据在系统中不存在，导入失败");
                                    }
                                    // The duplicate key joins semester, name, card number and
                                    // subject with spaces, and the exam type id is added after it.
                                    // Two rows for the same student and exam that both fill the
                                    // same subject give equal keys.
                                    String existData = semester.get().getName() + " " + name + " " + cardNo + " " + subject.get().getName();
                                    scoreNames.add(existData + " " + examTypeId);
                                    // After each add, a distinct count smaller than the list size
                                    // means the new key repeats an earlier one from this file. The
                                    // whole list is scanned again for every score.
                                    if (scoreNames.stream().distinct().count() != scoreNames.size()) {
                                        return CommonResult.fail("导入的Excel中的" + existData + "存在重复数据");
                                    }
                                    // 判断成绩是否已经在系统中存在
                                    long exist = scores.stream().filter(e -> e.getSemester().equals(semester.get().getName()) && e.getCardNo().equals(cardNo)
                                            && e.getSubjectId().equals(subject.get().getId()) && examTypeId.equals(e.getExamType())).count();
                                    // A stored score matches when semester name, card number,
                                    // subject id and exam type id are all equal. Class and grade
                                    // are not compared.
                                    if (exist > 0) {
                                        return CommonResult.fail(existData + "成绩数据在系统中已存在，请勿重复导入");
                                    }
                                    // Both ids and names are stored. The names are the sheet text,
                                    // which equals the matched record's name because the lookups
                                    // used exact equality.
                                    SmartScore data = new SmartScore();
                                    data.setSemesterId(semesterId);
                                    data.setSemester(semesterStr);
                                    data.setGradeId(gradeId);
                                    data.setGrade(grade);
                                    data.setSchoolClassId(schoolClassId);
                                    data.setSchoolClass(schoolClass);
                                    data.setCardNo(cardNo);
                                    data.setName(name);
                                    data.setUserId(userId);
                                    data.setSubjectId(subject.get().getId());
                                    data.setExamType(examTypeId);
                                    // Double.valueOf throws on text that is not a number, and the
                                    // catch below turns that into the template-format failure.
                                    data.setScore(Double.valueOf(score));
                                    result.add(data);
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception e) {
            // Any exception inside the loop returns this same message. Examples are a missing row
            // or cell (a null row makes getCell throw) or a score that is not a number.
            return CommonResult.fail("请按模板格式导入数据");
        }
        return CommonResult.ok(result);
    }

    /**
     * 导入.Xlsx Excel文件读取
     * @param inputStream
     * @return
     */
    private CommonResult<List<SmartScore>> readXlsx(InputStream inputStream) throws IOException {
        // Same steps as readXls, with XSSF types for the .xlsx format. Any change to the
        // validation rules has to be made in both readers.
        XSSFWorkbook sheets = new XSSFWorkbook(inputStream);
        List<SmartScore> result = new ArrayList<SmartScore>();
        List<String> scoreNames = new ArrayList<String>();
        XSSFSheet sheetAt = sheets.getSheetAt(0);
        List<SmartScore> scores = this.smartScoreService.list(null);
        List<SmartUser> users = this.smartUserService.queryStudentDatas();
        List<SmartGrade> grades = this.smartGradeService.list(null);
        if(grades == null) {
            return CommonResult.fail("系统年级数据为空，导入失败");
        }
        List<SmartSubject> subjects = this.smartSubjectService.list(null);
        if(subjects == null) {
            return CommonResult.fail("科目数据为空，导入失败");
        }
        List<SmartExamtype> examtypes = this.smartExamtypeService.list(null);
        if(examtypes == null) {
            return CommonResult.fail("考试类型数据为空，导入失败");
        }
        List<SmartSemester> semesters = smartSemesterService.list(null);
        if(semesters == null) {
            return CommonResult.fail("学期数据为空，导入失败");
        }
        List<SmartClass> classes = this.smartClassService.list(null);
        if(classes == null) {
            return CommonResult.fail("系统班级数据为空，导入失败");
        }
        DataFormatter dataFormatter = new DataFormatter();
        try {
            XSSFRow titleRow = sheetAt.getRow(1);
            // As in readXls, row 1 is the header row and the + 1 includes the last zero-based row.
            for (int rowNum = 1; rowNum < sheetAt.getLastRowNum() + 1; rowNum++) {
                XSSFRow row = sheetAt.getRow(rowNum);
                if (rowNum == 1) {
                    String name = dataFormatter.formatCellValue(titleRow.getCell(0));
                    if (!name.equals("姓名")) {
                        return CommonResult.fail("导入数据第一列为姓名");
                    }
                    String cardNo = dataFormatter.formatCellValue(titleRow.getCell(1));
                    if (!cardNo.equals("学号")) {
                        return CommonResult.fail("导入数据第二列为学号");
                    }
                    String schoolClass = dataFormatter.formatCellValue(titleRow.getCell(2));
                    if (!schoolClass.equals("班级")) {
                        return CommonResult.fail("导入数据第三列为班级");
                    }
                    String grade = dataFormatter.formatCellValue(titleRow.getCell(3));
                    if (!grade.equals("年级")) {
                        return CommonResult.fail("导入数据第四列为年级");
                    }
                    String examType = dataFormatter.formatCellValue(titleRow.getCell(4));
                    if (!examType.equals("考试类型")) {
                        return CommonResult.fail("导入数据第五列为考试类型");
                    }
                    String semester = dataFormatter.formatCellValue(titleRow.getCell(5));
                    if (!semester.equals("学期")) {
                        return CommonResult.fail("导入数据第六列为学期");
                    }
                } else {
                    // Row 2, the score-label row, is skipped, so data starts at row 3.
                    if (rowNum > 2) {
                        String name = dataFormatter.formatCellValue(row.getCell(0));
                        if (!name.equals("")) {
                            // 判断当前系统中是否存在该学生
                            String cardNo = dataFormatter.formatCellValue(row.getCell(1));
                            Optional<SmartUser> user = users.stream().filter(e -> e.getCardNo().equals(cardNo)).findFirst();
                            if (user == null || !user.isPresent()) {
                                return CommonResult.fail("当前系统中不存在" + name + "的学生信息，无法导入成绩");
                            }
                            Integer userId = user.get().getId();
                            String grade = dataFormatter.formatCellValue(row.getCell(3));
                            Optional<SmartGrade> nowGrade = grades.stream().filter(e -> e.getName().equals(grade)).findFirst();
                            if (nowGrade == null || !nowGrade.isPresent()) {
                                return CommonResult.fail(name + "的年级数据失效，导入失败");
                            }
                            Integer gradeId = nowGrade.get().getId();
                            String schoolClass = dataFormatter.formatCellValue(row.getCell(2));
                            Optional<SmartClass> nowClass = classes.stream().filter(e -> e.getName().equals(schoolClass)).findFirst();
                            if (nowClass == null || !nowClass.isPresent()) {
                                return CommonResult.fail(name + "的班级数据失效，导入失败");
                            }
                            Integer schoolClassId = nowClass.get().getId();
                            String examType = dataFormatter.formatCellValue(row.getCell(4));
                            Optional<SmartExamtype> examtype = examtypes.stream().filter(e -> e.getGradeId().equals(gradeId)
                                    && e.getName().equals(examType)).findFirst();
                            if (examtype == null || !examtype.isPresent()) {
                                return CommonResult.fail(name + "的考试类型数据失效，导入失败");
                            }
                            Integer examTypeId = examtype.get().getId();
                            String semesterStr = dataFormatter.formatCellValue(row.getCell(5));
                            Optional<SmartSemester> semester = semesters.stream().filter(e -> e.getName().equals(semesterStr)).findFirst();
                            if (semester == null || !semester.isPresent()) {
                                return CommonResult.fail(name + "的学期数据失效，导入失败");
                            }
                            Integer semesterId = semester.get().getId();
                            titleRow.getLastCellNum();
                            // Runs through the subject columns up to one past the last header cell
                            // index, as in readXls.
                            for (int i = 6; i < titleRow.getLastCellNum(); i++) {
                                String score = dataFormatter.formatCellValue(row.getCell(i));
                                if (StringUtils.hasText(score)) {
                                    String subjectStr = dataFormatter.formatCellValue(titleRow.getCell(i));
                                    Optional<SmartSubject> subject = subjects.stream().filter(e -> e.getName().equals(subjectStr)).findFirst();
                                    if (subject == null || !subject.isPresent()) {
                                        return CommonResult.fail(subjectStr + "科目数据在系统中不存在，导入失败");
                                    }
                                    String existData = semester.get().getName() + " " + name + " " + cardNo + " " + subject.get().getName();
                                    scoreNames.add(existData + " " + examTypeId);
                                    // Duplicate detection inside the file, the same as in readXls:
                                    // a repeated key makes the distinct count drop below the list
                                    // size.
                                    if (scoreNames.stream().distinct().count() != scoreNames.size()) {
                                        return CommonResult.fail("导入的Excel中的" + existData + "存在重复数据");
                                    }
                                    // 判断成绩是否已经在系统中存在
                                    long exist = scores.stream().filter(e -> e.getSemester().equals(semester.get().getName()) && e.getCardNo().equals(cardNo)
                                            && e.getSubjectId().equals(subject.get().getId()) && examTypeId.equals(e.getExamType())).count();
                                    // A match in the stored scores on semester, card number,
                                    // subject and exam type stops the whole import.
                                    if (exist > 0) {
                                        return CommonResult.fail(existData + "成绩数据在系统中已存在，请勿重复导入");
                                    }
                                    SmartScore data = new SmartScore();
                                    data.setSemesterId(semesterId);
                                    data.setSemester(semesterStr);
                                    data.setGradeId(gradeId);
                                    data.setGrade(grade);
                                    data.setSchoolClassId(schoolClassId);
                                    data.setSchoolClass(schoolClass);
                                    data.setCardNo(cardNo);
                                    data.setName(name);
                                    data.setUserId(userId);
                                    data.setSubjectId(subject.get().getId());
                                    data.setExamType(examTypeId);
                                    // A score that is not a number throws here and ends in the
                                    // generic template-format failure.
                                    data.setScore(Double.valueOf(score));
                                    result.add(data);
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception e) {
            // Any exception thrown while walking the rows gives this one message, so the exact
            // cause is not reported.
            return CommonResult.fail("请按模板格式导入数据");
        }
        return CommonResult.ok(result);
    }




}
