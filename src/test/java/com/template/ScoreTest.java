/*
 * Tests the /api/smartScore endpoints: reference lists, score create, edit and delete, filtered
 * paging, Excel export and import, and the app-side reads. A @BeforeEach fixture builds tagged
 * subjects, grade, class, exam type and two users, and reuses whatever semester covers the current
 * time or creates one, so each test works on names no other test shares. Scores are posted through
 * insertSmartScore with bodies from scoreBody; import tests build workbooks in memory with sheet
 * and row and read the outcome through importFile. Export tests parse the downloaded bytes with
 * POI and read cells as text.
 */
package com.template;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.template.model.enumModel.eFileType;
import com.template.model.evaluate.student.SmartEvaluateStudent;
import com.template.model.pojo.SmartClass;
import com.template.model.pojo.SmartExamtype;
import com.template.model.pojo.SmartGrade;
import com.template.model.pojo.SmartScore;
import com.template.model.pojo.SmartSemester;
import com.template.model.pojo.SmartSubject;
import com.template.model.pojo.SmartUser;
import com.template.services.SmartClassService;
import com.template.services.SmartEvaluateStudentService;
import com.template.services.SmartExamtypeService;
import com.template.services.SmartGradeService;
import com.template.services.SmartScoreService;
import com.template.services.SmartSemesterService;
import com.template.services.SmartSubjectService;
import com.template.services.SmartUserService;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

class ScoreTest extends BaseTest {
    private static final String URL = "/api/smartScore/";

    @Autowired private SmartScoreService scoreService;
    @Autowired private SmartUserService userService;
    @Autowired private SmartGradeService gradeService;
    @Autowired private SmartClassService classService;
    @Autowired private SmartSemesterService semesterService;
    @Autowired private SmartSubjectService subjectService;
    @Autowired private SmartExamtypeService examtypeService;
    @Autowired private SmartEvaluateStudentService evaluateStudentService;

    /**
     * A nanoTime suffix set by the fixture before each test and appended to every name it creates.
     */
    private String tag;
    private SmartSubject chinese, math;
    private SmartGrade grade;
    private SmartClass clazz;
    private SmartExamtype exam;
    private SmartSemester semester;
    private SmartUser student, teacher;

    /** 每个测试一套以 tag 区分名称的年级、班级、科目、考试类型、学期和学生 */
    @BeforeEach
    void fixture() {
        tag = String.valueOf(System.nanoTime());
        chinese = new SmartSubject();
        chinese.setName("语文" + tag);
        math = new SmartSubject();
        math.setName("数学" + tag);
        // Saving the batch fills in the subject ids that the grade's subject list needs next.
        subjectService.saveBatch(Arrays.asList(chinese, math));
        grade = new SmartGrade();
        grade.setName("七年级" + tag);
        // The grade lists its subjects as comma-separated ids, e.g. "12,13"; querySubjects is
        // expected to return them in this order.
        grade.setSubjectId(chinese.getId() + "," + math.getId());
        gradeService.save(grade);
        clazz = new SmartClass();
        clazz.setName("一班" + tag);
        clazz.setGradeId(grade.getId());
        classService.save(clazz);
        exam = new SmartExamtype();
        exam.setName("期中" + tag);
        exam.setGradeId(grade.getId());
        examtypeService.save(exam);
        // Reuses the semester covering the current time if one exists; otherwise creates one from
        // 30 days back to 365 days ahead, with 86400000 ms per day.
        semester = semesterService.getSemester(LocalDateTime.now());
        if (semester == null) {
            semester = new SmartSemester();
            semester.setName("本学期" + tag);
            semester.setStartTime(new Date(System.currentTimeMillis() - 86400000L * 30));
            semester.setEndTime(new Date(System.currentTimeMillis() + 86400000L * 365));
            semesterService.save(semester);
        }
        // The endpoints accept the identity-2 user for score actions and refuse the identity-3
        // user with the 非学生 messages.
        student = user("学生" + tag, 2);
        teacher = user("老师" + tag, 3);
    }

    private SmartUser user(String name, int identityId) {
        SmartUser u = new SmartUser();
        u.setName(name);
        u.setCardNo("C" + System.nanoTime());
        u.setIdentityId(identityId);
        // Grade is stored as the id's text and class as the id itself; queryUserGrade returns them
        // in those forms.
        u.setGrade(String.valueOf(grade.getId()));
        u.setSchoolClass(clazz.getId());
        u.setIsCancel(0);
        u.setDeleted(0);
        userService.save(u);
        return u;
    }

    /**
     * Carries both the names and ids of semester, grade and class plus the card number, but no
     * student name; the server fills in the name.
     */
    private Map<String, Object> scoreBody(SmartUser user, int subjectId, int examType, double score) {
        Map<String, Object> body = new HashMap<>();
        body.put("userId", user.getId());
        body.put("semester", semester.getName());
        body.put("semesterId", semester.getId());
        body.put("grade", grade.getName());
        body.put("gradeId", grade.getId());
        body.put("schoolClass", clazz.getName());
        body.put("schoolClassId", clazz.getId());
        body.put("cardNo", user.getCardNo());
        body.put("subjectId", subjectId);
        body.put("examType", examType);
        body.put("score", score);
        return body;
    }

    private void addScore(int subjectId, int examType, double score) throws Exception {
        assertEquals("添加成功", data(postJson(URL + "insertSmartScore", scoreBody(student, subjectId, examType, score))));
    }

    private List<SmartScore> studentScores() {
        // Ordered by id, so the list follows insertion order and index 0 is the first score added.
        return scoreService.list(new QueryWrapper<SmartScore>().eq("user_id", student.getId()).orderByAsc("id"));
    }

    @Test
    void referenceLists() throws Exception {
        JSONArray semesters = (JSONArray) data(getParams(URL + "querySmartSemesters"));
        // Other semesters may exist, so only the presence of this one is checked.
        assertTrue(semesters.stream().anyMatch(s -> semester.getName().equals(((JSONObject) s).getString("name"))));

        JSONArray subjects = (JSONArray) data(getParams(URL + "querySubjects", "gradeId", grade.getId().toString()));
        assertEquals(Arrays.asList(chinese.getName(), math.getName()),
                Arrays.asList(subjects.getJSONObject(0).getString("name"), subjects.getJSONObject(1).getString("name")));

        JSONArray exams = (JSONArray) data(getParams(URL + "queryExamTypes", "gradeId", grade.getId().toString()));
        assertEquals(1, exams.size());
        assertEquals(exam.getName(), exams.getJSONObject(0).getString("name"));

        JSONObject gradeVo = (JSONObject) data(getParams(URL + "queryUserGrade", "userId", student.getId().toString()));
        assertEquals(String.valueOf(grade.getId()), gradeVo.getString("grade"));
        assertEquals(clazz.getId(), gradeVo.getInteger("schoolClass"));
        assertEquals(student.getCardNo(), gradeVo.getString("cardNo"));
        assertEquals("选择的用户身份非学生，无法获取年级、班级和学号",
                getParams(URL + "queryUserGrade", "userId", teacher.getId().toString()).getString("message"));
    }

    @Test
    void insertUpdateAndDeleteScores() throws Exception {
        assertEquals("选择的用户身份非学生，无法添加成绩",
                postJson(URL + "insertSmartScore", scoreBody(teacher, chinese.getId(), exam.getId(), 90)).getString("message"));
        Map<String, Object> missing = scoreBody(student, chinese.getId(), exam.getId(), 90);
        missing.remove("score");
        assertEquals("成绩不能为空", postJson(URL + "insertSmartScore", missing).getString("message"));
        addScore(chinese.getId(), exam.getId(), 90);
        addScore(math.getId(), exam.getId(), 70);
        List<SmartScore> saved = studentScores();
        // The score row carries the student's name even though the body sent none.
        assertEquals(student.getName(), saved.get(0).getName());

        // Starts with the teacher as userId to trigger the identity check, then switches to the
        // student for the successful edit.
        Map<String, Object> edit = scoreBody(teacher, chinese.getId(), exam.getId(), 95);
        edit.put("id", saved.get(0).getId());
        assertEquals("选择的用户身份非学生，无法编辑成绩", postJson(URL + "updateSmartScoreById", edit).getString("message"));
        edit.put("userId", student.getId());
        assertEquals("编辑成功", data(postJson(URL + "updateSmartScoreById", edit)));
        assertEquals(95.0, scoreService.getSmartById(saved.get(0).getId()).getScore());

        // querySmartScore lists every score in the database, so only the presence of the second
        // row is checked.
        JSONArray all = (JSONArray) data(getParams(URL + "querySmartScore"));
        assertTrue(all.stream().anyMatch(s -> saved.get(1).getId().equals(((JSONObject) s).getInteger("id"))));
        // pageCount 1 limits the page to a single row.
        JSONObject page = (JSONObject) data(getParams(URL + "queryPageSmartScore", "currentPage", "1", "pageCount", "1"));
        assertEquals(1, page.getJSONArray("list").size());

        assertEquals("删除成功", data(getParams(URL + "deleteSmartScoreById", "id", saved.get(0).getId().toString())));
        Map<String, Object> ids = new HashMap<>();
        ids.put("ids", Arrays.asList(saved.get(1).getId()));
        assertEquals("删除成功", data(postJson(URL + "deleteSmartScoreByIds", ids)));
        assertTrue(studentScores().isEmpty());
    }

    @Test
    void scorePageFiltersAndStudentsWithScores() throws Exception {
        // 分页查询的科目、考试类型按 eSubjectStatu / eExamType 的编号过滤: 语文=1, 数学=2, 期中考试=1, 期末考试=2
        addScore(1, 1, 80);
        addScore(2, 1, 95);
        addScore(1, 2, 60);
        // Three rows in total; 语文 matches the 80 and 60 rows, 期中考试 the 80 and 95 rows.
        assertEquals(3, page().getIntValue("totalCount"));
        assertEquals(2, page("subject", "语文").getIntValue("totalCount"));
        assertEquals(2, page("examType", "期中考试").getIntValue("totalCount"));
        // Only 80 lies between 70 and 90; the 60 and 95 rows fall outside.
        JSONObject range = page("MinScore", "70", "MaxScore", "90");
        assertEquals(1, range.getIntValue("totalCount"));
        JSONObject row = range.getJSONArray("list").getJSONObject(0);
        assertEquals(80.0, row.getDouble("score"));
        assertEquals("期中考试", row.getString("examTypeStr"));
        assertEquals(0, page("semester", "无此学期").getIntValue("totalCount"));
        assertEquals(0, page("schoolClass", "无此班级").getIntValue("totalCount"));
        // Two rows per page over three rows gives two pages, with one row on the second.
        JSONObject second = page("pageCount", "2", "currentPage", "2");
        assertEquals(1, second.getJSONArray("list").size());
        assertEquals(2, second.getIntValue("totalPage"));

        // Lists students who have scores; the teacher has none, so the second query finds nothing.
        JSONObject students = (JSONObject) data(getParams(URL + "querySmartSecordPage",
                "currentPage", "1", "pageCount", "10", "name", student.getName()));
        assertEquals(1, students.getIntValue("totalCount"));
        assertEquals(student.getCardNo(), students.getJSONArray("list").getJSONObject(0).getString("cardNo"));
        JSONObject none = (JSONObject) data(getParams(URL + "querySmartSecordPage",
                "currentPage", "1", "pageCount", "10", "name", teacher.getName()));
        assertEquals(0, none.getIntValue("totalCount"));
    }

    /** 本测试学生(本年级、本学期)的成绩分页, 参数成对给出, 覆盖默认值 */
    private JSONObject page(String... filters) throws Exception {
        // A LinkedHashMap keeps the defaults in order and lets a later filter with the same key
        // replace the default in place, e.g. page("pageCount", "2", "currentPage", "2") changes
        // both paging values.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("currentPage", "1");
        params.put("pageCount", "10");
        params.put("name", student.getName());
        params.put("grade", grade.getName());
        params.put("semester", semester.getName());
        for (int i = 0; i + 1 < filters.length; i += 2) {
            params.put(filters[i], filters[i + 1]);
        }
        // The map is flattened into key, value, key, value order, the form getParams takes.
        return (JSONObject) data(getParams(URL + "querySmartScorePage", params.entrySet().stream()
                .flatMap(e -> Stream.of(e.getKey(), e.getValue())).toArray(String[]::new)));
    }

    private Sheet download(String path, String... params) throws Exception {
        // The export endpoints are called with a token header, and each parameter pair becomes a
        // request parameter.
        MockHttpServletRequestBuilder request = get(URL + path).header("token", token());
        for (int i = 0; i + 1 < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        MockHttpServletResponse response = mvc.perform(request).andReturn().getResponse();
        assertTrue(response.getHeader("Content-Disposition").startsWith("attachment;filename="));
        // The body is read as an .xlsx workbook and only its first sheet is returned.
        return new XSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheetAt(0);
    }

    private static String cell(Sheet sheet, int row, int col) {
        Row r = sheet.getRow(row);
        // A missing row gives ""; DataFormatter renders a numeric cell holding 88.0 as "88".
        return r == null ? "" : new DataFormatter().formatCellValue(r.getCell(col));
    }

    @Test
    void exportsAndTemplate() throws Exception {
        addScore(chinese.getId(), exam.getId(), 88);
        addScore(math.getId(), exam.getId(), 77);

        Sheet scores = download("smartScoreExport", "name", student.getName());
        // getLastRowNum is zero-based, so 2 means the header row plus the two score rows.
        assertEquals(2, scores.getLastRowNum());
        assertEquals("成绩", cell(scores, 0, 8));
        assertEquals(student.getCardNo(), cell(scores, 1, 7));
        assertEquals("88", cell(scores, 1, 8));

        // 排行榜: 导入所读的格式, 第 2 行表头, 第 4 行起每个学期 × 年级 × 学生一行, 每科一列
        Sheet board = download("smartUserExport", "grade", grade.getName(), "name", student.getName());
        assertEquals(Arrays.asList("姓名", "学号", "班级", "年级", "考试类型", "学期", chinese.getName(), math.getName()),
                Arrays.asList(cell(board, 1, 0), cell(board, 1, 1), cell(board, 1, 2), cell(board, 1, 3),
                        cell(board, 1, 4), cell(board, 1, 5), cell(board, 1, 6), cell(board, 1, 7)));
        assertEquals(Arrays.asList(student.getName(), student.getCardNo(), clazz.getName(), grade.getName(),
                        exam.getName(), semester.getName(), "88", "77"),
                Arrays.asList(cell(board, 3, 0), cell(board, 3, 1), cell(board, 3, 2), cell(board, 3, 3),
                        cell(board, 3, 4), cell(board, 3, 5), cell(board, 3, 6), cell(board, 3, 7)));
        // Last row index 3 means the board holds exactly one student row below the header, the
        // spacer row and the title row.
        assertEquals(3, board.getLastRowNum());

        Sheet template = download("testSmartUserExport");
        // The template holds only its header row at index 0.
        assertEquals(0, template.getLastRowNum());
        assertEquals("学号", cell(template, 0, 7));

        JSONObject url = getParams(URL + "downloadScoreExcel");
        assertEquals("操作成功", url.getString("message"));
        assertTrue(((String) data(url)).endsWith("/excelModel/成绩信息表.xlsx"));
    }

    @Test
    void boardRowPerExamType() throws Exception {
        SmartExamtype finalExam = new SmartExamtype();
        finalExam.setName("期末" + tag);
        finalExam.setGradeId(grade.getId());
        examtypeService.save(finalExam);
        addScore(chinese.getId(), exam.getId(), 88);
        addScore(math.getId(), exam.getId(), 77);
        addScore(chinese.getId(), finalExam.getId(), 66);

        Sheet board = download("smartUserExport", "grade", grade.getName(), "name", student.getName());
        // One row per exam type: row 3 for the midterm with both subjects, row 4 for the final
        // with the math cell empty.
        assertEquals(4, board.getLastRowNum());
        assertEquals(Arrays.asList(exam.getName(), "88", "77"), Arrays.asList(cell(board, 3, 4), cell(board, 3, 6), cell(board, 3, 7)));
        assertEquals(Arrays.asList(finalExam.getName(), "66", ""), Arrays.asList(cell(board, 4, 4), cell(board, 4, 6), cell(board, 4, 7)));
        // 另一考试类型的同科成绩可以导入
        assertEquals("导入成功", importFile(sheet(false, Arrays.asList(math.getName()),
                Arrays.asList(row(student.getCardNo(), clazz.getName(), grade.getName(), finalExam.getName(), semester.getName(), 55)))));
    }

    /** 导入格式的工作簿: 第 1 行标题, 第 2 行表头(6 列 + 科目), 第 3 行空, 之后每行一个学生 */
    private MockMultipartFile sheet(boolean xls, List<String> subjects, List<List<Object>> rows) throws Exception {
        // The flag chooses the .xls format and HSSF, otherwise .xlsx and XSSF, matching the file
        // name and content type set below.
        Workbook wb = xls ? new HSSFWorkbook() : new XSSFWorkbook();
        Sheet s = wb.createSheet("总分");
        s.createRow(0).createCell(0).setCellValue("排行榜");
        Row head = s.createRow(1);
        List<String> titles = new ArrayList<>(Arrays.asList("姓名", "学号", "班级", "年级", "考试类型", "学期"));
        titles.addAll(subjects);
        for (int i = 0; i < titles.size(); i++) {
            head.createCell(i).setCellValue(titles.get(i));
        }
        // An empty row at index 2 puts students from row 3, the same layout the export writes.
        s.createRow(2);
        for (int r = 0; r < rows.size(); r++) {
            Row row = s.createRow(r + 3);
            for (int c = 0; c < rows.get(r).size(); c++) {
                Object v = rows.get(r).get(c);
                // Numbers become numeric cells; null leaves the cell absent, which is how good(91,
                // null) sends no math score.
                if (v instanceof Number) {
                    row.createCell(c).setCellValue(((Number) v).doubleValue());
                } else if (v != null) {
                    row.createCell(c).setCellValue((String) v);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        return new MockMultipartFile("file", xls ? "成绩.xls" : "成绩.xlsx",
                (xls ? eFileType.Xls : eFileType.Xlsx).getValue(), out.toByteArray());
    }

    private List<Object> row(String cardNo, String clazzName, String gradeName, String examName, String semesterName,
                             Object... scores) {
        // The name column always holds the fixture student's name, so every refusal message below
        // names that student.
        List<Object> row = new ArrayList<>(Arrays.asList(student.getName(), cardNo, clazzName, gradeName,
                examName, semesterName));
        row.addAll(Arrays.asList(scores));
        return row;
    }

    private List<Object> good(Object... scores) {
        return row(student.getCardNo(), clazz.getName(), grade.getName(), exam.getName(), semester.getName(), scores);
    }

    private String importFile(MockMultipartFile file) throws Exception {
        JSONObject result = perform(multipart(URL + "importSmartScoreExcel").file(file));
        Object data = data(result);
        // A successful import returns its text as data; otherwise the message carries the reason.
        return data instanceof String ? (String) data : result.getString("message");
    }

    @Test
    void importScores() throws Exception {
        List<String> subjects = Arrays.asList(chinese.getName(), math.getName());
        // Only Chinese gets a score, since the math cell is absent; the second file, in .xls with
        // only the math column, adds the second row.
        assertEquals("导入成功", importFile(sheet(false, subjects, Arrays.asList(good(91, null)))));
        assertEquals("导入成功", importFile(sheet(true, subjects.subList(1, 2), Arrays.asList(good(82)))));
        List<SmartScore> saved = studentScores();
        assertEquals(2, saved.size());
        assertEquals(Arrays.asList(chinese.getId(), math.getId()), Arrays.asList(saved.get(0).getSubjectId(), saved.get(1).getSubjectId()));
        assertEquals(exam.getId(), saved.get(1).getExamType());
        assertEquals(82.0, saved.get(1).getScore());
        assertEquals(clazz.getId(), saved.get(1).getSchoolClassId());

        String name = student.getName();
        String other = "英语" + tag;
        // Each refused row breaks a single column, and the subject column names a subject that
        // does not exist; the test expects the row's own fault to be reported, not the subject's.
        Map<String, List<Object>> refused = new LinkedHashMap<>();
        refused.put("当前系统中不存在" + name + "的学生信息，无法导入成绩",
                row("无此学号", clazz.getName(), grade.getName(), exam.getName(), semester.getName(), 60));
        refused.put(name + "的年级数据失效，导入失败",
                row(student.getCardNo(), clazz.getName(), "无此年级", exam.getName(), semester.getName(), 60));
        refused.put(name + "的班级数据失效，导入失败",
                row(student.getCardNo(), "无此班级", grade.getName(), exam.getName(), semester.getName(), 60));
        refused.put(name + "的考试类型数据失效，导入失败",
                row(student.getCardNo(), clazz.getName(), grade.getName(), "无此考试", semester.getName(), 60));
        refused.put(name + "的学期数据失效，导入失败",
                row(student.getCardNo(), clazz.getName(), grade.getName(), exam.getName(), "无此学期", 60));
        for (Map.Entry<String, List<Object>> e : refused.entrySet()) {
            assertEquals(e.getKey(), importFile(sheet(false, Arrays.asList(other), Arrays.asList(e.getValue()))));
        }
        assertEquals(other + "科目数据在系统中不存在，导入失败",
                importFile(sheet(true, Arrays.asList(other), Arrays.asList(good(60)))));
        // Duplicates are named as semester, student name, card number and subject joined by
        // spaces.
        String key = semester.getName() + " " + name + " " + student.getCardNo() + " " + chinese.getName();
        assertEquals(key + "成绩数据在系统中已存在，请勿重复导入",
                importFile(sheet(false, subjects, Arrays.asList(good(70)))));
        // With the stored Chinese score removed, two rows for the same key inside one file are
        // caught as a duplicate in the file.
        scoreService.removeByIds(Arrays.asList(saved.get(0).getId()));
        assertEquals("导入的Excel中的" + key + "存在重复数据",
                importFile(sheet(true, subjects, Arrays.asList(good(70), good(71)))));
        // Only the math row remains, so none of the refused files stored anything.
        assertEquals(1, studentScores().size());
    }

    @Test
    void appReads() throws Exception {
        addScore(chinese.getId(), exam.getId(), 80);
        addScore(math.getId(), exam.getId(), 95);
        SmartExamtype finalExam = new SmartExamtype();
        finalExam.setName("期末" + tag);
        finalExam.setGradeId(grade.getId());
        examtypeService.save(finalExam);
        addScore(chinese.getId(), finalExam.getId(), 60);

        // Averages are per subject across exam types: Chinese (80 + 60) / 2 = 70.0, math only
        // 95.0.
        JSONArray averages = (JSONArray) data(getParams(URL + "averageScore", "userId", student.getId().toString()));
        Map<String, Double> bySubject = new HashMap<>();
        averages.forEach(a -> bySubject.put(((JSONObject) a).getString("subjectName"), ((JSONObject) a).getDouble("score")));
        assertEquals(70.0, bySubject.get(chinese.getName()));
        assertEquals(95.0, bySubject.get(math.getName()));

        // The evaluation is linked by card number with the semester name as its term;
        // teacherMessage returns its comment, and a card number without one gets 暂无.
        SmartEvaluateStudent evaluation = new SmartEvaluateStudent();
        evaluation.setCardNo(student.getCardNo());
        evaluation.setName(student.getName());
        evaluation.setTerm(semester.getName());
        evaluation.setScoreComment("表现很好" + tag);
        evaluation.setDeleted(0);
        evaluateStudentService.save(evaluation);
        JSONObject message = (JSONObject) data(getParams(URL + "teacherMessage", "cardNo", student.getCardNo()));
        assertEquals("表现很好" + tag, message.getString("teacherMessage"));
        message = (JSONObject) data(getParams(URL + "teacherMessage", "cardNo", teacher.getCardNo()));
        assertEquals("暂无", message.getString("teacherMessage"));

        // One entry per exam type the student has scores in, named by semester name plus exam
        // name, with the midterm first.
        JSONArray examNames = (JSONArray) data(getParams(URL + "studentExamName", "userId", student.getId().toString()));
        assertEquals(2, examNames.size());
        assertEquals(semester.getName() + exam.getName(), examNames.getJSONObject(0).getString("totalName"));
        assertEquals(finalExam.getId(), examNames.getJSONObject(1).getInteger("examTypeId"));

        // Narrowed to one semester and the midterm, giving both subjects with math second.
        JSONArray history = (JSONArray) data(getParams(URL + "historicalExam", "userId", student.getId().toString(),
                "semesterId", semester.getId().toString(), "examTypeId", exam.getId().toString()));
        assertEquals(2, history.size());
        assertEquals(math.getName(), history.getJSONObject(1).getString("subjectName"));
        assertEquals(95.0, history.getJSONObject(1).getDouble("score"));
    }
}
