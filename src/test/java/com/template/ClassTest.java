/*
 * Tests the class endpoints under /api/smartClass/. Each test makes its own grade, whose external
 * grade number is made unique with System.nanoTime(), so runs and tests do not see each other's
 * classes. The tests check both the response and the stored rows, read back through the
 * MyBatis-Plus services. One test also checks the request the application sent to the stub
 * platform. Inserting through the endpoint needs an existing grade, looked up by its external
 * grade number. Updates and deletes work on the ids of rows created earlier in the same test.
 */
package com.template;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.seewo.open.sdk.SeewoPlatform;
import com.template.model.pojo.SmartClass;
import com.template.model.pojo.SmartGrade;
import com.template.services.SmartClassService;
import com.template.services.SmartGradeService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

class ClassTest extends BaseTest {
    private static final String API = "/api/smartClass/";
    @Autowired
    private SmartClassService classService;
    @Autowired
    private SmartGradeService gradeService;

    /**
     * `save` fills in the generated id, which the callers then use as grade_id.
     */
    private SmartGrade grade() {
        SmartGrade grade = new SmartGrade();
        grade.setName("初一");
        grade.setGradeNo(7);
        grade.setBsGradeNo("G" + System.nanoTime());
        grade.setDeleted(0);
        gradeService.save(grade);
        return grade;
    }

    /**
     * The grade is sent by its external number (bsGradeNo), not by its database id.
     */
    private JSONObject insertToBaisheng(SmartGrade grade, String className, int classNo) throws Exception {
        JSONObject body = new JSONObject().fluentPut("gradeNo", grade.getBsGradeNo()).fluentPut("className", className).fluentPut("classNo", classNo);
        return postJson(API + "insertSmartClassToBaisheng", body);
    }

    /**
     * Finds the class by grade id plus name; the tests rely on each name being used only once per
     * grade.
     */
    private SmartClass classOf(SmartGrade grade, String name) {
        return classService.getOne(new QueryWrapper<SmartClass>().eq("grade_id", grade.getId()).eq("name", name));
    }

    @Test
    void addClassThroughBaishengAndSeewo() throws Exception {
        SmartGrade grade = grade();
        // Takes the size of the stub's request log before the call, so that `get(saves)` below
        // picks the request made by this insert even if earlier tests posted to the same path.
        int saves = SeewoPlatform.requests("/seewo-yunban-api/class-service/batch-save-class").size();
        assertEquals("新增成功", data(insertToBaisheng(grade, "1班", 1)));
        SmartClass saved = classOf(grade, "1班");
        assertEquals(1, saved.getClassNo());
        assertNotNull(saved.getBsClassNo());
        assertNotNull(saved.getClassUid());
        // The insert also fills in the grade's uid, not only the class's uid.
        assertNotNull(gradeService.getById(grade.getId()).getGradeUid());
        JSONObject sent = SeewoPlatform.requests("/seewo-yunban-api/class-service/batch-save-class").get(saves);
        assertEquals("1班", sent.getJSONObject("requestBody").getJSONObject("query").getJSONArray("classList").getJSONObject(0).getString("nickName"));

        // A second "1班" with a different class number is still rejected, so the duplicate check
        // depends on the name within the grade.
        assertEquals("该班级数据已在系统中存在，请勿重复添加", insertToBaisheng(grade, "1班", 2).getString("message"));
        // This grade is never saved. Only its external number is set, so the lookup for the grade
        // fails.
        SmartGrade unknown = new SmartGrade();
        unknown.setBsGradeNo("none" + System.nanoTime());
        assertEquals("添加班级前，请先添加对应年级数据", insertToBaisheng(unknown, "1班", 1).getString("message"));
    }

    @Test
    void renameAndRenumberClass() throws Exception {
        SmartGrade grade = grade();
        insertToBaisheng(grade, "1班", 1);
        insertToBaisheng(grade, "2班", 2);
        SmartClass first = classOf(grade, "1班");

        JSONObject body = new JSONObject().fluentPut("id", first.getId()).fluentPut("name", "3班").fluentPut("classNo", 3);
        assertEquals("班级信息更新成功", data(postJson(API + "updateSmartClassById", body)));
        SmartClass updated = classService.getById(first.getId());
        assertEquals("3班", updated.getName());
        assertEquals(3, updated.getClassNo());
        // Renaming gives the class a new uid.
        assertNotEquals(first.getClassUid(), updated.getClassUid());

        // Reuses the same id and renames the class to "2班", which already exists in the grade. The
        // update is refused even though class number 4 is free.
        body.fluentPut("name", "2班").fluentPut("classNo", 4);
        assertEquals("该班级数据已在系统中存在，更新失败", postJson(API + "updateSmartClassById", body).getString("message"));
    }

    @Test
    void pageAndGradeClasses() throws Exception {
        SmartGrade grade = grade();
        // A name made unique with nanoTime means the name filter matches only this row, so
        // totalCount is exactly 1.
        String name = "班" + System.nanoTime();
        SmartClass smartClass = new SmartClass();
        smartClass.setGradeId(grade.getId());
        smartClass.setName(name);
        smartClass.setClassNo(5);
        // Saved straight through the service, without calling the endpoint or any outbound
        // request.
        classService.save(smartClass);

        JSONObject page = (JSONObject) data(getParams(API + "queryPageSmartClasss", "currentPage", "1", "pageCount", "10", "name", name));
        assertEquals(1, page.getIntValue("totalCount"));
        // gradeStr is filled from the grade's name.
        assertEquals("初一", page.getJSONArray("list").getJSONObject(0).getString("gradeStr"));

        JSONArray classes = (JSONArray) data(getParams(API + "querySmartClasss", "gradeId", grade.getId().toString()));
        assertEquals(1, classes.size());
        assertEquals(name, classes.getJSONObject(0).getString("name"));
    }

    @Test
    void initSeewoClassNodes() throws Exception {
        // The values asserted below come from the stub's response, passed back through the
        // endpoint.
        JSONObject answer = (JSONObject) data(getParams(API + "initSchoolClasses"));
        assertEquals("000000", answer.getString("code"));
        JSONObject node = answer.getJSONArray("data").getJSONObject(0);
        assertEquals(2022, node.getIntValue("gradeYear"));
        assertNotNull(node.getString("uid"));
    }

    @Test
    void insertAndDeleteClass() throws Exception {
        SmartGrade grade = grade();
        JSONObject body = new JSONObject().fluentPut("gradeId", grade.getId()).fluentPut("name", "6班").fluentPut("classNo", 6);
        assertEquals("新增成功", data(postJson(API + "insertSmartClass", body)));
        SmartClass saved = classOf(grade, "6班");
        assertEquals("删除成功", data(getParams(API + "deleteSmartClassById", "id", saved.getId().toString())));
        assertNull(classService.getById(saved.getId()));
        // Deleting an id that is already gone gives the failure message rather than an error.
        assertEquals("删除失败", getParams(API + "deleteSmartClassById", "id", saved.getId().toString()).getString("message"));
    }
}
