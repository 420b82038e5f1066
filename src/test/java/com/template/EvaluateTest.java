/*
 * Exercises the student-evaluation endpoints through MockMvc: subject lists per term, grading
 * rules per subject, scoring a student and reading the detail back, token checks, and the paged
 * and historical queries. The helpers build request bodies by joining single-quoted JSON text,
 * which fastjson's parseObject accepts, and send them with the inherited postJson. Students are
 * inserted directly through the service so the endpoints have rows to act on. Each test draws its
 * own term from term(), so its subjects, rules and students do not mix with rows written by other
 * tests in the same database.
 */
package com.template;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.template.common.utils.UUIDUtil;
import com.template.model.evaluate.student.SmartEvaluateSdetail;
import com.template.model.evaluate.student.SmartEvaluateStudent;
import com.template.services.SmartEvaluateSdetailService;
import com.template.services.SmartEvaluateStudentService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * 学生评测: 测评学科、评分标准、学生评分与查询
 */
class EvaluateTest extends BaseTest {
    /**
     * Every endpoint in this class is this prefix plus the method name, e.g. URL +
     * "evaluateScore".
     */
    private static final String URL = "/api/smartEvaluateStudent/";

    @Autowired
    private SmartEvaluateStudentService smartEvaluateStudentService;
    @Autowired
    private SmartEvaluateSdetailService smartEvaluateSdetailService;

    /** 每次取一个比已有学期都大的新学期 */
    static String term() throws InterruptedException {
        // The 2 ms pause makes two back-to-back calls return different stamps, e.g. T1000 then
        // T1002, so a later call yields a larger term; the two tests that take an earlier and a
        // later term rely on that order.
        Thread.sleep(2);
        return "T" + System.currentTimeMillis();
    }

    private JSONObject subjects(String term, String... names) throws Exception {
        JSONArray list = new JSONArray();
        for (String name : names) {
            // Each name becomes a shown, non-deleted subject of the term; names are spliced in
            // unescaped, so they must not contain a single quote.
            list.add(JSON.parseObject("{'term':'" + term + "','name':'" + name + "','shows':1,'deleted':0}"));
        }
        // All names go in one request under subjectList, so a name repeated within one call is
        // judged against the whole batch, as the 英语, 英语 case checks.
        return postJson(URL + "operateSmartSubjectManage", new JSONObject().fluentPut("subjectList", list));
    }

    /** rules: 等级, 区间, 等级, 区间 ... */
    private JSONObject rules(String term, String subject, String... rules) throws Exception {
        JSONArray list = new JSONArray();
        // Arguments are read in level/range pairs; an odd trailing argument is dropped because the
        // loop needs i + 1 inside the array, e.g. ("A", "90-100", "B") yields one rule.
        for (int i = 0; i + 1 < rules.length; i += 2) {
            list.add(JSON.parseObject("{'level':'" + rules[i] + "','scoreRange':'" + rules[i + 1] + "','deleted':0}"));
        }
        // One subject's rules are wrapped in a single-element smartSubjectRuleInLists array, so
        // each call sets rules for exactly one subject of one term.
        JSONObject one = new JSONObject().fluentPut("subjectName", subject).fluentPut("term", term).fluentPut("subjectRuleList", list);
        return postJson(URL + "operateSmartSubjectRule", new JSONObject().fluentPut("smartSubjectRuleInLists", new JSONArray().fluentAdd(one)));
    }

    /**
     * Written through the service rather than an endpoint; the id filled in on s after the insert
     * is what later requests use to address this student, and null score and level leave the
     * student ungraded.
     */
    private SmartEvaluateStudent student(String term, String cardNo, Double scoreNum, String scoreLevel) {
        SmartEvaluateStudent s = new SmartEvaluateStudent();
        s.setName("学生" + cardNo);
        s.setCardNo(cardNo);
        s.setTerm(term);
        s.setGradeName("一年级");
        s.setClassName("一班");
        s.setScoreNum(scoreNum);
        s.setScoreLevel(scoreLevel);
        s.setDeleted(0);
        smartEvaluateStudentService.insertSmartEvaluateStudent(s);
        return s;
    }

    @Test
    void subjectsOfATerm() throws Exception {
        String term = term();
        assertEquals("操作成功", data(subjects(term, "语文", "数学")));
        JSONArray list = ((JSONObject) data(getParams(URL + "querySubjectManage", "term", term))).getJSONArray("subjectList");
        assertEquals(2, list.size());
        assertEquals("存在重复学科", subjects(term, "英语", "英语").getString("message"));

        // Storing one evaluation detail row for the term locks its subject list: afterwards even a
        // single valid new subject is refused with the locked-term message.
        SmartEvaluateSdetail detail = new SmartEvaluateSdetail();
        detail.setId((int) UUIDUtil.generateID());
        detail.setTerm(term);
        detail.setDeleted(0);
        smartEvaluateSdetailService.insertSmartEvaluateSdetail(detail);
        assertEquals("该学期已有评测数据，不可再更改", subjects(term, "英语").getString("message"));
    }

    @Test
    void gradingRules() throws Exception {
        String term = term();
        // The term is appended so the rule lookup below finds only this test's subject.
        String subject = "科学" + term;
        subjects(term, subject);
        assertEquals("200", rules(term, subject, "A", "90-100", "B", "60-89").getString("code"));
        // A fresh term holds rules for only this one subject, so the first entry is the one just
        // posted.
        JSONObject one = ((JSONObject) data(getParams(URL + "querySubjectRule", "term", term)))
                .getJSONArray("smartSubjectRuleInLists").getJSONObject(0);
        assertEquals(subject, one.getString("subjectName"));
        assertEquals(2, one.getJSONArray("subjectRuleList").size());

        assertEquals("存在重复等级", rules(term, subject, "A", "90-100", "A", "60-89").getString("message"));
        // The ranges 85-100 and 60-85 share the score 85, and the endpoint refuses that as a
        // duplicate range.
        assertEquals("存在重复区间", rules(term, subject, "A", "85-100", "B", "60-85").getString("message"));
    }

    @Test
    void scoreAStudentAndReadItBack() throws Exception {
        String term = term();
        String physics = "物理" + term;
        String chemistry = "化学" + term;
        // Rules for the two subjects plus the 平均成绩 entry, whose ranges grade the student's overall
        // average.
        rules(term, physics, "A", "90-100", "B", "0-89");
        rules(term, chemistry, "A", "90-100", "B", "0-89");
        rules(term, "平均成绩", "优", "85-100", "良", "0-84");
        SmartEvaluateStudent s = student(term, "S" + term, null, null);

        // Two subject scores, 95 and 80, with a comment; the id ties the request to the student
        // inserted above.
        JSONObject body = JSON.parseObject("{'id':" + s.getId() + ",'scoreComment':'继续努力','scoreList':["
                + "{'subjectName':'" + physics + "','scoreNum':95,'deleted':0},{'subjectName':'" + chemistry + "','scoreNum':80,'deleted':0}]}");
        assertEquals("200", postJson(URL + "evaluateScore", body).getString("code"));
        SmartEvaluateStudent saved = smartEvaluateStudentService.getSmartEvaluateStudentById(s.getId());
        // The stored score is the mean of the subject scores, (95 + 80) / 2 = 87.5, which falls in
        // 85-100 and so takes the level 优.
        assertEquals(87.5, saved.getScoreNum());
        assertEquals("优", saved.getScoreLevel());

        JSONObject detail = (JSONObject) data(getParams(URL + "queryDetailScore", "id", s.getId().toString()));
        assertEquals("继续努力", detail.getString("scoreComment"));
        JSONArray scores = detail.getJSONArray("scoreList");
        assertEquals(2, scores.size());
        for (int i = 0; i < scores.size(); i++) {
            JSONObject one = scores.getJSONObject(i);
            // Each subject is graded by its own rules: physics 95 lands in 90-100 for A, chemistry
            // 80 in 0-89 for B.
            assertEquals(one.getString("subjectName").equals(physics) ? "A" : "B", one.getString("scoreLevel"));
        }
    }

    @Test
    void gradedByItsOwnTermWithoutDeletedScores() throws Exception {
        String earlier = term();
        String term = term();
        String physics = "物理" + term;
        // The earlier term has catch-all 旧 rules for the same subject name; the student belongs to
        // the later term, so grading must take only that term's rules.
        rules(earlier, physics, "旧", "0-100");
        rules(earlier, "平均成绩", "旧", "0-100");
        rules(term, physics, "A", "90-100", "B", "0-89");
        rules(term, "平均成绩", "甲", "90-100", "乙", "0-89");
        SmartEvaluateStudent s = student(term, "G" + term, null, null);

        // The chemistry entry is marked deleted and has no rule in this term; it must be left out,
        // so the average is 95.0 and the level 甲, whereas counting it would give (95 + 40) / 2 =
        // 67.5 and 乙.
        JSONObject body = JSON.parseObject("{'id':" + s.getId() + ",'scoreComment':'好','scoreList':["
                + "{'subjectName':'" + physics + "','scoreNum':95,'deleted':0},{'subjectName':'化学','scoreNum':40,'deleted':1}]}");
        assertEquals("200", postJson(URL + "evaluateScore", body).getString("code"));
        SmartEvaluateStudent saved = smartEvaluateStudentService.getSmartEvaluateStudentById(s.getId());
        assertEquals(95.0, saved.getScoreNum());
        assertEquals("甲", saved.getScoreLevel());
        JSONArray scores = ((JSONObject) data(getParams(URL + "queryDetailScore", "id", s.getId().toString()))).getJSONArray("scoreList");
        // The physics entry is graded A by this term's rule, not 旧 by the earlier one.
        assertEquals("A", scores.getJSONObject(0).getString("scoreLevel"));
    }

    @Test
    void changesNeedAToken() throws Exception {
        // Each write endpoint is called through mvc directly with no token header and an empty
        // body; the token check must answer before the body is read.
        for (String job : new String[]{"operateSmartSubjectManage", "operateSmartSubjectRule", "evaluateScore"}) {
            String answer = mvc.perform(post(URL + job).contentType(MediaType.APPLICATION_JSON).content("{}"))
                    .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
            assertEquals("token无效，请重新登录", JSON.parseObject(answer).getString("message"));
        }
    }

    @Test
    void evaluationPageAndHistory() throws Exception {
        String first = term();
        String second = term();
        String cardNo = "H" + second;
        // Two rows share one card number across the two terms; a third student in the earlier term
        // has a different card.
        student(second, cardNo, 70.0, "良");
        student(first, cardNo, 90.0, "优");
        student(first, "X" + second, 60.0, "良");

        // The name filter carries the card number, which is also part of every generated name, and
        // scoreLevel 优 leaves only the earlier-term row.
        JSONObject filter = new JSONObject().fluentPut("name", cardNo).fluentPut("scoreLevel", "优");
        JSONObject page = (JSONObject) data(perform(post(URL + "queryEvaluateStudent").param("currentPage", "1")
                .param("pageCount", "10").contentType(MediaType.APPLICATION_JSON).content(filter.toJSONString())));
        assertEquals(1, page.getIntValue("totalCount"));
        assertEquals(first, page.getJSONArray("list").getJSONObject(0).getString("term"));

        // History by card number returns both terms with the earlier term first, and the later row
        // keeps its own level 良.
        JSONArray history = (JSONArray) data(getParams(URL + "historicalEvaluation", "cardNo", cardNo));
        assertEquals(2, history.size());
        assertEquals(first, history.getJSONObject(0).getString("term"));
        assertEquals("良", history.getJSONObject(1).getString("scoreLevel"));
    }
}
