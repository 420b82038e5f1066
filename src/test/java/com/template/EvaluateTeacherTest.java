/*
 * Tests the teacher-evaluation endpoints under /api/smartEvaluateTeacher/. Each test works in a
 * term obtained from EvaluateTest.term(). The flow must run in order: save a term's score items,
 * save teachers for that term through the service, then post each teacher's scores. The list,
 * Excel, comparison and ranking endpoints are then read back. The score bodies are written as
 * single-quoted JSON text, which fastjson accepts. Totals and lost points are computed by the test
 * itself from the 45-point maximum.
 */
package com.template;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.template.model.evaluate.teacher.SmartEvaluateTeacher;
import com.template.services.SmartEvaluateTeacherService;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * 教师评测: 评分项、教师评分、列表/导出/对比/排行
 */
class EvaluateTeacherTest extends BaseTest {
    private static final String URL = "/api/smartEvaluateTeacher/";

    @Autowired
    private SmartEvaluateTeacherService smartEvaluateTeacherService;

    /** 评分项: 教学(备课 10 + 上课 20), 师德(守纪 15) */
    private JSONObject items(String term, String secondMain) throws Exception {
        // Two main items: "教学" with sub-items 10 + 20, and a second main item named by
        // `secondMain` with one sub-item of 15. Passing "教学" as `secondMain` makes a duplicate
        // main item.
        return postJson(URL + "operateSmartScoreManage", JSON.parseObject("{'simpleScoreList':["
                + "{'term':'" + term + "','scoreItem':'教学','parentId':0,'deleted':0,'smartScoreManageList':["
                + "{'scoreItem':'备课','scoreNum':10,'deleted':0},{'scoreItem':'上课','scoreNum':20,'deleted':0}]},"
                + "{'term':'" + term + "','scoreItem':'" + secondMain + "','parentId':0,'deleted':0,'smartScoreManageList':["
                + "{'scoreItem':'守纪','scoreNum':15,'deleted':0}]}]}"));
    }

    /**
     * `save` fills in the id that the score and detail calls use.
     */
    private SmartEvaluateTeacher teacher(String term, String cardNo) {
        SmartEvaluateTeacher t = new SmartEvaluateTeacher();
        t.setName("教师" + cardNo);
        t.setCardNo(cardNo);
        t.setTerm(term);
        t.setSubject("语文");
        t.setClassName("一班");
        t.setDeleted(0);
        smartEvaluateTeacherService.save(t);
        return t;
    }

    /** 教学得 teach(备课 9, 上课 teach-9), 师德得 ethics; 满分 45 */
    private JSONObject score(SmartEvaluateTeacher t, double teach, double ethics) throws Exception {
        // totalScore is teach + ethics, and lowingScore is 45 minus that: 27 and 13 give 40 and 5.
        // "备课" is always 9, so "上课" gets teach − 9, which is 18 for 27.
        return postJson(URL + "evaluateScore", JSON.parseObject("{'id':" + t.getId() + ",'totalScore':" + (teach + ethics)
                + ",'lowingScore':" + (45 - teach - ethics) + ",'simpleScoreList':["
                + "{'scoreItem':'教学','parentId':0,'scoreNum':30,'ownNum':" + teach + ",'deleted':0,'evaluateList':["
                + "{'scoreItem':'备课','scoreNum':10,'ownNum':9,'deleted':0},{'scoreItem':'上课','scoreNum':20,'ownNum':" + (teach - 9) + ",'deleted':0}]},"
                + "{'scoreItem':'师德','parentId':0,'scoreNum':15,'ownNum':" + ethics + ",'deleted':0,'evaluateList':["
                + "{'scoreItem':'守纪','scoreNum':15,'ownNum':" + ethics + ",'deleted':0}]}]}"));
    }

    /** 新学期(比已有的都大), 两位教师: 甲 27+13=40, 乙 21+14=35 */
    private SmartEvaluateTeacher[] scoredTerm(String term) throws Exception {
        // The items must exist before the teachers are scored.
        items(term, "师德");
        SmartEvaluateTeacher first = teacher(term, "A" + term);
        SmartEvaluateTeacher second = teacher(term, "B" + term);
        score(first, 27, 13);
        score(second, 21, 14);
        return new SmartEvaluateTeacher[]{first, second};
    }

    @Test
    void scoringItemsOfATerm() throws Exception {
        String term = EvaluateTest.term();
        assertEquals("操作成功", data(items(term, "师德")));
        JSONArray mains = ((JSONObject) data(getParams(URL + "getScoreManage", "term", term))).getJSONArray("simpleScoreList");
        assertEquals(2, mains.size());
        // The order of the main items is not fixed, so "教学" is picked by name. Its scoreNum of 30
        // is the sum 10 + 20 of its sub-items.
        JSONObject teach = mains.getJSONObject(mains.getJSONObject(0).getString("scoreItem").equals("教学") ? 0 : 1);
        assertEquals(30.0, teach.getDoubleValue("scoreNum"));
        assertEquals(2, teach.getJSONArray("smartScoreManageList").size());

        assertEquals("存在重复主项", items(term, "教学").getString("message"));
        // Once any teacher in the term has a score, the term's items can no longer be changed.
        score(teacher(term, "C" + term), 20, 10);
        assertEquals("该学期已评分，不可再操作", items(term, "师德").getString("message"));
    }

    @Test
    void scoreATeacherAndReadItBack() throws Exception {
        String term = EvaluateTest.term();
        items(term, "师德");
        SmartEvaluateTeacher t = teacher(term, "D" + term);
        // Before scoring, the detail is a template built from the term's items, with no id and an
        // ownNum of 0.
        JSONObject empty = (JSONObject) data(getParams(URL + "getTeacherScoreDetail", "id", t.getId().toString()));
        JSONArray template = empty.getJSONObject("simpleScoreList").getJSONArray("simpleScoreDetailList");
        assertEquals(2, template.size());
        assertNull(template.getJSONObject(0).get("id"));
        assertEquals(0.0, template.getJSONObject(0).getDoubleValue("ownNum"));

        assertEquals("200", score(t, 27, 13).getString("code"));
        SmartEvaluateTeacher saved = smartEvaluateTeacherService.getSmartEvaluateTeacherById(t.getId());
        assertEquals(40.0, saved.getTotalScore());
        assertEquals(5.0, saved.getLowingScore());
        // evaluateDetail stores each main item's name mapped to the teacher's own score for it.
        assertEquals(JSON.parseObject("{'教学':27.0,'师德':13.0}"), JSON.parseObject(saved.getEvaluateDetail()));

        JSONObject detail = (JSONObject) data(getParams(URL + "getTeacherScoreDetail", "id", t.getId().toString()));
        assertEquals(40, detail.getIntValue("totalScore"));
        assertEquals(5, detail.getIntValue("lowingScore"));
        JSONArray mains = detail.getJSONObject("simpleScoreList").getJSONArray("simpleScoreDetailList");
        assertEquals(2, mains.size());
        // Three sub-items across both mains: two under "教学" and one under the other.
        assertEquals(3, mains.getJSONObject(0).getJSONArray("evaluateList").size() + mains.getJSONObject(1).getJSONArray("evaluateList").size());
    }

    @Test
    void listAndExcel() throws Exception {
        String term = EvaluateTest.term();
        SmartEvaluateTeacher[] t = scoredTerm(term);
        // The term goes in the JSON body, while paging goes in query parameters.
        JSONObject page = (JSONObject) data(perform(post(URL + "getTeacherScoreList").param("currentPage", "1").param("pageCount", "10")
                .contentType(MediaType.APPLICATION_JSON).content("{\"term\":\"" + term + "\"}")));
        assertEquals(2, page.getIntValue("totalCount"));

        Sheet sheet = excel(term);
        // One header row plus one row for each of the two teachers.
        assertEquals(3, sheet.getPhysicalNumberOfRows());
        Row header = sheet.getRow(0);
        // Columns 6 and 7 hold the two main items in either order, and column 8 holds the total.
        int teachColumn = header.getCell(6).getStringCellValue().equals("教学") ? 6 : 7;
        assertEquals("总分", header.getCell(8).getStringCellValue());
        for (int i = 1; i <= 2; i++) {
            Row row = sheet.getRow(i);
            String expected = row.getCell(1).getStringCellValue().equals(t[0].getCardNo()) ? "27" : "21";
            // A cell may read "27.0", so ".0" is stripped before comparing.
            assertEquals(expected, row.getCell(teachColumn).getStringCellValue().replace(".0", ""));
        }
    }

    private Sheet excel(String term) throws Exception {
        byte[] xlsx = mvc.perform(get(URL + "getTeacherScoreExcel").param("term", term).header("token", token()))
                .andReturn().getResponse().getContentAsByteArray();
        return new XSSFWorkbook(new ByteArrayInputStream(xlsx)).getSheetAt(0);
    }

    @Test
    void excelOfAnEarlierTerm() throws Exception {
        String term = EvaluateTest.term();
        SmartEvaluateTeacher[] t = scoredTerm(term);
        // A teacher marked deleted must not appear, so the export still has 3 rows.
        SmartEvaluateTeacher gone = teacher(term, "E" + term);
        gone.setDeleted(1);
        smartEvaluateTeacherService.updateById(gone);
        // Items for a second term, with "品德", are saved afterwards. The earlier term's export must
        // still use its own "师德" column.
        items(EvaluateTest.term(), "品德");

        Sheet sheet = excel(term);
        assertEquals(3, sheet.getPhysicalNumberOfRows());
        Row header = sheet.getRow(0);
        int ethicsColumn = header.getCell(6).getStringCellValue().equals("师德") ? 6 : 7;
        assertEquals("师德", header.getCell(ethicsColumn).getStringCellValue());
        for (int i = 1; i <= 2; i++) {
            Row row = sheet.getRow(i);
            boolean first = row.getCell(1).getStringCellValue().equals(t[0].getCardNo());
            assertEquals(first ? "13" : "14", row.getCell(ethicsColumn).getStringCellValue().replace(".0", ""));
            assertEquals(first ? 40.0 : 35.0, row.getCell(8).getNumericCellValue());
        }
    }

    @Test
    void halfPointsAddUp() throws Exception {
        String term = EvaluateTest.term();
        items(term, "师德");
        SmartEvaluateTeacher t = teacher(term, "F" + term);
        // Half points: the total is 27.5 + 13 = 40.5, lost points are 45 − 40.5 = 4.5, and "上课"
        // gets 18.5.
        score(t, 27.5, 13);
        JSONObject detail = (JSONObject) data(getParams(URL + "getTeacherScoreDetail", "id", t.getId().toString()));
        assertEquals(40.5, detail.getDoubleValue("totalScore"));
        assertEquals(4.5, detail.getDoubleValue("lowingScore"));
    }

    @Test
    void changesNeedAToken() throws Exception {
        for (String job : new String[]{"operateSmartScoreManage", "evaluateScore"}) {
            // Sent through mvc directly with no token header, so both calls are rejected with the
            // token message whatever the body holds.
            String answer = mvc.perform(post(URL + job).contentType(MediaType.APPLICATION_JSON).content("{}"))
                    .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
            assertEquals("token无效，请重新登录", JSON.parseObject(answer).getString("message"));
        }
    }

    @Test
    void scoreComparison() throws Exception {
        SmartEvaluateTeacher first = scoredTerm(EvaluateTest.term())[0];
        JSONArray rows = (JSONArray) data(getParams(URL + "getScoreComparison", "id", first.getId().toString()));
        // One row per main item plus a "扣" row. The averages cover both teachers: "教学" (27 + 21) /
        // 2 = 24, "师德" (13 + 14) / 2 = 13.5, and "扣" (5 + 10) / 2 = 7.5.
        assertEquals(3, rows.size());
        for (int i = 0; i < 2; i++) {
            JSONObject row = rows.getJSONObject(i);
            boolean teach = row.getString("name").equals("教学");
            assertEquals(teach ? 27.0 : 13.0, row.getDoubleValue("ownScore"));
            assertEquals(teach ? 24.0 : 13.5, row.getDoubleValue("avgScore"));
        }
        assertEquals("扣", rows.getJSONObject(2).getString("name"));
        assertEquals(5.0, rows.getJSONObject(2).getDoubleValue("ownScore"));
        assertEquals(7.5, rows.getJSONObject(2).getDoubleValue("avgScore"));
    }

    @Test
    void ranks() throws Exception {
        SmartEvaluateTeacher[] t = scoredTerm(EvaluateTest.term());
        // No term is passed. The assertions expect only the two teachers just scored, with 40
        // ranked ahead of 35.
        JSONObject rank = (JSONObject) data(getParams(URL + "getScoreRank", "currentPage", "1", "pageCount", "10"));
        assertEquals(2, rank.getIntValue("totalCount"));
        assertEquals(t[0].getCardNo(), rank.getJSONArray("list").getJSONObject(0).getString("cardNo"));

        // Only two teachers are scored, so the top-six list holds 2.
        JSONArray top = (JSONArray) data(getParams(URL + "queryTopSixTeacher"));
        assertEquals(2, top.size());
        assertEquals(t[0].getCardNo(), top.getJSONObject(0).getString("cardNo"));
        assertEquals(40.0, top.getJSONObject(0).getDoubleValue("totalScore"));

        // Asked for the second teacher's card, the list holds both teachers, with that teacher
        // second.
        JSONArray ranking = (JSONArray) data(getParams(URL + "rankingList", "cardNo", t[1].getCardNo()));
        assertEquals(2, ranking.size());
        assertEquals(t[1].getCardNo(), ranking.getJSONObject(1).getString("cardNo"));
    }
}
