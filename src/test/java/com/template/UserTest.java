/*
 * Runs the user-management endpoints under /api/smartUser/ end to end, from add, edit, read,
 * paging and export through to delete, binding, moves, time groups, photos and logoff. Each test
 * builds records through UsersFixture, calls an endpoint with postJson, getParams or perform, and
 * then checks three places: the database through the services, the Baisheng maps keyed by outside
 * numbers, and the Seewo request log read by lastQuery. The @BeforeEach method creates a fresh
 * grade, two classes, three departments, a time group and a photo file, all tagged with the
 * eight-digit suffix s. addStudent goes through the controller, so Baisheng and Seewo receive the
 * student too, while saveUser writes only the database row. lastQuery returns the latest logged
 * request, so several assertions depend on the order of calls within a test.
 */
package com.template;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.seewo.open.sdk.SeewoPlatform;
import com.seewo.open.sdk.SeewoStudents;
import com.template.common.utils.AesUtils;
import com.template.model.pojo.SmartAuthority;
import com.template.model.pojo.SmartClass;
import com.template.model.pojo.SmartDepartment;
import com.template.model.pojo.SmartFamilyIndex;
import com.template.model.pojo.SmartGrade;
import com.template.model.pojo.SmartTimeGroup;
import com.template.model.pojo.SmartUser;
import com.template.services.SmartAuthorityService;
import com.template.services.SmartClassService;
import com.template.services.SmartDepartmentService;
import com.template.services.SmartFamilyIndexService;
import com.template.services.SmartGradeService;
import com.template.services.SmartTimeGroupService;
import com.template.services.SmartUserService;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import stubs.Baisheng;
import stubs.Cos;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

/** Users: each job through SmartUserController, against MariaDB and the Seewo/Baisheng stand-ins. */
class UserTest extends UsersFixture {

    /**
     * Covers the three identities in one flow: a student (identity 2), a teacher (3) and a parent
     * (1) tied to that student, then the rule for grade-9 card expiry.
     */
    @Test
    void insertSmartUser() throws Exception {
        SmartUser student = addStudent("张三", "S" + s);
        // The Baisheng record is keyed by the student number the server wrote onto the user;
        // addStudent has already asserted that this number is not null.
        Map<String, String> bs = Baisheng.STUDENTS.get(student.getBsStudentNo());
        assertEquals("S" + s, bs.get("student_number"));
        assertEquals(class1.getBsClassNo(), bs.get("classtab_no"));
        assertEquals(timeGroup.getBsno(), bs.get("student_tgno"));
        // headImage is sent as photoUrl, yet Baisheng receives the Base64 of PHOTO, the bytes
        // stored behind that URL, so the server fetches the image and encodes its content.
        assertEquals(Base64.getEncoder().encodeToString(PHOTO), bs.get("student_photo"));
        // Seewo's student list is keyed by card number, and the uid found there must have been
        // written back onto the local user.
        assertEquals(SeewoStudents.STUDENTS.get("S" + s).getString("userUid"), student.getXwStudentUid());
        // lastPhoto reads the final entry of the latest save-photos request, which must carry the
        // student's card number as userCode.
        assertEquals("S" + s, lastPhoto().getString("userCode"));
        // A second insert with the same card number and a different name is refused with a message
        // and no data, so uniqueness is checked on card number alone.
        assertEquals("当前学号已存在，请勿重复添加", postJson(API + "insertSmartUser", studentBody("李四", "S" + s)).getString("message"));

        // A teacher's card number is the phone number, which is how byCardNo finds the saved
        // teacher below.
        Map<String, Object> teacher = userBody(3, "王老师", "139" + s, teacherDept.getId());
        teacher.put("phone", "139" + s);
        teacher.put("title", "一级教师");
        teacher.put("duties", 4);
        // With a schoolClass set, the insert also registers the teacher as master of that class on
        // Seewo, which the batch-set-class-masters request below confirms.
        teacher.put("schoolClass", class1.getId());
        assertEquals("添加成功", data(postJson(API + "insertSmartUser", teacher)));
        SmartUser savedTeacher = byCardNo("139" + s);
        // Teachers go into Baisheng.STAFF rather than STUDENTS, keyed by the staff code stored on
        // the user and carrying the department's Baisheng number.
        assertEquals("王老师", Baisheng.STAFF.get(savedTeacher.getBsStaffCode()).get("staff_name"));
        assertEquals(teacherDept.getBsDepartmentNo(), Baisheng.STAFF.get(savedTeacher.getBsStaffCode()).get("department_no"));
        JSONObject master = lastQuery("/seewo-yunban-api/teacher-service/batch-set-class-masters");
        assertEquals(class1.getClassUid(), master.getString("classUid"));
        assertEquals("139" + s, master.getJSONArray("userPhones").getString(0));

        // A parent gets a null card number and is tied to the student through affiliate, a list of
        // student ids written as strings.
        Map<String, Object> parent = userBody(1, "张父", null, studentDept.getId());
        parent.put("phone", "137" + s);
        parent.put("affiliate", Collections.singletonList(String.valueOf(student.getId())));
        assertEquals("添加成功", data(postJson(API + "insertSmartUser", parent)));
        // The family index is looked up by the student's card number and holds the parent's phone,
        // one row per bound parent.
        List<SmartFamilyIndex> index = smartFamilyIndexService.querySmartFamilyByCardNo("S" + s);
        assertEquals("137" + s, index.get(0).getParentPhone());
        // The Seewo parent request pairs studentCode, the card number, with a list of parents;
        // only the first entry of each is checked.
        JSONObject parents = lastQuery("/seewo-yunban-api/parent-service/batch-save-or-update-parents")
                .getJSONArray("studentParents").getJSONObject(0);
        assertEquals("S" + s, parents.getString("studentCode"));
        assertEquals("张父", parents.getJSONArray("parents").getJSONObject(0).getString("name"));

        // a grade-9 student's card stays valid until the next 31 August, whatever the month
        grade.setGradeNo(9);
        // Updating the shared grade also changes the grade of class1, which the next student joins
        // through studentBody.
        smartGradeService.updateById(grade);
        SmartUser ninth = addStudent("九年级生", "N" + s);
        // Both dates are ISO yyyy-MM-dd strings, so lexical order matches date order; the
        // effective date must lie strictly after today.
        assertTrue(Baisheng.STUDENTS.get(ninth.getBsStudentNo()).get("student_effdate").compareTo(java.time.LocalDate.now().toString()) > 0);
    }

    /**
     * Changes a student, then a teacher, then turns the teacher into a parent, checking that each
     * change reaches the database and the outside systems.
     */
    @Test
    void updateSmartUserById() throws Exception {
        SmartUser student = addStudent("陈一", "U" + s);
        Map<String, Object> body = studentBody("陈一一", "U" + s);
        // Adding id turns the insert body into an update body; every other field is sent again
        // exactly as for an insert.
        body.put("id", student.getId());
        body.put("schoolClass", class2.getId());
        assertEquals("修改成功", data(postJson(API + "updateSmartUserById", body)));
        // getSmartById reads the row back, so the class move is checked as stored rather than as
        // returned by the call.
        assertEquals(class2.getId(), smartUserService.getSmartById(student.getId()).getSchoolClass());
        assertEquals("陈一一", SeewoStudents.STUDENTS.get("U" + s).getString("studentName"));
        assertEquals("陈一一", Baisheng.STUDENTS.get(student.getBsStudentNo()).get("student_name"));

        Map<String, Object> teacher = userBody(3, "何老师", "131" + s, teacherDept.getId());
        teacher.put("phone", "131" + s);
        teacher.put("title", "二级教师");
        teacher.put("duties", 5);
        assertEquals("添加成功", data(postJson(API + "insertSmartUser", teacher)));
        SmartUser saved = byCardNo("131" + s);
        teacher.put("id", saved.getId());
        teacher.put("name", "何老师二");
        assertEquals("修改成功", data(postJson(API + "updateSmartUserById", teacher)));
        // A teacher's update goes to Seewo's batch-save-or-update-teacher path, not to the student
        // list.
        assertEquals("何老师二", lastQuery("/seewo-yunban-api/teacher-service/batch-save-or-update-teacher")
                .getJSONArray("teachers").getJSONObject(0).getString("name"));
        assertEquals("何老师二", Baisheng.STAFF.get(saved.getBsStaffCode()).get("staff_name"));

        // a teacher who is no class master (no class) becomes a parent, who has no card number
        for (int i = 0; i < 4; i++) {
            SmartFamilyIndex family = new SmartFamilyIndex();
            family.setParentPhone("12" + i + s);
            family.setStudentNo("Q" + s);
            family.setIndexData(i);
            smartFamilyIndexService.save(family);
        }
        // Setting identity 1, dropping cardNo and adding affiliate builds the same shape of body
        // that insertSmartUser takes for a parent.
        teacher.put("identityId", 1);
        teacher.remove("cardNo");
        teacher.put("affiliate", Collections.singletonList(String.valueOf(student.getId())));
        assertEquals("修改成功", data(postJson(API + "updateSmartUserById", teacher)));
        assertEquals(1, smartUserService.getSmartById(saved.getId()).getIdentityId());
    }

    /**
     * Checks that the paged list follows the operator's view rights, that the NoAuth variant does
     * not, and that the export matches the paged list.
     */
    @Test
    void pageAndExportUsers() throws Exception {
        SmartUser operator = saveUser(3, "管理老师", "130" + s, teacherDept);
        SmartUser student = saveUser(2, "钱七", "P" + s, studentDept);
        // The operator may view only studentDept and manage nothing; departmentView holds the
        // department id as a string.
        SmartAuthority authority = new SmartAuthority();
        authority.setUserId(operator.getId());
        authority.setDepartmentView(String.valueOf(studentDept.getId()));
        authority.setDepartmentManage("");
        smartAuthorityService.save(authority);
        // The caller is identified by the user_head header, which carries the operator's id
        // encrypted with AesUtils.
        String head = AesUtils.encrypt(String.valueOf(operator.getId()));

        // Querying from root returns only the student: the operator sits in teacherDept, outside
        // its own view rights.
        JSONArray list = ((JSONObject) data(perform(get(API + "queryPageSmartUser").param("currentPage", "1")
                .param("pageCount", "10").param("departmentId", String.valueOf(root.getId())), "user_head", head))).getJSONArray("list");
        assertEquals(1, list.size());
        assertEquals("钱七", list.getJSONObject(0).getString("name"));
        // classStr, sex and timeGroupName are names resolved from the stored class id, sexId 1 and
        // timeGroupId, not the raw values.
        assertEquals(class1.getName(), list.getJSONObject(0).getString("classStr"));
        assertEquals("男", list.getJSONObject(0).getString("sex"));
        assertEquals(timeGroup.getName(), list.getJSONObject(0).getString("timeGroupName"));
        // The NoAuth variant ignores the view rights and returns both users under root.
        list = ((JSONObject) data(perform(get(API + "queryPageSmartUserNoAuth").param("currentPage", "1")
                .param("pageCount", "10").param("departmentId", String.valueOf(root.getId())), "user_head", head))).getJSONArray("list");
        assertEquals(2, list.size());

        // The export needs the token header as well as user_head; its raw bytes are opened with
        // POI.
        byte[] xlsx = mvc.perform(get(API + "smartUserExport").param("departmentId", String.valueOf(root.getId()))
                .header("token", token()).header("user_head", head)).andReturn().getResponse().getContentAsByteArray();
        Sheet sheet = new XSSFWorkbook(new ByteArrayInputStream(xlsx)).getSheet("用户信息管理");
        // getLastRowNum is zero-based, so 1 means a header row and one data row, the same single
        // student as the authorised page.
        assertEquals(1, sheet.getLastRowNum());
        assertEquals(student.getCardNo(), sheet.getRow(1).getCell(1).getStringCellValue());
        // Column 6 holds the root department's name, not studentDept's.
        assertEquals(root.getName(), sheet.getRow(1).getCell(6).getStringCellValue());
        // Without departmentId the sheet holds only its header row, last row index 0.
        xlsx = mvc.perform(get(API + "smartUserExport").header("token", token()).header("user_head", head)).andReturn().getResponse().getContentAsByteArray();
        assertEquals(0, new XSSFWorkbook(new ByteArrayInputStream(xlsx)).getSheet("用户信息管理").getLastRowNum());
    }

    /**
     * Reads a student and its parent through each read endpoint; both are saved straight into the
     * database, so no outside system is involved.
     */
    @Test
    void readUsers() throws Exception {
        SmartUser student = saveUser(2, "赵六", "R" + s, studentDept);
        SmartUser parent = saveUser(1, "赵父", null, studentDept);
        parent.setPhone("136" + s);
        parent.setAffiliate(String.valueOf(student.getId()));
        // The parent's affiliate is the student's id as a string, the link that queryInfoData,
        // queryStudents and queryAffiliateUserById follow.
        smartUserService.updateById(parent);
        String id = String.valueOf(student.getId());
        String parentId = String.valueOf(parent.getId());

        JSONObject detail = (JSONObject) data(getParams(API + "queryUserData", "id", id));
        assertEquals(class1.getName(), detail.getString("className"));
        assertEquals(grade.getName(), detail.getString("gradeName"));
        JSONObject info = (JSONObject) data(getParams(API + "queryInfoData", "id", id));
        assertEquals("赵父", info.getString("affiliateName"));
        // departmentName here is the path from root down to the user's department, joined with
        // "/".
        assertEquals(root.getName() + "/" + studentDept.getName(), info.getString("departmentName"));
        assertEquals("赵六", ((JSONArray) data(getParams(API + "queryStudents", "userId", parentId))).getJSONObject(0).getString("name"));
        JSONObject affiliate = ((JSONArray) data(getParams(API + "queryAffiliateUserById", "id", parentId))).getJSONObject(0);
        assertEquals(student.getId(), affiliate.getInteger("id"));
        // For an affiliated student, departmentName is just the root's name.
        assertEquals(root.getName(), affiliate.getString("departmentName"));
        JSONObject classUsers = (JSONObject) data(getParams(API + "queryClassUser", "userId", id, "keyWord", "赵"));
        assertEquals(timeGroup.getName(), classUsers.getJSONArray("userDetails").getJSONObject(0).getString("timeGroup"));
        // A cancelled user sharing the parent's phone is added, so the phone lookups below must
        // skip rows with isCancel 1 and find the live parent.
        SmartUser cancelled = saveUser(1, "赵父旧号", null, studentDept);
        cancelled.setPhone("136" + s);
        cancelled.setIsCancel(1);
        smartUserService.updateById(cancelled);
        assertEquals("赵父", ((JSONObject) data(getParams(API + "getPhoneUser", "phone", "136" + s))).getString("name"));
        assertEquals("赵六", ((JSONArray) data(getParams(API + "getPhoneAffiliate", "phone", "136" + s))).getJSONObject(0).getString("name"));
    }

    /**
     * Covers both delete endpoints and the test delete endpoint, including a teacher whose staff
     * code Baisheng does not hold.
     */
    @Test
    void deleteUsers() throws Exception {
        SmartUser student = addStudent("孙八", "D" + s);
        SmartUser teacher = saveUser(3, "周老师", "135" + s, teacherDept);
        // "gone"+s is not a key in Baisheng.STAFF, so the Baisheng delete for this teacher fails.
        teacher.setBsStaffCode("gone" + s);
        smartUserService.updateById(teacher);
        // The batch still reports success; the teacher's failure is recorded as a deletion reason
        // instead of stopping the call.
        assertEquals("删除成功", data(postJson(API + "deleteSmartUserById", ids(student, teacher))));
        assertNull(smartUserService.getSmartById(student.getId()));
        assertFalse(Baisheng.STUDENTS.containsKey(student.getBsStudentNo()));
        assertFalse(SeewoStudents.STUDENTS.containsKey("D" + s));
        // Deleting a student also asks Seewo to remove its parent links, sent by card number.
        assertEquals("D" + s, lastQuery("/seewo-yunban-api/parent-service/remove-student-parent-condition").getString("studentCode"));
        // The teacher is picked from a page of 50 by id rather than by position, since other
        // deleted rows may share the page.
        JSONObject deleted = ((JSONObject) data(getParams(API + "queryUserDeletePage", "currentPage", "1", "pageCount", "50")))
                .getJSONArray("list").toJavaList(JSONObject.class).stream()
                .filter(e -> teacher.getId().equals(e.getInteger("id"))).findFirst().get();
        // The reason records the failed Baisheng staff delete together with the reply it received;
        // identityStr gives the identity as text.
        assertEquals("百胜删除老师失败；人员不存在或已删除；", deleted.getString("reason"));
        assertEquals("教师", deleted.getString("identityStr"));

        SmartUser other = addStudent("吴九", "E" + s);
        // The old endpoint also removes the student's Baisheng record.
        assertEquals("删除成功", data(postJson(API + "deleteSmartUserByIdOld", ids(other))));
        assertFalse(Baisheng.STUDENTS.containsKey(other.getBsStudentNo()));
        SmartUser ghost = saveUser(3, "冯老师", "134" + s, teacherDept);
        ghost.setBsStaffCode("gone" + s);
        smartUserService.updateById(ghost);
        // Unlike the new endpoint, the old one stops on the Baisheng failure, returns its message
        // and keeps the database row.
        assertEquals("人员不存在或已删除", postJson(API + "deleteSmartUserByIdOld", ids(ghost)).getString("message"));
        assertNotNull(smartUserService.getSmartById(ghost.getId()));

        // An index row under the card number "K"+s, which no user here carries, must survive the
        // delete below.
        SmartFamilyIndex family = new SmartFamilyIndex();
        family.setParentPhone("127" + s);
        family.setStudentNo("K" + s);
        family.setIndexData(0);
        smartFamilyIndexService.save(family);
        SmartUser noPhone = saveUser(1, "无号家长", null, studentDept);
        noPhone.setAffiliate(String.valueOf(other.getId()));
        smartUserService.updateById(noPhone);
        // The parent has no phone and the student no card number; the count check after shows that
        // deleting them leaves unrelated index rows alone.
        assertEquals("删除成功", data(postJson(API + "deleteSmartUserById", ids(noPhone, saveUser(2, "无号学生", null, studentDept)))));
        assertEquals(1, smartFamilyIndexService.querySmartFamilyByCardNo("K" + s).size());

        SmartUser third = addStudent("郑十", "F" + s);
        // The test endpoint removes only the Baisheng record; the database row stays.
        assertEquals("200", getParams(API + "testDeleteUserById", "userId", String.valueOf(third.getId())).getString("code"));
        assertFalse(Baisheng.STUDENTS.containsKey(third.getBsStudentNo()));
        assertNotNull(smartUserService.getSmartById(third.getId()));
    }

    /**
     * Binding needs the name, card number and idCard of one student; the same parent binding again
     * is refused, and a second parent gets the next slot.
     */
    @Test
    void bindStudent() throws Exception {
        SmartUser student = saveUser(2, "林一", "B" + s, studentDept);
        student.setIdCard("ID" + s);
        smartUserService.updateById(student);
        SmartUser parent = saveUser(1, "林父", null, studentDept);
        parent.setPhone("133" + s);
        smartUserService.updateById(parent);
        Map<String, Object> body = new HashMap<>();
        body.put("userId", parent.getId());
        body.put("name", "林一");
        body.put("cardNo", "B" + s);
        body.put("idCard", "ID" + s);
        assertEquals("绑定成功", data(postJson(API + "bindStudent", body)));
        // After binding, the parent's affiliate holds the student's id as a string.
        assertEquals(String.valueOf(student.getId()), smartUserService.getSmartById(parent.getId()).getAffiliate());
        JSONObject bound = lastQuery("/seewo-yunban-api/parent-service/batch-save-or-update-parents").getJSONArray("studentParents").getJSONObject(0);
        assertEquals("B" + s, bound.getString("studentCode"));
        assertEquals("133" + s, bound.getJSONArray("parents").getJSONObject(0).getString("phone"));
        assertEquals("当前学生信息已绑定过，请勿重复操作！", postJson(API + "bindStudent", body).getString("message"));

        // a second parent takes the next slot
        SmartUser mother = saveUser(1, "林母", null, studentDept);
        mother.setPhone("126" + s);
        smartUserService.updateById(mother);
        body.put("userId", mother.getId());
        assertEquals("绑定成功", data(postJson(API + "bindStudent", body)));
        // The father's binding holds index 0, so the mother's entry in the latest parents request
        // carries index 1.
        assertEquals(1, lastQuery("/seewo-yunban-api/parent-service/batch-save-or-update-parents").getJSONArray("studentParents")
                .getJSONObject(0).getJSONArray("parents").getJSONObject(0).getIntValue("index"));
        // Each binding adds one family index row under the student's card number.
        assertEquals(2, smartFamilyIndexService.querySmartFamilyByCardNo("B" + s).size());
    }

    /**
     * Moves several users at once; one unknown id makes the whole request fail.
     */
    @Test
    void changeDepartment() throws Exception {
        SmartUser one = saveUser(3, "甲老师", "129" + s, studentDept);
        SmartUser two = saveUser(3, "乙老师", "128" + s, studentDept);
        // ids returns an immutable singleton map, so it is copied into a HashMap before
        // departmentId is added.
        Map<String, Object> body = new HashMap<>(ids(one, two));
        body.put("departmentId", teacherDept.getId());
        assertEquals("移动成功", data(postJson(API + "changeDepartment", body)));
        assertEquals(teacherDept.getId(), smartUserService.getSmartById(two.getId()).getDepartmentId());
        // No row has id -1, so the move is refused with a message instead of data.
        body.put("userIds", java.util.Arrays.asList(one.getId(), -1));
        assertEquals("存在无效用户数据，移动失败！", postJson(API + "changeDepartment", body).getString("message"));
    }

    /**
     * A new time group must reach both the Baisheng student record, through its bsno, and the
     * local timeGroupId.
     */
    @Test
    void setUserTimeGroup() throws Exception {
        SmartUser student = addStudent("郭一", "T" + s);
        // A second group with its own bsno makes the change visible against the fixture's "tg"+s.
        SmartTimeGroup late = new SmartTimeGroup();
        late.setName("晚归" + s);
        late.setBsno("late" + s);
        smartTimeGroupService.save(late);
        Map<String, Object> body = new HashMap<>();
        body.put("timeGroupId", late.getId());
        body.put("ids", Collections.singletonList(student.getId()));
        assertEquals("批量同步成功", data(postJson(API + "setUserTimeGroup", body)));
        assertEquals("late" + s, Baisheng.STUDENTS.get(student.getBsStudentNo()).get("student_tgno"));
        assertEquals(late.getId(), smartUserService.getSmartById(student.getId()).getTimeGroupId());
    }

    @Test
    void timeGroups() throws Exception {
        // Clearing the map leaves only the groups held here, so the counts below are exact.
        Baisheng.TIME_GROUPS.clear();
        Baisheng.holdTimeGroup(timeGroup.getBsno(), "改名" + s, "早7点-晚6点");
        Baisheng.holdTimeGroup("new" + s, "新组" + s, "");
        JSONArray groups = (JSONArray) data(getParams(API + "timeGroups"));
        assertEquals(2, groups.size());
        // The fixture's group keeps its id but takes Baisheng's new name, so matching is done by
        // bsno.
        assertEquals("改名" + s, smartTimeGroupService.getById(timeGroup.getId()).getName());
        assertEquals("new" + s, smartTimeGroupService.queryTimeGroupByName("新组" + s).getBsno());
        // After the sync the local table holds exactly 2 rows, matching Baisheng's list.
        assertEquals(2, smartTimeGroupService.list().size());

        // more groups than one page (20) of Baisheng's answer
        for (int i = 0; i < 21; i++) {
            Baisheng.holdTimeGroup("more" + i + s, "组" + i + s, "");
        }
        // 2 earlier groups plus 21 new ones give 23; the last, index 20, lies past the first page
        // of 20 and must still arrive locally.
        assertEquals(23, ((JSONArray) data(getParams(API + "timeGroups"))).size());
        assertEquals("more20" + s, smartTimeGroupService.queryTimeGroupByName("组20" + s).getBsno());
    }

    /**
     * Pushes the photos of saved users to Seewo; the user saved here is found in photoList by card
     * number and must carry the fixture's photoUrl.
     */
    @Test
    void insertSmartUserPhoto() throws Exception {
        saveUser(2, "罗一", "H" + s, studentDept);
        assertEquals("图片上传成功", data(getParams(API + "insertSmartUserPhoto")));
        JSONObject photo = lastQuery("/seewo-yunban-api/photo-service/save-photos").getJSONArray("photoList")
                .toJavaList(JSONObject.class).stream().filter(e -> ("H" + s).equals(e.getString("userCode"))).findFirst().get();
        assertEquals(photoUrl, photo.getString("photoUrl"));
    }

    /**
     * The first logoff sets isCancel to 1; a second logoff of the same user is refused with a
     * message.
     */
    @Test
    void logoffAccount() throws Exception {
        SmartUser user = saveUser(2, "韩一", "L" + s, studentDept);
        assertEquals("注销成功", data(postJson(API + "logoffAccount", ids(user))));
        assertEquals(1, smartUserService.getById(user.getId()).getIsCancel());
        assertEquals("用户信息已失效", postJson(API + "logoffAccount", ids(user)).getString("message"));
    }

    /**
     * Each template endpoint returns a URL whose last path part is the template's file name.
     */
    @Test
    void downloadTemplates() throws Exception {
        assertTrue(((String) data(getParams(API + "downloadUserExcel"))).endsWith("/人员信息表.xlsx"));
        assertTrue(((String) data(getParams(API + "downloadTeacherExcel"))).endsWith("/教师信息表.xlsx"));
        assertTrue(((String) data(getParams(API + "downloadUpdateUserExcel"))).endsWith("/更新信息表.xlsx"));
    }
}

/** Data every users test starts from: a grade with two classes, departments, a time group; helpers. */
abstract class UsersFixture extends BaseTest {
    static final String API = "/api/smartUser/";
    /**
     * The bytes written as the test photo; Baisheng's student record must carry exactly their
     * Base64 form.
     */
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
    @Autowired
    protected SmartAuthorityService smartAuthorityService;

    /**
     * Per-test suffix appended to card numbers, phones and names, keeping records of different
     * tests apart.
     */
    protected String s;
    protected SmartGrade grade;
    protected SmartClass class1;
    protected SmartClass class2;
    protected SmartDepartment root;
    protected SmartDepartment studentDept;
    protected SmartDepartment teacherDept;
    protected SmartTimeGroup timeGroup;
    /**
     * URL under which the photo file is served; the port comes from STUB_PORT, or 18080 when it is
     * unset.
     */
    protected String photoUrl;

    @BeforeEach
    void createSchool() throws Exception {
        // nanoTime modulo 100000000 has at most eight digits and %08d pads it, so 12345 becomes
        // "00012345".
        s = String.format("%08d", System.nanoTime() % 100000000L);
        grade = new SmartGrade();
        grade.setName("七年级" + s);
        grade.setGradeNo(7);
        smartGradeService.save(grade);
        class1 = schoolClass("七年级1班" + s);
        class2 = schoolClass("七年级2班" + s);
        // root has parentId 0 and the two others point at root, giving the root/studentDept path
        // checked in readUsers.
        root = department("学校" + s, 0, null);
        studentDept = department("七1班" + s + "学生", root.getId(), null);
        // Only teacherDept has a Baisheng number; staff records carry it as department_no.
        teacherDept = department("教师" + s, root.getId(), "bsd" + s);
        timeGroup = new SmartTimeGroup();
        timeGroup.setName("常规" + s);
        timeGroup.setBsno("tg" + s);
        smartTimeGroupService.save(timeGroup);
        // The photo is written under Cos.ROOT at test/<s>.jpg, the same path photoUrl names under
        // /cos/.
        Path photo = Cos.ROOT.resolve("test/" + s + ".jpg");
        Files.createDirectories(photo.getParent());
        Files.write(photo, PHOTO);
        photoUrl = "http://127.0.0.1:" + System.getenv().getOrDefault("STUB_PORT", "18080") + "/cos/test/" + s + ".jpg";
    }

    private SmartClass schoolClass(String name) {
        SmartClass c = new SmartClass();
        c.setName(name);
        c.setGradeId(grade.getId());
        // classUid and bsClassNo are built from the name, so each class has its own outside ids in
        // every test.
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

    /**
     * Shared body for insert and update; sexId 1 is what pageAndExportUsers later sees resolved to
     * a sex name.
     */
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

    /**
     * A student body adds the grade id as a string and class1's id.
     */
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
        // A non-null Baisheng number shows the student reached Baisheng; the tests use it as the
        // key into Baisheng.STUDENTS.
        assertNotNull(student.getBsStudentNo());
        return student;
    }

    /** Saves a user straight into the database (no outside system gets it). */
    protected SmartUser saveUser(int identityId, String name, String cardNo, SmartDepartment department) {
        SmartUser user = new SmartUser();
        user.setIdentityId(identityId);
        user.setName(name);
        user.setCardNo(cardNo);
        user.setSexId(1);
        user.setDepartmentId(department.getId());
        user.setHeadImage(photoUrl);
        user.setGrade(String.valueOf(grade.getId()));
        user.setSchoolClass(class1.getId());
        user.setTimeGroupId(timeGroup.getId());
        // Teachers get duties 5, the same value updateSmartUserById sends for a teacher with no
        // class; other identities get null.
        user.setDuties(identityId == 3 ? 5 : null);
        // isCancel 0 marks a live user, the state getPhoneUser looks for.
        user.setIsCancel(0);
        smartUserService.save(user);
        return user;
    }

    /**
     * Builds the userIds body used by the delete, move and logoff endpoints, listing the ids in
     * argument order.
     */
    protected static Map<String, Object> ids(SmartUser... users) {
        return Collections.singletonMap("userIds", java.util.Arrays.stream(users).map(SmartUser::getId).collect(java.util.stream.Collectors.toList()));
    }

    protected SmartUser byCardNo(String cardNo) {
        // Finds a user by the card_no column; the suffix s keeps the value unique between tests.
        return smartUserService.getOne(new com.baomidou.mybatisplus.core.conditions.query.QueryWrapper<SmartUser>().eq("card_no", cardNo));
    }

    /** The query of the last call of a Seewo path. */
    protected static JSONObject lastQuery(String path) {
        List<JSONObject> calls = SeewoPlatform.requests(path);
        // Fails with the path as its message when no request was logged for that path.
        assertTrue(calls.size() > 0, path);
        // The query object sits under requestBody of the latest logged request.
        return calls.get(calls.size() - 1).getJSONObject("requestBody").getJSONObject("query");
    }

    protected static JSONObject lastPhoto() {
        JSONArray photos = lastQuery("/seewo-yunban-api/photo-service/save-photos").getJSONArray("photoList");
        return photos.getJSONObject(photos.size() - 1);
    }
}
