/*
 * Drives each user-import endpoint with workbooks and a zip built in memory, posted as multipart
 * requests from MockMvcRequestBuilders. It then checks the saved users and family index rows, what
 * reached the SeewoStudents, SeewoPlatform and Baisheng maps and request logs, and the files under
 * the Cos root. sheet writes rows into a one-sheet .xlsx or .xls. importFile posts that sheet with
 * a matching file name and content type. data and perform, which come with the shared fixtures
 * from UsersFixture, read the response.
 */
package com.template;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.seewo.open.sdk.SeewoPlatform;
import com.seewo.open.sdk.SeewoStudents;
import com.template.model.enumModel.eFileType;
import com.template.model.pojo.SmartDepartment;
import com.template.model.pojo.SmartFamilyIndex;
import com.template.model.pojo.SmartTimeGroup;
import com.template.model.pojo.SmartUser;
import com.template.services.SmartUploadService;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.multipart.MultipartFile;
import stubs.Baisheng;
import stubs.Cos;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

/** User imports: each import endpoint on a sheet or zip built here. */
class UserImportTest extends UsersFixture {
    /**
     * Student sheet header, in which column index 2 must read 学号. The array is static and mutable:
     * importExcelUsers changes that cell for one sheet and restores it, and importZipUsers builds
     * its sheet from the same array.
     */
    private static final String[] STUDENT_HEADER = {"年级", "班级", "学号", "姓名", "性别", "民族", "身份证", "照片", "常规时间组",
            "住址", "联系电话", "家属", "家属与本人关系", "联系电话2", "家属2", "家属与本人关系2"};

    @Autowired
    private SmartUploadService smartUploadService;

    @Test
    void importExcelUsers() throws Exception {
        // One student row with two relatives, which should yield two affiliated parent users and
        // two family index entries.
        byte[] students = sheet(true, STUDENT_HEADER, new String[]{grade.getName(), class1.getName(), "X" + s, "学生甲", "男", "汉",
                "IDX" + s, "a.jpg", timeGroup.getName(), "住址", "138" + s, "甲父", "父亲", "139" + s, "甲母", "母亲"});
        assertEquals("导入成功", data(importFile("importExcelUsers", students, true, "https://images.example/a.jpg")));
        SmartUser student = byCardNo("X" + s);
        assertEquals(class1.getId(), student.getSchoolClass());
        // The student uid recorded locally must match the one held for the same 学号 in
        // SeewoStudents.
        assertEquals(SeewoStudents.STUDENTS.get("X" + s).getString("userUid"), student.getXwStudentUid());
        assertEquals("学生甲", Baisheng.STUDENTS.get(student.getBsStudentNo()).get("student_name"));
        List<SmartUser> parents = smartUserService.getAffiliateList(student.getId());
        assertEquals(2, parents.size());
        List<SmartFamilyIndex> index = smartFamilyIndexService.querySmartFamilyByCardNo("X" + s);
        // The second family index entry carries the phone of the second relative, from the 联系电话2
        // column.
        assertEquals("139" + s, index.get(1).getParentPhone());
        // The last parent batch request must carry both relatives for the first student.
        assertEquals(2, lastQuery("/seewo-yunban-api/parent-service/batch-save-or-update-parents")
                .getJSONArray("studentParents").getJSONObject(0).getJSONArray("parents").size());

        // Creates the 班主任 department under root only when none exists, so repeated runs add no
        // duplicate. The first teacher row names this department.
        if (smartDepartmentService.list(new QueryWrapper<SmartDepartment>().eq("name", "班主任")).isEmpty()) {
            SmartDepartment masters = new SmartDepartment();
            masters.setName("班主任");
            masters.setParentId(root.getId());
            masters.setBsDepartmentNo("bsd-master");
            smartDepartmentService.save(masters);
        }
        // more than one batch (100) of teachers: the class master is set once
        String[][] rows = new String[103][];
        rows[0] = new String[]{"学校名称", "部门编码", "部门名称", "教师编码", "姓名", "性别", "联系电话", "管理班级",
                "民族", "身份证(允许为空）", "照片", "常规时间组", "住址"};
        rows[1] = new String[]{"学校", "01", "班主任", "", "班主任甲", "女", "132" + s, class1.getName(), "汉", "", "t.jpg", "", ""};
        rows[2] = new String[]{"学校", "02", teacherDept.getName(), "", "老师乙", "男", "133" + s, "", "汉", "", "t.jpg", "", ""};
        for (int i = 3; i < rows.length; i++) {
            // The phone is built from the row index, so each of the 101 filler teachers gets its
            // own number.
            rows[i] = new String[]{"学校", "02", teacherDept.getName(), "", "老师" + i, "男", "9" + i + s, "", "汉", "", "t.jpg", "", ""};
        }
        // Request count taken before the import. Exactly one more class-master request must
        // follow, even though the teachers span two batches.
        int masters = SeewoPlatform.requests("/seewo-yunban-api/teacher-service/batch-set-class-masters").size();
        // Teachers go in as .xls and the students above as .xlsx, so both workbook formats pass
        // through the endpoint.
        byte[] teachers = sheet(false, rows);
        assertEquals("导入成功", data(importFile("importExcelUsers", teachers, false, "https://images.example/t.jpg")));
        assertEquals(masters + 1, SeewoPlatform.requests("/seewo-yunban-api/teacher-service/batch-set-class-masters").size());
        SmartUser master = byCardNo("132" + s);
        assertEquals("班主任甲", Baisheng.STAFF.get(master.getBsStaffCode()).get("staff_name"));
        // The ordinary teacher must be filed under teacherDept's department number.
        assertEquals(teacherDept.getBsDepartmentNo(), Baisheng.STAFF.get(byCardNo("133" + s).getBsStaffCode()).get("department_no"));
        JSONObject setMaster = lastQuery("/seewo-yunban-api/teacher-service/batch-set-class-masters");
        // The class-master request names class1's uid and lists the master's phone first.
        assertEquals(class1.getClassUid(), setMaster.getString("classUid"));
        assertEquals("132" + s, setMaster.getJSONArray("userPhones").getString(0));

        // Replacing the 学号 header with 学籍号 must make the import reject the sheet with a message.
        // The shared array is restored at once because importZipUsers reads it.
        STUDENT_HEADER[2] = "学籍号";
        byte[] wrong = sheet(true, STUDENT_HEADER, new String[]{grade.getName()});
        STUDENT_HEADER[2] = "学号";
        assertEquals("导入数据第二列为学号", importFile("importExcelUsers", wrong, true, "x").getString("message"));
    }

    @Test
    void importExcelFamilys() throws Exception {
        // Thirteen cells, with only indexes 4, 10 and 12 filled. The rest stay null, which POI's
        // setCellValue(String) writes as blank cells.
        String[] row = new String[13];
        row[4] = "FA" + s;
        row[10] = "131" + s;
        row[12] = "130" + s;
        // The data row sits at sheet row 3, after a 家庭信息 title row and two rows of one empty cell
        // each.
        byte[] families = sheet(true, new String[]{"家庭信息"}, new String[]{""}, new String[]{""}, row);
        assertEquals("操作成功", data(importFile("importExcelFamilys", families, true, null)));
        List<SmartFamilyIndex> index = smartFamilyIndexService.querySmartFamilyByCardNo("FA" + s);
        // The first index entry carries the phone from cell 10, and the second has indexData 1.
        assertEquals("131" + s, index.get(0).getParentPhone());
        assertEquals(1, index.get(1).getIndexData());
    }

    @Test
    void importExcelUpdateUsers() throws Exception {
        SmartUser student = addStudent("更新前", "UP" + s);
        SmartTimeGroup late = new SmartTimeGroup();
        late.setName("晚归" + s);
        late.setBsno("late" + s);
        smartTimeGroupService.save(late);
        // An .xls sheet with a title row, a header row, then one row. That row gives the student's
        // existing uid, code and 学号 together with a new name, class2 and the new time group by
        // name.
        byte[] update = sheet(false, new String[]{"学生更新"},
                new String[]{"序号", "希沃编号", "百胜编号", "学号", "姓名", "班级", "时间组"},
                new String[]{"1", student.getXwStudentUid(), student.getBsStudentNo(), "UP" + s, "更新后", class2.getName(), late.getName()});
        assertEquals("导入成功", data(importFile("importExcelUpdateUsers", update, false, null)));
        SmartUser saved = smartUserService.getSmartById(student.getId());
        assertEquals("更新后", saved.getName());
        assertEquals(class2.getId(), saved.getSchoolClass());
        assertEquals(late.getId(), saved.getTimeGroupId());
        // The new name and class must reach both student maps, and the time group is sent there as
        // its bsno rather than its name.
        assertEquals("更新后", SeewoStudents.STUDENTS.get("UP" + s).getString("studentName"));
        assertEquals(class2.getBsClassNo(), Baisheng.STUDENTS.get(student.getBsStudentNo()).get("classtab_no"));
        assertEquals("late" + s, Baisheng.STUDENTS.get(student.getBsStudentNo()).get("student_tgno"));
    }

    @Test
    void importExcelUserBsno() throws Exception {
        SmartUser student = saveUser(2, "编码生", "BS" + s, studentDept);
        // Class and 序号 are left empty. After the import, the saved student's bsStudentNo must
        // equal the 学生编码 cell.
        byte[] codes = sheet(true, new String[]{"年级", "班级", "序号", "学号", "姓名", "学生编码"},
                new String[]{grade.getName(), "", "", "BS" + s, "编码生", "CODE" + s});
        assertEquals("导入成功", data(importFile("importExcelUserBsno", codes, true, null)));
        assertEquals("CODE" + s, smartUserService.getSmartById(student.getId()).getBsStudentNo());
    }

    @Test
    void importZipUsers() throws Exception {
        byte[] people = sheet(true, STUDENT_HEADER, new String[]{grade.getName(), class1.getName(), "ZP" + s, "压缩生", "女", "汉",
                "", "照片" + s + ".jpg", "", "", "", "", "", "", "", ""});
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Entry names are encoded in GBK instead of ZipOutputStream's default UTF-8.
        try (ZipOutputStream out = new ZipOutputStream(zip, Charset.forName("GBK"))) {
            out.putNextEntry(new ZipEntry("人员信息采集表.xlsx"));
            out.write(people);
            // The photo entry sits under 人脸照片 with the same file name as the sheet's 照片 cell.
            out.putNextEntry(new ZipEntry("人脸照片/照片" + s + ".jpg"));
            out.write(PHOTO);
        }
        // Posted directly rather than through importFile, because the upload is a zip and no
        // headImage is sent.
        assertEquals("导入成功", data(perform(multipart(API + "importZipUsers")
                .file(new MockMultipartFile("file", "users.zip", "application/zip", zip.toByteArray())))));
        assertEquals("压缩生", byCardNo("ZP" + s).getName());
        // The photo bytes must be stored unchanged under excelModel/人脸照片/ in the Cos root, with a
        // public-read ACL.
        assertArrayEquals(PHOTO, Files.readAllBytes(Cos.ROOT.resolve("excelModel/人脸照片/照片" + s + ".jpg")));
        assertEquals("public-read", Cos.ACLS.get("excelModel/人脸照片/照片" + s + ".jpg"));
        // Every object whose ACL was set must lie under excelModel/.
        assertTrue(Cos.ACLS.keySet().stream().allMatch(key -> key.startsWith("excelModel/")));
    }

    @Test
    void uploadedFileCanBeDeleted() throws Exception {
        // The name contains a space and parentheses, so both the upload and the delete by name
        // must resolve the same stored key.
        String name = "照片 " + s + "(1).jpg";
        smartUploadService.upload(new MultipartFile[]{new MockMultipartFile("file", name, "image/jpeg", PHOTO)});
        assertTrue(Files.exists(Cos.ROOT.resolve("excelModel/" + name)));
        smartUploadService.deleteByFileName(name);
        assertFalse(Files.exists(Cos.ROOT.resolve("excelModel/" + name)));
    }

    /** A one-sheet workbook (.xlsx or .xls) of the given rows. */
    private static byte[] sheet(boolean xlsx, String[]... rows) throws Exception {
        // try-with-resources closes the workbook after its bytes are written. Rows may differ in
        // length, and each cell is written as a string.
        try (Workbook workbook = xlsx ? new XSSFWorkbook() : new HSSFWorkbook()) {
            Sheet sheet = workbook.createSheet();
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++) {
                    row.createCell(c).setCellValue(rows[r][c]);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            workbook.write(out);
            return out.toByteArray();
        }
    }

    /**
     * The content type from eFileType and the users.xlsx or users.xls file name both follow the
     * xlsx flag. headImage is sent only when it is non-null.
     */
    private JSONObject importFile(String job, byte[] file, boolean xlsx, String headImage) throws Exception {
        String type = xlsx ? eFileType.Xlsx.getValue() : eFileType.Xls.getValue();
        org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder request = multipart(API + job)
                .file(new MockMultipartFile("file", xlsx ? "users.xlsx" : "users.xls", type, file));
        if (headImage != null) {
            request.param("headImage", headImage);
        }
        return perform(request);
    }
}
