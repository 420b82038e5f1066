package com.template;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.seewo.open.sdk.SeewoPlatform;
import com.seewo.open.sdk.SeewoStudents;
import com.template.model.pojo.SmartClass;
import com.template.model.pojo.SmartDepartment;
import com.template.model.pojo.SmartFamilyIndex;
import com.template.model.pojo.SmartGrade;
import com.template.model.pojo.SmartTimeGroup;
import com.template.model.pojo.SmartUser;
import com.template.services.SmartClassService;
import com.template.services.SmartDepartmentService;
import com.template.services.SmartFamilyIndexService;
import com.template.services.SmartGradeService;
import com.template.services.SmartTimeGroupService;
import com.template.services.SmartUserService;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import stubs.Baisheng;
import stubs.Cos;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Users (issue 3): each job through SmartUserController, against MariaDB and the Seewo/Baisheng stand-ins. */
class UserTest extends UsersFixture {

    @Test
    void insertSmartUser() throws Exception {
        SmartUser student = addStudent("张三", "S" + s);
        Map<String, String> bs = Baisheng.STUDENTS.get(student.getBsStudentNo());
        assertEquals("S" + s, bs.get("student_number"));
        assertEquals(class1.getBsClassNo(), bs.get("classtab_no"));
        assertEquals(timeGroup.getBsno(), bs.get("student_tgno"));
        assertEquals(Base64.getEncoder().encodeToString(PHOTO), bs.get("student_photo"));
        assertEquals(SeewoStudents.STUDENTS.get("S" + s).getString("userUid"), student.getXwStudentUid());
        assertEquals("S" + s, lastPhoto().getString("userCode"));
        assertEquals("当前学号已存在，请勿重复添加", postJson(API + "insertSmartUser", studentBody("李四", "S" + s)).getString("message"));

        Map<String, Object> teacher = userBody(3, "王老师", "139" + s, teacherDept.getId());
        teacher.put("phone", "139" + s);
        teacher.put("title", "一级教师");
        teacher.put("duties", 4);
        teacher.put("schoolClass", class1.getId());
        assertEquals("添加成功", data(postJson(API + "insertSmartUser", teacher)));
        SmartUser savedTeacher = byCardNo("139" + s);
        assertEquals("王老师", Baisheng.STAFF.get(savedTeacher.getBsStaffCode()).get("staff_name"));
        assertEquals(teacherDept.getBsDepartmentNo(), Baisheng.STAFF.get(savedTeacher.getBsStaffCode()).get("department_no"));
        JSONObject master = lastQuery("/seewo-yunban-api/teacher-service/batch-set-class-masters");
        assertEquals(class1.getClassUid(), master.getString("classUid"));
        assertEquals("139" + s, master.getJSONArray("userPhones").getString(0));

        Map<String, Object> parent = userBody(1, "张父", null, studentDept.getId());
        parent.put("phone", "137" + s);
        parent.put("affiliate", Collections.singletonList(String.valueOf(student.getId())));
        assertEquals("添加成功", data(postJson(API + "insertSmartUser", parent)));
        List<SmartFamilyIndex> index = smartFamilyIndexService.querySmartFamilyByCardNo("S" + s);
        assertEquals("137" + s, index.get(0).getParentPhone());
        JSONObject parents = lastQuery("/seewo-yunban-api/parent-service/batch-save-or-update-parents")
                .getJSONArray("studentParents").getJSONObject(0);
        assertEquals("S" + s, parents.getString("studentCode"));
        assertEquals("张父", parents.getJSONArray("parents").getJSONObject(0).getString("name"));
    }
}

/** Data every users test starts from: a grade with two classes, departments, a time group; helpers. */
abstract class UsersFixture extends BaseTest {
    static final String API = "/api/smartUser/";
    static final byte[] PHOTO = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};

    @Autowired
    protected SmartUserService smartUserService;
    @Autowired
    protected SmartGradeService smartGradeService;
    @Autowired
    protected SmartClassService smartClassService;
    @Autowired
    protected SmartDepartmentService smartDepartmentService;
    @Autowired
    protected SmartTimeGroupService smartTimeGroupService;
    @Autowired
    protected SmartFamilyIndexService smartFamilyIndexService;

    protected String s;
    protected SmartGrade grade;
    protected SmartClass class1;
    protected SmartClass class2;
    protected SmartDepartment root;
    protected SmartDepartment studentDept;
    protected SmartDepartment teacherDept;
    protected SmartTimeGroup timeGroup;
    protected String photoUrl;

    @BeforeEach
    void createSchool() throws Exception {
        s = String.valueOf(System.nanoTime() % 100000000L);
        grade = new SmartGrade();
        grade.setName("七年级" + s);
        grade.setGradeNo(7);
        smartGradeService.save(grade);
        class1 = schoolClass("七年级1班" + s);
        class2 = schoolClass("七年级2班" + s);
        root = department("学校" + s, 0, null);
        studentDept = department("七1班" + s + "学生", root.getId(), null);
        teacherDept = department("教师" + s, root.getId(), "bsd" + s);
        timeGroup = new SmartTimeGroup();
        timeGroup.setName("常规" + s);
        timeGroup.setBsno("tg" + s);
        smartTimeGroupService.save(timeGroup);
        Path photo = Cos.ROOT.resolve("test/" + s + ".jpg");
        Files.createDirectories(photo.getParent());
        Files.write(photo, PHOTO);
        photoUrl = "http://127.0.0.1:" + System.getenv().getOrDefault("STUB_PORT", "18080") + "/cos/test/" + s + ".jpg";
    }

    private SmartClass schoolClass(String name) {
        SmartClass c = new SmartClass();
        c.setName(name);
        c.setGradeId(grade.getId());
        c.setClassUid("cls-" + name);
        c.setBsClassNo("bsc-" + name);
        smartClassService.save(c);
        return c;
    }

    private SmartDepartment department(String name, int parentId, String bsNo) {
        SmartDepartment d = new SmartDepartment();
        d.setName(name);
        d.setParentId(parentId);
        d.setBsDepartmentNo(bsNo);
        smartDepartmentService.save(d);
        return d;
    }

    protected Map<String, Object> userBody(int identityId, String name, String cardNo, Integer departmentId) {
        Map<String, Object> body = new HashMap<>();
        body.put("identityId", identityId);
        body.put("name", name);
        body.put("cardNo", cardNo);
        body.put("sexId", 1);
        body.put("departmentId", departmentId);
        body.put("headImage", photoUrl);
        body.put("timeGroupId", timeGroup.getId());
        return body;
    }

    protected Map<String, Object> studentBody(String name, String cardNo) {
        Map<String, Object> body = userBody(2, name, cardNo, studentDept.getId());
        body.put("grade", String.valueOf(grade.getId()));
        body.put("schoolClass", class1.getId());
        return body;
    }

    /** Adds a student through insertSmartUser (Seewo and Baisheng get it too). */
    protected SmartUser addStudent(String name, String cardNo) throws Exception {
        assertEquals("添加成功", data(postJson(API + "insertSmartUser", studentBody(name, cardNo))));
        SmartUser student = byCardNo(cardNo);
        assertNotNull(student.getBsStudentNo());
        return student;
    }

    protected SmartUser byCardNo(String cardNo) {
        return smartUserService.getOne(new com.baomidou.mybatisplus.core.conditions.query.QueryWrapper<SmartUser>().eq("card_no", cardNo));
    }

    /** The query of the last call of a Seewo path. */
    protected static JSONObject lastQuery(String path) {
        List<JSONObject> calls = SeewoPlatform.requests(path);
        assertTrue(calls.size() > 0, path);
        return calls.get(calls.size() - 1).getJSONObject("requestBody").getJSONObject("query");
    }

    protected static JSONObject lastPhoto() {
        JSONArray photos = lastQuery("/seewo-yunban-api/photo-service/save-photos").getJSONArray("photoList");
        return photos.getJSONObject(photos.size() - 1);
    }
}
