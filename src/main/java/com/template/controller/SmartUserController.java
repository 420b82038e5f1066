/*
 * Manages a school's users (students, teachers and parents): it creates, edits, logs off, deletes,
 * imports, exports and lists them, and mirrors each change into two remote systems. One is the
 * Seewo open platform, reached through its SDK client. The other is a BS service, reached by HTTP
 * posts that carry AES-encrypted data and an MD5 signature. Endpoints check their input and
 * resolve grades, classes, departments and time groups through the injected services. They then
 * call the Seewo* and bs* helpers, and in the sync flows they stop at the first failed helper
 * result and return its message. SmartFamilyIndex rows record which slot (0 to 3) each parent
 * phone holds under a student's card number, and the Seewo parent calls use these slots.
 */
package com.template.controller;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.ObjectUtils;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qcloud.cos.utils.IOUtils;
import com.seewo.open.sdk.DefaultSeewoClient;
import com.seewo.open.sdk.SeewoClient;
import com.seewo.open.sdk.auth.Account;
import com.template.annotation.DESRespondSecret;
import com.template.api.SmartUserControllerAPI;
import com.template.common.utils.AesTestOne;
import com.template.common.utils.AesUtils;
import com.template.common.utils.CommonUtil;
import com.template.common.utils.ExcelUtils;
import com.template.common.utils.FileUtils;
import com.template.common.utils.RequestUtils;
import com.template.common.utils.TimeExchange;
import com.template.common.utils.imageUtils;
import com.template.common.utils.paramUtils;
import com.template.config.ControlConfig;
import com.template.config.SeewoConfig;
import com.template.model.enumModel.eDuties;
import com.template.model.enumModel.eFileType;
import com.template.model.enumModel.eIdentityStatu;
import com.template.model.enumModel.eLogOff;
import com.template.model.enumModel.eSeewoUserType;
import com.template.model.enumModel.eSexStatu;
import com.template.model.pojo.SmartAuthority;
import com.template.model.pojo.SmartClass;
import com.template.model.pojo.SmartDepartment;
import com.template.model.pojo.SmartDuties;
import com.template.model.pojo.SmartFamilyIndex;
import com.template.model.pojo.SmartGrade;
import com.template.model.pojo.SmartIdentity;
import com.template.model.pojo.SmartTimeGroup;
import com.template.model.pojo.SmartUser;
import com.template.model.request.bindStudentRequest;
import com.template.model.request.changeDepartmentRequest;
import com.template.model.request.insertSmartUserRequest;
import com.template.model.request.setUserTimeGroupRequest;
import com.template.model.request.updateSmartUserRequest;
import com.template.model.request.useridsRequest;
import com.template.model.result.CommonResult;
import com.template.model.result.PageUtils;
import com.template.model.seewo.ParentServiceBatchSaveOrUpdateParentsParam;
import com.template.model.seewo.ParentServiceBatchSaveOrUpdateParentsRequest;
import com.template.model.seewo.ParentServiceBatchSaveOrUpdateParentsResult;
import com.template.model.seewo.ParentServiceRemoveStudentParentConditionParam;
import com.template.model.seewo.ParentServiceRemoveStudentParentConditionRequest;
import com.template.model.seewo.ParentServiceRemoveStudentParentConditionResult;
import com.template.model.seewo.PhotoServiceSavePhotosParam;
import com.template.model.seewo.PhotoServiceSavePhotosRequest;
import com.template.model.seewo.PhotoServiceSavePhotosResult;
import com.template.model.seewo.StudentServiceBatchSaveClassStudentsParam;
import com.template.model.seewo.StudentServiceBatchSaveClassStudentsRequest;
import com.template.model.seewo.StudentServiceBatchSaveClassStudentsResult;
import com.template.model.seewo.StudentServiceRemoveClassStudentsParam;
import com.template.model.seewo.StudentServiceRemoveClassStudentsRequest;
import com.template.model.seewo.StudentServiceRemoveClassStudentsResult;
import com.template.model.seewo.StudentServiceUpdateStudentInfoParam;
import com.template.model.seewo.StudentServiceUpdateStudentInfoRequest;
import com.template.model.seewo.StudentServiceUpdateStudentInfoResult;
import com.template.model.seewo.TeacherServiceBatchRemoveClassMastersParam;
import com.template.model.seewo.TeacherServiceBatchRemoveClassMastersRequest;
import com.template.model.seewo.TeacherServiceBatchRemoveClassMastersResult;
import com.template.model.seewo.TeacherServiceBatchRemoveTeachersParam;
import com.template.model.seewo.TeacherServiceBatchRemoveTeachersRequest;
import com.template.model.seewo.TeacherServiceBatchRemoveTeachersResult;
import com.template.model.seewo.TeacherServiceBatchSaveOrUpdateTeacherParam;
import com.template.model.seewo.TeacherServiceBatchSaveOrUpdateTeacherRequest;
import com.template.model.seewo.TeacherServiceBatchSaveOrUpdateTeacherResult;
import com.template.model.seewo.TeacherServiceBatchSetClassMastersParam;
import com.template.model.seewo.TeacherServiceBatchSetClassMastersRequest;
import com.template.model.seewo.TeacherServiceBatchSetClassMastersResult;
import com.template.model.vo.AffiliateParentVo;
import com.template.model.vo.AffiliateUserVo;
import com.template.model.vo.BsClassVo;
import com.template.model.vo.BsDeleteStudentVo;
import com.template.model.vo.BsStaffNoVo;
import com.template.model.vo.BsStaffVo;
import com.template.model.vo.BsStudentNoVo;
import com.template.model.vo.BsStudentVo;
import com.template.model.vo.BsTimeGroupNoListVo;
import com.template.model.vo.BsTimeGroupNoVo;
import com.template.model.vo.BsTimeGroupVo;
import com.template.model.vo.ClassUserDetailVo;
import com.template.model.vo.ClassUserVo;
import com.template.model.vo.DepartmentTreeVo;
import com.template.model.vo.ParentOfStudentsVo;
import com.template.model.vo.SmartUserVo;
import com.template.model.vo.TimeGroupVo;
import com.template.model.vo.UserDeleteVo;
import com.template.model.vo.UserVo;
import com.template.model.vo.WechatUserVo;
import com.template.model.vo.XwBodyVo;
import com.template.model.vo.deleteUserVo;
import com.template.services.SmartAuthorityService;
import com.template.services.SmartClassService;
import com.template.services.SmartDepartmentService;
import com.template.services.SmartDutiesService;
import com.template.services.SmartFamilyIndexService;
import com.template.services.SmartGradeService;
import com.template.services.SmartIdentityService;
import com.template.services.SmartTimeGroupService;
import com.template.services.SmartUploadService;
import com.template.services.SmartUserService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.Year;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@DESRespondSecret
public class SmartUserController implements SmartUserControllerAPI {

    /**
     * Supplies the Seewo app id, app secret and school id. Each Seewo call builds its client
     * account from the first two and puts the app id and school id into the query as appId and
     * schoolUid or unitUid.
     */
    @Resource
    private SeewoConfig seewoConfig;

    /**
     * Supplies the BS app id, school code, app secret and base URL. Each BS helper appends an
     * endpoint path such as student/create to getUrl(), so the base URL must end where a path can
     * be appended directly. The app secret is both the AES key and the last part of the signed
     * string.
     */
    @Resource
    private ControlConfig controlConfig;

    /**
     * Main persistence service for SmartUser rows. Nearly every endpoint loads, saves or counts
     * users through it, and the batch update and save calls report success as a boolean that the
     * endpoints turn into ok or fail.
     */
    @Autowired
    private SmartUserService smartUserService;

    @Autowired
    private SmartGradeService smartGradeService;

    @Autowired
    private SmartClassService smartClassService;

    @Autowired
    private SmartUploadService smartUploadService;

    @Autowired
    private SmartDutiesService smartDutiesService;

    @Autowired
    private SmartDepartmentService smartDepartmentService;

    @Autowired
    private SmartIdentityService smartIdentityService;

    /**
     * Time groups link a local id to a BS time group number (bsno). eGroupTime uses this service
     * to turn the local id on a user into the tgno field of every BS student and staff payload.
     */
    @Autowired
    private SmartTimeGroupService smartTimeGroupService;

    @Autowired
    private SmartAuthorityService smartAuthorityService;

    /**
     * Persists the family slot rows: student card number, parent phone and slot index. Seewo
     * accepts at most four parents per student, and the code enforces this by counting these rows.
     */
    @Autowired
    private SmartFamilyIndexService smartFamilyIndexService;

    /**
     * Records each Seewo request before invoke and each response after it, as toString output.
     */
    private static Logger logger = LoggerFactory.getLogger(SmartUserController.class);

    /**
     * Removes only the BS record of the given user through bsDeleteStudent, which reads just the
     * stored BS student number. The local row and any Seewo records stay as they are, and the
     * helper's result is not passed back: the endpoint answers ok whatever BS replied.
     */
    @Override
    /**
     * 测试用户删除
     * @param userId 测试使用的用户ID
     * @return
     * @throws Exception
     */
    public CommonResult testDeleteUserById(int userId) throws Exception {
        SmartUser user = smartUserService.getSmartById(userId);
        bsDeleteStudent(user);
        return CommonResult.ok();
    }

    @Override
    /**
     * 批量插入用户照片
     *
     * @return
     * @throws JsonProcessingException
     */
    public CommonResult insertSmartUserPhoto() throws JsonProcessingException {

        // The student user type is passed to every batch, so each photo is sent with the student's
        // card number as its user code.
        Integer userType = eSeewoUserType.Student.getValue();
        // Seewo客户端初始化
        SeewoClient seewoClient = new DefaultSeewoClient(new Account(seewoConfig.getAppId(), seewoConfig.getAppSecret()));

        // 查询数据库中所有的学生信息（包括头像）
        List<SmartUser> students = smartUserService.queryStudentDatas();
        // One photo entry per student holds the stored head image URL and the card number, in the
        // order queryStudentDatas returns them.
        List<PhotoServiceSavePhotosParam.ThirdSavePhotoQuery> photoList = new ArrayList<>();

        for (SmartUser student : students) {
            // 组装数据结构
            PhotoServiceSavePhotosParam.ThirdSavePhotoQuery photo = new PhotoServiceSavePhotosParam.ThirdSavePhotoQuery();
            photo.setPhotoUrl(student.getHeadImage());
            photo.setUserCode(student.getCardNo());
            photoList.add(photo);
        }

        // 数据批量上传到Seewo，每1000条为一批
        int num = (int) Math.ceil(photoList.size() / 1000.0);
        // The batch count rounds up. With 2500 photos num is 3, and the batches cover the index
        // ranges 0-1000, 1000-2000 and 2000-2500. With no students num is 0, no request is sent,
        // and the method reports success.
        for (int count = 1; count <= num; count++) {
            int startIndex = (count - 1) * 1000;
            int endIndex = count * 1000;
            // 最后一批数据
            if (count == num) {
                // The last batch is clipped to the list size so subList never passes the end of
                // the list.
                endIndex = photoList.size();
            }
            // subList returns a view of photoList, not a copy. This is safe here because photoList
            // is not changed while the batches are sent.
            List<PhotoServiceSavePhotosParam.ThirdSavePhotoQuery> currentPhotoList = photoList.subList(startIndex,
                    endIndex);
            // 文件上传
            CommonResult result = SeewoInsertBatchPhoto(seewoClient, currentPhotoList, userType);
            // The first failed batch ends the upload with that batch's result, and the batches
            // already sent stay on Seewo.
            if (!result.isSuccess()) {
                return result;
            }
        }
        return CommonResult.ok("图片上传成功");
    }

    /**
     * Reads an xlsx sheet of grade, card number, name and BS student number, then writes the BS
     * number onto each local student whose card number and name both equal a row. Only students in
     * grades named by the file are loaded. Every loaded student goes into the batch update,
     * whether a row matched it or not.
     */
    @Override
    /**
     * 将excel中存储的学生编码更新到对应学生
     *
     * @param excelFile excel信息
     * @return
     * @throws IOException
     */
    public CommonResult importExcelUserBsno(MultipartFile excelFile) throws IOException {
        // 判断文件是否可读
        if (excelFile.isEmpty() || excelFile.getSize() == 0)
            return CommonResult.fail("压缩包中的excel文件不能为空");
        // 解析excel文件
        List<SmartUser> result = new ArrayList<>();
        // Only the content type equal to eFileType.Xlsx is parsed, and any other type takes the
        // final else branch. The type comes from the upload metadata, not from the file bytes.
        String ContentType = excelFile.getContentType();
        InputStream inputStream = excelFile.getInputStream();
        if (ContentType.equals(eFileType.Xlsx.getValue())) {
            CommonResult<List<SmartUser>> resultData = readBsXlsx(inputStream);
            if (!resultData.isSuccess()) {
                return resultData;
            }
            // On success readBsXlsx always returns a list, possibly empty. An empty list gives no
            // grade ids, so the method skips the update and still reports 导入成功.
            result = resultData.getData();
            if (result == null)
                return CommonResult.fail("文档内容为空，导入失败");
            // 更新学生的学生编码
            List<String> gradeIds = result.stream().map(SmartUser::getGrade).distinct().collect(Collectors.toList());
            // The grade values are grade ids stored as strings by readBsXlsx from the matched
            // SmartGrade, so the query receives ids and not grade names.
            if (gradeIds != null && gradeIds.size() > 0) {
                // 查询相应年级下的所有学生
                List<SmartUser> users = smartUserService.queryStudentsByGrade(gradeIds);
                for (SmartUser user : users) {
                    // This is a linear scan of the parsed rows for each database student, so n
                    // students and m rows cost n*m comparisons. A student matches only if both the
                    // card number and the name are exactly equal.
                    Optional<SmartUser> excelUser = result.stream()
                            .filter(e -> e.getCardNo().equals(user.getCardNo())
                                    && e.getName().equals(user.getName()))
                            .findFirst();
                    if (excelUser != null && excelUser.isPresent()) {
                        // Only the BS student number is copied from the row. A student with no
                        // matching row keeps its current value but is still written back in the
                        // batch below.
                        user.setBsStudentNo(excelUser.get().getBsStudentNo());
                    }
                }
                if (users != null && users.size() > 0) {
                    // A false result from the batch update fails the whole import, and the message
                    // does not say which row caused it.
                    boolean insertData = smartUserService.updateUserBatchById(users);
                    if (!insertData) {
                        return CommonResult.fail("导入失败");
                    }
                }
            }
            return CommonResult.ok("导入成功");
        } else {
            return CommonResult.fail("用户导入只支持Xlsx");
        }
    }

    /**
     * 读取xlsx中存储的数据
     */
    private CommonResult<List<SmartUser>> readBsXlsx(InputStream inputStream) throws IOException {
        // Parses the first sheet. Row 0 must carry the headers 年级, 学号, 姓名 and 学生编码 in columns 0,
        // 3, 4 and 5; columns 1 and 2 are never read. Each later non-null row becomes one
        // SmartUser with grade id, name, card number and BS number. The first invalid row ends
        // parsing with a message naming the student.
        List<SmartUser> users = new ArrayList<>();
        // Holds the card numbers seen so far, so each new row can be checked against all earlier
        // rows.
        List<String> cardNos = new ArrayList<>();

        // The workbook is built outside the try block. If POI cannot parse the stream, its
        // exception reaches the caller instead of turning into the template message below.
        XSSFWorkbook sheets = new XSSFWorkbook(inputStream);

        // 获取年级信息
        List<SmartGrade> grades = smartGradeService.list(null);

        XSSFSheet sheetAt = sheets.getSheetAt(0);
        // DataFormatter returns a cell's displayed text and returns an empty string for a missing
        // cell, so the equals tests below never see null.
        DataFormatter dataFormatter = new DataFormatter();
        try {
            // getLastRowNum is zero-based, hence the +1 to include the last row. Rows that POI
            // reports as null are skipped silently.
            for (int rowNum = 0; rowNum < sheetAt.getLastRowNum() + 1; rowNum++) {
                XSSFRow row = sheetAt.getRow(rowNum);
                if (row != null) {
                    if (rowNum == 0) {
                        // 第一行需要是标题：年级、学号、姓名、学生编码
                        String schoolClass = dataFormatter.formatCellValue(row.getCell(0));
                        if (!schoolClass.equals("年级")) {
                            return CommonResult.fail("导入数据第一列为年级");
                        }
                        String cardNo = dataFormatter.formatCellValue(row.getCell(3));
                        if (!cardNo.equals("学号")) {
                            return CommonResult.fail("导入数据第四列为学号");
                        }
                        String name = dataFormatter.formatCellValue(row.getCell(4));
                        if (!name.equals("姓名")) {
                            return CommonResult.fail("导入数据第五列为姓名");
                        }
                        String sex = dataFormatter.formatCellValue(row.getCell(5));
                        if (!sex.equals("学生编码")) {
                            return CommonResult.fail("导入数据第六列为学生编码");
                        }
                    } else {
                        SmartUser user = new SmartUser();
                        // 姓名
                        String name = dataFormatter.formatCellValue(row.getCell(4));
                        if (ObjectUtils.isEmpty(name)) {
                            // rowNum is zero-based, so the message adds 1. The sheet's sixth row
                            // (rowNum 5) is reported as 第6条.
                            return CommonResult.fail("第" + (rowNum + 1) + "条数据的姓名不能为空");
                        }
                        // 所在年级（必填）
                        String schoolGrade = dataFormatter.formatCellValue(row.getCell(0));
                        if (ObjectUtils.isEmpty(schoolGrade)) {
                            return CommonResult.fail(name + "的年级不能为空");
                        }
                        // 学号（必填）
                        String cardNo = dataFormatter.formatCellValue(row.getCell(3));
                        if (ObjectUtils.isEmpty(cardNo)) {
                            return CommonResult.fail(name + "的学号不能为空");
                        } else {
                            if (!ObjectUtils.isEmpty(cardNo)) {
                                cardNos.add(cardNo);
                            }
                        }
                        // 判断sheet内是否有重复的数据
                        if (cardNos.stream().distinct().count() != cardNos.size()) {
                            return CommonResult.fail("导入的Excel中，" + name + "的学号：" + cardNo + "存在重复数据");
                        }
                        // 学生编码（必填项）
                        String studentNo = dataFormatter.formatCellValue(row.getCell(5));
                        if (ObjectUtils.isEmpty(studentNo)) {
                            return CommonResult.fail(name + "的学生编码不能为空");
                        }
                        // 年级
                        Optional<SmartGrade> oGrade = grades.stream().filter(e -> e.getName().equals(schoolGrade))
                                .findFirst();
                        // The grade text must exactly equal a SmartGrade name. The grade's id, not
                        // its name, is stored on the user as text.
                        if (oGrade == null || !oGrade.isPresent()) {
                            return CommonResult.fail(name + "的年级数据无效，导入失败");
                        }
                        Integer gradeId = oGrade.get().getId();
                        user.setGrade(String.valueOf(gradeId));
                        user.setName(name);
                        user.setBsStudentNo(studentNo);
                        user.setCardNo(cardNo);
                        users.add(user);
                    }
                }// 结束不为空的row
            }// 结束rownum循环
        } catch (Exception e) {
            // Any runtime failure while reading cells is reported as a template format error, and
            // the original exception is dropped.
            return CommonResult.fail("请按模板格式导入数据");
        }
        return CommonResult.ok(users);
    }

    /**
     * Reads parent phones for each student card number from an xlsx sheet and saves them as new
     * family slot rows in one batch. Rows already stored for the same students are neither checked
     * nor replaced.
     */
    @Override
    /**
     * 导入家庭关系数据
     * @param excelFile
     * @return
     */
    public CommonResult importExcelFamilys(MultipartFile excelFile) throws Exception {
        // 判断文件是否可读
        if (excelFile.isEmpty() || excelFile.getSize() == 0)
            return CommonResult.fail("压缩包中的excel文件不能为空");
        // 解析excel文件
        List<SmartFamilyIndex> result = new ArrayList<>();
        InputStream inputStream = excelFile.getInputStream();
        // readFamilyXlsx always builds an XSSFWorkbook, so this endpoint effectively accepts only
        // xlsx content whatever the upload declares.
        CommonResult<List<SmartFamilyIndex>> resultData = readFamilyXlsx(inputStream);
        if (!resultData.isSuccess()) {
            return resultData;
        }
        result = resultData.getData();
        // 保存家庭关系数据
        boolean insertBatch = smartFamilyIndexService.saveBatch(result);
        return insertBatch ? CommonResult.ok("操作成功") : CommonResult.fail("操作失败");
    }

    /**
     * 读取xlsx中学生学号对应的家长电话
     */
    private CommonResult<List<SmartFamilyIndex>> readFamilyXlsx(InputStream inputStream) throws IOException {
        // Data starts at row index 3, the fourth sheet row. Row 0 is never visited, and rows 1 and
        // 2 are passed over by the rowNum >= 3 test. For each row with a card number in column 4,
        // a phone in column 10 becomes slot 0 and a phone in column 12 becomes slot 1.
        List<SmartFamilyIndex> result = new ArrayList<>();

        XSSFWorkbook sheets = new XSSFWorkbook(inputStream);
        XSSFSheet sheetAt = sheets.getSheetAt(0);
        DataFormatter dataFormatter = new DataFormatter();

        try {
            for (int rowNum = 1; rowNum < sheetAt.getLastRowNum() + 1; rowNum++) {
                XSSFRow row = sheetAt.getRow(rowNum);
                if (row != null) {
                    // 从第4行开始（下标从0开始）
                    if (rowNum >= 3) {
                        // 学号
                        String cardNo = dataFormatter.formatCellValue(row.getCell(4));
                        // Rows without a card number are skipped without an error.
                        if (!ObjectUtils.isEmpty(cardNo)) {
                            String phone1 = dataFormatter.formatCellValue(row.getCell(10));
                            if (!ObjectUtils.isEmpty(phone1)) {
                                SmartFamilyIndex index = new SmartFamilyIndex();
                                index.setStudentNo(cardNo);
                                index.setParentPhone(phone1);
                                // The first phone column always gets slot 0, even if the student
                                // already has family rows, because slots are not looked up in the
                                // database here.
                                index.setIndexData(0);
                                result.add(index);
                            }
                            String phone2 = dataFormatter.formatCellValue(row.getCell(12));
                            if (!ObjectUtils.isEmpty(phone2)) {
                                SmartFamilyIndex index = new SmartFamilyIndex();
                                index.setStudentNo(cardNo);
                                index.setParentPhone(phone2);
                                index.setIndexData(1);
                                result.add(index);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any read failure inside the loop is reported as a template format error.
            return CommonResult.fail("请按模板格式导入数据");
        }
        return CommonResult.ok(result);
    }

    /**
     * Accepts a zip that holds one 人员信息采集表 spreadsheet and face photos under a 人脸照片 path. It
     * uploads the photos, links each user to the uploaded URL equal to the fixed headImage prefix
     * plus the file name from the sheet's photo column, and saves all parsed users locally in one
     * batch. No Seewo or BS call is made on this path.
     */
    @Override
    @DESRespondSecret(validated = true)
    /**
     * 导入批量用户（核心点是先处理头像）
     *
     * @param zipFile excel、image存储的压缩包
     * @return
     */
    public CommonResult importZipUsers(MultipartFile zipFile) throws IOException {
        // 解析excel文件
        List<SmartUser> result = new ArrayList<>();
        // Holds the spreadsheet entry. If several entries match the name test, the last one read
        // wins.
        MultipartFile excelFile = null;
        List<MultipartFile> multipartFileHashMap = new ArrayList<>();
        // Records which reader to use. The choice follows the entry's file suffix, not a content
        // type.
        String excelStr = null;
        // zip文件解压
        if (zipFile != null) {
            ByteArrayOutputStream byteOut = null;
            // 获取zip文件输入流
            ZipInputStream zipIn = null;
            try {
                ZipEntry zipEntry = null;
                // Entry names are decoded as GBK, so the Chinese markers tested below compare
                // correctly for archives whose names are stored in that encoding.
                zipIn = new ZipInputStream(zipFile.getInputStream(), Charset.forName("GBK"));
                //判断zip文件中分别是图片和excel，如果类型不是excel或者正常图片格式则不管并继续下一个文件
                while ((zipEntry = zipIn.getNextEntry()) != null) {
                    String fileName = zipEntry.getName();
                    // An entry counts as a photo only if its path contains 人脸照片 and ends in .jpg,
                    // .png or .jpeg. The suffix test is case-sensitive, so a name ending in .JPG
                    // is ignored.
                    if (fileName.contains("人脸照片") && (fileName.endsWith(".jpg") || fileName.endsWith(".png") || fileName.endsWith(".jpeg"))) {
                        byteOut = new ByteArrayOutputStream();
                        // IOUtils.copy reads the current entry to its end, and getNextEntry then
                        // moves on. Each entry gets a fresh buffer, so data from earlier entries
                        // is never mixed in.
                        IOUtils.copy(zipIn, byteOut);
                        InputStream inputStream = new ByteArrayInputStream(byteOut.toByteArray());
                        MultipartFile multipartFile = FileUtils.getMultipartFile(inputStream, fileName);
                        multipartFileHashMap.add(multipartFile);
                    } else if (fileName.contains("人员信息采集表")
                            && (fileName.endsWith(".xlsx") || fileName.endsWith(".xls"))) {
                        // The suffix set here decides later whether readXls or readXlsx parses the
                        // bytes.
                        excelStr = fileName.endsWith(".xlsx") ? "xlsx" : "xls";
                        byteOut = new ByteArrayOutputStream();
                        // 把zipIn的内容复制到byteOut中，字节转换
                        IOUtils.copy(zipIn, byteOut);
                        // 输入流
                        InputStream inputStream = new ByteArrayInputStream(byteOut.toByteArray());
                        // byteOut备份zipIn数据，并将流数据封装成MultipartFile
                        excelFile = FileUtils.getMultipartFile(inputStream, fileName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while walking the archive aborts the import before anything is
                // uploaded or saved.
                return CommonResult.fail("压缩包读取失败，请检查文件");
            } finally {
                // Only the last buffer is closed here. ByteArrayOutputStream holds no system
                // resource, so the earlier buffers need no close.
                if (byteOut != null) {
                    byteOut.close();
                }
                if (zipIn != null) {
                    zipIn.close();
                }
            }
        }
        // 判断文件是否可读
        if (excelFile == null || excelFile.isEmpty() || excelFile.getSize() == 0) {
            // This also covers an archive that had no matching spreadsheet entry at all.
            return CommonResult.fail("压缩包中的excel文件不能为空");
        }
        InputStream inputStream = excelFile.getInputStream();
        // excelStr is assigned together with excelFile, so once excelFile is non-null, excelStr
        // holds xls or xlsx.
        if (excelStr.equals("xls")) {
            CommonResult<List<SmartUser>> resultData = readXls(inputStream);
            if (!resultData.isSuccess()) {
                return resultData;
            }
            result = resultData.getData();
        } else {
            if (excelStr.equals("xlsx")) {
                CommonResult<List<SmartUser>> resultData = readXlsx(inputStream);
                if (!resultData.isSuccess()) {
                    return resultData;
                }
                result = resultData.getData();
            } else {
                return CommonResult.fail("用户导入只支持Xls、Xlsx");
            }
        }
        // 上传图片
        String uploadResult = smartUploadService.upload(multipartFileHashMap.toArray(new MultipartFile[0]));
        // The upload service returns all URLs in one comma-separated string. Arrays.asList over
        // the split is never null, so every user goes through the stream match below.
        List<String> uploadImages = Arrays.asList(uploadResult.split(","));
        // 将用户与头像对应
        for (SmartUser user : result) {
            // Each user's headImage still holds the photo file name read from the sheet. A user
            // with no matching uploaded URL keeps that raw name, and a parent row has no name to
            // match.
            Optional<String> headImage = uploadImages == null ? null
                    : uploadImages.stream()
                    .filter(e -> e.equals("https://files.example/headImage/" + user.getHeadImage()))
                    .findFirst();
            if (headImage != null && headImage.isPresent()) {
                user.setHeadImage(headImage.get());
            }
        }
        // 将已读取数据插入到数据库中
        boolean resultBool = smartUserService.saveBatch(result);
        // Students and their parent rows are saved together. Parent rows still hold the student's
        // card number in affiliate, whereas importExcelUsers rewrites it to student database ids.
        return resultBool ? CommonResult.ok("导入成功") : CommonResult.fail("导入失败");
    }

    @Override
    @DESRespondSecret(validated = true)
    /**
     * 指定用户注销
     * @param ur 需要注销的用户id
     * @param bindingResult
     * @return
     */
    public CommonResult logoffAccount(useridsRequest ur, BindingResult bindingResult) {
        // Validation errors from the bound request are returned as one message built by
        // paramUtils.
        if (bindingResult.hasErrors()) {
            String st = paramUtils.getParamError(bindingResult);
            return CommonResult.fail(st);
        }
        // If fewer rows are found than ids were sent, at least one id is unknown, and no user is
        // logged off.
        int user = smartUserService.getSmartUserCountByIds(ur.getUserIds());
        if (user != ur.getUserIds().size()) {
            return CommonResult.fail("用户信息已失效");
        }
        List<SmartUser> users = smartUserService.getSmartUserByIds(ur.getUserIds());
        // Only the isCancel flag changes. The users stay in the table and in the remote systems,
        // and updateSmartUserById clears the flag again.
        users.forEach(e -> e.setIsCancel(eLogOff.Logout.getValue()));
        if (smartUserService.updateUserBatchById(users)) return CommonResult.ok("注销成功");
        return CommonResult.fail("注销失败");
    }

    @Override
    @DESRespondSecret(validated = true)
    /**
     * 更换用户所属部门
     * @param cdr 目的部门id与需要移动的用户id
     * @param bindingResult
     * @return
     */
    public CommonResult changeDepartment(changeDepartmentRequest cdr, BindingResult bindingResult) {
        // Validation errors from the bound request are returned before any lookup.
        if (bindingResult.hasErrors()) {
            String st = paramUtils.getParamError(bindingResult);
            return CommonResult.fail(st);
        }
        List<SmartUser> users = smartUserService.getSmartUserByIds(cdr.getUserIds());
        if (users == null) {
            return CommonResult.fail("用户信息无效，移动失败！");
        }
        // A size mismatch means at least one id was not found, and then nobody is moved.
        if (users.size() != cdr.getUserIds().size()) {
            return CommonResult.fail("存在无效用户数据，移动失败！");
        }
        for (SmartUser user : users) {
            // Only departmentId changes. Seewo and BS are not told about the move.
            user.setDepartmentId(cdr.getDepartmentId());
        }
        boolean result = smartUserService.updateUserBatchById(users);
        return result ? CommonResult.ok("移动成功") : CommonResult.fail("移动失败");
    }

    /**
     * Imports students and their parents, or teachers, from one xls or xlsx sheet and pushes them
     * to Seewo and BS. headImage is a comma-separated list of uploaded photo URLs, and each sheet
     * photo name must match one of them. If the sheet yields any student the student branch runs,
     * otherwise every row is treated as a teacher. Remote records are created before the local
     * rows are saved, so an early return leaves the remote calls already made in place.
     */
    @DESRespondSecret(validated = true)
    @Override
    public CommonResult importExcelUsers(MultipartFile excelFile, String headImage) throws Exception {
        List<SmartUser> result = new ArrayList<>();
        // Local switches for the Seewo and BS sync blocks. Both are 1, so every sync block below
        // runs.
        int useXw = 1;
        int useBs = 1;
        if (excelFile.isEmpty() || excelFile.getSize() == 0) {
            return CommonResult.fail("压缩包中的excel文件不能为空");
        }

        // Dispatch depends on the content type sent with the upload, compared with the values held
        // in eFileType.
        String ContentType = excelFile.getContentType();
        InputStream inputStream = excelFile.getInputStream();

        if (ContentType.equals(eFileType.Xls.getValue())) {
            CommonResult<List<SmartUser>> resultData = readXls(inputStream);
            // The upload stream is closed right after parsing on each branch, including the
            // rejected type.
            inputStream.close();
            if (!resultData.isSuccess()) {
                return resultData;
            }
            result = resultData.getData();

        } else if (ContentType.equals(eFileType.Xlsx.getValue())) {
            CommonResult<List<SmartUser>> resultData = readXlsx(inputStream);
            inputStream.close();
            if (!resultData.isSuccess()) {
                return resultData;
            }
            result = resultData.getData();
        } else {
            inputStream.close();
            return CommonResult.fail("用户导入只支持Xls、Xlsx");
        }
        //校验头像
        List<String> uploadImages = Arrays.asList(headImage.split(","));
        // Sheet photo names become full URLs through the fixed images prefix. A student or teacher
        // without a matching URL fails the import. Parent rows carry no photo name and may stay
        // unmatched.
        for (SmartUser user : result) {
            Optional<String> image = uploadImages == null ? null : uploadImages.stream().filter(e -> e.equals("https://images.example/" + user.getHeadImage())).findFirst();
            if (image != null && image.isPresent()) {
                user.setHeadImage(image.get());
            } else {
                if (user.getIdentityId().equals(eIdentityStatu.Student.getValue()) || user.getIdentityId().equals(eIdentityStatu.Teacher.getValue())) {
                    return CommonResult.fail(user.getName() + "头像不存在，导入失败");
                }
            }
        }

        //验证学生数据重复性
        List<SmartUser> studentDatas = result.stream().filter(e -> e.getIdentityId() == eIdentityStatu.Student.getValue()).collect(Collectors.toList());
        // A student sheet gives one student for every row with a name. A student sheet holding
        // only its header therefore falls through to the teacher branch and fails there as empty.
        if (studentDatas != null && studentDatas.size() > 0) {
            List<String> cardNos = studentDatas.stream().map(SmartUser::getCardNo).collect(Collectors.toList());
            if (cardNos == null) {
                return CommonResult.fail("文档内容为空，导入失败");
            }
            if (cardNos.size() <= 0) {
                return CommonResult.fail("文档内容为空，导入失败");
            }
            // A card number already in the system blocks the whole import, and the message lists
            // every clashing name joined by commas.
            List<SmartUser> existUsers = smartUserService.querySmartUserByCardNos(cardNos);
            if (existUsers != null && existUsers.size() > 0) {
                String names = StringUtils.join(existUsers.stream().map(SmartUser::getName).collect(Collectors.toList()), ",");
                return CommonResult.fail("系统中已存在" + names + "的信息数据，请勿重复导入");
            }
            // Classes and grades are loaded once, so each student is resolved in memory.
            List<SmartClass> classDatas = smartClassService.getSmartClasss();
            if (classDatas == null) {
                return CommonResult.fail("班级数据无效，新增失败");
            }
            List<SmartGrade> gradeDatas = smartGradeService.getSmartGrades();
            if (gradeDatas == null) {
                return CommonResult.fail("年级数据无效，新增失败");
            }

            //同步希沃
            HashMap<String, List<StudentServiceBatchSaveClassStudentsParam.StudentInfo>> seewoDatas = new HashMap<>();

            // Photos are collected for all students here but sent only after the students and
            // their parents exist.
            List<PhotoServiceSavePhotosParam.ThirdSavePhotoQuery> photoList = new ArrayList<>();

            // For each student: queue its photo, check its grade and class, group its Seewo record
            // under the class uid, and create it in BS. The BS student number is kept on the
            // in-memory user.
            for (SmartUser student : studentDatas) {
                PhotoServiceSavePhotosParam.ThirdSavePhotoQuery photo = new PhotoServiceSavePhotosParam.ThirdSavePhotoQuery();
                photo.setPhotoUrl(student.getHeadImage());
                photo.setUserCode(student.getCardNo());
                photoList.add(photo);
                if (student.getGrade() == null) {
                    return CommonResult.fail("学生年级不能为空");
                }
                if (student.getSchoolClass() == null) {
                    return CommonResult.fail("学生班级不能为空");
                }
                Optional<SmartClass> oClassData = classDatas.stream().filter(e -> e.getId().equals(student.getSchoolClass())).findFirst();
                if (oClassData == null || !oClassData.isPresent()) {
                    return CommonResult.fail("班级数据无效，新增失败");
                }
                // The grade travels as a string id and is parsed to int to compare with the
                // SmartGrade id.
                Optional<SmartGrade> oGradeData = gradeDatas.stream().filter(e -> e.getId().intValue() == Integer.valueOf(student.getGrade()).intValue()).findFirst();
                if (oGradeData == null || !oGradeData.isPresent()) {
                    return CommonResult.fail("年级数据无效，新增失败");
                }
                SmartClass classData = oClassData.get();
                SmartGrade gradeData = oGradeData.get();
                if (useXw == 1) {
                    // Students are grouped by Seewo class uid because the batch save call takes
                    // one class per request.
                    if (!seewoDatas.containsKey(classData.getClassUid())) {
                        seewoDatas.put(classData.getClassUid(), new ArrayList<>());
                    }
                    StudentServiceBatchSaveClassStudentsParam.StudentInfo studentSeewo = StudentServiceBatchSaveClassStudentsParam.StudentInfo.builder()
                            .studentName(student.getName())
                            .studentCode(student.getCardNo())
                            .gender(student.getSexId())
                            .phone(student.getPhone() == null ? "" : student.getPhone())
                            .build();

                    seewoDatas.get(classData.getClassUid()).add(studentSeewo);
                }
                if (useBs == 1) {
                    // The BS validity window starts now, in the given pattern, and ends at the
                    // grade's graduation cutoff from queryGraduationYear.
                    String startTime = TimeExchange.DateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
                    String endTime = queryGraduationYear(gradeData.getGradeNo());

                    //同步BS系统学生数据(新增学生)
                    CommonResult<String> insertBsStudent = bsInsertStudent(student.getName(), student.getCardNo(), student.getSexId(), student.getHeadImage(), student.getTimeGroupId(), classData.getBsClassNo(), startTime, endTime);
                    if (!insertBsStudent.isSuccess()) {
                        return CommonResult.fail(insertBsStudent.getMessage());
                    }
                    // The BS student number is kept in memory and persisted with the student in
                    // saveBatch below.
                    student.setBsStudentNo(insertBsStudent.getData());
                }
            }

            if (useXw == 1) {
                SeewoClient seewoClient = new DefaultSeewoClient(new Account(seewoConfig.getAppId(), seewoConfig.getAppSecret()));
                //sdk批量添加班级学生
                List<StudentServiceBatchSaveClassStudentsResult.StudentInfoDto> seewoResultDatas = new ArrayList<>();

                for (Map.Entry<String, List<StudentServiceBatchSaveClassStudentsParam.StudentInfo>> entry : seewoDatas.entrySet()) {
                    String classUid = entry.getKey();
                    // One Seewo request per class. The first failing class ends the import, and
                    // the classes already sent stay on Seewo.
                    CommonResult<List<StudentServiceBatchSaveClassStudentsResult.StudentInfoDto>> insertStudents = SeewoInsertBatchStudent(seewoClient, entry.getValue(), classUid);
                    if (!insertStudents.isSuccess()) {
                        return CommonResult.fail(insertStudents.getMessage());
                    }
                    seewoResultDatas.addAll(insertStudents.getData());
                }
                for (SmartUser student : studentDatas) {
                    // Seewo uids are matched back by student code, which was built from the card
                    // number. Students with no returned entry keep a null Seewo uid.
                    Optional<StudentServiceBatchSaveClassStudentsResult.StudentInfoDto> seewoResultData = seewoResultDatas.stream().filter(e -> e.getStudentCode().equals(student.getCardNo())).findFirst();
                    if (seewoResultData != null && seewoResultData.isPresent()) {
                        student.setXwStudentUid(seewoResultData.get().getUserUid());
                    }
                }
            }

            //添加学生
            if (studentDatas != null && studentDatas.size() > 0) {
                // Students are saved here, before the parent rows, so that the query further down
                // can read their generated ids.
                boolean resultBool = smartUserService.saveBatch(studentDatas);
                if (!resultBool) {
                    return CommonResult.fail("导入失败");
                }
                // Slot rows are collected for every student that has parents and are saved only
                // after all Seewo parent chunks have succeeded.
                List<SmartFamilyIndex> familyIndexs = new ArrayList<>();
                //批量添加家长
                if (useXw == 1) {
                    // Parents are sent in chunks of 100 students. 250 students give 3 requests
                    // covering 100, 100 and 50 students.
                    int num = (int) Math.ceil(studentDatas.size() / 100.0);
                    for (int count = 1; count <= num; count++) {

                        int startIndex = (count - 1) * 100;
                        int endIndex = count * 100;
                        if (count == num) {
                            endIndex = studentDatas.size();

                        }
                        List<SmartUser> currentStudentDatas = studentDatas.subList(startIndex, endIndex);

                        List<ParentServiceBatchSaveOrUpdateParentsParam.StudentParentsItem> studentParents = new ArrayList<>();
                        for (SmartUser student : currentStudentDatas) {
                            ParentServiceBatchSaveOrUpdateParentsParam.StudentParentsItem students
                                    = ParentServiceBatchSaveOrUpdateParentsParam.StudentParentsItem.builder().studentCode(student.getCardNo()).build();
                            // At this point a parent row names its student by card number in
                            // affiliate, as the sheet readers set it.
                            List<SmartUser> parentDatas = result.stream().filter(e -> e.getIdentityId() == eIdentityStatu.Parent.getValue() && e.getAffiliate().equals(student.getCardNo())).collect(Collectors.toList());
                            List<ParentServiceBatchSaveOrUpdateParentsParam.ParentsItem> parents = new ArrayList<>();
                            // Slots restart at 0 for each student and follow the sheet order, so
                            // the first parent column becomes slot 0 and the second slot 1. The
                            // same slot goes into the local row and the Seewo item.
                            int i = 0;
                            for (SmartUser parent : parentDatas) {
                                SmartFamilyIndex familyIndex = new SmartFamilyIndex();
                                familyIndex.setParentPhone(parent.getPhone());
                                familyIndex.setStudentNo(student.getCardNo());
                                familyIndex.setIndexData(i);
                                familyIndexs.add(familyIndex);

                                ParentServiceBatchSaveOrUpdateParentsParam.ParentsItem data = ParentServiceBatchSaveOrUpdateParentsParam.ParentsItem.builder()
                                        .name(parent.getName())
                                        .phone(parent.getPhone())
                                        .index(i)
                                        .build();
                                parents.add(data);
                                i++;
                            }
                            // Students without parents are left out of the request, so a chunk
                            // without any parent sends an empty student list.
                            if (parents != null && parents.size() > 0) {
                                studentParents.add(students);
                                students.setParents(parents);
                            }
                        }

                        SeewoClient seewoClient = new DefaultSeewoClient(new Account(seewoConfig.getAppId(), seewoConfig.getAppSecret()));

                        ParentServiceBatchSaveOrUpdateParentsParam param = new ParentServiceBatchSaveOrUpdateParentsParam();

                        ParentServiceBatchSaveOrUpdateParentsParam.RequestBody requestBody = ParentServiceBatchSaveOrUpdateParentsParam.RequestBody.builder().build();
                        param.setRequestBody(requestBody);

                        ParentServiceBatchSaveOrUpdateParentsParam.Query query =
                                ParentServiceBatchSaveOrUpdateParentsParam.Query.builder().appId(seewoConfig.getAppId()).schoolUid(seewoConfig.getSchoolId()).build();
                        requestBody.setQuery(query);
                        query.setStudentParents(studentParents);
                        param.setRequestBody(requestBody);
                        ParentServiceBatchSaveOrUpdateParentsRequest request = new ParentServiceBatchSaveOrUpdateParentsRequest(param);
                        JSON.toJSONString(request);
                        logger.info("入参：" + request);
                        ParentServiceBatchSaveOrUpdateParentsResult parentResult = seewoClient.invoke(request);
                        logger.info("出参：" + parentResult);
                        if (parentResult == null) {
                            return CommonResult.fail("希沃学生家长数据添加失败！");
                        }
                        // Seewo marks success with code 000000 in the response body. Any other
                        // code is returned with Seewo's message.
                        if (!parentResult.getResponseBody().getCode().equals("000000")) {
                            return CommonResult.fail(parentResult.getResponseBody().getMessage());
                        }
                    }
                }
                // Family slot rows are written after every parent chunk has succeeded.
                if (familyIndexs != null && familyIndexs.size() > 0) {
                    boolean insertBatch = smartFamilyIndexService.saveBatch(familyIndexs);
                    if (!insertBatch) {
                        return CommonResult.fail("导入失败！");
                    }
                }
            }

            //家长重复验证
            List<SmartUser> parents = result.stream().filter(e -> e.getIdentityId() == eIdentityStatu.Parent.getValue()).collect(Collectors.toList());
            // Parent rows are merged so that one person listed for several students becomes one
            // user. Rows with equal name, phone and relationship collapse into one, and its
            // affiliate collects the students' database ids joined by commas, for example 12,15
            // for a parent listed under students 12 and 15.
            List<SmartUser> newParents = new ArrayList<>();
            // cardNos here are the student card numbers checked as non-empty above, so this block
            // always runs in the student branch.
            if (cardNos != null && cardNos.size() > 0) {
                // Re-reads the students just saved to get the database ids that replace card
                // numbers in the parents' affiliate.
                List<SmartUser> students = smartUserService.querySmartUserByCardNos(cardNos);
                for (SmartUser parent : parents) {
                    Optional<SmartUser> student = students.stream().filter(e -> e.getCardNo().equals(parent.getAffiliate())).findFirst();
                    // A parent whose student is not found is dropped without an error.
                    if (student != null && student.isPresent()) {
                        Optional<SmartUser> newData = newParents.stream().filter(e -> e.getName().equals(parent.getName()) && e.getPhone().equals(parent.getPhone()) && e.getShip().equals(parent.getShip())).findFirst();
                        if (newData != null && newData.isPresent()) {
                            String affiliate = newData.get().getAffiliate() + "," + student.get().getId();
                            newData.get().setAffiliate(affiliate);
                        } else {
                            // Every field the sheet readers set on a parent row is copied, with
                            // affiliate replaced by the student's database id.
                            SmartUser newParent = new SmartUser();
                            newParent.setName(parent.getName());
                            newParent.setDepartmentId(parent.getDepartmentId());
                            newParent.setPhone(parent.getPhone());
                            newParent.setIdentityId(parent.getIdentityId());
                            newParent.setSexId(parent.getSexId());
                            newParent.setIsCancel(parent.getIsCancel());
                            newParent.setAffiliate(String.valueOf(student.get().getId()));
                            newParent.setShip(parent.getShip());
                            newParents.add(newParent);
                        }
                    }
                }
                if (newParents != null && newParents.size() > 0) {
                    boolean resultBool = smartUserService.saveBatch(newParents);
                    if (!resultBool) {
                        return CommonResult.fail("导入失败！");
                    }
                }
                if (useXw == 1) {
                    SeewoClient seewoClient = new DefaultSeewoClient(new Account(seewoConfig.getAppId(), seewoConfig.getAppSecret()));

                    // Photos go to Seewo in chunks of 1000, after the students exist there. 1200
                    // photos make two requests, of 1000 and 200.
                    int num = (int) Math.ceil(photoList.size() / 1000.0);
                    for (int count = 1; count <= num; count++) {

                        int startIndex = (count - 1) * 1000;
                        int endIndex = count * 1000;
                        if (count == num) {
                            endIndex = photoList.size();

                        }
                        List<PhotoServiceSavePhotosParam.ThirdSavePhotoQuery> currentPhotoList = photoList.subList(startIndex, endIndex);
                        CommonResult photoResult = SeewoInsertBatchPhoto(seewoClient, currentPhotoList, eSeewoUserType.Student.getValue());
                        if (!photoResult.isSuccess()) {
                            return photoResult;
                        }
                    }
                }

            }

        } else {
            // Teacher branch, reached when the sheet produced no student rows. The readers set a
            // teacher's card number to the phone, so the duplicate check below compares phones.
            List<SmartUser> teacherDatas = result.stream().filter(e -> e.getIdentityId() == eIdentityStatu.Teacher.getValue()).collect(Collectors.toList());
            List<String> cardNos = teacherDatas.stream().map(SmartUser::getCardNo).collect(Collectors.toList());
            if (cardNos == null) {
                return CommonResult.fail("文档内容为空，导入失败");
            }
            if (cardNos.size() <= 0) {
                return CommonResult.fail("文档内容为空，导入失败");
            }
            List<SmartUser> existUsers = smartUserService.querySmartUserByCardNos(cardNos);
            if (existUsers != null && existUsers.size() > 0) {
                String names = StringUtils.join(existUsers.stream().map(SmartUser::getName).collect(Collectors.toList()), ",");
                return CommonResult.fail("系统中已存在" + names + "的信息数据，请勿重复导入");
            }

            // Classes and departments are loaded once for the master links and the BS department
            // numbers.
            List<SmartClass> classDatas = smartClassService.getSmartClasss();

            List<SmartDepartment> departmentDatas = smartDepartmentService.list(null);

            if (useXw == 1) {
                // Teachers are pushed in chunks of 100. Each chunk saves the teachers, then their
                // photos, then the class-master links, before the next chunk starts.
                int num = (int) Math.ceil(teacherDatas.size() / 100.0);
                for (int count = 1; count <= num; count++) {

                    int startIndex = (count - 1) * 100;
                    int endIndex = count * 100;
                    if (count == num) {
                        endIndex = teacherDatas.size();

                    }
                    List<SmartUser> currentTeacherDatas = teacherDatas.subList(startIndex, endIndex);
                    SeewoClient seewoClient = new DefaultSeewoClient(new Account(seewoConfig.getAppId(), seewoConfig.getAppSecret()));

                    List<PhotoServiceSavePhotosParam.ThirdSavePhotoQuery> photoList = new ArrayList<>();
                    // The teachers go into a single save-or-update request, keyed by phone as
                    // account with card number as teacher code.
                    List<TeacherServiceBatchSaveOrUpdateTeacherParam.SaveOrUpdateTeacherQuery> teachers = new ArrayList<>();
                    for (SmartUser teacher : currentTeacherDatas) {
                        TeacherServiceBatchSaveOrUpdateTeacherParam.SaveOrUpdateTeacherQuery teacherData =
                                TeacherServiceBatchSaveOrUpdateTeacherParam.SaveOrUpdateTeacherQuery.builder()
                                        .account(teacher.getPhone())
                                        .name(teacher.getName())
                                        .accountType("phone")
                                        .teacherCode(teacher.getCardNo())
                                        .photoUrl(teacher.getHeadImage())
                                        .build();
                        teachers.add(teacherData);

                        PhotoServiceSavePhotosParam.ThirdSavePhotoQuery photo = new PhotoServiceSavePhotosParam.ThirdSavePhotoQuery();
                        photo.setPhotoUrl(teacher.getHeadImage());
                        // Teacher photos are keyed by phone, while student photos are keyed by
                        // card number.
                        photo.setUserCode(teacher.getPhone());
                        photoList.add(photo);
                    }
                    //批量添加老师
                    CommonResult<List<TeacherServiceBatchSaveOrUpdateTeacherResult.TeacherBaseInfoDto>> insertTeacher = SeewoInsertBatchTeacher(seewoClient, teachers);
                    // Seewo's returned teacher list is not read; only success or failure matters
                    // here.
                    if (!insertTeacher.isSuccess()) {
                        return CommonResult.fail(insertTeacher.getMessage());
                    }

                    //批量添加老师头像
                    CommonResult insertPhotoResult = SeewoInsertBatchPhoto(seewoClient, photoList, eSeewoUserType.Teacher.getValue());
                    if (!insertPhotoResult.isSuccess()) {
                        return insertPhotoResult;
                    }
                    for (SmartUser teacher : currentTeacherDatas) {
                        // Only teachers with the class-teacher duty get a master link. The sheet
                        // reader resolved their class from the 管理班级 column.
                        if (teacher.getDuties() == eDuties.ClassTeacher.getValue()) {
                            Optional<SmartClass> oClass = classDatas.stream().filter(e -> e.getId().equals(teacher.getSchoolClass())).findFirst();
                            if (oClass == null || !oClass.isPresent()) {
                                return CommonResult.fail(teacher.getName() + "班级数据无效，导入失败");
                            }
                            //设置班主任
                            if (useXw == 1) {
                                CommonResult pushMaster = SeewoPushMaster(seewoClient, teacher.getPhone(), oClass.get().getClassUid());
                                if (!pushMaster.isSuccess()) {
                                    return CommonResult.fail(pushMaster.getMessage());
                                }
                            }
                        }
                    }
                }
            }
            // BS runs for all teachers only after every Seewo chunk has succeeded.
            if (useBs == 1) {
                for (SmartUser teacher : teacherDatas) {
                    // Each teacher's department must exist locally because its BS department
                    // number is sent with the staff record.
                    Optional<SmartDepartment> oDepartment = departmentDatas.stream().filter(e -> e.getId().equals(teacher.getDepartmentId())).findFirst();
                    if (oDepartment == null || !oDepartment.isPresent()) {
                        return CommonResult.fail(teacher.getName() + "的部门数据无效，导入失败");
                    }

                    //新增或更新bs系统教师
                    String startTime = TimeExchange.DateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
                    // The staff end time comes from TimeExchange.addYear(20), not from a grade as
                    // for students.
                    String endTime = TimeExchange.addYear(20);
                    // When the sheet supplied a teacher code, the BS update endpoint is called
                    // with it; otherwise a new staff record is created. In both cases the staff
                    // number BS returns is stored on the teacher.
                    if(ObjectUtils.isEmpty(teacher.getBsStaffCode())) {
                        CommonResult<String> insertBsTeacher = bsInsertTeacher(teacher, oDepartment.get().getBsDepartmentNo(), startTime, endTime);
                        if (!insertBsTeacher.isSuccess()) {
                            return CommonResult.fail(insertBsTeacher.getMessage());
                        }
                        teacher.setBsStaffCode(insertBsTeacher.getData());
                    }else {
                        //修改同步更新bsTeacher
                        CommonResult<String> bsUpdateTeacher = updateBsTeacher(teacher, oDepartment.get().getBsDepartmentNo(), startTime, endTime);
                        if (!bsUpdateTeacher.isSuccess()) {
                            return CommonResult.fail(bsUpdateTeacher.getMessage());
                        }
                        teacher.setBsStaffCode(bsUpdateTeacher.getData());
                    }
                }
            }

            if (teacherDatas != null && teacherDatas.size() > 0) {
                // Teachers are saved in one batch only after every remote call has succeeded.
                boolean resultBool = smartUserService.saveBatch(teacherDatas);
                if (!resultBool) {
                    return CommonResult.fail("导入失败");
                }
            }
        }
        return CommonResult.ok("导入成功");
    }

    /**
     * Parses the first sheet of an xlsx import into SmartUser rows. The first cell of row 0 picks
     * the layout: 学校名称 means a 13-column teacher sheet, and anything else a 16-column student
     * sheet whose rows can each add up to two parent users. Grade, class, department and time
     * group are resolved against lists loaded once, and the first invalid row returns a failure
     * naming the person.
     */
    private CommonResult<List<SmartUser>> readXlsx(InputStream inputStream) throws IOException {
        // ID card numbers and card numbers seen so far, used to find duplicates within the sheet.
        List<String> idCards = new ArrayList<>();
        List<String> cardNos = new ArrayList<>();
        List<SmartUser> result = new ArrayList<>();
        XSSFWorkbook sheets = new XSSFWorkbook(inputStream);
        // These reference lists are loaded before the row loop, so every lookup below is an
        // in-memory scan.
        List<SmartDepartment> departments = this.smartDepartmentService.list(null);
        List<SmartGrade> grades = this.smartGradeService.list(null);
        List<SmartClass> classs = this.smartClassService.list(null);
        List<SmartTimeGroup> timeGroups = this.smartTimeGroupService.queryTimeGroups();

        XSSFSheet sheetAt = sheets.getSheetAt(0);
        DataFormatter dataFormatter = new DataFormatter();
        boolean isTeacher = false;
        // The layout is chosen once from row 0, before the loop. A missing row 0 leaves the
        // student layout selected.
        XSSFRow checkRow = sheetAt.getRow(0);
        if (checkRow != null) {
            String firstCell = dataFormatter.formatCellValue(checkRow.getCell(0));
            if (firstCell.equals("学校名称")) isTeacher = true;
        }
        try {
            for (int rowNum = 0; rowNum < sheetAt.getLastRowNum() + 1; rowNum++) {
                XSSFRow row = sheetAt.getRow(rowNum);
                // Null rows are skipped, so gaps in the sheet do not stop parsing.
                if (row == null) {
                    continue;
                }
                if (!isTeacher) {
                    // Row 0 must hold the exact header texts in columns 0 to 15, and any mismatch
                    // fails before the first data row is read.
                    if (rowNum == 0) {
                        String schoolGrade = dataFormatter.formatCellValue(row.getCell(0));
                        if (!schoolGrade.equals("年级")) return CommonResult.fail("导入数据第一列为年级");
                        String schoolClass = dataFormatter.formatCellValue(row.getCell(1));
                        if (!schoolClass.equals("班级")) return CommonResult.fail("导入数据第一列为班级");
                        String cardNo = dataFormatter.formatCellValue(row.getCell(2));
                        if (!cardNo.equals("学号")) return CommonResult.fail("导入数据第二列为学号");
                        String name = dataFormatter.formatCellValue(row.getCell(3));
                        if (!name.equals("姓名")) return CommonResult.fail("导入数据第三列为姓名");
                        String sex = dataFormatter.formatCellValue(row.getCell(4));
                        if (!sex.equals("性别")) return CommonResult.fail("导入数据第四列为性别");
                        String nation = dataFormatter.formatCellValue(row.getCell(5));
                        if (!nation.equals("民族")) return CommonResult.fail("导入数据第五列为民族");
                        String cardId = dataFormatter.formatCellValue(row.getCell(6));
                        if (!cardId.equals("身份证")) return CommonResult.fail("导入数据第六列为身份证");
                        String headImage = dataFormatter.formatCellValue(row.getCell(7));
                        if (!headImage.equals("照片")) return CommonResult.fail("导入数据第七列为照片");
                        String timeGroup = dataFormatter.formatCellValue(row.getCell(8));
                        if (!timeGroup.equals("常规时间组")) return CommonResult.fail("导入数据第八列为常规时间组");
                        String address = dataFormatter.formatCellValue(row.getCell(9));
                        if (!address.equals("住址")) return CommonResult.fail("导入数据第九列为住址");
                        String phone = dataFormatter.formatCellValue(row.getCell(10));
                        if (!phone.equals("联系电话")) return CommonResult.fail("导入数据第十列为联系电话");
                        String family = dataFormatter.formatCellValue(row.getCell(11));
                        if (!family.equals("家属")) return CommonResult.fail("导入数据第十一列为家属");
                        String familyShip = dataFormatter.formatCellValue(row.getCell(12));
                        if (!familyShip.equals("家属与本人关系"))
                            return CommonResult.fail("导入数据第十二列为家属与本人关系");
                        String phoneTwo = dataFormatter.formatCellValue(row.getCell(13));
                        if (!phoneTwo.equals("联系电话2"))
                            return CommonResult.fail("导入数据第十三列为联系电话2");
                        String familyTwo = dataFormatter.formatCellValue(row.getCell(14));
                        if (!familyTwo.equals("家属2"))
                            return CommonResult.fail("导入数据第十四列为家属2");
                        String familyShipTwo = dataFormatter.formatCellValue(row.getCell(15));
                        if (!familyShipTwo.equals("家属与本人关系2"))
                            return CommonResult.fail("导入数据第十五列为家属与本人关系2");
                    } else {
                        // 学生
                        SmartUser user = new SmartUser();
                        // A row with an empty name cell is skipped without an error, so blank
                        // trailing rows do no harm.
                        String name = dataFormatter.formatCellValue(row.getCell(3));
                        if (!ObjectUtils.isEmpty(name)) {
                            String schoolGrade = dataFormatter.formatCellValue(row.getCell(0));
                            if (ObjectUtils.isEmpty(schoolGrade)) {
                                return CommonResult.fail((name) + "的年级不能为空");
                            }
                            String schoolClass = dataFormatter.formatCellValue(row.getCell(1));
                            if (ObjectUtils.isEmpty(schoolClass)) {
                                return CommonResult.fail((name) + "的班级不能为空");
                            }
                            // Column 10 is the first parent's phone. It is read here and checked
                            // further down.
                            String phone = dataFormatter.formatCellValue(row.getCell(10));
                            String sex = dataFormatter.formatCellValue(row.getCell(4));
                            if (ObjectUtils.isEmpty(sex)) {
                                return CommonResult.fail((name) + "的性别不能为空");
                            }
                            String address = dataFormatter.formatCellValue(row.getCell(9));
                            String nation = dataFormatter.formatCellValue(row.getCell(5));
                            if (ObjectUtils.isEmpty(nation)) {
                                return CommonResult.fail((name) + "的民族不能为空");
                            }

                            // 学生部门数据从系统当中找
                            String department = dataFormatter.formatCellValue(row.getCell(1)).replace("年级", "") + "学生";
                            // The department name comes from the class cell: 年级 is removed and 学生
                            // appended. A class cell of 七年级1班 looks for a department named 七1班学生.
                            if (ObjectUtils.isEmpty(department)) {
                                return CommonResult.fail((name) + "的部门不能为空");
                            }
                            Optional<SmartDepartment> departModel;
                            Integer departmentId = null;
                            departModel = departments.stream()
                                    .filter(e -> e.getName().equals(department)).findFirst();
                            // If no department has exactly that name, the student falls back to
                            // department id 1.
                            if (departModel != null && departModel.isPresent()) {
                                departmentId = departModel.get().getId();
                            } else {
                                //未找到对应部门时使用默认部门ID
                                departmentId = 1;
                            }
                            String cardNo = dataFormatter.formatCellValue(row.getCell(2));
                            // An empty card number is not recorded, so several students without
                            // card numbers all pass the duplicate check.
                            if (!ObjectUtils.isEmpty(cardNo)) {
                                cardNos.add(cardNo);
                            }
                            if (cardNos.stream().distinct().count() != cardNos.size()) {
                                return CommonResult.fail("导入的Excel中，" + name + "的学号：" + cardNo + "存在重复数据");
                            }
                            String idCard = dataFormatter.formatCellValue(row.getCell(6));
                            if (!ObjectUtils.isEmpty(idCard)) {
                                idCards.add(idCard);
                            }
                            // ID card numbers follow the same rule: empty values are ignored and a
                            // repeat fails the row that repeats it.
                            if (idCards.stream().distinct().count() != idCards.size()) {
                                return CommonResult.fail("导入的Excel中，" + name + "的身份证号：" + idCard + "存在重复数据");
                            }
                            user.setCardNo(cardNo == null ? "" : cardNo);
                            user.setName(name == null ? "" : name);
                            user.setIdentityId(eIdentityStatu.Student.getValue());//学生身份
                            user.setIdCard(idCard == null ? "" : idCard);
                            // eSexStatu.integerOf turns the sex text from the sheet into its id.
                            user.setSexId(sex == null ? eSexStatu.Man.getValue() : eSexStatu.integerOf(sex));
                            user.setDepartmentId(departmentId);
                            String cellImage = dataFormatter.formatCellValue(row.getCell(7));
                            user.setHeadImage(cellImage);
                            user.setDormitoryNumber("");
                            //按年级名称查找系统中的年级
                            String grade = schoolGrade == null ? "" : schoolGrade;
                            // The grade name must match exactly. The class is then looked up only
                            // within that grade, so two grades may reuse a class name.
                            final Optional<SmartGrade> oGrade = grades.stream().filter(e -> e.getName().equals(grade)).findFirst();
                            if (oGrade == null || !oGrade.isPresent()) {
                                return CommonResult.fail((name) + "的年级数据无效，导入失败");
                            }
                            final Integer gradeId = oGrade.get().getId();
                            user.setGrade(String.valueOf(gradeId));//年级id
                            //保存班级
                            Optional<SmartClass> oClass = classs.stream().filter(e -> e.getName().equals(schoolClass) && e.getGradeId().equals(gradeId)).findFirst();
                            if (oClass == null || !oClass.isPresent()) {
                                return CommonResult.fail((name) + "的班级数据无效，导入失败");
                            }
                            user.setSchoolClass(oClass.get().getId());//关联班级ID
                            user.setCollege("");
                            user.setSpeciality("");
                            user.setCampus("");
                            // Students keep an empty phone because the phone columns of this
                            // layout belong to the parents.
                            user.setPhone("");
                            // Students keep an empty affiliate; parents point to students, not the
                            // other way round.
                            user.setAffiliate("");
                            user.setTitle("");
                            user.setAddress(address == null ? "" : address);
                            user.setNation(nation == null ? "" : nation);
                            user.setOfStudent("");
                            user.setGraduate("");
                            user.setDuties(null);

                            //绑定学生常规时间组
                            String timeGroup = dataFormatter.formatCellValue(row.getCell(8));
                            // An unknown or empty time group name falls back to id 0. eGroupTime
                            // later turns that into an empty BS time group number unless a group
                            // with id 0 exists.
                            Optional<SmartTimeGroup> groupData = timeGroups.stream().filter(e -> e.getName().equals(timeGroup)).findFirst();
                            if (groupData != null && groupData.isPresent()) {
                                user.setTimeGroupId(groupData.get().getId());
                            } else {
                                user.setTimeGroupId(0);
                            }

                            user.setIsCancel(eLogOff.Unlogout.getValue());//未注销
                            // The student is added before its parents, so in the result each
                            // parent row follows its student.
                            result.add(user);

                            //部门数据从系统当中赋值
                            String familyDepartment = dataFormatter.formatCellValue(row.getCell(1)).replace("年级", "") + "家长";
                            // The parent department uses the same naming rule with 家长 appended and
                            // falls back to department id 16.
                            Integer familyDepartmentId = null;
                            Optional<SmartDepartment> familyDepartModel = departments.stream()
                                    .filter(e -> e.getName().equals(familyDepartment)).findFirst();
                            if (familyDepartModel != null && familyDepartModel.isPresent()) {
                                familyDepartmentId = familyDepartModel.get().getId();
                            } else {
                                //未找到对应部门时使用默认家长部门ID
                                familyDepartmentId = 16;
                            }
                            //家长第1个联系方式
                            if (!ObjectUtils.isEmpty(phone)) {
                                // A parent phone must be exactly 11 characters long. Only the
                                // length is checked, not the content.
                                if (phone.length() != 11) {
                                    return CommonResult.fail((name) + "的学生家长手机号长度不符合标准");
                                }
                                SmartUser familyOne = new SmartUser();
                                String family = dataFormatter.formatCellValue(row.getCell(11));
                                // A parent with no name in the sheet is named 家长.
                                familyOne.setName(!ObjectUtils.isEmpty(family) ? family : "家长");
                                familyOne.setDepartmentId(familyDepartmentId);
                                familyOne.setPhone(phone);
                                familyOne.setIdentityId(eIdentityStatu.Parent.getValue());//家长身份
                                familyOne.setSexId(eSexStatu.Man.getValue());
                                familyOne.setIsCancel(eLogOff.Unlogout.getValue());//未注销
                                // affiliate holds the student's card number here, not a database
                                // id. importExcelUsers rewrites it to ids after the students are
                                // saved.
                                familyOne.setAffiliate(user.getCardNo());
                                String familyShip = dataFormatter.formatCellValue(row.getCell(12));
                                familyOne.setShip(familyShip == null ? "其他" : familyShip);
                                result.add(familyOne);
                            }

                            //家长第2个联系方式
                            String phoneTwo = dataFormatter.formatCellValue(row.getCell(13));
                            // The second parent gets the same treatment from columns 13, 14 and
                            // 15.
                            if (!ObjectUtils.isEmpty(phoneTwo)) {
                                if (phoneTwo.length() != 11) {
                                    return CommonResult.fail((name) + "的学生家长手机号长度不符合标准");
                                }
                                SmartUser familyTwo = new SmartUser();
                                String familyNameTwo = dataFormatter.formatCellValue(row.getCell(14));
                                familyTwo.setName(!ObjectUtils.isEmpty(familyNameTwo) ? familyNameTwo : "家长");
                                familyTwo.setDepartmentId(familyDepartmentId);
                                familyTwo.setPhone(phoneTwo == null ? "" : phoneTwo);
                                familyTwo.setIdentityId(eIdentityStatu.Parent.getValue());//家长身份
                                familyTwo.setSexId(eSexStatu.Man.getValue());
                                familyTwo.setIsCancel(eLogOff.Unlogout.getValue());//未注销
                                familyTwo.setAffiliate(user.getCardNo());
                                String familyShipTwo = dataFormatter.formatCellValue(row.getCell(15));
                                familyTwo.setShip(familyShipTwo == null ? "其他" : familyShipTwo);
                                result.add(familyTwo);
                            }
                            // Two equal parent phones on one row fail the whole import. Both
                            // parent users were already added to result, but the early return
                            // discards it.
                            if (!ObjectUtils.isEmpty(phone) &&
                                    !ObjectUtils.isEmpty(dataFormatter.formatCellValue(row.getCell(13)))) {
                                if (phone.equals(dataFormatter.formatCellValue(row.getCell(13)))) {
                                    return CommonResult.fail((name) + "的学生家长手机号不可重复");
                                }
                            }
                        }
                    }
                } else {
                    // The teacher header needs 13 exact titles in columns 0 to 12. 身份证(允许为空） must
                    // match with its mixed brackets.
                    if (rowNum == 0) {
                        String schoolName = dataFormatter.formatCellValue(row.getCell(0));
                        if (!schoolName.equals("学校名称")) return CommonResult.fail("导入数据第一列为学校名称");
                        String departmentNo = dataFormatter.formatCellValue(row.getCell(1));
                        if (!departmentNo.equals("部门编码")) return CommonResult.fail("导入数据第二列为部门编码");
                        String departmentName = dataFormatter.formatCellValue(row.getCell(2));
                        if (!departmentName.equals("部门名称")) return CommonResult.fail("导入数据第三列为部门名称");
                        String teacherNo = dataFormatter.formatCellValue(row.getCell(3));
                        if (!teacherNo.equals("教师编码")) return CommonResult.fail("导入数据第四列为教师编码");
                        String name = dataFormatter.formatCellValue(row.getCell(4));
                        if (!name.equals("姓名")) return CommonResult.fail("导入数据第五列为姓名");
                        String sex = dataFormatter.formatCellValue(row.getCell(5));
                        if (!sex.equals("性别")) return CommonResult.fail("导入数据第六列为性别");
                        String phone = dataFormatter.formatCellValue(row.getCell(6));
                        if (!phone.equals("联系电话")) return CommonResult.fail("导入数据第七列为联系电话");
                        String schoolClass = dataFormatter.formatCellValue(row.getCell(7));
                        if (!schoolClass.equals("管理班级")) return CommonResult.fail("导入数据第八列为管理班级");
                        String nation = dataFormatter.formatCellValue(row.getCell(8));
                        if (!nation.equals("民族")) return CommonResult.fail("导入数据第九列为民族");
                        String card = dataFormatter.formatCellValue(row.getCell(9));
                        if (!card.equals("身份证(允许为空）")) return CommonResult.fail("导入数据第十列为身份证");
                        String photo = dataFormatter.formatCellValue(row.getCell(10));
                        if (!photo.equals("照片")) return CommonResult.fail("导入数据第十一列为照片");
                        String timeGroup = dataFormatter.formatCellValue(row.getCell(11));
                        if (!timeGroup.equals("常规时间组")) return CommonResult.fail("导入数据第十二列为常规时间组");
                        String address = dataFormatter.formatCellValue(row.getCell(12));
                        if (!address.equals("住址")) return CommonResult.fail("导入数据第十三列为住址");
                    } else {
                        //教师
                        SmartUser user = new SmartUser();
                        // Identity is set before the name check, but the user is added only when a
                        // name is present.
                        user.setIdentityId(eIdentityStatu.Teacher.getValue());
                        String name = dataFormatter.formatCellValue(row.getCell(4));
                        if (!ObjectUtils.isEmpty(name)) {
                            user.setName(name);
                            String sex = dataFormatter.formatCellValue(row.getCell(5));
                            user.setSexId(sex == null ? eSexStatu.Man.getValue() : eSexStatu.integerOf(sex));
                            String departmentName = dataFormatter.formatCellValue(row.getCell(2));
                            if (ObjectUtils.isEmpty(departmentName)) {
                                return CommonResult.fail((name) + "的部门名称不能为空");
                            }
                            // The department code must be present but is only checked for
                            // presence, because the department is matched by name.
                            String departmentNo = dataFormatter.formatCellValue(row.getCell(1));
                            if (ObjectUtils.isEmpty(departmentNo)) {
                                return CommonResult.fail((name) + "的部门编码不能为空");
                            }
                            //查询系统中是否存在部门 没有部门 直接报错提交
                            Optional<SmartDepartment> oDepartment = departments.stream().filter(e -> e.getName().equals(departmentName)).findFirst();
                            // The teacher's department must already exist locally under exactly
                            // this name.
                            if (oDepartment == null || !oDepartment.isPresent()) {
                                return CommonResult.fail(departmentName + "部门数据在系统中不存在");
                            }
                            user.setDepartmentId(oDepartment.get().getId());
                            //判断导入教师是不是班主任
                            if (departmentName.equals("班主任")) {
                                // Only a department named exactly 班主任 marks a class teacher, and
                                // such a teacher must name a class in column 7.
                                String schoolClass = dataFormatter.formatCellValue(row.getCell(7));
                                if (ObjectUtils.isEmpty(schoolClass)) {
                                    return CommonResult.fail((name) + "的管理班级不能为空");
                                }
                                // The class name is matched across all grades and the first hit
                                // wins, so equal class names in different grades resolve to
                                // whichever the list returns first.
                                Optional<SmartClass> oClass = classs.stream().filter(e -> e.getName().equals(schoolClass)).findFirst();
                                if (oClass == null || !oClass.isPresent()) {
                                    return CommonResult.fail((schoolClass) + "的班级数据在系统中不存在");
                                }
                                user.setSchoolClass(oClass.get().getId());//关联班级ID
                                // A class teacher's grade is taken from the class and stored as a
                                // string id.
                                user.setGrade(String.valueOf(oClass.get().getGradeId()));//年级取所绑定班级的年级
                                user.setDuties(eDuties.ClassTeacher.getValue());
                            } else {
                                user.setDuties(5);
                            }

                            String teacherNo = dataFormatter.formatCellValue(row.getCell(3));
                            if (!ObjectUtils.isEmpty(teacherNo)) {
                                // A non-empty teacher code is stored as the BS staff code, and
                                // importExcelUsers then calls the BS update endpoint instead of
                                // create.
                                user.setBsStaffCode(teacherNo);//教师编码
                            }

                            String phone = dataFormatter.formatCellValue(row.getCell(6));
                            if (ObjectUtils.isEmpty(phone)) {
                                return CommonResult.fail((name) + "的手机号不能为空");
                            }
                            // The phone doubles as card number and Seewo teacher code, so
                            // card-number checks on teachers compare phones.
                            user.setCardNo(phone);
                            user.setPhone(phone);
                            user.setXwTeacherCode(phone);
                            String nation = dataFormatter.formatCellValue(row.getCell(8));
                            if (!ObjectUtils.isEmpty(nation)) {
                                user.setNation(nation);
                            }
                            String card = dataFormatter.formatCellValue(row.getCell(9));
                            if (!ObjectUtils.isEmpty(card)) {
                                user.setIdCard(card);
                            }
                            String photo = dataFormatter.formatCellValue(row.getCell(10));
                            if (!ObjectUtils.isEmpty(photo)) {
                                user.setHeadImage(photo);
                            }
                            String timeGroup = dataFormatter.formatCellValue(row.getCell(11));
                            if (!ObjectUtils.isEmpty(timeGroup)) {
                                // An unknown time group name leaves timeGroupId unset, while
                                // students fall back to 0.
                                Optional<SmartTimeGroup> groupData = timeGroups.stream().filter(e -> e.getName().equals(timeGroup)).findFirst();
                                if (groupData != null && groupData.isPresent()) {
                                    user.setTimeGroupId(groupData.get().getId());
                                }
                            }
                            String address = dataFormatter.formatCellValue(row.getCell(12));
                            if (!ObjectUtils.isEmpty(address)) {
                                user.setAddress(address);
                            }
                            user.setIsCancel(eLogOff.Unlogout.getValue());//未注销
                            result.add(user);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any runtime failure while reading is reported as a template format error.
            return CommonResult.fail("请按模板格式导入数据");
        }
        return CommonResult.ok(result);
    }

    /**
     * Reads an .xls import sheet. A first header cell of "学校名称" marks a teacher sheet;
     * otherwise the sheet holds students, each with up to two parent records.
     */
    private CommonResult<List<SmartUser>> readXls(InputStream inputStream) throws IOException {
        // Mirrors readXlsx for the older xls format through HSSF. Layouts, validation order,
        // department fallbacks and parent handling are the same, so a template change has to be
        // made in both readers.
        List<String> idCards = new ArrayList<>();
        List<String> cardNos = new ArrayList<>();

        List<SmartUser> result = new ArrayList<>();
        // HSSFWorkbook reads only the binary xls format. An xlsx stream fails here, outside the
        // try block, and the exception reaches the caller.
        HSSFWorkbook sheets = new HSSFWorkbook(inputStream);
        List<SmartDepartment> departments = smartDepartmentService.list(null);
        List<SmartGrade> grades = smartGradeService.list(null);
        List<SmartClass> classs = smartClassService.list(null);
        List<SmartTimeGroup> timeGroups = smartTimeGroupService.queryTimeGroups();


        HSSFSheet sheetAt = sheets.getSheetAt(0);
        DataFormatter dataFormatter = new DataFormatter();

        boolean isTeacher = false;
        // As in readXlsx, the first cell of row 0 decides between the teacher layout and the
        // student layout.
        HSSFRow checkRow = sheetAt.getRow(0);
        if (checkRow != null) {
            String firstCell = dataFormatter.formatCellValue(checkRow.getCell(0));
            if (firstCell.equals("学校名称")) {
                isTeacher = true;
            }
        }

        try {
            for (int rowNum = 0; rowNum < sheetAt.getLastRowNum() + 1; rowNum++) {
                HSSFRow row = sheetAt.getRow(rowNum);
                if (row != null) {
                    if (!isTeacher) {
                        // The student header check matches readXlsx column for column.
                        if (rowNum == 0) {
                            String schoolGrade = dataFormatter.formatCellValue(row.getCell(0));
                            if (!schoolGrade.equals("年级")) {
                                return CommonResult.fail("导入数据第一列为年级");
                            }
                            String schoolClass = dataFormatter.formatCellValue(row.getCell(1));
                            if (!schoolClass.equals("班级")) {
                                return CommonResult.fail("导入数据第一列为班级");
                            }
                            String cardNo = dataFormatter.formatCellValue(row.getCell(2));
                            if (!cardNo.equals("学号")) {
                                return CommonResult.fail("导入数据第二列为学号");
                            }
                            String name = dataFormatter.formatCellValue(row.getCell(3));
                            if (!name.equals("姓名")) {
                                return CommonResult.fail("导入数据第三列为姓名");
                            }
                            String sex = dataFormatter.formatCellValue(row.getCell(4));
                            if (!sex.equals("性别")) {
                                return CommonResult.fail("导入数据第四列为性别");
                            }
                            String nation = dataFormatter.formatCellValue(row.getCell(5));
                            if (!nation.equals("民族")) {
                                return CommonResult.fail("导入数据第五列为民族");
                            }
                            String cardId = dataFormatter.formatCellValue(row.getCell(6));
                            if (!cardId.equals("身份证")) {
                                return CommonResult.fail("导入数据第六列为身份证");
                            }
                            String headImage = dataFormatter.formatCellValue(row.getCell(7));
                            if (!headImage.equals("照片")) {
                                return CommonResult.fail("导入数据第七列为照片");
                            }
                            String timeGroup = dataFormatter.formatCellValue(row.getCell(8));
                            if (!timeGroup.equals("常规时间组")) {
                                return CommonResult.fail("导入数据第八列为常规时间组");
                            }
                            String address = dataFormatter.formatCellValue(row.getCell(9));
                            if (!address.equals("住址")) {
                                return CommonResult.fail("导入数据第九列为住址");
                            }
                            String phone = dataFormatter.formatCellValue(row.getCell(10));
                            if (!phone.equals("联系电话")) {
                                return CommonResult.fail("导入数据第十列为联系电话");
                            }
                            String family = dataFormatter.formatCellValue(row.getCell(11));
                            if (!family.equals("家属")) {
                                return CommonResult.fail("导入数据第十一列为家属");
                            }
                            String familyShip = dataFormatter.formatCellValue(row.getCell(12));
                            if (!familyShip.equals("家属与本人关系")) {
                                return CommonResult.fail("导入数据第十二列为家属与本人关系");
                            }
                            String phoneTwo = dataFormatter.formatCellValue(row.getCell(13));
                            if (!phoneTwo.equals("联系电话2")) {
                                return CommonResult.fail("导入数据第十三列为联系电话2");
                            }
                            String familyTwo = dataFormatter.formatCellValue(row.getCell(14));
                            if (!familyTwo.equals("家属2")) {
                                return CommonResult.fail("导入数据第十四列为家属2");
                            }
                            String familyShipTwo = dataFormatter.formatCellValue(row.getCell(15));
                            if (!familyShipTwo.equals("家属与本人关系2")) {
                                return CommonResult.fail("导入数据第十五列为家属与本人关系2");
                            }
                        } else {
                            SmartUser user = new SmartUser();
                            String name = dataFormatter.formatCellValue(row.getCell(3));
                            // Rows with an empty name cell are skipped silently, as in readXlsx.
                            if (!ObjectUtils.isEmpty(name)) {
                                String schoolGrade = dataFormatter.formatCellValue(row.getCell(0));
                                if (ObjectUtils.isEmpty(schoolGrade)) {
                                    return CommonResult.fail(name + "的年级不能为空");
                                }
                                String schoolClass = dataFormatter.formatCellValue(row.getCell(1));
                                if (ObjectUtils.isEmpty(schoolClass)) {
                                    return CommonResult.fail(name + "的班级不能为空");
                                }
                                String phone = dataFormatter.formatCellValue(row.getCell(10));
                                String sex = dataFormatter.formatCellValue(row.getCell(4));
                                if (ObjectUtils.isEmpty(sex)) {
                                    return CommonResult.fail(name + "的性别不能为空");
                                }
                                String address = dataFormatter.formatCellValue(row.getCell(9));
                                String nation = dataFormatter.formatCellValue(row.getCell(5));
                                if (ObjectUtils.isEmpty(nation)) {
                                    return CommonResult.fail(name + "的民族不能为空");
                                }
                                // Same class-to-department naming as readXlsx, with fallback
                                // department id 1.
                                String department = dataFormatter.formatCellValue(row.getCell(1)).replace("年级", "") + "学生";

                                if (ObjectUtils.isEmpty(department)) {
                                    return CommonResult.fail(name + "的部门不能为空");
                                }
                                Integer departmentId = null;
                                Optional<SmartDepartment> departModel = departments.stream().filter(e -> e.getName().equals(department)).findFirst();
                                if (departModel != null && departModel.isPresent()) {
                                    departmentId = departModel.get().getId();
                                } else {
                                    departmentId = 1;
                                }
                                String cardNo = dataFormatter.formatCellValue(row.getCell(2));
                                if (!ObjectUtils.isEmpty(cardNo)) {
                                    cardNos.add(cardNo);
                                }
                                // Card numbers and ID card numbers are checked for repeats within
                                // the sheet exactly as in readXlsx.
                                if (cardNos.stream().distinct().count() != cardNos.size()) {
                                    return CommonResult.fail("导入的Excel中，" + name + "的学号：" + cardNo + "存在重复数据");
                                }

                                String idCard = dataFormatter.formatCellValue(row.getCell(6));
                                if (!ObjectUtils.isEmpty(idCard)) {
                                    idCards.add(idCard);
                                }
                                if (idCards.stream().distinct().count() != idCards.size()) {
                                    return CommonResult.fail("导入的Excel中，" + name + "的身份证号：" + idCard + "存在重复数据");
                                }

                                user.setCardNo(cardNo == null ? "" : cardNo);
                                user.setName(name == null ? "" : name);
                                user.setIdentityId(eIdentityStatu.Student.getValue());
                                user.setIdCard(idCard == null ? "" : idCard);
                                user.setSexId(sex == null ? eSexStatu.Man.getValue() : eSexStatu.integerOf(sex));
                                user.setDepartmentId(departmentId);
                                String cellImage = dataFormatter.formatCellValue(row.getCell(7));
                                user.setHeadImage(cellImage);
                                user.setDormitoryNumber("");
                                String grade = schoolGrade == null ? "" : schoolGrade;
                                Optional<SmartGrade> oGrade = grades.stream().filter(e -> e.getName().equals(grade)).findFirst();
                                if (oGrade == null || !oGrade.isPresent()) {
                                    return CommonResult.fail(name + "的年级数据无效，导入失败");
                                }
                                Integer gradeId = oGrade.get().getId();
                                user.setGrade(String.valueOf(gradeId));

                                // The class is looked up within the matched grade only.
                                Optional<SmartClass> oClass = classs.stream().filter(e -> e.getName().equals(schoolClass) && e.getGradeId().equals(gradeId)).findFirst();
                                if (oClass == null || !oClass.isPresent()) {
                                    return CommonResult.fail(name + "的班级数据无效，导入失败");
                                }
                                user.setSchoolClass(oClass.get().getId());
                                user.setCollege("");
                                user.setSpeciality("");
                                user.setCampus("");
                                user.setPhone("");
                                user.setAffiliate("");
                                user.setTitle("");
                                user.setAddress(address == null ? "" : address);
                                user.setNation(nation == null ? "" : nation);
                                user.setOfStudent("");
                                user.setGraduate("");
                                user.setDuties(null);
                                String timeGroup = dataFormatter.formatCellValue(row.getCell(8));
                                // An unknown time group name becomes id 0.
                                Optional<SmartTimeGroup> groupData = timeGroups.stream().filter(e -> e.getName().equals(timeGroup)).findFirst();
                                if (groupData != null && groupData.isPresent()) {
                                    user.setTimeGroupId(groupData.get().getId());
                                } else {
                                    user.setTimeGroupId(0);
                                }
                                user.setIsCancel(eLogOff.Unlogout.getValue());
                                result.add(user);

                                String familyDepartment = dataFormatter.formatCellValue(row.getCell(1)).replace("年级", "") + "家长";
                                Integer familyDepartmentId = null;
                                Optional<SmartDepartment> familyDepartModel = departments.stream().filter(e -> e.getName().equals(familyDepartment)).findFirst();
                                if (familyDepartModel != null && familyDepartModel.isPresent()) {
                                    familyDepartmentId = familyDepartModel.get().getId();
                                } else {
                                    // Parents fall back to department id 16 when the derived 家长
                                    // department is missing.
                                    familyDepartmentId = 16;
                                }
                                // A parent phone must be exactly 11 characters; the parent points
                                // to the student by card number.
                                if (!ObjectUtils.isEmpty(phone)) {
                                    if (phone.length() != 11) {
                                        return CommonResult.fail(name + "的学生家长手机号长度不符合标准");
                                    }
                                    SmartUser familyOne = new SmartUser();
                                    String family = dataFormatter.formatCellValue(row.getCell(11));
                                    familyOne.setName(!ObjectUtils.isEmpty(family) ? family : "家长");
                                    familyOne.setDepartmentId(familyDepartmentId);
                                    familyOne.setPhone(phone);
                                    familyOne.setIdentityId(eIdentityStatu.Parent.getValue());
                                    familyOne.setSexId(eSexStatu.Man.getValue());
                                    familyOne.setIsCancel(eLogOff.Unlogout.getValue());
                                    familyOne.setAffiliate(user.getCardNo());
                                    String familyShip = dataFormatter.formatCellValue(row.getCell(12));
                                    familyOne.setShip(familyShip == null ? "其他" : familyShip);
                                    result.add(familyOne);
                                }

                                String phoneTwo = dataFormatter.formatCellValue(row.getCell(13));
                                if (!ObjectUtils.isEmpty(phoneTwo)) {
                                    if (phoneTwo.length() != 11) {
                                        return CommonResult.fail(name + "的学生家长手机号长度不符合标准");
                                    }
                                    SmartUser familyTwo = new SmartUser();
                                    String familyNameTwo = dataFormatter.formatCellValue(row.getCell(14));
                                    familyTwo.setName(!ObjectUtils.isEmpty(familyNameTwo) ? familyNameTwo : "家长");
                                    familyTwo.setDepartmentId(familyDepartmentId);
                                    familyTwo.setPhone(phoneTwo == null ? "" : phoneTwo);
                                    familyTwo.setIdentityId(eIdentityStatu.Parent.getValue());
                                    familyTwo.setSexId(eSexStatu.Man.getValue());
                                    familyTwo.setIsCancel(eLogOff.Unlogout.getValue());
                                    familyTwo.setAffiliate(user.getCardNo());
                                    String familyShipTwo = dataFormatter.formatCellValue(row.getCell(15));
                                    familyTwo.setShip(familyShipTwo == null ? "其他" : familyShipTwo);
                                    result.add(familyTwo);
                                }

                                // Same rule as readXlsx: equal phones in columns 10 and 13 fail
                                // the import. Here it is written as one condition.
                                if (!ObjectUtils.isEmpty(phone) && !ObjectUtils.isEmpty(dataFormatter.formatCellValue(row.getCell(13))) && phone.equals(dataFormatter.formatCellValue(row.getCell(13)))) {
                                    return CommonResult.fail(name + "的学生家长手机号不可重复");
                                }
                            }
                        }
                    } else {
                        // The teacher layout is checked and read the same way as in readXlsx.
                        if (rowNum == 0) {
                            String schoolName = dataFormatter.formatCellValue(row.getCell(0));
                            if (!schoolName.equals("学校名称")) {
                                return CommonResult.fail("导入数据第一列为学校名称");
                            }
                            String departmentNo = dataFormatter.formatCellValue(row.getCell(1));
                            if (!departmentNo.equals("部门编码")) {
                                return CommonResult.fail("导入数据第二列为部门编码");
                            }
                            String departmentName = dataFormatter.formatCellValue(row.getCell(2));
                            if (!departmentName.equals("部门名称")) {
                                return CommonResult.fail("导入数据第三列为部门名称");
                            }
                            String teacherNo = dataFormatter.formatCellValue(row.getCell(3));
                            if (!teacherNo.equals("教师编码")) {
                                return CommonResult.fail("导入数据第四列为教师编码");
                            }
                            String name = dataFormatter.formatCellValue(row.getCell(4));
                            if (!name.equals("姓名")) {
                                return CommonResult.fail("导入数据第五列为姓名");
                            }
                            String sex = dataFormatter.formatCellValue(row.getCell(5));
                            if (!sex.equals("性别")) {
                                return CommonResult.fail("导入数据第六列为性别");
                            }
                            String phone = dataFormatter.formatCellValue(row.getCell(6));
                            if (!phone.equals("联系电话")) {
                                return CommonResult.fail("导入数据第七列为联系电话");
                            }
                            String schoolClass = dataFormatter.formatCellValue(row.getCell(7));
                            if (!schoolClass.equals("管理班级")) {
                                return CommonResult.fail("导入数据第八列为身份证");
                            }
                            String nation = dataFormatter.formatCellValue(row.getCell(8));
                            if (!nation.equals("民族")) {
                                return CommonResult.fail("导入数据第九列为民族");
                            }
                            String card = dataFormatter.formatCellValue(row.getCell(9));
                            if (!card.equals("身份证(允许为空）")) {
                                return CommonResult.fail("导入数据第十列为身份证");
                            }
                            String photo = dataFormatter.formatCellValue(row.getCell(10));
                            if (!photo.equals("照片")) {
                                return CommonResult.fail("导入数据第十一列为照片");
                            }
                            String timeGroup = dataFormatter.formatCellValue(row.getCell(11));
                            if (!timeGroup.equals("常规时间组")) {
                                return CommonResult.fail("导入数据第十二列为常规时间组");
                            }
                            String address = dataFormatter.formatCellValue(row.getCell(12));
                            if (!address.equals("住址")) {
                                return CommonResult.fail("导入数据第十三列为住址");
                            }
                        } else {
                            SmartUser user = new SmartUser();
                            user.setIdentityId(eIdentityStatu.Teacher.getValue());
                            String name = dataFormatter.formatCellValue(row.getCell(4));
                            if (!ObjectUtils.isEmpty(name)) {
                                user.setName(name);
                                String sex = dataFormatter.formatCellValue(row.getCell(5));
                                user.setSexId(sex == null ? eSexStatu.Man.getValue() : eSexStatu.integerOf(sex));
                                String departmentName = dataFormatter.formatCellValue(row.getCell(2));
                                if (ObjectUtils.isEmpty(departmentName)) {
                                    return CommonResult.fail(name + "的部门名称不能为空");
                                }
                                String departmentNo = dataFormatter.formatCellValue(row.getCell(1));
                                if (ObjectUtils.isEmpty(departmentNo)) {
                                    return CommonResult.fail(name + "的部门编码不能为空");
                                }
                                Optional<SmartDepartment> oDepartment = departments.stream().filter(e -> e.getName().equals(departmentName)).findFirst();
                                if (oDepartment == null || !oDepartment.isPresent()) {
                                    return CommonResult.fail(departmentName + "部门数据在系统中不存在");
                                }
                                user.setDepartmentId(oDepartment.get().getId());
                                // 班主任 again marks a class teacher, whose class is matched by name
                                // across all grades.
                                if (departmentName.equals("班主任")) {
                                    String schoolClass = dataFormatter.formatCellValue(row.getCell(7));
                                    if (ObjectUtils.isEmpty(schoolClass)) {
                                        return CommonResult.fail(name + "的管理班级不能为空");
                                    }
                                    Optional<SmartClass> oClass = classs.stream().filter(e -> e.getName().equals(schoolClass)).findFirst();
                                    if (oClass == null || !oClass.isPresent()) {
                                        return CommonResult.fail(schoolClass + "的班级数据在系统中不存在");
                                    }
                                    user.setSchoolClass(oClass.get().getId());
                                    user.setGrade(String.valueOf(oClass.get().getGradeId()));
                                    user.setDuties(eDuties.ClassTeacher.getValue());
                                } else {
                                    user.setDuties(5);
                                }
                                String teacherNo = dataFormatter.formatCellValue(row.getCell(3));
                                if (!ObjectUtils.isEmpty(teacherNo)) {
                                    user.setBsStaffCode(teacherNo);
                                }
                                String phone = dataFormatter.formatCellValue(row.getCell(6));
                                if (ObjectUtils.isEmpty(phone)) {
                                    return CommonResult.fail(name + "的手机号不能为空");
                                }
                                // The phone is stored as card number, phone and Seewo teacher
                                // code.
                                user.setCardNo(phone);
                                user.setPhone(phone);
                                user.setXwTeacherCode(phone);
                                String nation = dataFormatter.formatCellValue(row.getCell(8));
                                if (!ObjectUtils.isEmpty(nation)) {
                                    user.setNation(nation);
                                }
                                String card = dataFormatter.formatCellValue(row.getCell(9));
                                if (!ObjectUtils.isEmpty(card)) {
                                    user.setIdCard(card);
                                }
                                String photo = dataFormatter.formatCellValue(row.getCell(10));
                                if (!ObjectUtils.isEmpty(photo)) {
                                    user.setHeadImage(photo);
                                }
                                String timeGroup = dataFormatter.formatCellValue(row.getCell(11));
                                if (!ObjectUtils.isEmpty(timeGroup)) {
                                    Optional<SmartTimeGroup> groupData = timeGroups.stream().filter(e -> e.getName().equals(timeGroup)).findFirst();
                                    if (groupData != null && groupData.isPresent()) {
                                        user.setTimeGroupId(groupData.get().getId());
                                    }
                                }
                                String address = dataFormatter.formatCellValue(row.getCell(12));
                                if (!ObjectUtils.isEmpty(address)) {
                                    user.setAddress(address);
                                }
                                user.setIsCancel(eLogOff.Unlogout.getValue());
                                result.add(user);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Read failures become the template format message.
            return CommonResult.fail("请按模板格式导入数据");
        }
        return CommonResult.ok(result);
    }

    /**
     * 导入excel文档批量更新用户，
     * @param excelFile
     * 支持xls和xlsx格式。
     * 工作簿第一行跳过，第二行为表头，表头共7列，为：序号、希沃编号、百胜编号、学号、姓名、班级、时间组
     * 表头以下为用户数据记录，第一列为序号内容可为空，第二列为希沃编号，第三列为百胜编号，第四列为学号（用于匹配系统中的用户），第五列为姓名，第六列为班级，第七列时间组。
     * @return
     */
    @Override
    public CommonResult importExcelUpdateUsers(MultipartFile excelFile) throws Exception {

        // Updates existing students matched by card number. Name, class, grade and time group from
        // the sheet are applied, each student is updated in Seewo and BS one at a time, and all
        // local rows are saved in one batch only after every remote update succeeds. The readers
        // require the 希沃编号 and 百胜编号 columns but do not copy them onto the users.
        List<SmartUser> result = new ArrayList<>();
        // Local switches, both 1, so the Seewo and BS updates always run.
        int useXw = 1;
        int useBs = 1;
        if (excelFile.isEmpty() || excelFile.getSize() == 0) {
            return CommonResult.fail("excel文件不能为空");
        }

        String ContentType = excelFile.getContentType();
        InputStream inputStream = excelFile.getInputStream();

        // The content type picks the reader, and any type other than xls or xlsx is rejected.
        if (ContentType.equals(eFileType.Xls.getValue())) {
            CommonResult<List<SmartUser>> resultData = readUpdateXls(inputStream);
            if (!resultData.isSuccess()) {
                return resultData;
            }
            result = resultData.getData();
        } else if (ContentType.equals(eFileType.Xlsx.getValue())) {
            CommonResult<List<SmartUser>> resultData = readUpdateXlsx(inputStream);
            if (!resultData.isSuccess()) {
                return resultData;
            }
            result = resultData.getData();
        } else {
            return CommonResult.fail("用户导入只支持Xls、Xlsx");
        }

        // Both update readers require a card number on every data row, so this list has one entry
        // per row read.
        List<String> cardNos = result.stream().map(SmartUser::getCardNo).collect(Collectors.toList());
        if (cardNos == null || cardNos.isEmpty()) {
            return CommonResult.fail("文档内容为空，批量更新失败");
        }

        List<SmartGrade> grades = smartGradeService.list(null);
        // Loads only the students whose card numbers appear in the sheet.
        List<SmartUser> studentDatas = smartUserService.querySmartUserByCardNos(cardNos);
        List<SmartClass> classes = smartClassService.list(null);
        List<SmartUser> updateStudent = new ArrayList<>();
        for (SmartUser studentData : result) {
            //获取更新用户
            Optional<SmartUser> oldStudent = studentDatas.stream().filter(e -> e.getCardNo().equals(studentData.getCardNo())).findFirst();
            // A card number not found in the system stops the import at that row. Students on
            // earlier rows may already have been updated remotely, while no local row has been
            // saved yet.
            if (oldStudent != null && oldStudent.isPresent()) {

                // The sheet's values overwrite the loaded entity first, so the Seewo and BS calls
                // below send the new name, class and time group.
                oldStudent.get().setName(studentData.getName());
                oldStudent.get().setSchoolClass(studentData.getSchoolClass());
                oldStudent.get().setGrade(studentData.getGrade());
                oldStudent.get().setTimeGroupId(studentData.getTimeGroupId());
                updateStudent.add(oldStudent.get());
                // Grade ids are compared as text because SmartUser stores the grade as a string.
                Optional<SmartGrade> oGrade = grades.stream().filter(e -> String.valueOf(e.getId()).equals(studentData.getGrade())).findFirst();
                if (oGrade != null && oGrade.isPresent()) {
                    Optional<SmartClass> oClass = classes.stream().filter(e -> e.getId().equals(studentData.getSchoolClass())).findFirst();
                    if (oClass != null && oClass.isPresent()) {
                        //更新希沃
                        if (useXw == 1) {
                            // A new Seewo client is built for each student row.
                            SeewoClient seewoClient = new DefaultSeewoClient(new Account(seewoConfig.getAppId(), seewoConfig.getAppSecret()));
                            CommonResult updateSwStudent = SeewoUpdateStudent(seewoClient, oldStudent.get());
                            if (!updateSwStudent.isSuccess()) {
                                return CommonResult.fail(updateSwStudent.getMessage());
                            }
                        }
                        //更新百胜
                        if (useBs == 1) {
                            //bs卡过期时间范围
                            String startTime = TimeExchange.DateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
                            String endTime = queryGraduationYear(oGrade.get().getGradeNo());
                            // bsEUpdateStudent sends the class's BS number along with the stored
                            // photo, ID card and sex, and the validity window runs up to the new
                            // grade's cutoff.
                            CommonResult <String> updateBsStudent = bsEUpdateStudent(oldStudent.get(), oClass.get().getBsClassNo(), startTime, endTime);

                            if (!updateBsStudent.isSuccess()) {
                                return CommonResult.fail(updateBsStudent.getMessage());
                            }
                        }
                    } else {
                        return CommonResult.fail("学号为：" + studentData.getCardNo() + "的" + studentData.getName() + "的班级数据无效，无法进行更新操作");
                    }
                } else {
                    return CommonResult.fail("学号为：" + studentData.getCardNo() + "的" + studentData.getName() + "的年级数据无效，无法进行更新操作");
                }
            } else {
                return CommonResult.fail("学号为：" + studentData.getCardNo() + "的" + studentData.getName() + "的数据在系统中不存在，无法进行更新操作");

            }

        }

        //批量更新智慧用户
        if (updateStudent != null && updateStudent.size() > 0) {
            // A single batch update persists every student, and it runs only after all remote
            // calls have succeeded.
            boolean updateBatch = smartUserService.updateUserBatchById(updateStudent);
            if (!updateBatch) {
                return CommonResult.fail("系统批量更新出错，导入失败");
            }
        }

        return CommonResult.ok("导入成功");
    }

    /**
     * 读取xls文件
     * @param inputStream
     * @return
     */
    private CommonResult<List<SmartUser>> readUpdateXls(InputStream inputStream) throws IOException {
        // Reads the update sheet. Row 0 is ignored, row 1 holds seven headers (column 0 is not
        // checked), and each later row must have name, Seewo number, BS number, card number, class
        // and time group. The class's grade becomes the user's grade. A time group name with no
        // match leaves timeGroupId unset.
        List<SmartUser> result = new ArrayList<>();
        HSSFWorkbook sheets = new HSSFWorkbook(inputStream);

        List<SmartClass> classs = smartClassService.list(null);
        List<SmartTimeGroup> timeGroups = smartTimeGroupService.queryTimeGroups();

        HSSFSheet sheetAt = sheets.getSheetAt(0);
        DataFormatter dataFormatter = new DataFormatter();
        try {
            // The loop starts at row index 1, so the first sheet row is never read, whatever it
            // contains.
            for (int rowNum = 1; rowNum < sheetAt.getLastRowNum() + 1; rowNum++) {
                HSSFRow row = sheetAt.getRow(rowNum);
                if (row == null) {
                    continue;
                }
                if (rowNum == 1) {
                    String xwNo = dataFormatter.formatCellValue(row.getCell(1));
                    if (!xwNo.equals("希沃编号")) {
                        return CommonResult.fail("导入数据第二列为希沃编号");
                    }
                    String bsNo = dataFormatter.formatCellValue(row.getCell(2));
                    if (!bsNo.equals("百胜编号")) {
                        return CommonResult.fail("导入数据第三列为百胜编号");
                    }
                    String cardNo = dataFormatter.formatCellValue(row.getCell(3));
                    if (!cardNo.equals("学号")) {
                        return CommonResult.fail("导入数据第四列为学号");
                    }
                    String name = dataFormatter.formatCellValue(row.getCell(4));
                    if (!name.equals("姓名")) {
                        return CommonResult.fail("导入数据第五列为姓名");
                    }
                    String schoolClass = dataFormatter.formatCellValue(row.getCell(5));
                    if (!schoolClass.equals("班级")) {
                        return CommonResult.fail("导入数据第六列为班级");
                    }
                    String group = dataFormatter.formatCellValue(row.getCell(6));
                    if (!group.equals("时间组")) {
                        return CommonResult.fail("导入数据第七列为时间组");
                    }

                } else {
                    SmartUser user = new SmartUser();

                    String name = dataFormatter.formatCellValue(row.getCell(4));
                    if (ObjectUtils.isEmpty(name)) {
                        // rowNum is used as it is, so the first data row (rowNum 2) is reported as
                        // 第2条.
                        return CommonResult.fail("第" + rowNum + "条数据的名称不能为空");

                    }
                    String xwNo = dataFormatter.formatCellValue(row.getCell(1));
                    if (ObjectUtils.isEmpty(xwNo)) {
                        return CommonResult.fail(name + "的希沃编号不能为空");
                    }
                    String bsNo = dataFormatter.formatCellValue(row.getCell(2));
                    if (ObjectUtils.isEmpty(bsNo)) {
                        return CommonResult.fail(name + "的百胜编号不能为空");
                    }
                    String cardNo = dataFormatter.formatCellValue(row.getCell(3));
                    if (ObjectUtils.isEmpty(cardNo)) {
                        return CommonResult.fail(name + "的学号不能为空");
                    }

                    String schoolClass = dataFormatter.formatCellValue(row.getCell(5));
                    if (ObjectUtils.isEmpty(schoolClass)) {
                        return CommonResult.fail(name + "的班级不能为空");
                    }

                    String group = dataFormatter.formatCellValue(row.getCell(6));
                    if (ObjectUtils.isEmpty(group)) {
                        return CommonResult.fail(name + "的时间组不能为空");
                    }
                    user.setCardNo(cardNo == null ? "" : cardNo);
                    user.setName(name == null ? "" : name);
                    user.setIdentityId(eIdentityStatu.Student.getValue());
                    // The first class with that name wins, whatever its grade.
                    Optional<SmartClass> oClass = classs.stream().filter(e -> e.getName().equals(schoolClass)).findFirst();

                    if (oClass != null && oClass.isPresent()) {
                        user.setSchoolClass(oClass.get().getId());
                        user.setGrade(String.valueOf(oClass.get().getGradeId()));
                    } else {
                        return CommonResult.fail(name + "的班级数据无效，导入失败");
                    }
                    // The time group cell must be non-empty, but a name with no matching group is
                    // accepted and sets no id.
                    Optional<SmartTimeGroup> oGroup = timeGroups.stream().filter(e -> e.getName().equals(group)).findFirst();
                    if (oGroup != null && oGroup.isPresent()) {
                        user.setTimeGroupId(oGroup.get().getId());
                    }
                    result.add(user);
                }
            }
        } catch (Exception e) {
            return CommonResult.fail("请按模板格式导入数据");
        }
        return CommonResult.ok(result);
    }

    /**
     * 读取xlsx文件
     * @param inputStream
     * @return
     */
    private CommonResult<List<SmartUser>> readUpdateXlsx(InputStream inputStream) throws IOException {
        // Same layout and rules as readUpdateXls, read through XSSF for xlsx files.
        List<SmartUser> result = new ArrayList<>();
        XSSFWorkbook sheets = new XSSFWorkbook(inputStream);

        List<SmartClass> classs = smartClassService.list(null);
        List<SmartTimeGroup> timeGroups = smartTimeGroupService.queryTimeGroups();

        XSSFSheet sheetAt = sheets.getSheetAt(0);
        DataFormatter dataFormatter = new DataFormatter();
        try {
            // Row index 0 is skipped and row 1 must hold the headers, as in the xls reader.
            for (int rowNum = 1; rowNum < sheetAt.getLastRowNum() + 1; rowNum++) {
                XSSFRow row = sheetAt.getRow(rowNum);
                if (row == null) {
                    continue;
                }
                if (rowNum == 1) {
                    String xwNo = dataFormatter.formatCellValue(row.getCell(1));
                    if (!xwNo.equals("希沃编号")) {
                        return CommonResult.fail("导入数据第二列为希沃编号");
                    }
                    String bsNo = dataFormatter.formatCellValue(row.getCell(2));
                    if (!bsNo.equals("百胜编号")) {
                        return CommonResult.fail("导入数据第三列为百胜编号");
                    }
                    String cardNo = dataFormatter.formatCellValue(row.getCell(3));
                    if (!cardNo.equals("学号")) {
                        return CommonResult.fail("导入数据第四列为学号");
                    }
                    String name = dataFormatter.formatCellValue(row.getCell(4));
                    if (!name.equals("姓名")) {
                        return CommonResult.fail("导入数据第五列为姓名");
                    }
                    String schoolClass = dataFormatter.formatCellValue(row.getCell(5));
                    if (!schoolClass.equals("班级")) {
                        return CommonResult.fail("导入数据第六列为班级");
                    }
                    String group = dataFormatter.formatCellValue(row.getCell(6));
                    if (!group.equals("时间组")) {
                        return CommonResult.fail("导入数据第七列为时间组");
                    }

                } else {
                    SmartUser user = new SmartUser();

                    String name = dataFormatter.formatCellValue(row.getCell(4));
                    if (ObjectUtils.isEmpty(name)) {
                        return CommonResult.fail("第" + rowNum + "条数据的名称不能为空");

                    }
                    String xwNo = dataFormatter.formatCellValue(row.getCell(1));
                    if (ObjectUtils.isEmpty(xwNo)) {
                        return CommonResult.fail(name + "的希沃编号不能为空");
                    }
                    String bsNo = dataFormatter.formatCellValue(row.getCell(2));
                    if (ObjectUtils.isEmpty(bsNo)) {
                        return CommonResult.fail(name + "的百胜编号不能为空");
                    }
                    String cardNo = dataFormatter.formatCellValue(row.getCell(3));
                    if (ObjectUtils.isEmpty(cardNo)) {
                        return CommonResult.fail(name + "的学号不能为空");
                    }

                    String schoolClass = dataFormatter.formatCellValue(row.getCell(5));
                    if (ObjectUtils.isEmpty(schoolClass)) {
                        return CommonResult.fail(name + "的班级不能为空");
                    }

                    String group = dataFormatter.formatCellValue(row.getCell(6));
                    if (ObjectUtils.isEmpty(group)) {
                        return CommonResult.fail(name + "的时间组不能为空");
                    }
                    user.setCardNo(cardNo == null ? "" : cardNo);
                    user.setName(name == null ? "" : name);
                    user.setIdentityId(eIdentityStatu.Student.getValue());
                    // Class lookup across grades, first match wins; the class's grade is stored as
                    // a string id.
                    Optional<SmartClass> oClass = classs.stream().filter(e -> e.getName().equals(schoolClass)).findFirst();

                    if (oClass != null && oClass.isPresent()) {
                        user.setSchoolClass(oClass.get().getId());
                        user.setGrade(String.valueOf(oClass.get().getGradeId()));
                    } else {
                        return CommonResult.fail(name + "的班级数据无效，导入失败");
                    }
                    Optional<SmartTimeGroup> oGroup = timeGroups.stream().filter(e -> e.getName().equals(group)).findFirst();
                    if (oGroup != null && oGroup.isPresent()) {
                        user.setTimeGroupId(oGroup.get().getId());
                    }
                    result.add(user);
                }
            }
        } catch (Exception e) {
            return CommonResult.fail("请按模板格式导入数据");
        }
        return CommonResult.ok(result);
    }

    /**
     * 获取时间组
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult timeGroups() throws Exception {
        // Pulls every time group from BS page by page and reconciles the local table with the
        // result. Groups with a matching bsno are updated, unseen ones are inserted, and local
        // groups that BS no longer returned are deleted. The response is the local list read back
        // afterwards.
        List<TimeGroupVo> result = new ArrayList<>();
        String appId = controlConfig.getAppId();
        String schoolno = controlConfig.getSchoolCode();
        // One timestamp is taken before the loop and reused in every page request and signature.
        String timestamp = TimeExchange.DateNowTimeStamp();
        String appSecret = controlConfig.getAppSecret();
        String url = controlConfig.getUrl() + "timegroup/searchtimegroup";
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("appid", appId);
        // 百胜按页返回时间组(每页20条)，逐页取到不足一页为止
        BsTimeGroupNoVo timeGroupNos = new BsTimeGroupNoVo();
        timeGroupNos.setData(new ArrayList<>());
        List<BsTimeGroupNoListVo> pageGroups;
        int pageindex = 0;
        do {
            pageindex++;
            // The plain page query. The signed string below repeats exactly this text with the
            // same page index and size.
            String str = "{\"pageindex\":\"" + pageindex + "\",\"pagesize\":\"20\"}";
            // The data field carries the page query AES-encrypted with the app secret and then
            // URL-encoded.
            String aesStr = URLEncoder.encode(AesTestOne.encrypt(str, controlConfig.getAppSecret()), "UTF-8");
            jsonobject.put("data", aesStr);
            jsonobject.put("schoolno", schoolno);
            jsonobject.put("timestamp", timestamp);
            // The signature input lists appid, data, schoolno and timestamp in that order, with
            // the plain, unencrypted data. It then appends key set to the app secret, and
            // CommonUtil.MD5 hashes the result.
            String md5Str = "appid=" + appId + "&data=" + "{\"pageindex\":\"" + pageindex + "\",\"pagesize\":\"" + 20 + "\"}" + "&schoolno=" + schoolno + "&timestamp=" + timestamp + "&key=" + appSecret;
            String sign = CommonUtil.MD5(md5Str);
            jsonobject.put("sign", sign);
            String bsResult = RequestUtils.httpPost(url, jsonobject.toJSONString());
            ObjectMapper objectMapper = new ObjectMapper();
            // The body is parsed before the success test so that its msg can be returned on
            // failure.
            BsTimeGroupVo bsDataResult = objectMapper.readValue(bsResult, BsTimeGroupVo.class);
            // Success is detected by the text 查询成功 anywhere in the raw response.
            if (!bsResult.contains("查询成功")) {
                return CommonResult.fail(bsDataResult.getMsg());
            }
            // The response data is URL-decoded, decrypted with the same secret and parsed into one
            // page of groups.
            String decodedUrl = URLDecoder.decode(bsDataResult.getData(), "UTF-8");
            pageGroups = objectMapper.readValue(AesTestOne.decrypt(decodedUrl, controlConfig.getAppSecret()), BsTimeGroupNoVo.class).getData();
            // A full page of 20 means more may follow. 45 groups arrive as pages of 20, 20 and 5,
            // which takes three requests. Exactly 40 groups need a third request, and its empty or
            // null page ends the loop.
            if (pageGroups != null) {
                timeGroupNos.getData().addAll(pageGroups);
            }
        } while (pageGroups != null && pageGroups.size() == 20);
        // 查询数据库时间组
        List<SmartTimeGroup> groups = smartTimeGroupService.queryTimeGroups();
        // 新增
        List<SmartTimeGroup> newGroups = new ArrayList<>();
        // 修改
        List<SmartTimeGroup> oldGroups = new ArrayList<>();
        if (timeGroupNos.getData() != null) {
            for (BsTimeGroupNoListVo timeGroup : timeGroupNos.getData()) {
                // Local groups are matched to BS groups by BS number (bsno).
                Optional<SmartTimeGroup> oGroup = groups == null ? null : groups.stream().filter(e -> e.getBsno().equals(timeGroup.getTg_no())).findFirst();
                if (oGroup != null && oGroup.isPresent()) {
                    // 修改
                    SmartTimeGroup oldData = new SmartTimeGroup();
                    // The update copy carries only id, bsno, name and remark, so any other stored
                    // column is left to the service.
                    oldData.setId(oGroup.get().getId());
                    oldData.setBsno(timeGroup.getTg_no());
                    oldData.setName(timeGroup.getTg_name());
                    oldData.setRemark(timeGroup.getTg_remark());
                    oldGroups.add(oldData);
                } else {
                    // 新增
                    SmartTimeGroup newData = new SmartTimeGroup();
                    newData.setBsno(timeGroup.getTg_no());
                    newData.setName(timeGroup.getTg_name());
                    newData.setRemark(timeGroup.getTg_remark());
                    newGroups.add(newData);
                }
            }
        }
        // Updates run before inserts, and either failure returns a failure result.
        if (oldGroups != null && oldGroups.size() > 0) {
            boolean updateGroup = smartTimeGroupService.updateSmartTimeGroups(oldGroups);
            if (!updateGroup) {
                return CommonResult.fail("获取时间组失败");
            }
        }
        if (newGroups != null && newGroups.size() > 0) {
            boolean insertGroup = smartTimeGroupService.insertSmartTimeGroups(newGroups);
            if (!insertGroup) {
                return CommonResult.fail("获取时间组失败");
            }
        }
        // The ids kept are those matched by bsno, and every other local id is deleted. The groups
        // list was read before the inserts, so newly inserted groups are never deletion
        // candidates.
        List<Integer> newDatas = oldGroups.stream().map(SmartTimeGroup::getId).collect(Collectors.toList());
        List<Integer> oldDatas = groups.stream().map(SmartTimeGroup::getId).collect(Collectors.toList());
        List<Integer> deleteIds = oldDatas.stream().filter(item -> !newDatas.contains(item)).collect(Collectors.toList());
        if (deleteIds.size() > 0) {
            int deleted = smartTimeGroupService.deletedTimeGroupByIds(deleteIds);
            if (deleted <= 0) {
                // A failed delete throws an exception instead of returning a failure result, after
                // the updates and inserts are already written.
                throw new Exception("获取时间组失败！");
            }
        }
        // The table is re-read so the response includes the ids given to inserted groups.
        List<SmartTimeGroup> groupDatas = smartTimeGroupService.queryTimeGroups();
        for (SmartTimeGroup groupData : groupDatas) {
            TimeGroupVo data = new TimeGroupVo();
            data.setId(groupData.getId());
            data.setName(groupData.getName());
            data.setRemark(groupData.getRemark());
            result.add(data);
        }
        return CommonResult.ok(result);
    }

    /**
     * 新增用户
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult insertSmartUser(insertSmartUserRequest isur, BindingResult bindingResult) throws Exception {
        // Creates one user and registers it remotely by identity. A parent is bound to its
        // students in Seewo. A student is created in Seewo with its photo and in BS. A teacher is
        // created in Seewo with photo, given a class-master link if a class teacher, and created
        // in BS. The local row is inserted last and carries the Seewo uid or teacher code and the
        // BS number returned.
        if (bindingResult.hasErrors()) {
            String st = paramUtils.getParamError(bindingResult);
            return CommonResult.fail(st);
        }
        // Local switches, both 1, so every remote step runs.
        int useBs = 1;
        int useXw = 1;
        // The card number uniqueness check runs only when a non-blank card number is supplied.
        if (org.springframework.util.StringUtils.hasText(isur.getCardNo())) {
            int existCount = smartUserService.querySmartUserByCardNo(isur.getCardNo());
            if (existCount > 0) {
                return CommonResult.fail("当前学号已存在，请勿重复添加");
            }
        }
        SeewoClient seewoClient = new DefaultSeewoClient(new Account(seewoConfig.getAppId(), seewoConfig.getAppSecret()));
        SmartUser su = new SmartUser();
        su.setTimeGroupId(isur.getTimeGroupId());
        su.setCardNo(isur.getCardNo());
        su.setName(isur.getName());
        su.setIdentityId(isur.getIdentityId());
        su.setIdCard(isur.getIdCard());
        su.setSexId(isur.getSexId());
        su.setDepartmentId(isur.getDepartmentId());
        su.setHeadImage(isur.getHeadImage());
        su.setGrade(isur.getGrade());
        su.setCollege(isur.getCollege());
        su.setSpeciality(isur.getSpeciality());
        su.setSchoolClass(isur.getSchoolClass());
        su.setCampus(isur.getCampus());
        su.setDormitoryNumber(isur.getDormitoryNumber());
        su.setPhone(isur.getPhone());
        // The affiliate ids arrive as a list and are stored joined by commas; a null list gives
        // null.
        su.setAffiliate(StringUtils.join(isur.getAffiliate(), ","));
        su.setTitle(isur.getTitle());
        su.setAddress(isur.getAddress());
        su.setNation(isur.getNation());
        su.setOfStudent(isur.getOfStudent());
        su.setGraduate(isur.getGraduate());
        su.setDuties(isur.getDuties());
        // A new user always starts as not logged off.
        su.setIsCancel(eLogOff.Unlogout.getValue());
        if (isur.getIdentityId().intValue() == eIdentityStatu.Parent.getValue()) {
            if (isur.getPhone() == null) {
                return CommonResult.fail("家长手机号不能为空");
            }
            if (isur.getAffiliate() == null) {
                return CommonResult.fail("被关联人不能为空");
            }
            if (isur.getAffiliate().size() <= 0) {
                return CommonResult.fail("被关联人不能为空");
            }
            // The students are loaded by the affiliate ids. insertOrUpdateStudentParent picks a
            // free slot per student and saves the slot rows itself.
            List<SmartUser> studentDatas = smartUserService.getSmartUserIds(isur.getAffiliate());
            // 添加希沃:家长
            if (useXw == 1) {
                // isInsert true makes the helper search for a free slot for every student rather
                // than reuse an existing row.
                CommonResult insertOrUpdateStudent = insertOrUpdateStudentParent(seewoClient, studentDatas, isur.getName(), isur.getPhone(), true);
                if (!insertOrUpdateStudent.isSuccess()) {
                    return CommonResult.fail(insertOrUpdateStudent.getMessage());
                }
            }
        } else if (isur.getIdentityId().intValue() == eIdentityStatu.Student.getValue()) {
            if (isur.getGrade() == null) {
                return CommonResult.fail("学生年级不能为空");
            }
            if (isur.getSchoolClass() == null) {
                return CommonResult.fail("学生班级不能为空");
            }
            SmartClass classData = smartClassService.getSmartClassById(isur.getSchoolClass());
            if (classData == null) {
                return CommonResult.fail("班级数据无效，新增失败");
            }
            // The grade arrives as a string id and is parsed here to load the grade.
            SmartGrade gradeData = smartGradeService.querySmartGradeById(Integer.valueOf(isur.getGrade()));
            if (gradeData == null) {
                return CommonResult.fail("年级数据无效，新增失败");
            }
            // 添加希沃:学生
            if (useXw == 1) {
                CommonResult<String> insertStudent = SeewoInsertStudent(seewoClient, isur.getName(), isur.getCardNo(), isur.getSexId(), isur.getPhone(), classData.getClassUid());
                if (!insertStudent.isSuccess()) {
                    return CommonResult.fail(insertStudent.getMessage());
                }
                // The Seewo uid returned for the student is stored so that later updates can
                // address it.
                su.setXwStudentUid(insertStudent.getData());
                List<PhotoServiceSavePhotosParam.ThirdSavePhotoQuery> photoList = new ArrayList<>();
                PhotoServiceSavePhotosParam.ThirdSavePhotoQuery photo = new PhotoServiceSavePhotosParam.ThirdSavePhotoQuery();
                photo.setPhotoUrl(su.getHeadImage());
                photo.setUserCode(su.getCardNo());
                photoList.add(photo);
                CommonResult result = SeewoInsertBatchPhoto(seewoClient, photoList, eSeewoUserType.Student.getValue());
                if (!result.isSuccess()) {
                    return result;
                }
            }
            // 添加百胜:学生
            if (useBs == 1) {
                String startTime = TimeExchange.DateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
                // A student's BS validity ends at the graduation cutoff for its grade number.
                String endTime = queryGraduationYear(gradeData.getGradeNo());
                CommonResult<String> insertBsStudent = bsInsertStudent(isur.getName(), isur.getCardNo(), isur.getSexId(), isur.getHeadImage(), isur.getTimeGroupId(), classData.getBsClassNo(), startTime, endTime);
                if (!insertBsStudent.isSuccess()) {
                    return CommonResult.fail(insertBsStudent.getMessage());
                }
                su.setBsStudentNo(insertBsStudent.getData());
            }
        } else if (isur.getIdentityId().intValue() == eIdentityStatu.Teacher.getValue()) {
            // A teacher needs a title and a phone, because the phone is the Seewo account and
            // teacher code.
            if (isur.getTitle() == null) {
                return CommonResult.fail("老师职称不能为空");
            }
            if (isur.getPhone() == null) {
                return CommonResult.fail("老师手机号不能为空");
            }
            // 添加希沃:老师
            if (useXw == 1) {
                CommonResult<String> insertTeacher = SeewoInsertTeacher(seewoClient, isur.getPhone(), isur.getName(), isur.getHeadImage());
                if (!insertTeacher.isSuccess()) {
                    return CommonResult.fail(insertTeacher.getMessage());
                }
                su.setXwTeacherCode(insertTeacher.getData());
                List<PhotoServiceSavePhotosParam.ThirdSavePhotoQuery> photoList = new ArrayList<>();
                PhotoServiceSavePhotosParam.ThirdSavePhotoQuery photo = new PhotoServiceSavePhotosParam.ThirdSavePhotoQuery();
                photo.setPhotoUrl(su.getHeadImage());
                photo.setUserCode(su.getPhone());
                photoList.add(photo);
                CommonResult result = SeewoInsertBatchPhoto(seewoClient, photoList, eSeewoUserType.Teacher.getValue());
                if (!result.isSuccess()) {
                    return result;
                }
            }
            // Teachers must carry a duty value. The class-teacher duty also needs a valid class
            // for the Seewo master link.
            if (isur.getDuties().intValue() == eDuties.ClassTeacher.getValue()) {
                SmartClass classData = smartClassService.getSmartClassById(isur.getSchoolClass());
                if (classData == null) {
                    return CommonResult.fail("班级数据无效，新增失败");
                }
                // 添加希沃:老师设为班主任
                if (useXw == 1) {
                    CommonResult pushMaster = SeewoPushMaster(seewoClient, isur.getPhone(), classData.getClassUid());
                    if (!pushMaster.isSuccess()) {
                        return CommonResult.fail(pushMaster.getMessage());
                    }
                }
            }
            // The department must exist and have a BS department number, which the staff record
            // requires.
            SmartDepartment departmentData = smartDepartmentService.getSmartById(isur.getDepartmentId());
            if (departmentData == null) {
                return CommonResult.fail("部门数据无效，新增教师失败");
            }
            String departmentNo = departmentData.getBsDepartmentNo();
            if (departmentNo == null) {
                return CommonResult.fail("百胜部门编号为空，新增教师失败");
            }
            // 添加百胜:老师
            if (useBs == 1) {
                String startTime = TimeExchange.DateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
                String endTime = TimeExchange.addYear(20);
                // bsInsertTeacher also writes the returned staff code onto su, so the next line
                // stores the same value again.
                CommonResult<String> insertBsTeacher = bsInsertTeacher(su, departmentNo, startTime, endTime);
                if (!insertBsTeacher.isSuccess()) {
                    return CommonResult.fail(insertBsTeacher.getMessage());
                }
                su.setBsStaffCode(insertBsTeacher.getData());
            }
        }
        // The local insert runs only after every remote step has succeeded. A failed insert leaves
        // those remote records in place.
        int result = smartUserService.insertSmartUser(su);
        return result > 0 ? CommonResult.ok("添加成功") : CommonResult.fail("添加失败");
    }

    /**
     * 修改人员信息，并按身份是否变更同步希沃和百胜的数据
     * @param usur
     * @return
     */
    @DESRespondSecret(validated = true)
    @Override
    public CommonResult updateSmartUserById (updateSmartUserRequest usur,
                                             BindingResult bindingResult) throws Exception {
        // Updates one user and moves its remote records along. Old identity, class, affiliate,
        // staff code, card number and master flag are captured before the request overwrites the
        // entity, because cleanup after an identity change needs the previous values. The branch
        // for the new identity either updates remote records in place (same identity) or removes
        // the old identity's records and creates the new identity's.
        if (bindingResult.hasErrors()) {
            String st = paramUtils.getParamError(bindingResult);
            return CommonResult.fail(st);
        }
        // Students must carry a time group, card number and face photo, which the Seewo photo call
        // and the BS calls below need.
        if(usur.getIdentityId().intValue() == eIdentityStatu.Student.getValue()){
            if(usur.getTimeGroupId() == null){
                return CommonResult.fail("学生时间组不能为空");
            }
            if(usur.getCardNo() == null){
                return CommonResult.fail("学生编号不能为空");
            }
            if(usur.getHeadImage() == null){
                return CommonResult.fail("学生人脸照片不能为空");
            }
        }
        // 写死是否调用百胜和希沃的接口
        int useXw = 1;  // 是否使用希沃,1表示是，0表示否
        int useBs = 1;  // 是否使用百胜,1表示是，0表示否
        // A missing row fails before any remote call.
        SmartUser su = smartUserService.getSmartById(usur.getId());
        if(su == null){
            return CommonResult.fail("用户数据已失效，修改失败！");
        }
        //身份是否修改
        boolean changeIdentity = false;
        Integer oldIdentity = null;
        // Snapshot of values before the update. Once the setters below run, su holds only the
        // request's data.
        String oldAffiliate = su.getAffiliate();
        Integer oldSchoolClass = su.getSchoolClass();
        String oldStaffNo = su.getBsStaffCode();
        String oldCardNo = su.getCardNo();
        // Whether the user was a class teacher before the update. It decides whether the old Seewo
        // master link must be removed.
        boolean oldMaster = su.getDuties() != null && su.getDuties().intValue() == eDuties.ClassTeacher.getValue();
        // An identity change switches every branch below from updating in place to
        // delete-then-create.
        if(usur.getIdentityId().intValue() != su.getIdentityId().intValue()){
            changeIdentity = true;
            oldIdentity = su.getIdentityId().intValue();
        }

        SeewoClient seewoClient = new DefaultSeewoClient(new Account(seewoConfig.getAppId(),
                seewoConfig.getAppSecret()));
        //公共修改
        su.setTimeGroupId(usur.getTimeGroupId());
        // Every listed field is overwritten from the request, nulls included. BS student number,
        // Seewo uid, teacher code and staff code are not in the list, so they keep their stored
        // values.
        su.setCardNo(usur.getCardNo());
        su.setName(usur.getName());
        su.setIdentityId(usur.getIdentityId());
        su.setIdCard(usur.getIdCard());
        su.setSexId(usur.getSexId());
        su.setDepartmentId(usur.getDepartmentId());
        su.setHeadImage(usur.getHeadImage());
        su.setGrade(usur.getGrade());
        su.setCollege(usur.getCollege());
        su.setSpeciality(usur.getSpeciality());
        su.setSchoolClass(usur.getSchoolClass());
        su.setCampus(usur.getCampus());
        su.setDormitoryNumber(usur.getDormitoryNumber());
        su.setPhone(usur.getPhone());
        su.setAffiliate(StringUtils.join(usur.getAffiliate(), ","));
        su.setTitle(usur.getTitle());
        su.setAddress(usur.getAddress());
        su.setNation(usur.getNation());
        su.setOfStudent(usur.getOfStudent());
        su.setGraduate(usur.getGraduate());
        su.setDuties(usur.getDuties());
        // Saving an update also clears any logoff flag.
        su.setIsCancel(eLogOff.Unlogout.getValue());

        if(usur.getIdentityId().intValue() == eIdentityStatu.Parent.getValue()){
            if(usur.getAffiliate() == null){
                return CommonResult.fail("被关联人不能为空");
            }else{
                if(usur.getAffiliate().size() <= 0){
                    return CommonResult.fail("被关联人不能为空");
                }
                List<SmartUser> studentDatas = smartUserService.getSmartUserIds(usur.getAffiliate());
                // With the identity unchanged, rebinding with isInsert false keeps the existing
                // slot for a student already bound to this phone and finds a free slot for newly
                // linked students.
                if(!changeIdentity){
                    if(useXw == 1) {
                        // 希沃家校同步
                        CommonResult insertOrUpdateResult = insertOrUpdateStudentParent(seewoClient,
                                studentDatas,usur.getName(), usur.getPhone(),false);
                        if(!insertOrUpdateResult.isSuccess()){
                            return CommonResult.fail(insertOrUpdateResult.getMessage());
                        }
                    }
                }else{
                    //原先角色为学生
                    if(oldIdentity.intValue() == eIdentityStatu.Student.getValue()){
                        // oldSchoolClass is used because the request may have changed or cleared
                        // the class.
                        SmartClass classData = smartClassService.getSmartClassById(oldSchoolClass);
                        if(classData == null){
                            return CommonResult.fail("班级数据无效，更新失败");
                        }
                        if(useXw == 1){
                            // 删除希沃学生
                            CommonResult deleteStudent = SeewoDeleteStudent(seewoClient,classData.getClassUid(),oldCardNo);
                            if(!deleteStudent.isSuccess()){
                                return CommonResult.fail(deleteStudent.getMessage());
                            }
                        }
                        // su still holds its stored BS student number, which the setters above do
                        // not touch, so the former BS student is deleted.
                        if(useBs == 1){
                            // 百胜数据同步，删除学生
                            CommonResult deleteBsStudent = bsDeleteStudent(su);
                            if(!deleteBsStudent.isSuccess()){
                                return CommonResult.fail(deleteBsStudent.getMessage());
                            }
                        }
                    }
                    else if(oldIdentity.intValue() == eIdentityStatu.Teacher.getValue()){ //原先角色为教师
                        //删除老班级关联
                        SmartClass classData = smartClassService.getSmartClassById(oldSchoolClass);
                        // A missing old class fails only when the teacher was a class teacher.
                        // Otherwise classData may stay null, and it is not used.
                        if(classData == null && oldMaster){
                            return CommonResult.fail("班级数据无效，更新失败");
                        }
                        // su.getPhone() now returns the phone from the request, so the Seewo
                        // teacher is removed by the new phone.
                        if(useXw == 1){
                            // 删除希沃教师
                            CommonResult deleteTeacher = SeewoDeleteTeacher(seewoClient,su.getPhone());
                            if(!deleteTeacher.isSuccess()){
                                return CommonResult.fail(deleteTeacher.getMessage());
                            }
                        }
                        if (useXw == 1 && oldMaster) {
                            // 删除班主任
                            CommonResult deleteClass = SeewoDeleteTeacherMaster(seewoClient,
                                    classData.getClassUid(), su.getPhone());
                            if (!deleteClass.isSuccess()) {
                                return CommonResult.fail(deleteClass.getMessage());
                            }
                        }
                        // The staff code captured before the update names the BS record to delete.
                        if(useBs == 1){
                            // 百胜删除教师信息
                            CommonResult bsDeleteStaff = bsDeleteTeacher(oldStaffNo);
                            if(!bsDeleteStaff.isSuccess()){
                                return CommonResult.fail(bsDeleteStaff.getMessage());
                            }
                        }
                    }
                    if(useXw == 1) {
                        // 希沃家校同步
                        List<SmartFamilyIndex> indexs = smartFamilyIndexService.querySmartFamilyByCardNo(su.getCardNo());
                        if(indexs != null && indexs.size() >= 4){
                            return CommonResult.fail("绑定失败，希沃学生家长最多绑定四个家长");
                        }
                        // isInsert true gives the converted user a fresh slot for each student.
                        CommonResult insertOrUpdate = insertOrUpdateStudentParent(seewoClient,studentDatas,
                                su.getName(), su.getPhone(),true);
                        if(!insertOrUpdate.isSuccess()){
                            return CommonResult.fail(insertOrUpdate.getMessage());
                        }
                    }
                }
            }
        }
        else if(usur.getIdentityId().intValue() == eIdentityStatu.Student.getValue()){
            if(usur.getGrade() == null){
                return CommonResult.fail("学生年级不能为空");
            }
            if(usur.getSchoolClass() == null){
                return CommonResult.fail("学生班级不能为空");
            }
            // su already holds the request's class and grade, so these lookups return the new
            // class and grade.
            SmartClass classData = smartClassService.getSmartClassById(su.getSchoolClass());
            if(classData == null){
                return CommonResult.fail("班级数据无效，更新失败");
            }
            SmartGrade gradeData = smartGradeService.querySmartGradeById(Integer.valueOf(su.getGrade()));
            if(gradeData == null){
                return CommonResult.fail("年级数据无效，新增失败");
            }
            if(!changeIdentity){
                if(useXw == 1){
                    // 修改希沃学生
                    CommonResult updateStudent = SeewoUpdateStudent(seewoClient,su);
                    if(!updateStudent.isSuccess()){
                        // If the Seewo student does not exist, detected by the exact message
                        // 学生不存在, it is created instead. Any other failure ends the update.
                        if(updateStudent.getMessage().equals("学生不存在")){
                            CommonResult<String> insertStudent = SeewoInsertStudent(seewoClient,su.getName(),su.getCardNo(),su.getSexId(),
                                    su.getPhone(),classData.getClassUid());
                            if(!insertStudent.isSuccess()){
                                return CommonResult.fail(insertStudent.getMessage());
                            }
                        }else{
                            return CommonResult.fail(updateStudent.getMessage());
                        }

                    }
                    List<PhotoServiceSavePhotosParam.ThirdSavePhotoQuery> photoList = new ArrayList<>();
                    PhotoServiceSavePhotosParam.ThirdSavePhotoQuery photo = new PhotoServiceSavePhotosParam.ThirdSavePhotoQuery();
                    photo.setPhotoUrl(su.getHeadImage());
                    photo.setUserCode(su.getCardNo());
                    photoList.add(photo);
                    // 修改学生头像
                    CommonResult result = SeewoInsertBatchPhoto(seewoClient,photoList,eSeewoUserType.Student.getValue());
                    if(!result.isSuccess()){
                        return result;
                    }
                }
                if(useBs == 1){
                    // 修改百胜学生
                    String startTime = TimeExchange.DateToString(new Date(),"yyyy-MM-dd HH:mm:ss");
                    String endTime = queryGraduationYear(gradeData.getGradeNo());
                    // bsUpdateStudent's payload has no classtab_no field, unlike bsEUpdateStudent,
                    // so only the student's own fields and time group are sent.
                    CommonResult updateBsStudent = bsUpdateStudent(su,startTime,endTime);
                    if(!updateBsStudent.isSuccess()){
                        // A BS record answered with the exact message 人员不存在或已删除 is created again,
                        // and the new BS number is written back to su.
                        if(updateBsStudent.getMessage().equals("人员不存在或已删除")){
                            //不存在则新增学生
                            CommonResult<String> insertBsStudent = bsInsertStudent(usur.getName(),usur.getCardNo(),usur.getSexId(),
                                    usur.getHeadImage(),usur.getTimeGroupId(),classData.getBsClassNo(),startTime,endTime);
                            if(!insertBsStudent.isSuccess()){
                                return CommonResult.fail(insertBsStudent.getMessage());
                            }
                            //回写百胜编号
                            su.setBsStudentNo(insertBsStudent.getData());
                        }
                        else
                        {
                            return CommonResult.fail(updateBsStudent.getMessage());
                        }

                    }
                }
            }
            else{
                // The identity changed to student, so the student is created fresh in Seewo and
                // then in BS.
                if(useXw == 1){
                    // 新增希沃学生
                    CommonResult<String> insertStudent = SeewoInsertStudent(seewoClient,su.getName(),su.getCardNo(),su.getSexId(),
                            su.getPhone(),classData.getClassUid());
                    if(!insertStudent.isSuccess()){
                        return CommonResult.fail(insertStudent.getMessage());
                    }
                    su.setXwStudentUid(insertStudent.getData());
                    List<PhotoServiceSavePhotosParam.ThirdSavePhotoQuery> photoList = new ArrayList<>();
                    PhotoServiceSavePhotosParam.ThirdSavePhotoQuery photo = new PhotoServiceSavePhotosParam.ThirdSavePhotoQuery();
                    photo.setPhotoUrl(su.getHeadImage());
                    photo.setUserCode(su.getCardNo());
                    photoList.add(photo);
                    // 修改学生头像
                    CommonResult result = SeewoInsertBatchPhoto(seewoClient,photoList,eSeewoUserType.Student.getValue());
                    if(!result.isSuccess()){
                        return result;
                    }
                }
                if(useBs == 1){
                    // 新增百胜学生
                    String startTime = TimeExchange.DateToString(new Date(),"yyyy-MM-dd HH:mm:ss");
                    String endTime = queryGraduationYear(gradeData.getGradeNo());
                    CommonResult<String> insertBsStudent = bsInsertStudent(su.getName(),su.getCardNo(),su.getSexId(),
                            su.getHeadImage(),su.getTimeGroupId(),classData.getBsClassNo(),startTime,endTime);
                    // If BS rejects the new student, the Seewo student created just above is
                    // removed again before failing, and the local row is not updated.
                    if(!insertBsStudent.isSuccess()){
                        // 如果百胜失败，删除希沃数据
                        CommonResult delSeewoStudent = SeewoDeleteStudent(seewoClient,classData.getClassUid(),
                                su.getCardNo());
                        if(!delSeewoStudent.isSuccess()){
                            return CommonResult.fail(delSeewoStudent.getMessage());
                        }
                        return CommonResult.fail("切换身份后，"+insertBsStudent.getMessage()+"，百胜无法插入学生数据");
                    }
                    //回写百胜编号
                    su.setBsStudentNo(insertBsStudent.getData());
                }
                //原先角色为家长
                if(oldIdentity.intValue() == eIdentityStatu.Parent.getValue()){
                    // The old affiliate string holds student ids and is split to load those
                    // students.
                    List<SmartUser> studentDatas = smartUserService.getSmartUserIds(Arrays.asList(oldAffiliate.split(",")));
                    if(useXw == 1){
                        // Parent links are removed in Seewo by phone. The local family rows for
                        // that phone are cleared only when Seewo sync is on.
                        CommonResult deleteResult = deleteOldParentShip(seewoClient,studentDatas,su.getPhone());
                        if(!deleteResult.isSuccess()){
                            return CommonResult.fail(deleteResult.getMessage());
                        }
                        //清空家长关联表数据
                        smartFamilyIndexService.deleteSmartFamilyByPhone(su.getPhone());
                    }
                }
                //原先角色为教师
                else if(oldIdentity.intValue() == eIdentityStatu.Teacher.getValue()){
                    SmartClass oldClassData = smartClassService.getSmartClassById(oldSchoolClass);
                    // The old class is needed only to remove a former master link.
                    if(oldClassData == null && oldMaster){
                        return CommonResult.fail("班级数据无效，更新失败");
                    }

                    if(useXw == 1){
                        // 删除希沃教师
                        CommonResult deleteSeewoTeacher = SeewoDeleteTeacher(seewoClient,su.getPhone());
                        if(!deleteSeewoTeacher.isSuccess()){
                            return CommonResult.fail(deleteSeewoTeacher.getMessage());
                        }
                    }
                    if(useXw == 1 && oldMaster){
                        // 删除班主任
                        CommonResult deleteClass = SeewoDeleteTeacherMaster(seewoClient,
                                oldClassData.getClassUid(), su.getPhone());
                        if(!deleteClass.isSuccess()){
                            return CommonResult.fail(deleteClass.getMessage());
                        }
                    }
                    if(useBs == 1){
                        // 百胜删除教师信息
                        CommonResult deleteStaff = bsDeleteTeacher(oldStaffNo);
                        if(!deleteStaff.isSuccess()){
                            return CommonResult.fail(deleteStaff.getMessage());
                        }
                    }
                }
            }
        }
        else if(usur.getIdentityId().intValue() == eIdentityStatu.Teacher.getValue()){   //教师
            // With the identity unchanged, the teacher is saved again in Seewo through the
            // save-or-update call, and the photo is re-sent under the phone.
            if(!changeIdentity){
                if(useXw == 1){
                    // 修改希沃教师
                    CommonResult<String> updateTeacher = SeewoUpdateTeacher(seewoClient,su.getPhone(),
                            su.getName(),su.getHeadImage());
                    if(!updateTeacher.isSuccess()){
                        return CommonResult.fail(updateTeacher.getMessage());
                    }
                    // The teacher code Seewo returns, or the phone when none is returned, replaces
                    // the stored code.
                    su.setXwTeacherCode(updateTeacher.getData());
                    List<PhotoServiceSavePhotosParam.ThirdSavePhotoQuery> photoList = new ArrayList<>();
                    PhotoServiceSavePhotosParam.ThirdSavePhotoQuery photo = new PhotoServiceSavePhotosParam.ThirdSavePhotoQuery();
                    photo.setPhotoUrl(su.getHeadImage());
                    photo.setUserCode(su.getPhone());
                    photoList.add(photo);
                    // 修改教师头像
                    CommonResult result = SeewoInsertBatchPhoto(seewoClient,photoList,eSeewoUserType.Teacher.getValue());
                    if(!result.isSuccess()){
                        return result;
                    }
                }
                //判断是否为班主任
                if(su.getDuties().intValue() == eDuties.ClassTeacher.getValue()){  //是班主任

                    // The new class is linked as master, and any earlier master link is not
                    // removed here.
                    SmartClass classData = smartClassService.getSmartClassById(su.getSchoolClass());
                    if(classData == null){
                        return CommonResult.fail("班级数据无效，新增失败");
                    }

                    if(useXw == 1){
                        // 希沃添加班主任
                        CommonResult master = SeewoPushMaster(seewoClient,su.getPhone(),classData.getClassUid());
                        if(!master.isSuccess()){
                            return CommonResult.fail(master.getMessage());
                        }
                    }
                }

                SmartDepartment departmentData = smartDepartmentService.getSmartById(su.getDepartmentId());
                if(departmentData == null){
                    return CommonResult.fail("部门数据无效，更新教师失败");
                }
                String departmentNo = departmentData.getBsDepartmentNo();
                if(departmentNo == null){
                    return CommonResult.fail("百胜部门编号为空，新增教师失败");
                }
                if(useBs == 1){
                    // 修改百胜教师信息
                    String startTime = TimeExchange.DateToString(new Date(),"yyyy-MM-dd HH:mm:ss");
                    String endTime = TimeExchange.addYear(20);
                    // updateBsTeacher sends the stored staff code and returns the number BS
                    // reports, which then replaces it.
                    CommonResult<String> updateStaff = updateBsTeacher(su,departmentNo,startTime,endTime);
                    if(!updateStaff.isSuccess()){
                        return CommonResult.fail(updateStaff.getMessage());
                    }
                    su.setBsStaffCode(updateStaff.getData());
                }
            }
            else {
                // A former parent loses its Seewo parent links and local family rows before
                // becoming a teacher.
                if(oldIdentity.intValue() == eIdentityStatu.Parent.getValue()){
                    List<SmartUser> studentDatas = smartUserService.getSmartUserIds(Arrays.asList(oldAffiliate.split(",")));
                    if(useXw == 1){
                        CommonResult deleteResult = deleteOldParentShip(seewoClient,studentDatas,su.getPhone());
                        if(!deleteResult.isSuccess()){
                            return CommonResult.fail(deleteResult.getMessage());
                        }
                        //清空家长关联表数据
                        smartFamilyIndexService.deleteSmartFamilyByPhone(su.getPhone());
                    }
                }
                //原先角色为学生
                else if(oldIdentity.intValue() == eIdentityStatu.Student.getValue()){
                    // A former student is unbound from its old Seewo class and deleted from BS
                    // using its stored BS number.
                    SmartClass classData = smartClassService.getSmartClassById(oldSchoolClass);
                    if(classData == null){
                        return CommonResult.fail("班级数据无效，更新失败");
                    }
                    if(useXw == 1){
                        // 删除希沃学生
                        CommonResult deleteStudent = SeewoDeleteStudent(seewoClient,classData.getClassUid(),oldCardNo);
                        if(!deleteStudent.isSuccess()){
                            return CommonResult.fail(deleteStudent.getMessage());
                        }
                    }
                    if(useBs == 1){
                        // 百胜数据同步，删除学生
                        CommonResult deleteBsStudent = bsDeleteStudent(su);
                        if(!deleteBsStudent.isSuccess()){
                            return CommonResult.fail(deleteBsStudent.getMessage());
                        }
                    }
                }

                if(useXw == 1){
                    // 新增希沃教师
                    CommonResult<String> insertTeacher = SeewoInsertTeacher(seewoClient,su.getPhone(),
                            su.getName(),su.getHeadImage());
                    if(!insertTeacher.isSuccess()){
                        return CommonResult.fail(insertTeacher.getMessage());
                    }
                    su.setXwTeacherCode(insertTeacher.getData());
                    List<PhotoServiceSavePhotosParam.ThirdSavePhotoQuery> photoList = new ArrayList<>();
                    PhotoServiceSavePhotosParam.ThirdSavePhotoQuery photo = new PhotoServiceSavePhotosParam.ThirdSavePhotoQuery();
                    photo.setPhotoUrl(su.getHeadImage());
                    photo.setUserCode(su.getPhone());
                    photoList.add(photo);
                    // 修改教师头像
                    CommonResult result = SeewoInsertBatchPhoto(seewoClient,photoList,eSeewoUserType.Teacher.getValue());
                    if(!result.isSuccess()){
                        return result;
                    }
                }
                //判断是否为班主任
                if(su.getDuties().intValue() == eDuties.ClassTeacher.getValue()){  //是班主任

                    SmartClass classData = smartClassService.getSmartClassById(su.getSchoolClass());
                    if(classData == null){
                        return CommonResult.fail("班级数据无效，新增失败");
                    }

                    if(useXw == 1){
                        // 希沃添加班主任
                        CommonResult master = SeewoPushMaster(seewoClient,su.getPhone(),classData.getClassUid());
                        if(!master.isSuccess()){
                            return CommonResult.fail(master.getMessage());
                        }
                    }
                }
                SmartDepartment departmentData = smartDepartmentService.getSmartById(su.getDepartmentId());
                if(departmentData == null){
                    return CommonResult.fail("部门数据无效，新增教师失败");
                }
                String departmentNo = departmentData.getBsDepartmentNo();
                if(departmentNo == null){
                    return CommonResult.fail("百胜部门编号为空，新增教师失败");
                }
                if(useBs == 1){
                    // 新增百胜教师信息
                    String startTime = TimeExchange.DateToString(new Date(),"yyyy-MM-dd HH:mm:ss");
                    String endTime = TimeExchange.addYear(20);
                    // The new BS staff number is written back before the local update.
                    CommonResult<String> insertStaff = bsInsertTeacher(su,departmentNo,startTime,endTime);
                    if(!insertStaff.isSuccess()){
                        return CommonResult.fail(insertStaff.getMessage());
                    }
                    su.setBsStaffCode(insertStaff.getData());
                }
            }
        }

        // Persists every change, including the remote ids written back during the sync steps.
        int result = smartUserService.updateSmartUser(su);

        return result > 0 ? CommonResult.ok("修改成功") : CommonResult.fail("修改失败");
    }

    /**
     * Sends one batch of face photos to Seewo for the given user type. Callers pass student card
     * numbers or teacher phones as user codes. The request nests body, requestBody and query, and
     * photoList is attached to the query after building. Success is read from the raw response
     * body parsed into XwBodyVo, and on failure the SDK result's message is returned.
     */
    public CommonResult SeewoInsertBatchPhoto(SeewoClient seewoClient, List<PhotoServiceSavePhotosParam.ThirdSavePhotoQuery> photoList,Integer userType) throws JsonProcessingException {
        //入参 由body - requestBody - query - query
        PhotoServiceSavePhotosParam param = new PhotoServiceSavePhotosParam();
        PhotoServiceSavePhotosParam.JSONRequestBody requestBody = PhotoServiceSavePhotosParam.JSONRequestBody.builder().build();
        param.setRequestBody(requestBody);
        PhotoServiceSavePhotosParam.ThirdSavePhotoBatchQuery query = PhotoServiceSavePhotosParam.ThirdSavePhotoBatchQuery
                .builder()
                .appId(seewoConfig.getAppId())
                .unitUid(seewoConfig.getSchoolId())
                .userType(userType)
                .build();
        requestBody.setQuery(query);
        query.setPhotoList(photoList);
        PhotoServiceSavePhotosRequest request = new PhotoServiceSavePhotosRequest(param);
        logger.info("入参："+request);
        // The request is logged twice, once through toString and once as fastjson JSON.
        logger.info("入参："+ JSON.toJSON(request));
        PhotoServiceSavePhotosResult result = seewoClient.invoke(request);
        logger.info("出参："+result);
        // 响应体手动解析
        ObjectMapper objectMapper = new ObjectMapper();
        // The raw body is parsed with Jackson instead of reading a typed response. An unparseable
        // body throws JsonProcessingException to the caller.
        XwBodyVo xwResult = objectMapper.readValue(result.getBody(), XwBodyVo.class);
        if(!xwResult.getCode().equals("000000")){
            return CommonResult.fail(result.getMessage());
        }
        return CommonResult.ok("200","图片添加成功");
    }

    /**
     * 入参：学生信息List，班级Uid
     * 出参：学生数据List
     */
    public CommonResult<List<StudentServiceBatchSaveClassStudentsResult.StudentInfoDto>> SeewoInsertBatchStudent(SeewoClient seewoClient, List<StudentServiceBatchSaveClassStudentsParam.StudentInfo> students,String classUid) {
        // Saves a list of students into one Seewo class in a single call. It returns the
        // StudentInfoDto list that Seewo reports, and callers map each student's uid back by
        // student code.
        StudentServiceBatchSaveClassStudentsParam param = new StudentServiceBatchSaveClassStudentsParam();
        StudentServiceBatchSaveClassStudentsParam.JSONRequestBody requestBody = StudentServiceBatchSaveClassStudentsParam.JSONRequestBody.builder().build();
        param.setRequestBody(requestBody);
        StudentServiceBatchSaveClassStudentsParam.StudentSaveQuery query = StudentServiceBatchSaveClassStudentsParam.StudentSaveQuery
                .builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .classUid(classUid)
                .build();
        requestBody.setQuery(query);
        //query中的数据
        query.setStudents(students);
        //是否需要覆盖原有学生资料 true:覆盖原有学生资料   false:不覆盖原有学生资料
        query.setInPlaceOld(false);
        // inPlaceOld false asks Seewo not to overwrite existing student data, as the Chinese note
        // above states.
        param.setRequestBody(requestBody);
        StudentServiceBatchSaveClassStudentsRequest request = new StudentServiceBatchSaveClassStudentsRequest(param);

        logger.info("入参："+request);
        StudentServiceBatchSaveClassStudentsResult result = seewoClient.invoke(request);
        logger.info("出参："+result);
        if (result==null){
            return CommonResult.fail("希沃学生数据新增失败！");
        }else if (!result.getResponseBody().getCode().equals("000000")){
            return CommonResult.fail(result.getResponseBody().getMessage());
        }else{
            return CommonResult.ok("200","添加成功",result.getResponseBody().getData());
        }
    }

    /*
     * @param seewoClient 客户端
     * @param name 学生姓名
     * @param cardNo 学生学号
     * @param sexId 性别
     * @param Phone 家长号码
     * @param classUid 班级学校Uid
     */
    public CommonResult<String> SeewoInsertStudent(SeewoClient seewoClient,String name,String cardNo,Integer sexId,String Phone,String classUid) {
        // Single-student form of SeewoInsertBatchStudent. It returns the uid of the first record
        // in the response data, so a success with empty data cannot yield a uid.
        StudentServiceBatchSaveClassStudentsParam param = new StudentServiceBatchSaveClassStudentsParam();
        StudentServiceBatchSaveClassStudentsParam.JSONRequestBody requestBody = StudentServiceBatchSaveClassStudentsParam.JSONRequestBody.builder().build();
        param.setRequestBody(requestBody);
        StudentServiceBatchSaveClassStudentsParam.StudentSaveQuery query = StudentServiceBatchSaveClassStudentsParam.StudentSaveQuery
                .builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .classUid(classUid)
                .build();
        requestBody.setQuery(query);
        // A null phone is sent as an empty string. The phone is the one the caller passes: a
        // student's own, which the readers leave empty.
        StudentServiceBatchSaveClassStudentsParam.StudentInfo students=StudentServiceBatchSaveClassStudentsParam.StudentInfo.builder()
                .studentCode(cardNo)
                .gender(sexId)
                .studentName(name)
                .phone(Phone==null?"":Phone)
                .build();
        //query中的数据
        query.setStudents(Collections.singletonList(students));
        //是否需要覆盖原有学生资料 true:覆盖原有学生资料   false:不覆盖原有学生资料
        query.setInPlaceOld(false);
        param.setRequestBody(requestBody);
        StudentServiceBatchSaveClassStudentsRequest request = new StudentServiceBatchSaveClassStudentsRequest(param);

        logger.info("入参："+request);
        StudentServiceBatchSaveClassStudentsResult result = seewoClient.invoke(request);
        logger.info("出参："+result);
        if (result==null){
            return CommonResult.fail("希沃学生数据新增失败！");
        }else if (!result.getResponseBody().getCode().equals("000000")){
            return CommonResult.fail(result.getResponseBody().getMessage());
        }else{
            return CommonResult.ok("200","添加成功",result.getResponseBody().getData().get(0).getUserUid());
        }
    }

    /**
     * Updates a Seewo student's code and name, addressed by the stored Seewo uid. Class and gender
     * are not part of this request. Callers treat the message 学生不存在 as the cue to create the
     * student instead.
     */
    public CommonResult SeewoUpdateStudent(SeewoClient seewoClient,SmartUser su) {
        StudentServiceUpdateStudentInfoParam param = new StudentServiceUpdateStudentInfoParam();
        StudentServiceUpdateStudentInfoParam.RequestBody requestBody = StudentServiceUpdateStudentInfoParam.RequestBody.builder().build();
        param.setRequestBody(requestBody);
        StudentServiceUpdateStudentInfoParam.Query query = StudentServiceUpdateStudentInfoParam.Query
                .builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .studentUid(su.getXwStudentUid())
                .studentCode(su.getCardNo())
                .studentName(su.getName())
                .build();
        requestBody.setQuery(query);
        param.setRequestBody(requestBody);
        StudentServiceUpdateStudentInfoRequest request = new StudentServiceUpdateStudentInfoRequest(param);
        logger.info("入参："+request);
        StudentServiceUpdateStudentInfoResult result = seewoClient.invoke(request);
        logger.info("出参："+result);
        if (result==null){
            return CommonResult.fail("希沃学生数据更新失败！");
        }else if (!result.getResponseBody().getCode().equals("000000")){
            return CommonResult.fail(result.getResponseBody().getMessage());
        }else{
            return CommonResult.ok("更新成功");
        }
    }

    /**
     * Unbinds one student code from one Seewo class. Callers pass the class uid of the class the
     * student was in before any change.
     */
    public CommonResult SeewoDeleteStudent(SeewoClient seewoClient,String ClassUid,String CardNo){
        //解绑班级学生
        //创建参数
        StudentServiceRemoveClassStudentsParam deleteParam = new StudentServiceRemoveClassStudentsParam();
        //创建body
        StudentServiceRemoveClassStudentsParam.JSONRequestBody deleteRequestBody = StudentServiceRemoveClassStudentsParam.JSONRequestBody.builder().build();
        deleteParam.setRequestBody(deleteRequestBody);
        //创建query
        StudentServiceRemoveClassStudentsParam.UnbindStudentQuery deleteQuery=StudentServiceRemoveClassStudentsParam.UnbindStudentQuery
                .builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .classUid(ClassUid)
                .studentCodes(Collections.singletonList(CardNo))
                .build();
        deleteRequestBody.setQuery(deleteQuery);
        deleteParam.setRequestBody(deleteRequestBody);
        //创建请求
        StudentServiceRemoveClassStudentsRequest deleteRequest=new StudentServiceRemoveClassStudentsRequest(deleteParam);
        logger.info("入参："+deleteRequest);
        StudentServiceRemoveClassStudentsResult deleteResult=seewoClient.invoke(deleteRequest);
        logger.info("出参："+deleteResult);
        if (deleteResult==null){
            return CommonResult.fail("希沃删除学生数据失败！");
        }else if (!deleteResult.getResponseBody().getCode().equals("000000")){
            return CommonResult.fail(deleteResult.getResponseBody().getMessage());
        }else{
            return CommonResult.ok("删除成功");
        }
    }

    /**
     * Creates or updates one Seewo teacher with the phone as both account and teacher code. It
     * returns the teacher code from the response, or the phone when the response carries no data.
     */
    public CommonResult<String> SeewoInsertTeacher(SeewoClient seewoClient, String phone, String name, String headImage) {
        TeacherServiceBatchSaveOrUpdateTeacherParam param = new TeacherServiceBatchSaveOrUpdateTeacherParam();
        TeacherServiceBatchSaveOrUpdateTeacherParam.JSONRequestBody requestBody = TeacherServiceBatchSaveOrUpdateTeacherParam.JSONRequestBody.builder().build();
        param.setRequestBody(requestBody);
        TeacherServiceBatchSaveOrUpdateTeacherParam.SaveOrUpdateTeacherBatchQuery query = TeacherServiceBatchSaveOrUpdateTeacherParam.SaveOrUpdateTeacherBatchQuery
                .builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .build();
        requestBody.setQuery(query);
        TeacherServiceBatchSaveOrUpdateTeacherParam.SaveOrUpdateTeacherQuery teachers = TeacherServiceBatchSaveOrUpdateTeacherParam.SaveOrUpdateTeacherQuery.builder()
                .account(phone)
                .name(name)
                .accountType("phone")
                .teacherCode(phone)
                .photoUrl(headImage)
                .build();
        query.setTeachers(Collections.singletonList(teachers));
        param.setRequestBody(requestBody);
        TeacherServiceBatchSaveOrUpdateTeacherRequest request = new TeacherServiceBatchSaveOrUpdateTeacherRequest(param);
        logger.info("入参："+request);
        TeacherServiceBatchSaveOrUpdateTeacherResult result = seewoClient.invoke(request);
        logger.info("出参："+result);
        if (result==null){
            return CommonResult.fail("希沃教师数据新增失败！");
        }else if (!result.getResponseBody().getCode().equals("000000")){
            return CommonResult.fail(result.getResponseBody().getMessage());
        }else{
            String teacherCode=phone;
            if (result.getResponseBody().getData()!=null&&result.getResponseBody().getData().size()>0){
                teacherCode=result.getResponseBody().getData().get(0).getTeacherCode();
            }
            return CommonResult.ok("200","操作成功",teacherCode);
        }
    }

    /**
     * Batch form used by the teacher import. A success with empty data returns null data, which
     * the import does not read.
     */
    public CommonResult<List<TeacherServiceBatchSaveOrUpdateTeacherResult.TeacherBaseInfoDto>> SeewoInsertBatchTeacher(SeewoClient seewoClient, List<TeacherServiceBatchSaveOrUpdateTeacherParam.SaveOrUpdateTeacherQuery> teachers) {
        TeacherServiceBatchSaveOrUpdateTeacherParam param = new TeacherServiceBatchSaveOrUpdateTeacherParam();
        TeacherServiceBatchSaveOrUpdateTeacherParam.JSONRequestBody requestBody = TeacherServiceBatchSaveOrUpdateTeacherParam.JSONRequestBody.builder().build();
        param.setRequestBody(requestBody);
        TeacherServiceBatchSaveOrUpdateTeacherParam.SaveOrUpdateTeacherBatchQuery query = TeacherServiceBatchSaveOrUpdateTeacherParam.SaveOrUpdateTeacherBatchQuery
                .builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .build();
        requestBody.setQuery(query);
        query.setTeachers(teachers);
        param.setRequestBody(requestBody);
        TeacherServiceBatchSaveOrUpdateTeacherRequest request = new TeacherServiceBatchSaveOrUpdateTeacherRequest(param);
        logger.info("入参："+request);
        TeacherServiceBatchSaveOrUpdateTeacherResult result = seewoClient.invoke(request);
        logger.info("出参："+result);
        if (result==null){
            return CommonResult.fail("希沃教师数据新增失败！");
        }else if (!result.getResponseBody().getCode().equals("000000")){
            return CommonResult.fail(result.getResponseBody().getMessage());
        }else{
            if (result.getResponseBody().getData()==null||result.getResponseBody().getData().size()<=0){
                return CommonResult.ok("200","操作成功",null);
            }
            return CommonResult.ok("200","操作成功",result.getResponseBody().getData());
        }
    }

    /**
     * Sends the same save-or-update request as SeewoInsertTeacher; only the failure message text
     * differs.
     */
    public CommonResult<String> SeewoUpdateTeacher(SeewoClient seewoClient, String phone, String name, String headImage) {
        // 新增or更新
        TeacherServiceBatchSaveOrUpdateTeacherParam param = new TeacherServiceBatchSaveOrUpdateTeacherParam();
        TeacherServiceBatchSaveOrUpdateTeacherParam.JSONRequestBody requestBody = TeacherServiceBatchSaveOrUpdateTeacherParam.JSONRequestBody.builder().build();
        param.setRequestBody(requestBody);
        TeacherServiceBatchSaveOrUpdateTeacherParam.SaveOrUpdateTeacherBatchQuery query = TeacherServiceBatchSaveOrUpdateTeacherParam.SaveOrUpdateTeacherBatchQuery
                .builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .build();
        requestBody.setQuery(query);
        TeacherServiceBatchSaveOrUpdateTeacherParam.SaveOrUpdateTeacherQuery teachers = TeacherServiceBatchSaveOrUpdateTeacherParam.SaveOrUpdateTeacherQuery.builder()
                .account(phone)
                .name(name)
                .accountType("phone")
                .teacherCode(phone)
                .photoUrl(headImage)
                .build();
        query.setTeachers(Collections.singletonList(teachers));
        param.setRequestBody(requestBody);
        TeacherServiceBatchSaveOrUpdateTeacherRequest request = new TeacherServiceBatchSaveOrUpdateTeacherRequest(param);
        logger.info("入参："+request);
        TeacherServiceBatchSaveOrUpdateTeacherResult result = seewoClient.invoke(request);
        logger.info("出参："+result);
        if (result==null){
            return CommonResult.fail("希沃教师数据更新失败！");
        }else if (!result.getResponseBody().getCode().equals("000000")){
            return CommonResult.fail(result.getResponseBody().getMessage());
        }else{
            String teacherCode=phone;
            if (result.getResponseBody().getData()!=null&&result.getResponseBody().getData().size()>0){
                teacherCode=result.getResponseBody().getData().get(0).getTeacherCode();
            }
            return CommonResult.ok("200","操作成功",teacherCode);
        }
    }

    /**
     * Removes one Seewo teacher by phone, wrapped in a single-item phone list.
     */
    public CommonResult SeewoDeleteTeacher(SeewoClient seewoClient, String phone) {
        TeacherServiceBatchRemoveTeachersParam param = new TeacherServiceBatchRemoveTeachersParam();
        TeacherServiceBatchRemoveTeachersParam.RequestBody requestBody = TeacherServiceBatchRemoveTeachersParam.RequestBody.builder().build();
        param.setRequestBody(requestBody);
        TeacherServiceBatchRemoveTeachersParam.Query query = TeacherServiceBatchRemoveTeachersParam.Query
                .builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .phones(Collections.singletonList(phone))
                .build();
        requestBody.setQuery(query);
        param.setRequestBody(requestBody);
        TeacherServiceBatchRemoveTeachersRequest request = new TeacherServiceBatchRemoveTeachersRequest(param);
        logger.info("入参："+request);
        TeacherServiceBatchRemoveTeachersResult result = seewoClient.invoke(request);
        logger.info("出参："+result);
        if (result==null){
            return CommonResult.fail("希沃教师数据删除失败！");
        }else if (!result.getResponseBody().getCode().equals("000000")){
            return CommonResult.fail(result.getResponseBody().getMessage());
        }else{
            return CommonResult.ok("删除成功");
        }
    }

    /**
     * @Description: 删除班主任
     */
    public CommonResult SeewoDeleteTeacherMaster(SeewoClient seewoClient, String classUid, String phone){
        // 定义删除班主任的实体类
        TeacherServiceBatchRemoveClassMastersParam mastersParam = new TeacherServiceBatchRemoveClassMastersParam();

        // 实体参数
        TeacherServiceBatchRemoveClassMastersParam.RequestBody mastersRequestBody = TeacherServiceBatchRemoveClassMastersParam.RequestBody.builder().build();
        // Removes the class-master link between one phone and one class. The teacher record itself
        // stays.
        mastersParam.setRequestBody(mastersRequestBody);

        // 班主任参数
        TeacherServiceBatchRemoveClassMastersParam.Query mastersQuery = TeacherServiceBatchRemoveClassMastersParam.Query.builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .classUid(classUid)
                .userPhones(Collections.singletonList(phone))
                .build();
        mastersRequestBody.setQuery(mastersQuery);
        mastersParam.setRequestBody(mastersRequestBody);
        TeacherServiceBatchRemoveClassMastersRequest mastersRequest = new TeacherServiceBatchRemoveClassMastersRequest(mastersParam);
        logger.info("入参："+mastersRequest);
        // 调用删除班主任方法，获取返回结果
        TeacherServiceBatchRemoveClassMastersResult masterResult = seewoClient.invoke(mastersRequest);
        logger.info("出参："+masterResult);
        if(masterResult==null){
            return CommonResult.fail("希沃教师数据删除失败！");
        }else if(!masterResult.getResponseBody().getCode().equals("000000")){
            return CommonResult.fail(masterResult.getResponseBody().getMessage());
        }
        return CommonResult.ok("删除成功");
    }


    /**
     * @Description：推送班主任
     */
    public CommonResult SeewoPushMaster(SeewoClient seewoClient, String phone, String classUid){
        //设置班主任
        TeacherServiceBatchSetClassMastersParam teacherClassParam = new TeacherServiceBatchSetClassMastersParam();
        // Links one teacher phone as master of one Seewo class.
        TeacherServiceBatchSetClassMastersParam.RequestBody teacherClassRequestBody = TeacherServiceBatchSetClassMastersParam.RequestBody.builder().build();
        teacherClassParam.setRequestBody(teacherClassRequestBody);

        //设置班主任手机号
        List<String> teacherPhones = new ArrayList<>();
        teacherPhones.add(phone);

        //设置班级参数
        TeacherServiceBatchSetClassMastersParam.Query teacherClassQuery = TeacherServiceBatchSetClassMastersParam.Query.builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .classUid(classUid)
                .userPhones(teacherPhones)
                .build();
        teacherClassRequestBody.setQuery(teacherClassQuery);
        teacherClassParam.setRequestBody(teacherClassRequestBody);
        TeacherServiceBatchSetClassMastersRequest teacherClassRequest = new TeacherServiceBatchSetClassMastersRequest(teacherClassParam);
        logger.info("入参："+teacherClassRequest);
        TeacherServiceBatchSetClassMastersResult teacherClassResult = seewoClient.invoke(teacherClassRequest);
        logger.info("出参："+teacherClassResult);
        if(teacherClassResult==null){
            return CommonResult.fail("希沃教师数据新增失败！");
        }else if(!teacherClassResult.getResponseBody().getCode().equals("000000")){
            return CommonResult.fail(teacherClassResult.getResponseBody().getMessage());
        }
        return CommonResult.ok("添加成功");
    }


    /**
     * @Description: 新增或更新学生家长数据
     */
    public CommonResult insertOrUpdateStudentParent(SeewoClient seewoClient, List<SmartUser> studentDatas, String name, String phone, boolean isInsert) {

        // 待新增数据集合
        List<ParentServiceBatchSaveOrUpdateParentsParam.StudentParentsItem> studentParents = new ArrayList<>();

        // 待新增的家庭关系实体
        List<SmartFamilyIndex> insertIndexs = new ArrayList<>();

        // 遍历所有待修改或新增的学生
        for(SmartUser su : studentDatas){
            // Slot search, run for each student. The student's family rows are read in the order
            // the service returns them, and index goes up while each row holds the current index.
            // Rows with slots 0, 1, 3 give slot 2 and rows 0, 1, 2 give slot 3. The index < 3
            // guard caps the result at 3, and four or more rows are rejected before the scan.
            int index = 0;

            // 新增数据
            if(isInsert){
                // 新增学生数据，先查询该学生下已经存在的家庭数据
                List<SmartFamilyIndex> indexs = smartFamilyIndexService.querySmartFamilyByCardNo(su.getCardNo());

                // 如果该学生已经存在4个或以上家长，无法再添加
                if (indexs!=null&&indexs.size()>=4){
                    return CommonResult.fail("绑定失败，希沃学生家长最多绑定四个家长");
                }

                // 该学生没有绑定超过四个家长，找到一个还没占用的index值
                if (indexs!=null){
                    for(SmartFamilyIndex data : indexs){
                        if (data.getIndexData()==index && index < 3){
                            index++;
                        }else {
                            break;
                        }
                    }
                }

                // 如果找到空闲的index值，存入到待新增index集合中
                SmartFamilyIndex insertFamily = new SmartFamilyIndex();
                // A new slot row is only queued here, and all queued rows are saved together after
                // the loop.
                insertFamily.setParentPhone(phone);
                insertFamily.setStudentNo(su.getCardNo());
                insertFamily.setIndexData(index);
                insertIndexs.add(insertFamily);
            }else {
                // 更新学生数据，先查询该家长和学生的index值
                SmartFamilyIndex familyIndex = smartFamilyIndexService.queryFamilyByPhoneCardNo(phone, su.getCardNo());

                // 该家长和学生没有绑定
                if (familyIndex==null){
                    // 新增家庭数据，先查询该学生下已经存在的家庭数据
                    List<SmartFamilyIndex> indexs = smartFamilyIndexService.querySmartFamilyByCardNo(su.getCardNo());

                    // 如果该学生已经存在4个或以上家长，无法再添加
                    if (indexs!=null&&indexs.size()>=4){
                        // An unbound student with four parents already fails the whole call, and
                        // rows queued for earlier students are not saved.
                        return CommonResult.fail("绑定失败，希沃学生家长最多绑定四个家长");
                    }

                    // 该学生没有绑定超过四个家长，找到一个还没占用的index值
                    if (indexs!=null){
                        for(SmartFamilyIndex data : indexs){
                            if (data.getIndexData()==index && index < 3){
                                index++;
                            }else {
                                break;
                            }
                        }
                    }

                    // 如果找到空闲的index值，存入到待新增index集合中
                    SmartFamilyIndex insertFamily = new SmartFamilyIndex();
                    insertFamily.setParentPhone(phone);
                    insertFamily.setStudentNo(su.getCardNo());
                    insertFamily.setIndexData(index);
                    insertIndexs.add(insertFamily);
                }else {
                    // 如果找到家庭关系，直接更新
                    familyIndex.setStudentNo(su.getCardNo());
                    familyIndex.setParentPhone(phone);
                    // An existing binding keeps its slot. The row is written again with the same
                    // student and phone, and its slot is reused in the Seewo request.
                    index = familyIndex.getIndexData();
                    int updateFamily = smartFamilyIndexService.updateSmartFamily(familyIndex);
                    if(updateFamily<=0){
                        return CommonResult.fail("绑定失败");
                    }
                }
            }

            // Each student gets its own item that lists only this parent with the chosen slot.
            ParentServiceBatchSaveOrUpdateParentsParam.StudentParentsItem students = ParentServiceBatchSaveOrUpdateParentsParam.StudentParentsItem.builder().studentCode(su.getCardNo()).build();
            studentParents.add(students);
            ParentServiceBatchSaveOrUpdateParentsParam.ParentsItem parents = ParentServiceBatchSaveOrUpdateParentsParam.ParentsItem.builder().name(name).phone(phone).index(index).build();
            students.setParents(Collections.singletonList(parents));
        }


        // Slot rows are saved before the Seewo call, so if Seewo then fails the rows stay stored.
        if (insertIndexs != null && insertIndexs.size()>0){
            //插入家长与学生关系
            smartFamilyIndexService.saveBatch(insertIndexs);
        }

        ParentServiceBatchSaveOrUpdateParentsParam param = new ParentServiceBatchSaveOrUpdateParentsParam();

        ParentServiceBatchSaveOrUpdateParentsParam.RequestBody requestBody = ParentServiceBatchSaveOrUpdateParentsParam.RequestBody.builder().build();
        param.setRequestBody(requestBody);

        ParentServiceBatchSaveOrUpdateParentsParam.Query query = ParentServiceBatchSaveOrUpdateParentsParam.Query.builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .build();
        requestBody.setQuery(query);
        // The query is built first and the student list attached afterwards, the same nesting used
        // by every Seewo helper here.
        query.setStudentParents(studentParents);
        param.setRequestBody(requestBody);

        ParentServiceBatchSaveOrUpdateParentsRequest request = new ParentServiceBatchSaveOrUpdateParentsRequest(param);
        logger.info("入参："+request);
        ParentServiceBatchSaveOrUpdateParentsResult result = seewoClient.invoke(request);
        logger.info("出参："+result);
        if(result==null){
            return CommonResult.fail("希沃学生家长数据更新失败！");
        }else if(!result.getResponseBody().getCode().equals("000000")){
            return CommonResult.fail(result.getResponseBody().getMessage());
        }
        return CommonResult.ok("新增成功");
    }


    /**
     * @Description：删除家长的学生关系或学生的家长关系
     */
    public CommonResult deleteOldStudentParentShip(SeewoClient seewoClient, String cardNo, List<String> phones) throws JsonProcessingException {
        // Removes the given parent phones from one student in Seewo. The response is checked in
        // one of two forms: when the typed result object is absent, the raw body is parsed into
        // XwBodyVo and its code is checked instead.
        ParentServiceRemoveStudentParentConditionParam deleteOldFamilyParam = new ParentServiceRemoveStudentParentConditionParam();

        ParentServiceRemoveStudentParentConditionParam.JSONRequestBody deleteOldFamilyRequestBody = ParentServiceRemoveStudentParentConditionParam.JSONRequestBody.builder().build();
        deleteOldFamilyParam.setRequestBody(deleteOldFamilyRequestBody);

        ParentServiceRemoveStudentParentConditionParam.ThirdRemoveStudentParentQuery deleteOldFamilyquery = ParentServiceRemoveStudentParentConditionParam.ThirdRemoveStudentParentQuery.builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .studentCode(cardNo)
                .parentPhones(phones)
                .build();
        deleteOldFamilyRequestBody.setQuery(deleteOldFamilyquery);
        deleteOldFamilyParam.setRequestBody(deleteOldFamilyRequestBody);

        ParentServiceRemoveStudentParentConditionRequest deleteOldFamilyRequest = new ParentServiceRemoveStudentParentConditionRequest(deleteOldFamilyParam);
        logger.info("入参："+deleteOldFamilyRequest);
        ParentServiceRemoveStudentParentConditionResult deleteOldFamilyResult = seewoClient.invoke(deleteOldFamilyRequest);
        logger.info("出参："+deleteOldFamilyResult);
        if(deleteOldFamilyResult==null){
            return CommonResult.fail("希沃家长数据删除失败！");
        }else {
            if(deleteOldFamilyResult.getResponseBody().getResult()==null){
                ObjectMapper objectMapper = new ObjectMapper();
                XwBodyVo result = objectMapper.readValue(deleteOldFamilyResult.getBody(), XwBodyVo.class);
                if(!result.getCode().equals("000000")){
                    return CommonResult.fail(result.getMessage());
                }
            }else {
                if(!deleteOldFamilyResult.getResponseBody().getResult().getCode().equals("000000")){
                    return CommonResult.fail(deleteOldFamilyResult.getResponseBody().getResult().getMessage());
                }
            }

        }
        return CommonResult.ok("删除成功");
    }


    /**
     * @Description: 删除学生里的旧家长
     */
    public CommonResult deleteOldParentShip(SeewoClient seewoClient, List<SmartUser> studentDatas, String phone) throws JsonProcessingException {
        // Removes one parent phone from Seewo. The query names only the phone and no student code.
        ParentServiceRemoveStudentParentConditionParam deleteOldFamilyParam = new ParentServiceRemoveStudentParentConditionParam();

        ParentServiceRemoveStudentParentConditionParam.JSONRequestBody deleteOldFamilyRequestBody = ParentServiceRemoveStudentParentConditionParam.JSONRequestBody.builder().build();
        deleteOldFamilyParam.setRequestBody(deleteOldFamilyRequestBody);

        ParentServiceRemoveStudentParentConditionParam.ThirdRemoveStudentParentQuery deleteOldFamilyquery = ParentServiceRemoveStudentParentConditionParam.ThirdRemoveStudentParentQuery.builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .parentPhones(Collections.singletonList(phone))
                .build();
        deleteOldFamilyRequestBody.setQuery(deleteOldFamilyquery);
        deleteOldFamilyParam.setRequestBody(deleteOldFamilyRequestBody);

        ParentServiceRemoveStudentParentConditionRequest deleteOldFamilyRequest = new ParentServiceRemoveStudentParentConditionRequest(deleteOldFamilyParam);
        logger.info("入参："+deleteOldFamilyRequest);
        logger.info("入参："+JSON.toJSON(deleteOldFamilyRequest));
        ParentServiceRemoveStudentParentConditionResult deleteOldFamilyResult = seewoClient.invoke(deleteOldFamilyRequest);
        logger.info("出参："+deleteOldFamilyResult);
        if(deleteOldFamilyResult==null){
            return CommonResult.fail("希沃家长数据删除失败！");
        }else {
            // Same two-form response check as deleteOldStudentParentShip.
            if(deleteOldFamilyResult.getResponseBody().getResult()==null){
                ObjectMapper objectMapper = new ObjectMapper();
                XwBodyVo result = objectMapper.readValue(deleteOldFamilyResult.getBody(), XwBodyVo.class);
                if(!result.getCode().equals("000000")){
                    return CommonResult.fail(result.getMessage());
                }
            }else {
                if(!deleteOldFamilyResult.getResponseBody().getResult().getCode().equals("000000")){
                    return CommonResult.fail(deleteOldFamilyResult.getResponseBody().getResult().getMessage());
                }
            }
        }
        return CommonResult.ok("删除成功");
    }

    /**
     * @Description:更新学生信息
     */
    public CommonResult bsEUpdateStudent(SmartUser su, String bsClassNo, String startDate, String endDate) throws Exception {
        // Updates a BS student with class number, photo and time group. The plain JSON is built
        // once as studentJson, encrypted into the data field, and placed unchanged in the signed
        // string, so the two cannot drift apart.
        String appId = controlConfig.getAppId();
        String schoolno = controlConfig.getSchoolCode();
        String timestamp = TimeExchange.DateNowTimeStamp();
        String appSecret = controlConfig.getAppSecret();
        String url = controlConfig.getUrl() + "student/update";
        // Converts the local time group id to its BS number, which is an empty string when the id
        // is unknown.
        String bsGroupNo = eGroupTime(su.getTimeGroupId());

        //请求参数
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("appid",appId);
        // JSONObject(true) keeps insertion order, so the JSON text lists the fields in the order
        // written here.
        JSONObject studentData = new JSONObject(true);
        // String.valueOf turns a null field into the text null, and that text is what BS receives
        // for a missing value.
        studentData.put("student_no", String.valueOf(su.getBsStudentNo()));
        studentData.put("student_name", String.valueOf(su.getName()));
        studentData.put("classtab_no", String.valueOf(bsClassNo));
        studentData.put("student_number", String.valueOf(su.getCardNo()));
        studentData.put("student_sex", String.valueOf(su.getSexId()));
        studentData.put("student_idcard", String.valueOf(su.getIdCard()));
        studentData.put("student_photo", String.valueOf(imageUtils.getBase64Url(su.getHeadImage())));
        studentData.put("student_startdate", String.valueOf(startDate));
        studentData.put("student_effdate", String.valueOf(endDate));
        studentData.put("student_tgno", String.valueOf(bsGroupNo));
        String studentJson = studentData.toJSONString();
        String aesStr = URLEncoder.encode(AesTestOne.encrypt(studentJson,controlConfig.getAppSecret()),"UTF-8");
        jsonobject.put("data",aesStr);
        jsonobject.put("schoolno",schoolno);
        jsonobject.put("timestamp",timestamp);
        String md5Str = "appid="+appId+"&data="+studentJson+"&schoolno="+schoolno+"&timestamp="+timestamp+"&key="+appSecret;
        String sign = CommonUtil.MD5(md5Str);
        jsonobject.put("sign",sign);
        // This helper and bsTUpdateStudent post with httpPosts, while the other BS calls here use
        // httpPost.
        String bsResult = RequestUtils.httpPosts(url,jsonobject.toJSONString());
        ObjectMapper objectMapper = new ObjectMapper();
        BsClassVo result = objectMapper.readValue(bsResult, BsClassVo.class);
        // Success is detected by the text 更新成功 in the raw response. The parsed msg is returned
        // otherwise.
        if(!bsResult.contains("更新成功")){
            return CommonResult.fail(result.getMsg());
        }else {
            return CommonResult.ok("更新成功");
        }
    }

    /**
     * Updates a BS student's class, card number, sex, ID card and time group without a photo.
     * setUserTimeGroup uses it once per user.
     */
    public CommonResult bsTUpdateStudent(SmartUser su, String bsClassNo, String startDate, String endDate) throws Exception {
        String appId = controlConfig.getAppId();
        String schoolno = controlConfig.getSchoolCode();
        String timestamp = TimeExchange.DateNowTimeStamp();
        String appSecret = controlConfig.getAppSecret();
        String url = controlConfig.getUrl() + "student/update";
        String bsGroupNo = eGroupTime(su.getTimeGroupId());
         //构建json格式参数请求头
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("appid", appId);

        // The payload and the data part of the signed string are two separate literals. They must
        // stay identical character for character, because the signature covers the plain data.
        String payload = "{\"student_no\":\""+su.getBsStudentNo()+"\",\"student_name\":\""+su.getName()+"\",\"classtab_no\":\""+bsClassNo+"\",\"student_number\":\""+su.getCardNo()+"\",\"student_sex\":\""+su.getSexId()+"\",\"student_idcard\":\""+su.getIdCard()+"\",\"student_startdate\":\""+startDate+"\",\"student_effdate\":\""+endDate+"\",\"student_tgno\":\""+bsGroupNo+"\"}";
        String aesStr = URLEncoder.encode(AesTestOne.encrypt(payload, controlConfig.getAppSecret()),"UTF-8");
        jsonobject.put("data", aesStr);
        jsonobject.put("schoolno", schoolno);
        jsonobject.put("timestamp", timestamp);

        String md5Str = "appid="+appId+"&data={\"student_no\":\""+su.getBsStudentNo()+"\",\"student_name\":\""+su.getName()+"\",\"classtab_no\":\""+bsClassNo+"\",\"student_number\":\""+su.getCardNo()+"\",\"student_sex\":\""+su.getSexId()+"\",\"student_idcard\":\""+su.getIdCard()+"\",\"student_startdate\":\""+startDate+"\",\"student_effdate\":\""+endDate+"\",\"student_tgno\":\""+bsGroupNo+"\"}"+"&schoolno="+schoolno+"&timestamp="+timestamp+"&key="+appSecret;
        String sign = CommonUtil.MD5(md5Str);
        jsonobject.put("sign", sign);
        //httpPost请求返回的结果
        String bsResult = RequestUtils.httpPosts(url,jsonobject.toJSONString());

        ObjectMapper objectMapper = new ObjectMapper();
        BsClassVo result = objectMapper.readValue(bsResult, BsClassVo.class);
        if (!bsResult.contains("更新成功")) {
            return CommonResult.fail( result.getMsg());
        }
        return CommonResult.ok("更新成功");
    }

    /**
     * Update without classtab_no, used by updateSmartUserById. The photo is Base64-encoded twice,
     * once for the payload and once for the signed text, and both calls must return the same
     * string for the signature to cover the data sent.
     */
    public CommonResult bsUpdateStudent(SmartUser su, String startDate, String endDate) throws Exception {
        String appId = controlConfig.getAppId();
        String schoolno = controlConfig.getSchoolCode();
        String timestamp = TimeExchange.DateNowTimeStamp();
        String appSecret = controlConfig.getAppSecret();
        String url = controlConfig.getUrl() + "student/update";
        String bsGroupNo = eGroupTime(su.getTimeGroupId());
        //构建json格式参数请求头
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("appid", appId);

        String payload = "{\"student_no\":\""+su.getBsStudentNo()+"\",\"student_name\":\""+su.getName()+"\",\"student_number\":\""+su.getCardNo()+"\",\"student_sex\":\""+su.getSexId()+"\",\"student_idcard\":\""+su.getIdCard()+"\",\"student_photo\":\""+ imageUtils.getBase64Url(su.getHeadImage())+"\",\"student_startdate\":\""+startDate+"\",\"student_effdate\":\""+endDate+"\",\"student_tgno\":\""+bsGroupNo+"\"}";
        String aesStr = URLEncoder.encode(AesTestOne.encrypt(payload, controlConfig.getAppSecret()),"UTF-8");
        jsonobject.put("data", aesStr);
        jsonobject.put("schoolno", schoolno);
        jsonobject.put("timestamp", timestamp);

        String md5Str = "appid="+appId+"&data={\"student_no\":\""+su.getBsStudentNo()+"\",\"student_name\":\""+su.getName()+"\",\"student_number\":\""+su.getCardNo()+"\",\"student_sex\":\""+su.getSexId()+"\",\"student_idcard\":\""+su.getIdCard()+"\",\"student_photo\":\""+ imageUtils.getBase64Url(su.getHeadImage())+"\",\"student_startdate\":\""+startDate+"\",\"student_effdate\":\""+endDate+"\",\"student_tgno\":\""+bsGroupNo+"\"}"+"&schoolno="+schoolno+"&timestamp="+timestamp+"&key="+appSecret;
        String sign = CommonUtil.MD5(md5Str);
        jsonobject.put("sign", sign);
        //httpPost请求返回的结果
        String bsResult = RequestUtils.httpPost(url,jsonobject.toJSONString());

        ObjectMapper objectMapper = new ObjectMapper();
        BsClassVo result = objectMapper.readValue(bsResult, BsClassVo.class);
        if (!bsResult.contains("更新成功")) {
            return CommonResult.fail( result.getMsg());
        }
        return CommonResult.ok("更新成功");
    }

    /**
     *  班牌模块函数
     * */

    public CommonResult<String> bsInsertStudent(String name, String cardNo, Integer sexId, String headImage, Integer timeGroupId, String bsClassNo, String startDate, String endDate) throws Exception {
        // Creates a BS student and returns the student number BS assigns. The number is read from
        // the encrypted data field of a response that contains 添加成功.
        String appId = controlConfig.getAppId();
        String schoolno = controlConfig.getSchoolCode();
        String timestamp = TimeExchange.DateNowTimeStamp();
        String appSecret = controlConfig.getAppSecret();
        String url = controlConfig.getUrl() + "student/create";
        // timeGroupId may be 0 or unknown, and then the request carries an empty time group
        // number.
        String bsGroupNo = eGroupTime(timeGroupId);
        //构建json格式参数请求头
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("appid", appId);

        String payload = "{\"student_name\":\""+name+"\",\"classtab_no\":\""+bsClassNo+"\",\"student_number\":\""+cardNo+"\",\"student_sex\":\""+sexId+"\",\"student_photo\":\""+ imageUtils.getBase64Url(headImage)+"\",\"student_startdate\":\""+startDate+"\""
                +",\"student_effdate\":\""+endDate+"\",\"student_tgno\":\""+bsGroupNo+"\"}";
        String aesStr = URLEncoder.encode(AesTestOne.encrypt(payload, controlConfig.getAppSecret()),"UTF-8");
        jsonobject.put("data", aesStr);
        jsonobject.put("schoolno", schoolno);
        jsonobject.put("timestamp", timestamp);

        String md5Str = "appid="+appId+"&data={\"student_name\":\""+name+"\",\"classtab_no\":\""+bsClassNo+"\",\"student_number\":\""+cardNo+"\",\"student_sex\":\""+sexId+"\",\"student_photo\":\""+ imageUtils.getBase64Url(headImage)+"\",\"student_startdate\":\""+startDate+"\""
                +",\"student_effdate\":\""+endDate+"\",\"student_tgno\":\""+bsGroupNo+"\"}"+"&schoolno="+schoolno+"&timestamp="+timestamp+"&key="+appSecret;
        String sign = CommonUtil.MD5(md5Str);
        jsonobject.put("sign", sign);
        //httpPost请求返回的结果
        String bsResult = RequestUtils.httpPost(url,jsonobject.toJSONString());

        BsStudentNoVo studentNo;
        ObjectMapper objectMapper = new ObjectMapper();
        BsStudentVo grade = objectMapper.readValue(bsResult, BsStudentVo.class);
        if (!bsResult.contains("添加成功")) {
            return CommonResult.fail(grade.getMsg());
        }
        // The data field is URL-decoded, decrypted with the app secret and parsed as BsStudentNoVo
        // to read student_no.
        String decodedUrl = URLDecoder.decode(grade.getData(), "UTF-8");
        studentNo= objectMapper.readValue(AesTestOne.decrypt(decodedUrl, controlConfig.getAppSecret()), BsStudentNoVo.class);
        return CommonResult.ok("200","新增成功",studentNo.getStudent_no());
    }

    /**
     * Deletes a BS student by its stored BS student number. Success needs the text 删除学生成功 in the
     * response.
     */
    public CommonResult bsDeleteStudent(SmartUser su) throws Exception {
        String appId = controlConfig.getAppId();
        String schoolno = controlConfig.getSchoolCode();
        String timestamp = TimeExchange.DateNowTimeStamp();
        String appSecret = controlConfig.getAppSecret();
        String url = controlConfig.getUrl() + "student/delete";
        //构建json格式参数请求头
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("appid", appId);
        String payload ="{\"student_no\":\""+su.getBsStudentNo()+"\"}";
        String aesStr = URLEncoder.encode(AesTestOne.encrypt(payload, controlConfig.getAppSecret()),"UTF-8");
        jsonobject.put("data", aesStr);
        jsonobject.put("schoolno", schoolno);
        jsonobject.put("timestamp", timestamp);

        String md5Str ="appid="+appId+"&data={\"student_no\":\""+su.getBsStudentNo()+"\"}"+"&schoolno="+schoolno+"&timestamp="+timestamp+"&key="+appSecret;
        String sign = CommonUtil.MD5(md5Str);
        jsonobject.put("sign", sign);

        // 提交请求
        String bsResult = RequestUtils.httpPost(url,jsonobject.toJSONString());
        ObjectMapper objectMapper = new ObjectMapper();
        BsDeleteStudentVo result = objectMapper.readValue(bsResult, BsDeleteStudentVo.class);
        if (!bsResult.contains("删除学生成功")) {
            return CommonResult.fail(result.getMsg());
        }
        return CommonResult.ok("操作成功");
    }

    /**新增教工*/
    public CommonResult<String> bsInsertTeacher(SmartUser su, String departmentNo, String startDate, String endDate) throws Exception {
        // Creates a BS staff record. The validity window goes under the student_startdate and
        // student_effdate keys even for staff. The method returns the assigned staff number and
        // also stores it on su.
        String appId = controlConfig.getAppId();
        String schoolno = controlConfig.getSchoolCode();
        String timestamp = TimeExchange.DateNowTimeStamp();
        String appSecret = controlConfig.getAppSecret();
        String url = controlConfig.getUrl() + "staff/create";
        String bsGroupNo = eGroupTime(su.getTimeGroupId());
        //构建json格式参数请求头
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("appid", appId);

        String payload = "{\"staff_name\":\""+su.getName()+"\",\"department_no\":\""+departmentNo+"\",\"staff_number\":\""+su.getCardNo()+"\",\"staff_phone\":\""+su.getPhone()+"\",\"staff_sex\":\""+su.getSexId()+"\""
        +",\"staff_photo\":\""+ imageUtils.getBase64Url(su.getHeadImage())+"\",\"student_startdate\":\""+startDate+"\",\"student_effdate\":\""+endDate+"\",\"staff_tgno\":\""+bsGroupNo+"\"}";
        String aesStr = URLEncoder.encode(AesTestOne.encrypt(payload, controlConfig.getAppSecret()),"UTF-8");
        jsonobject.put("data", aesStr);
        jsonobject.put("schoolno", schoolno);
        jsonobject.put("timestamp", timestamp);

        String md5Str ="appid="+appId+"&data={\"staff_name\":\""+su.getName()+"\",\"department_no\":\""+departmentNo+"\",\"staff_number\":\""+su.getCardNo()+"\",\"staff_phone\":\""+su.getPhone()+"\",\"staff_sex\":\""+su.getSexId()+"\""
                +",\"staff_photo\":\""+ imageUtils.getBase64Url(su.getHeadImage())+"\",\"student_startdate\":\""+startDate+"\",\"student_effdate\":\""+endDate+"\",\"staff_tgno\":\""+bsGroupNo+"\"}"+"&schoolno="+schoolno+"&timestamp="+timestamp+"&key="+appSecret;
        String sign = CommonUtil.MD5(md5Str);
        jsonobject.put("sign", sign);

        // 提交请求
        String bsResult = RequestUtils.httpPost(url,jsonobject.toJSONString());

        ObjectMapper objectMapper = new ObjectMapper();
        BsStaffVo staff = objectMapper.readValue(bsResult, BsStaffVo.class);
        BsStaffNoVo staffNo;
        // Success needs the text 添加成功, and only then is the encrypted data decoded.
        if (!bsResult.contains("添加成功")) {
            return CommonResult.fail( staff.getMsg());
        }
        String decodedUrl = URLDecoder.decode(staff.getData(), "UTF-8");
        staffNo= objectMapper.readValue(AesTestOne.decrypt(decodedUrl, controlConfig.getAppSecret()), BsStaffNoVo.class);
        su.setBsStaffCode(staffNo.getStaff_no());

        return CommonResult.ok("200","新增成功",staffNo.getStaff_no());
    }

    /**
     * Updates the BS staff record named by su's stored staff code and returns the staff number
     * decoded from the response.
     */
    public CommonResult<String> updateBsTeacher(SmartUser su, String departmentNo, String startDate, String endDate) throws Exception {
        String appId = controlConfig.getAppId();
        String schoolno = controlConfig.getSchoolCode();
        String timestamp = TimeExchange.DateNowTimeStamp();
        String appSecret = controlConfig.getAppSecret();
        String url = controlConfig.getUrl() + "staff/update";
        String bsGroupNo = eGroupTime(su.getTimeGroupId());
        //构建json格式参数请求头
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("appid", appId);
        //  拼接参数字符串
        String payload = "{\"staff_no\":\""+su.getBsStaffCode()+"\",\"staff_name\":\""+su.getName()+"\",\"department_no\":\""+departmentNo+"\",\"staff_number\":\""+su.getCardNo()+"\""
                +",\"staff_phone\":\""+su.getPhone()+"\",\"staff_sex\":\""+su.getSexId()+"\",\"staff_photo\":\""+ imageUtils.getBase64Url(su.getHeadImage())+"\""
                +",\"student_startdate\":\""+startDate+"\",\"student_effdate\":\""+endDate+"\",\"staff_tgno\":\""+bsGroupNo+"\"}";
        String aesStr = URLEncoder.encode(AesTestOne.encrypt(payload, controlConfig.getAppSecret()),"UTF-8");
        jsonobject.put("data", aesStr);
        jsonobject.put("schoolno", schoolno);
        jsonobject.put("timestamp", timestamp);
        //  添加请求签名
        String md5Str ="appid="+appId+"&data={\"staff_no\":\""+su.getBsStaffCode()+"\",\"staff_name\":\""+su.getName()+"\",\"department_no\":\""+departmentNo+"\",\"staff_number\":\""+su.getCardNo()+"\""
                +",\"staff_phone\":\""+su.getPhone()+"\",\"staff_sex\":\""+su.getSexId()+"\",\"staff_photo\":\""+ imageUtils.getBase64Url(su.getHeadImage())+"\""
                +",\"student_startdate\":\""+startDate+"\",\"student_effdate\":\""+endDate+"\",\"staff_tgno\":\""+bsGroupNo+"\"}"+"&schoolno="+schoolno+"&timestamp="+timestamp+"&key="+appSecret;
        String sign = CommonUtil.MD5(md5Str);
        jsonobject.put("sign", sign);

        // 提交请求
        String bsResult = RequestUtils.httpPost(url,jsonobject.toJSONString());
        ObjectMapper objectMapper = new ObjectMapper();
        BsStaffVo staff = objectMapper.readValue(bsResult, BsStaffVo.class);
        BsStaffNoVo staffNo;
        if (!bsResult.contains("更新成功")) {
            return CommonResult.fail( staff.getMsg());
        }
        // A successful update also returns encrypted data, and the staff number from it is handed
        // back to the caller.
        String decodedUrl = URLDecoder.decode(staff.getData(), "UTF-8");
        staffNo= objectMapper.readValue(AesTestOne.decrypt(decodedUrl, controlConfig.getAppSecret()), BsStaffNoVo.class);

        return CommonResult.ok("200","操作成功" ,staffNo.getStaff_no());
    }

    /**
     * Deletes a BS staff record by number. The response is parsed with BsDeleteStudentVo only to
     * read msg, and success needs the text 删除员工成功.
     */
    public CommonResult bsDeleteTeacher(String staffNo) throws Exception {
        String appId = controlConfig.getAppId();
        String schoolno = controlConfig.getSchoolCode();
        String timestamp = TimeExchange.DateNowTimeStamp();
        String appSecret = controlConfig.getAppSecret();
        String url = controlConfig.getUrl() + "staff/delete";
        //构建json格式参数请求头
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("appid", appId);
        String payload = "{\"staff_no\":\""+staffNo+"\"}";
        String aesStr = URLEncoder.encode(AesTestOne.encrypt(payload, controlConfig.getAppSecret()),"UTF-8");
        jsonobject.put("data", aesStr);
        jsonobject.put("schoolno", schoolno);
        jsonobject.put("timestamp", timestamp);

        String md5Str = "appid="+appId+"&data={\"staff_no\":\""+staffNo+"\"}"+"&schoolno="+schoolno+"&timestamp="+timestamp+"&key="+appSecret;
        String sign = CommonUtil.MD5(md5Str);
        jsonobject.put("sign", sign);
        String bsResult = RequestUtils.httpPost(url,jsonobject.toJSONString());
        ObjectMapper objectMapper = new ObjectMapper();
        BsDeleteStudentVo result = objectMapper.readValue(bsResult, BsDeleteStudentVo.class);
        if (!bsResult.contains("删除员工成功")) {
            return CommonResult.fail( result.getMsg());
        }
        return CommonResult.ok("删除成功");
    }

    /**
     * Returns one page of users in the requested department and its descendants, limited to
     * departments the caller may view or manage, with display names filled in. AesUtils decrypts
     * userhead into the caller's user id.
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult queryPageSmartUser(int currentPage, int pageCount, Integer departmentId, String name, String userhead) {
        String userID = AesUtils.decrypt(userhead);
        SmartUser operateData = smartUserService.getSmartById(Integer.valueOf(userID));
        if (operateData == null) {
            return CommonResult.fail("用户信息不合法，无法查看");
        }

        //1.获取当前用户对应的权限
        QueryWrapper<SmartAuthority> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("user_id", operateData.getId());
        // Authority rows are looked up by user_id. One user may have several rows, and their
        // department lists are merged.
        List<SmartAuthority> authorities = smartAuthorityService.getAuthorByKey(queryWrapper);
        if (authorities == null) {
            return CommonResult.fail("当前用户权限不足，无法查看对应部门数据");
        }

        if (authorities.size() <= 0) {
            return CommonResult.fail("当前用户权限不足，无法查看对应部门数据");
        }

        //2.获取当前用户在授权的部门,获取id集合
        List<String> viewAuthors = new ArrayList<>();
        List<String> manageAuthors = new ArrayList<>();
        for (SmartAuthority author : authorities) {
            //2.1 获取当前授权查看的部门
            List<String> views = org.springframework.util.StringUtils.hasText(author.getDepartmentView().trim()) ? Arrays.asList(author.getDepartmentView().trim().split(",")) : new ArrayList<>();
            // departmentView is a comma-separated id list. trim plus hasText turns a blank value
            // into an empty list.
            if (views != null && views.size() > 0) {
                viewAuthors.addAll(views);
            }
            //2.2 获取当前授权管理的部门
            List<String> manages = org.springframework.util.StringUtils.hasText(author.getDepartmentManage().trim()) ? Arrays.asList(author.getDepartmentManage().trim().split(",")) : new ArrayList<>();
            if (manages != null && manages.size() > 0) {
                manageAuthors.addAll(manages);
            }
        }

        //3.集合合并并且去重
        List<String> AllAuths = new ArrayList<>();
        AllAuths.addAll(viewAuthors);
        AllAuths.addAll(manageAuthors);
        // View and manage rights count the same: an id in either list allows viewing.
        AllAuths = AllAuths.stream().distinct().collect(Collectors.toList());

        //4.查询当前部门的所有子目录
        List<Integer> childDepartmentIds = new ArrayList<>();
        List<SmartDepartment> departments = smartDepartmentService.list(null);

        // The requested department is the first entry, followed by all its descendants in
        // depth-first order.
        childDepartmentIds.add(departmentId);
        QueryDepartmentTreeRecords(departmentId, departments, childDepartmentIds);
        // Without a department id the list is dropped, so authDepartments stays empty and an empty
        // page is returned.
        if (departmentId == null) {
            childDepartmentIds = null;
        }

        //5.获取授权部门中配置的参数并且转换成对应集合信息
        List<Integer> authDepartments = new ArrayList<>();
        if (childDepartmentIds != null) {
            for (Integer child : childDepartmentIds) {
                // Ids are compared as text because authority lists store text. Descendants 5, 8, 9
                // with rights 5, 9 leave 5 and 9.
                if (AllAuths.contains(String.valueOf(child))) {
                    authDepartments.add(child);
                }
            }
        }

        PageUtils<UserVo> result = null;
        if (authDepartments != null && authDepartments.size() > 0) {
            result = smartUserService.querySmartUserPages(currentPage, pageCount, authDepartments, name);
        } else {
            // An empty Page wrapped in PageUtils is returned when no department is permitted.
            IPage<UserVo> userData = new Page<>();
            result = new PageUtils<>(userData);
        }
        
        if (result != null && result.getList() != null) {
            //获取关联用户ID
            List<Integer> studentIds = new ArrayList<>();
            // All affiliate strings on the page are joined and split again to collect the linked
            // ids in one pass. StringUtils.join renders null as an empty string, so 3,4 plus null
            // plus 7 becomes 3,4,,7, and the empty part is skipped below.
            List<String> studentStrs = Arrays.asList(StringUtils.join(
                    result.getList().stream().map(UserVo::getAffiliate).collect(Collectors.toList()), ",")
                    .split(","));
            for (String studentStr: studentStrs) {
                if (!ObjectUtils.isEmpty(studentStr)) {
                    studentIds.add(Integer.valueOf(studentStr));
                }
            }

            // One query loads all linked users for the page.
            List<SmartUser> students = studentIds != null && studentIds.size() > 0 ? smartUserService.getSmartUserByIds(studentIds) : new ArrayList<>();

            List<SmartClass> classs = smartClassService.list(null);
            List<SmartIdentity> identitys = smartIdentityService.list(null);
            for (UserVo data: result.getList()) {
                // The time group is fetched for each row, so a page of n users makes n extra
                // queries.
                SmartTimeGroup timeGroup = smartTimeGroupService.queryTimeGroupById(data.getTimeGroupId());
                data.setTimeGroupName(timeGroup == null ? "" : timeGroup.getName());

                //2. 更新用户对应的身份status
                Optional<SmartIdentity> identityData = identitys.stream().filter(e -> e.getId().equals(data.getIdentityId())).findFirst();
                if (identityData != null && identityData.isPresent()) {
                    data.setIdentity(identityData.get().getName());
                }

                //3. 更新性别status
                data.setSex(eSexStatu.stringOf(data.getSexId()));

                //4. 更新部门信息
                Optional<SmartDepartment> departmentData = departments == null ? null : departments.stream().filter(e -> e.getId().equals(data.getDepartmentId())).findFirst();
                if (departmentData != null && departmentData.isPresent()) {
                    data.setDepartment(departmentData.get().getName());
                }

                //5. 更新班级信息
                Optional<SmartClass> nowClass = classs == null ? null : classs.stream().filter(e -> e.getId().equals(data.getSchoolClass())).findFirst();
                if (nowClass != null && nowClass.isPresent()) {
                    data.setClassStr(nowClass.get().getName());
                }

                //6. 获取关联用户详细信息
                List<AffiliateUserVo> datas = new ArrayList<>();
                if (data.getAffiliate() != null) {
                    List<String> affiliates = Arrays.asList(data.getAffiliate().split(","));
                    for (String a: affiliates) {
                        if (!ObjectUtils.isEmpty(a)) {
                            // Each affiliate id is matched against the preloaded users, and ids
                            // with no loaded user are left out.
                            Optional<SmartUser> student = students.stream().filter(e -> e.getId().equals(Integer.valueOf(a))).findFirst();
                            if (student != null && student.isPresent()) {
                                AffiliateUserVo affiliate = new AffiliateUserVo();
                                affiliate.setId(student.get().getId());
                                affiliate.setName(student.get().getName());
                                affiliate.setCardNo(student.get().getCardNo());
                                affiliate.setDepartmentId(student.get().getDepartmentId());
                                datas.add(affiliate);
                            }
                        }
                    }
                }
                data.setAffiliates(datas);
            }
        }
        return CommonResult.ok(result);
    }

    /**
     * Same listing as queryPageSmartUser without the authority filter. The caller only has to
     * exist, and the requested department with all descendants is listed.
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult queryPageSmartUserNoAuth(int currentPage, int pageCount, Integer departmentId, String name, String userhead) {
        String userID = AesUtils.decrypt(userhead);
        SmartUser operateData = smartUserService.getSmartById(Integer.valueOf(userID));
        if (operateData == null) {
            return CommonResult.fail("用户信息不合法，无法查看");
        }
        
        //4.查询当前部门的所有子目录
        List<Integer> childDepartmentIds = new ArrayList<>();
        List<SmartDepartment> departments = smartDepartmentService.list(null);

        childDepartmentIds.add(departmentId);
        QueryDepartmentTreeRecords(departmentId, departments, childDepartmentIds);
        if (departmentId == null) {
            childDepartmentIds = null;
        }

        PageUtils<UserVo> result = null;
        if (childDepartmentIds != null && childDepartmentIds.size() > 0) {
            result = smartUserService.querySmartUserPages(currentPage, pageCount, childDepartmentIds, name);
        } else {
            IPage<UserVo> userData = new Page<>();
            result = new PageUtils<>(userData);
        }

        if (result != null && result.getList() != null) {
            //获取关联用户ID
            List<Integer> studentIds = new ArrayList<>();
            List<String> studentStrs = Arrays.asList(StringUtils.join(
                    result.getList().stream().map(UserVo::getAffiliate).collect(Collectors.toList()), ",")
                    .split(","));
            for (String studentStr: studentStrs) {
                if (!ObjectUtils.isEmpty(studentStr)) {
                    studentIds.add(Integer.valueOf(studentStr));
                }
            }

            List<SmartUser> students = studentIds != null && studentIds.size() > 0 ? smartUserService.getSmartUserByIds(studentIds) : new ArrayList<>();

            List<SmartClass> classs = smartClassService.list(null);
            List<SmartIdentity> identitys = smartIdentityService.list(null);
            for (UserVo data: result.getList()) {
                SmartTimeGroup timeGroup = smartTimeGroupService.queryTimeGroupById(data.getTimeGroupId());
                data.setTimeGroupName(timeGroup == null ? "" : timeGroup.getName());

                //2. 更新用户对应的身份status
                Optional<SmartIdentity> identityData = identitys.stream().filter(e -> e.getId().equals(data.getIdentityId())).findFirst();
                if (identityData != null && identityData.isPresent()) {
                    data.setIdentity(identityData.get().getName());
                }

                //3. 更新性别status
                data.setSex(eSexStatu.stringOf(data.getSexId()));

                //4. 更新部门信息
                Optional<SmartDepartment> departmentData = departments == null ? null : departments.stream().filter(e -> e.getId().equals(data.getDepartmentId())).findFirst();
                if (departmentData != null && departmentData.isPresent()) {
                    data.setDepartment(departmentData.get().getName());
                }

                //5. 更新班级信息
                Optional<SmartClass> nowClass = classs == null ? null : classs.stream().filter(e -> e.getId().equals(data.getSchoolClass())).findFirst();
                if (nowClass != null && nowClass.isPresent()) {
                    data.setClassStr(nowClass.get().getName());
                }

                //6. 获取关联用户详细信息
                List<AffiliateUserVo> datas = new ArrayList<>();
                if (data.getAffiliate() != null) {
                    List<String> affiliates = Arrays.asList(data.getAffiliate().split(","));
                    for (String a: affiliates) {
                        if (!ObjectUtils.isEmpty(a)) {
                            Optional<SmartUser> student = students.stream().filter(e -> e.getId().equals(Integer.valueOf(a))).findFirst();
                            if (student != null && student.isPresent()) {
                                AffiliateUserVo affiliate = new AffiliateUserVo();
                                affiliate.setId(student.get().getId());
                                affiliate.setName(student.get().getName());
                                affiliate.setCardNo(student.get().getCardNo());
                                affiliate.setDepartmentId(student.get().getDepartmentId());
                                datas.add(affiliate);
                            }
                        }
                    }
                }
                data.setAffiliates(datas);
            }
        }
        return CommonResult.ok(result);
    }

    /**
     * Writes the users of a department subtree, limited by the caller's authorities, to a
     * 22-column xlsx download. An unknown caller or a caller without authority rows gets no body
     * at all, because the method just returns.
     */
    @Override
    @DESRespondSecret(validated = false)
    public void smartUserExport(HttpServletResponse response, Integer departmentId, String name, String userhead) {
        String userID = AesUtils.decrypt(userhead);
        SmartUser operateData = smartUserService.getSmartById(Integer.valueOf(userID));
        if (operateData == null) {
            return;
        }

        //1.获取当前用户对应的权限
        QueryWrapper<SmartAuthority> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("user_id", operateData.getId());
        List<SmartAuthority> authorities = smartAuthorityService.getAuthorByKey(queryWrapper);
        if (authorities == null || (authorities != null && authorities.size() <= 0)) {
            return;
        }

        //2.获取当前用户在授权的部门,获取id集合
        List<String> viewAuthors = new ArrayList<>();
        List<String> manageAuthors = new ArrayList<>();
        for (SmartAuthority author : authorities) {
            //2.1 获取当前授权查看的部门
            List<String> views = org.springframework.util.StringUtils.hasText(author.getDepartmentView().trim()) ? Arrays.asList(author.getDepartmentView().trim().split(",")) : new ArrayList<>();
            if (views != null && views.size() > 0) {
                viewAuthors.addAll(views);
            }
            //2.2 获取当前授权管理的部门
            List<String> manages = org.springframework.util.StringUtils.hasText(author.getDepartmentManage().trim()) ? Arrays.asList(author.getDepartmentManage().trim().split(",")) : new ArrayList<>();
            if (manages != null && manages.size() > 0) {
                manageAuthors.addAll(manages);
            }
        }

        //3.集合合并并且去重
        List<String> AllAuths = new ArrayList<>();
        AllAuths.addAll(viewAuthors);
        AllAuths.addAll(manageAuthors);
        AllAuths = AllAuths.stream().distinct().collect(Collectors.toList());

        //4.查询当前部门的所有子目录
        List<Integer> childDepartmentIds = new ArrayList<>();
        List<SmartDepartment> departments = smartDepartmentService.list(null);

        childDepartmentIds.add(departmentId);
        QueryDepartmentTreeRecords(departmentId, departments, childDepartmentIds);
        if (departmentId == null) {
            childDepartmentIds = null;
        }

        //5.获取授权部门中配置的参数并且转换成对应集合信息
        List<Integer> authDepartments = new ArrayList<>();
        if (childDepartmentIds != null) {
            for (Integer child : childDepartmentIds) {
                if (AllAuths.contains(String.valueOf(child))) {
                    authDepartments.add(child);
                }
            }
        }

        // authDepartments is passed even when empty, which happens without a department id or
        // without a permitted department.
        List<SmartUser> users = smartUserService.querySmartUsers(authDepartments, name);

        //6.查看当前用户关联的关系是否存在
        List<String> affiliates = new ArrayList<>();

        // Affiliate strings are made distinct before splitting, but the same id can still appear
        // in several strings.
        List<String> affiliateStr = users.stream().map(SmartUser::getAffiliate).distinct().collect(Collectors.toList());
        for (String datas: affiliateStr) {
            if (!ObjectUtils.isEmpty(datas)) {
                String[] dataArray = datas.split(",");
                for (int i = 0; i < dataArray.length; i++) {
                    affiliates.add(dataArray[i]);
                }
            }
        }

        List<SmartUser> affiliateDatas = affiliates != null && affiliates.size() > 0 ? smartUserService.getSmartUserIds(affiliates) : null;

        //7.获取职务信息
        List<Integer> dutieIds = users != null && users.size() > 0 ? users.stream().map(SmartUser::getDuties).collect(Collectors.toList()) : null;
        // Duty ids may include null for users without a duty.
        List<SmartDuties> duties = dutieIds != null && dutieIds.size() > 0 ? smartDutiesService.queryDutiesByIds(dutieIds) : null;

        List<SmartGrade> grades = smartGradeService.list(null);
        List<SmartClass> classes = smartClassService.list(null);

        //创建工作簿和工作表
        Workbook workbook = new XSSFWorkbook();
        Sheet sheet = workbook.createSheet("用户信息管理");

        // Header row 0. Data rows start at 1, and column 0 holds a 1-based sequence number.
        Row headerRow = sheet.createRow(0);
        headerRow.createCell(0).setCellValue("序号");
        headerRow.createCell(1).setCellValue("学号");
        headerRow.createCell(2).setCellValue("姓名");
        headerRow.createCell(3).setCellValue("身份");
        headerRow.createCell(4).setCellValue("身份证号");
        headerRow.createCell(5).setCellValue("性别");
        headerRow.createCell(6).setCellValue("部门");
        headerRow.createCell(7).setCellValue("人脸");
        headerRow.createCell(8).setCellValue("年级");
        headerRow.createCell(9).setCellValue("学院");
        headerRow.createCell(10).setCellValue("专业");
        headerRow.createCell(11).setCellValue("班级");
        headerRow.createCell(12).setCellValue("校区");
        headerRow.createCell(13).setCellValue("宿舍号");
        headerRow.createCell(14).setCellValue("手机号");
        headerRow.createCell(15).setCellValue("关联人");
        headerRow.createCell(16).setCellValue("职称");
        headerRow.createCell(17).setCellValue("家庭住址");
        headerRow.createCell(18).setCellValue("民族");
        headerRow.createCell(19).setCellValue("生源地");
        headerRow.createCell(20).setCellValue("毕业学校");
        headerRow.createCell(21).setCellValue("职务");


        for (int i = 0; i < users.size(); i++) {
            SmartUser user = users.get(i);
            Row dataRow = sheet.createRow(i + 1);
            dataRow.createCell(0).setCellValue(i + 1);
            dataRow.createCell(1).setCellValue(user.getCardNo());
            dataRow.createCell(2).setCellValue(user.getName());
            dataRow.createCell(3).setCellValue(eIdentityStatu.stringOf(user.getIdentityId()));
            dataRow.createCell(4).setCellValue(user.getIdCard());
            dataRow.createCell(5).setCellValue(eSexStatu.stringOf(user.getSexId()));
            //部门
            Optional<SmartDepartment> department = departments.stream().filter(e -> e.getId().equals(user.getDepartmentId())).findFirst();
            if (department != null && department.isPresent()) {
                // The department cell holds only the ancestor path above the user's department,
                // built from its parent id.
                dataRow.createCell(6).setCellValue(QueryParentDepartments(department.get().getParentId(), departments, null));
            }
            dataRow.createCell(7).setCellValue(user.getHeadImage() == null ? "" : user.getHeadImage());
            //年级
            String grade = "";
            // The grade id is compared as text with the stored grade string.
            Optional<SmartGrade> gradeData = grades == null ? null : grades.stream().filter(e -> e.getId().toString().equals(user.getGrade())).findFirst();
            if (gradeData != null && gradeData.isPresent()) {
                grade = gradeData.get().getName();
            }

            dataRow.createCell(8).setCellValue(grade);
            dataRow.createCell(9).setCellValue(user.getCollege() == null ? "" : user.getCollege());
            dataRow.createCell(10).setCellValue(user.getSpeciality() == null ? "" : user.getSpeciality());
            //班级
            String classStr = "";
            Optional<SmartClass> classData = classes == null ? null : classes.stream().filter(e -> e.getId().equals(user.getSchoolClass())).findFirst();
            if (classData != null && classData.isPresent()) {
                classStr = classData.get().getName();
            }
            dataRow.createCell(11).setCellValue(classStr);

            dataRow.createCell(12).setCellValue(user.getCampus() == null ? "" : user.getCampus());
            dataRow.createCell(13).setCellValue(user.getDormitoryNumber() == null ? "" : user.getDormitoryNumber());
            dataRow.createCell(14).setCellValue(user.getPhone() == null ? "" : user.getPhone());

            List<String> affiliateCellStrs = new ArrayList<>();
            // Linked names are resolved from the preloaded users and joined by commas; unknown ids
            // are skipped.
            if (user.getAffiliate() != null && affiliateDatas != null) {
                String[] affArrayStr = user.getAffiliate().split(",");
                for (int j = 0; j < affArrayStr.length; j++) {
                    String affArrayIndex = affArrayStr[j];
                    Optional<SmartUser> affUser = affiliateDatas.stream().filter(e-> e.getId().toString().equals(affArrayIndex)).findFirst();
                    if (affUser != null && affUser.isPresent()) {
                        affiliateCellStrs.add(affUser.get().getName());
                    }
                }
            }

            dataRow.createCell(15).setCellValue(StringUtils.join(affiliateCellStrs, ","));
            dataRow.createCell(16).setCellValue(user.getTitle() == null ? "" : user.getTitle());
            dataRow.createCell(17).setCellValue(user.getAddress() == null ? "" : user.getAddress());
            dataRow.createCell(18).setCellValue(user.getNation() == null ? "" : user.getNation());
            dataRow.createCell(19).setCellValue(user.getOfStudent() == null ? "" : user.getOfStudent());
            dataRow.createCell(20).setCellValue(user.getGraduate() == null ? "" : user.getGraduate());

            String dutieStr = "";
            if (duties != null && duties.size() > 0 && user.getDuties() != null) {
                Optional<SmartDuties> oduty = duties.stream().filter(e -> e.getId().equals(user.getDuties())).findFirst();
                if (oduty != null && oduty.isPresent())
                    dutieStr = oduty.get().getName();
            }
            dataRow.createCell(21).setCellValue(dutieStr);
        }

        // ExcelUtils.excelDownload writes the workbook to the response under the name 用户信息.xlsx.
        ExcelUtils.excelDownload(workbook, "用户信息.xlsx", response);
    }

    // Collects the ids of all descendants of parentID into departmentIds; the returned list stays empty
    private List<DepartmentTreeVo> QueryDepartmentTreeRecords(Integer parentID, List<SmartDepartment> lists, List<Integer> departmentIds) {
        // Depth-first: where 1 has children 2 and 3 and 2 has child 4, a call with 1 appends 2, 4,
        // 3. There is one call per visited department, and each call scans the whole list once.
        List<DepartmentTreeVo> newTrees = new ArrayList<>();
        List<SmartDepartment> datas = lists.stream().filter(e -> e.getParentId().equals(parentID)).collect(Collectors.toList());
        for (SmartDepartment data : datas) {
            departmentIds.add(data.getId());
            QueryDepartmentTreeRecords(data.getId(), lists, departmentIds);
        }
        return newTrees;
    }

    // Builds the "/"-separated path of ancestor department names, outermost first
    private String QueryParentDepartments(Integer parentID, List<SmartDepartment> lists, String departmentStr) {
        // Walks upward from parentID, putting each found name in front: with A (id 1) above B (id
        // 2), a call with parentID 2 gives B, then A/B. The walk stops when no department has the
        // next id, and with nothing found it returns departmentStr as passed, null for the usual
        // first call.
        Optional<SmartDepartment> data = lists.stream().filter(e -> e.getId().equals(parentID)).findFirst();
        if (data != null && data.isPresent()) {
            departmentStr = departmentStr == null ? data.get().getName() : data.get().getName() + "/" + departmentStr;
            departmentStr = QueryParentDepartments(data.get().getParentId(), lists, departmentStr);
        }
        return departmentStr;
    }

    /**
     * Older delete flow. For each user the remote records go first: Seewo parent links for a
     * parent; BS student, Seewo class binding and parent links for a student; Seewo teacher,
     * master link and BS staff for a teacher. The first failure ends the request before any local
     * row is deleted, and users processed before it have already been removed remotely.
     */
    @DESRespondSecret(validated = true)
    @Override
    public CommonResult deleteSmartUserByIdOld(useridsRequest ur, BindingResult bindingResult) throws Exception {
        // 1.表单校验
        if (bindingResult.hasErrors()) {
            String st = paramUtils.getParamError(bindingResult);
            return CommonResult.fail(st);
        }

        List<SmartUser> users = smartUserService.getSmartUserByIds(ur.getUserIds());
        // A size mismatch means an unknown id, and nothing is touched.
        if (users.size() !=  ur.getUserIds().size()) {
            return CommonResult.fail("存在无效用户数据，删除失败！");
        }

        // Seewo
        SeewoClient seewoClient = new DefaultSeewoClient(new Account(seewoConfig.getAppId(), seewoConfig.getAppSecret()));

        for (SmartUser user : users) {
            if ( user.getIdentityId() == eIdentityStatu.Parent.getValue() ) {
                List<String> studentIds = Arrays.asList(user.getAffiliate().split(","));
                List<SmartUser> studentDatas = smartUserService.getSmartUserIds(studentIds);
                CommonResult deleteResult = deleteOldParentShip(seewoClient, studentDatas, user.getPhone());
                if (!deleteResult.isSuccess()) {
                    return CommonResult.fail(deleteResult.getMessage());
                }
            }
            else if ( user.getIdentityId() == eIdentityStatu.Student.getValue() ) {
                // The student's parents are found by its id through getAffiliateList, and their
                // phones are removed from the student in Seewo.
                List<SmartUser> parents = smartUserService.getAffiliateList(user.getId());
                SmartClass classData = smartClassService.getSmartClassById(user.getSchoolClass());
                if (classData == null) {
                    return CommonResult.fail("班级数据无效，更新失败");
                }

                // 百胜
                CommonResult deleteBsStudent = bsDeleteStudent(user);
                if (!deleteBsStudent.isSuccess()) {
                    return CommonResult.fail(deleteBsStudent.getMessage());
                }

                // 删除 Seewo 学生关系
                CommonResult deleteStudent = SeewoDeleteStudent(seewoClient, classData.getClassUid(), user.getCardNo());
                if (!deleteStudent.isSuccess()) {
                    return CommonResult.fail(deleteStudent.getMessage());
                }

                if (parents != null) {
                    // 删除 Seewo 家长关系
                    CommonResult deleteResult = deleteOldStudentParentShip(seewoClient, user.getCardNo(), parents.stream().map(SmartUser::getPhone).collect(Collectors.toList()));
                    if (!deleteResult.isSuccess()) {
                        return CommonResult.fail(deleteResult.getMessage());
                    }
                }
            }
            else if ( user.getIdentityId() == eIdentityStatu.Teacher.getValue() ) {
                // 删除 Seewo 教师关系
                CommonResult deleteTeacher = SeewoDeleteTeacher(seewoClient, user.getPhone());
                if (!deleteTeacher.isSuccess()) {
                    return CommonResult.fail(deleteTeacher.getMessage());
                }

                // A class teacher must have a valid class so its master link can be removed.
                if (user.getDuties() == eDuties.ClassTeacher.getValue()) {
                    if (user.getSchoolClass() == null) {
                        return CommonResult.fail("班级数据无效，删除失败");
                    }

                    SmartClass classData = smartClassService.getSmartClassById(user.getSchoolClass());
                    if (classData == null) {
                        return CommonResult.fail("班级数据无效，删除失败");
                    }

                    if (user.getDuties() == eDuties.ClassTeacher.getValue()) {
                        // 删除 Seewo 班主任关系
                        CommonResult deleteTeacherMaster = SeewoDeleteTeacherMaster(seewoClient, classData.getClassUid(), user.getPhone());
                        if (!deleteTeacherMaster.isSuccess()) {
                            return CommonResult.fail(deleteTeacherMaster.getMessage());
                        }
                    }
                }

                // 百胜
                CommonResult bsDeleteTeacher = bsDeleteTeacher(user.getBsStaffCode());
                // The BS staff record is deleted by the stored staff code after the Seewo steps.
                if (!bsDeleteTeacher.isSuccess()) {
                    return CommonResult.fail(bsDeleteTeacher.getMessage());
                }
            }
        }

        // The local rows are deleted only once every user's remote cleanup has succeeded.
        int result = smartUserService.deleteSmartUserByIds(ur.getUserIds());
        return result > 0 ? CommonResult.ok("删除成功") : CommonResult.fail("删除失败");
    }

    /**
     * Current delete flow: the local rows are deleted first, then each user's remote records are
     * removed on a best-effort basis. A failure does not stop the loop. It appends a reason ending
     * in ； to that user's deleteUserVo, and users with at least one reason are passed to
     * deleteUserBatch.
     */
    @Override
    public CommonResult deleteSmartUserById(useridsRequest ur, BindingResult bindingResult) throws Exception {
        // 1.表单校验
        if (bindingResult.hasErrors()) {
            String st = paramUtils.getParamError(bindingResult);
            return CommonResult.fail(st);
        }

        List<SmartUser> users = smartUserService.getSmartUserByIds(ur.getUserIds());
        if (users.size() !=  ur.getUserIds().size()) {
            return CommonResult.fail("存在无效用户数据，删除失败！");
        }

        // The local deletion happens before any remote call, so remote failures cannot hold it
        // back.
        int result = smartUserService.deleteSmartUserByIds(ur.getUserIds());
        if (result <= 0) {
            return CommonResult.fail("删除失败");
        }

        List<deleteUserVo> deleteUsers = new ArrayList<>();

        // Seewo
        SeewoClient seewoClient = new DefaultSeewoClient(new Account(seewoConfig.getAppId(), seewoConfig.getAppSecret()));

        for (SmartUser user : users) {
            deleteUserVo deleteUser = new deleteUserVo();
            deleteUser.setId(user.getId());
            if ( user.getIdentityId() == eIdentityStatu.Parent.getValue() ) {
                List<String> studentIds = Arrays.asList(user.getAffiliate().split(","));
                List<SmartUser> studentDatas = smartUserService.getSmartUserIds(studentIds);
                CommonResult deleteResult = deleteOldParentShip(seewoClient, studentDatas, user.getPhone());
                if (!deleteResult.isSuccess()) {
                    // Reasons accumulate, so a user that fails two steps carries both messages
                    // joined in order.
                    String reason = (deleteUser.getReason() == null ? "" : deleteUser.getReason()) +  ("希沃删除家长关系失败：" + deleteResult.getMessage() + "；");
                    deleteUser.setReason(reason);
                }
                // Family
                smartFamilyIndexService.deleteSmartFamilyByPhone(user.getPhone());
            }
            else if ( user.getIdentityId() == eIdentityStatu.Student.getValue() ) {
                List<SmartUser> parents = smartUserService.getAffiliateList(user.getId());
                SmartClass classData = smartClassService.getSmartClassById(user.getSchoolClass());
                if (classData == null) {
                    String reason = (deleteUser.getReason() == null ? "" :deleteUser.getReason()) + "班级数据无效，百胜删除学生失败；";
                    deleteUser.setReason(reason);
                }

                // 百胜
                CommonResult deleteBsStudent = bsDeleteStudent(user);
                // The BS deletion runs even without a class, since it needs only the BS student
                // number.
                if (!deleteBsStudent.isSuccess()) {
                    String reason = (deleteUser.getReason() == null ? "" : deleteUser.getReason()) + ("百胜删除学生失败；" + deleteBsStudent.getMessage() + "；");
                    deleteUser.setReason(reason);
                }

                // 删除 Seewo 学生关系
                if (classData != null) {
                    // The Seewo unbinding needs the class uid, so it is skipped when the class is
                    // missing; that case was already recorded as a reason.
                    CommonResult deleteStudent = SeewoDeleteStudent(seewoClient, classData.getClassUid(), user.getCardNo());
                    if (!deleteStudent.isSuccess()) {
                        String reason = (deleteUser.getReason() == null ? "" : deleteUser.getReason()) + ("希沃删除学生失败；" + deleteStudent.getMessage() + "；");
                        deleteUser.setReason(reason);
                    }
                }

                // Seewo parent links of the student are removed by the parents' phones, and the
                // local family rows are then cleared by card number.
                if (parents != null) {
                    // 删除 Seewo 家长关系
                    CommonResult deleteResult = deleteOldStudentParentShip(seewoClient, user.getCardNo(),
                            parents.stream().map(SmartUser::getPhone).collect(Collectors.toList()));
                    if (!deleteResult.isSuccess()) {
                        String reason = (deleteUser.getReason() == null ? "" : deleteUser.getReason()) + ("希沃删除家长关系失败；" + deleteResult.getMessage() + "；");
                        deleteUser.setReason(reason);
                    }
                    // 删除Family
                    smartFamilyIndexService.deleteSmartFamilyByCardNo(user.getCardNo());
                }
            }
            else if ( user.getIdentityId() == eIdentityStatu.Teacher.getValue() ) {
                // Only class teachers need the master link removed, and a missing class is
                // recorded rather than fatal.
                if (user.getDuties() == eDuties.ClassTeacher.getValue()) {
                    if (user.getSchoolClass() == null) {
                        String reason = (deleteUser.getReason() == null ? "" : deleteUser.getReason()) + "班级数据无效，希沃删除班主任失败；";
                        deleteUser.setReason(reason);
                    }
                    else {
                        SmartClass classData = smartClassService.getSmartClassById(user.getSchoolClass());
                        if (classData == null) {
                            String reason = (deleteUser.getReason() == null ? "" : deleteUser.getReason()) + "班级数据无效，希沃删除教师失败；";
                            deleteUser.setReason(reason);
                        }
                        else {
                            // 删除 Seewo 班主任关系
                            CommonResult deleteTeacherMaster = SeewoDeleteTeacherMaster(seewoClient, classData.getClassUid(), user.getPhone());
                            if (!deleteTeacherMaster.isSuccess()) {
                                String reason = (deleteUser.getReason() == null ? "" : deleteUser.getReason()) + ("希沃删除班主任失败；" + deleteTeacherMaster.getMessage() + "；");
                                deleteUser.setReason(reason);
                            }
                        }
                    }
                }

                // 删除 Seewo 教师关系
                CommonResult deleteTeacher = SeewoDeleteTeacher(seewoClient, user.getPhone());
                // The Seewo teacher is removed by phone whatever the master step did.
                if (!deleteTeacher.isSuccess()) {
                    String reason = (deleteUser.getReason() == null ? "" : deleteUser.getReason()) + ("百胜删除老师失败；" + deleteTeacher.getMessage() + "；");
                    deleteUser.setReason(reason);
                }

                // 百胜
                CommonResult bsDeleteTeacher = bsDeleteTeacher(user.getBsStaffCode());
                // The BS staff record is removed by the stored staff code.
                if (!bsDeleteTeacher.isSuccess()) {
                    String reason = (deleteUser.getReason() == null ? "" : deleteUser.getReason()) + ("百胜删除老师失败；" + bsDeleteTeacher.getMessage() + "；");
                    deleteUser.setReason(reason);
                }
            }

            // Only users with at least one failure reason are passed on.
            if (deleteUser.getReason() != null) {
                deleteUsers.add(deleteUser);
            }
        }

        if (deleteUsers != null && deleteUsers.size() > 0) {
            // The reply reflects only the batch write of failure records, since the users
            // themselves were already deleted.
            int deleteUser = smartUserService.deleteUserBatch(deleteUsers);
            return deleteUser > 0 ? CommonResult.ok("删除成功") : CommonResult.fail("删除失败");
        }

        return CommonResult.ok("删除成功");
    }

    /**
     * Lists the users linked to the given id and adds each one's ancestor department path.
     */
    @DESRespondSecret(validated = true)
    @Override
    public CommonResult queryAffiliateUserById(int id) {
        List<AffiliateUserVo> result = smartUserService.queryAffiliateUserById(id);
        if (result != null && result.size() > 0) {
            List<SmartDepartment> departments = smartDepartmentService.list(null);
            for (AffiliateUserVo data : result) {
                Optional<SmartDepartment> department = departments.stream().filter(e -> e.getId().equals(data.getDepartmentId())).findFirst();
                if (department != null && department.isPresent()) {
                    String departmentName = QueryParentDepartments(department.get().getParentId(), departments,null);
                    data.setDepartmentName(departmentName);
                }
            }
        }
        return CommonResult.ok(result);
    }

    /**
     * Returns a fixed template file address; nothing is generated.
     */
    @DESRespondSecret(validated = true)
    @Override
    public CommonResult downloadUserExcel() {
        return CommonResult.ok("200", "操作成功", "https://files.example/excelModel/人员信息表.xlsx");
    }

    /**
     * Returns a fixed teacher template file address.
     */
    @DESRespondSecret(validated = true)
    @Override
    public CommonResult downloadTeacherExcel() {
        return CommonResult.ok("200", "操作成功", "https://files.example/excelModel/教师信息表.xlsx");
    }

    /**
     * Returns a fixed update template file address.
     */
    @DESRespondSecret(validated = true)
    @Override
    public CommonResult downloadUpdateUserExcel() {
        return CommonResult.ok("200", "操作成功", "https://files.example/excelModel/更新信息表.xlsx");
    }

    /**
     * Returns id, name, card number and department of the users listed in a user's affiliate
     * string.
     */
    @DESRespondSecret(validated = true)
    @Override
    public CommonResult queryStudents(int userId) {
        List<SmartUser> students = new ArrayList<>();
        SmartUser user = smartUserService.getSmartById(userId);
        if (user == null) {
            return CommonResult.fail("用户信息为空，获取学生列表数据失败");
        }

        if (user.getAffiliate() == null) {
            // With no affiliate an empty list of SmartUser is returned, while the normal path
            // returns ParentOfStudentsVo items.
            return CommonResult.ok(students);
        }

        List<Integer> affiliateIds = new ArrayList<>();
        // Every part of the affiliate string is parsed as an integer id.
        List<String> affiliates = Arrays.asList(user.getAffiliate().split(","));
        for (String affiliate : affiliates) {
            affiliateIds.add(Integer.valueOf(affiliate));
        }

        students = smartUserService.getSmartUserByIds(affiliateIds);

        List<ParentOfStudentsVo> result = new ArrayList<>();
        for (SmartUser student : students) {
            ParentOfStudentsVo data = new ParentOfStudentsVo();
            data.setId(student.getId());
            data.setName(student.getName());
            data.setCardNo(student.getCardNo());
            data.setDepartmentId(student.getDepartmentId());
            result.add(data);
        }

        return CommonResult.ok(result);
    }

    /**
     * Builds a WechatUserVo with every profile field plus a readable department path, grade name
     * and linked names.
     */
    @DESRespondSecret(validated = true)
    @Override
    public CommonResult queryInfoData(int id) {
        SmartUser su = smartUserService.getSmartById(id);
        if (su == null) {
            return CommonResult.fail("用户信息失效，获取用户信息失败");
        }

        List<SmartDepartment> departments = smartDepartmentService.list(null);
        List<SmartGrade> grades = smartGradeService.list(null);

        WechatUserVo userData = new WechatUserVo();
        userData.setId(su.getId());
        userData.setCardNo(su.getCardNo());
        userData.setTimeGroupId(su.getTimeGroupId());
        userData.setName(su.getName());
        userData.setIdentityId(su.getIdentityId());
        userData.setIdCard(su.getIdCard());
        userData.setSexId(su.getSexId());
        userData.setDepartmentId(su.getDepartmentId());
        Optional<SmartDepartment> department = departments.stream().filter(e -> e.getId().equals(su.getDepartmentId())).findFirst();
        if (department != null && department.isPresent()) {
            String departmentName = QueryParentDepartments(department.get().getParentId(), departments, null);
            // The full path is the ancestor path plus the department's own name: A/B with C gives
            // A/B/C. A department with no ancestor leaves the path empty rather than showing its
            // own name.
            userData.setDepartmentName(departmentName == null ? "" :  (departmentName + "/" + department.get().getName()));
        }
        userData.setHeadImage(su.getHeadImage());
        // The grade is resolved only when the stored grade text is non-blank, comparing the grade
        // id as text.
        if (org.springframework.util.StringUtils.hasText(su.getGrade())) {
            Optional<SmartGrade> oGrade = grades.stream().filter(e -> String.valueOf(e.getId()).equals(su.getGrade())).findFirst();
            if (oGrade != null && oGrade.isPresent()) {
                userData.setGrade(oGrade.get().getName());
            }
        }
        userData.setCollege(su.getCollege());
        userData.setSpeciality(su.getSpeciality());
        userData.setSchoolClass(su.getSchoolClass());
        userData.setCampus(su.getCampus());
        userData.setDormitoryNumber(su.getDormitoryNumber());
        userData.setPhone(su.getPhone());
        userData.setAffiliate(su.getAffiliate());
        // Students show their parents' names and parents their children's names; other identities
        // get neither.
        if (su.getIdentityId() == eIdentityStatu.Student.getValue()) {
            List<AffiliateParentVo> parents = smartUserService.queryAffiliateParents(su.getId());
            if (parents != null && parents.size() > 0) {
                String affiliateStr = StringUtils.join(parents.stream().map(AffiliateParentVo::getName).collect(Collectors.toList()), ",");
                userData.setAffiliateName(affiliateStr);
            }
        } else if (su.getIdentityId() == eIdentityStatu.Parent.getValue()) {
            if (su.getAffiliate() != null) {
                List<String> affiliates = Arrays.asList(su.getAffiliate().split(","));
                List<SmartUser> childs = smartUserService.getSmartUserIds(affiliates);
                String affiliateStr = StringUtils.join(childs.stream().map(SmartUser::getName).collect(Collectors.toList()), ",");
                userData.setAffiliateName(affiliateStr);
            }
        }
        userData.setTitle(su.getTitle());
        userData.setAddress(su.getAddress());
        userData.setNation(su.getNation());
        userData.setOfStudent(su.getOfStudent());
        userData.setGraduate(su.getGraduate());
        userData.setDuties(su.getDuties());
        userData.setIsPush(su.getIsPush());
        userData.setIsCancel(su.getIsCancel());
        userData.setOpenId(su.getOpenId());
        userData.setXOpenId(su.getXOpenId());
        userData.setGzhOpenId(su.getGzhOpenId());
        userData.setXwStudentUid(su.getXwStudentUid());
        userData.setBsStudentNo(su.getBsStudentNo());
        userData.setXwTeacherCode(su.getXwTeacherCode());
        userData.setBsStaffCode(su.getBsStaffCode());

        return CommonResult.ok(userData);
    }

    /**
     * Links a parent to a student found by name, card number and ID card. The student id is
     * appended to the parent's affiliate, the first free family slot is taken, the parent is
     * registered at that slot in Seewo, and then the slot row and the parent are saved.
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult bindStudent(bindStudentRequest bsr, BindingResult bindingResult) {
        if(bindingResult.hasErrors()){
            String st = paramUtils.getParamError(bindingResult);
            return CommonResult.fail(st);
        }

        SmartUser parentUser = smartUserService.getSmartById(bsr.getUserId());
        if (parentUser == null) {
            return CommonResult.fail("当前用户信息无效，绑定失败！");
        }

        // Only users with the parent identity may bind a student.
        if (parentUser.getIdentityId() != eIdentityStatu.Parent.getValue()) {
            return CommonResult.fail("当前用户身份无法进行绑定操作");
        }

        SmartUser studentUser = smartUserService.queryUserInfo(bsr.getName(), bsr.getCardNo(), bsr.getIdCard());
        if (studentUser == null) {
            return CommonResult.fail("当前学生不存在，绑定失败！");
        }

        if(parentUser.getAffiliate() == null){
            parentUser.setAffiliate(String.valueOf(studentUser.getId()));
        } else {
            List<String> affiliates = new ArrayList<>();
            affiliates = Arrays.asList(parentUser.getAffiliate().split(","));
            // A repeated binding is found by exact id text in the comma list.
            long existCount = affiliates.stream().filter(e -> e.equals(String.valueOf(studentUser.getId()))).count();
            if (existCount > 0) {
                return CommonResult.fail("当前学生信息已绑定过，请勿重复操作！");
            }
            parentUser.setAffiliate(parentUser.getAffiliate() + "," + studentUser.getId());
        }

        List<SmartFamilyIndex> indexs = smartFamilyIndexService.querySmartFamilyByCardNo(studentUser.getCardNo());
        // Four stored slots already fill Seewo's limit for this student.
        if(indexs != null && indexs.size() >= 4){
            return CommonResult.fail("绑定失败，希沃学生家长最多绑定四个家长");
        }

        // Same slot scan as insertOrUpdateStudentParent: stored slots 0 and 1 give slot 2.
        int index = 0;
        if(indexs != null) {
            for (SmartFamilyIndex data : indexs) {
                if(data.getIndexData() == index && index < 3)
                    index++;
                else
                    break;
            }
        }

        SeewoClient seewoClient = new DefaultSeewoClient(new Account(seewoConfig.getAppId(), seewoConfig.getAppSecret()));
        ParentServiceBatchSaveOrUpdateParentsParam param = new ParentServiceBatchSaveOrUpdateParentsParam();
        ParentServiceBatchSaveOrUpdateParentsParam.RequestBody requestBody = ParentServiceBatchSaveOrUpdateParentsParam.RequestBody.
                builder().build();
        param.setRequestBody(requestBody);

        ParentServiceBatchSaveOrUpdateParentsParam.Query query = ParentServiceBatchSaveOrUpdateParentsParam.Query.builder()
                .appId(seewoConfig.getAppId())
                .schoolUid(seewoConfig.getSchoolId())
                .build();
        requestBody.setQuery(query);

        ParentServiceBatchSaveOrUpdateParentsParam.StudentParentsItem studentParents = ParentServiceBatchSaveOrUpdateParentsParam.StudentParentsItem.builder()
                .studentCode(studentUser.getCardNo())
                .build();
        query.setStudentParents(Collections.singletonList(studentParents));

        ParentServiceBatchSaveOrUpdateParentsParam.ParentsItem parents = ParentServiceBatchSaveOrUpdateParentsParam.ParentsItem.builder()
                .name(parentUser.getName())
                .phone(parentUser.getPhone())
                .index(index)
                .build();
        studentParents.setParents(Collections.singletonList(parents));
        param.setRequestBody(requestBody);
        ParentServiceBatchSaveOrUpdateParentsRequest request = new ParentServiceBatchSaveOrUpdateParentsRequest(param);
        logger.info("入参：" + request);
        ParentServiceBatchSaveOrUpdateParentsResult result = seewoClient.invoke(request);
        logger.info("出参：" + result);
        if (result == null) {
            return CommonResult.fail("希沃学生家长数据添加失败！");
        }

        if(!result.getResponseBody().getCode().equals("000000")) {
            return CommonResult.fail(result.getResponseBody().getMessage());
        }

        // The slot row is saved only after Seewo has accepted the binding.
        SmartFamilyIndex family = new SmartFamilyIndex();
        family.setParentPhone(parentUser.getPhone());
        family.setStudentNo(studentUser.getCardNo());
        family.setIndexData(index);
        smartFamilyIndexService.save(family);

        // affiliate was extended in memory above, and this write persists it.
        int updateResult = smartUserService.updateSmartUser(parentUser);
        return updateResult > 0 ? CommonResult.ok("绑定成功") : CommonResult.fail("绑定失败");
    }

    /**
     * Returns the service's view of one user unchanged.
     */
    @Override
    public CommonResult queryUserData(int id) {
        SmartUserVo user = smartUserService.querySmartUserById(id);
        return CommonResult.ok(user);
    }

    /**
     * Pages deleted-user records from the service and adds the identity text and ancestor
     * department path to each.
     */
    @Override
    public CommonResult queryUserDeletePage(int currentPage, int pageCount) {
        PageUtils<UserDeleteVo> result = smartUserService.queryUserDeletePage(currentPage, pageCount);
        List<SmartDepartment> departments = smartDepartmentService.list(null);
        for (UserDeleteVo data: result.getList()) {
            data.setIdentityStr(eIdentityStatu.stringOf(data.getIdentityId()));

            Optional<SmartDepartment> department = departments.
                    stream().filter(e -> e.getId().equals(data.getDepartmentId())).findFirst();
            if (department != null && department.isPresent()) {
                String departmentName = QueryParentDepartments(department.get().getParentId(), departments, null);
                data.setDepartmentStr(departmentName);
            }
        }
        return CommonResult.ok(result);
    }

    /**
     * Lists the users of the caller's class with their time group names, optionally filtered by
     * keyword. The response name is the ancestor path of the student department derived from the
     * class name (年级 removed, 学生 appended). The call fails if no department has that name.
     */
    @Override
    public CommonResult queryClassUser(int userId, String keyWord) {
        SmartUser userData = smartUserService.getSmartById(userId);
        if(userData == null) {
            return CommonResult.fail("未查到用户信息，获取失败");
        }

        if (userData.getSchoolClass() == null) {
            return CommonResult.fail("当前用户所在班级为空，获取失败");
        }

        SmartClass classData = smartClassService.getSmartClassById(userData.getSchoolClass());
        if (classData == null) {
            return CommonResult.fail("班级数据为空，获取失败");
        }

        List<SmartDepartment> departments = smartDepartmentService.list(null);
        if (departments == null) {
            return CommonResult.fail("部门数据为空，获取失败");
        }
        String departmentName = classData.getName().replace("年级", "") + "学生";;
        Optional<SmartDepartment> department = departments.stream().filter(e -> e.getName().equals(departmentName)).findFirst();
        if (department != null && department.isPresent()) {
            String departmentStr = QueryParentDepartments(department.get().getParentId(), departments, null);
            ClassUserVo result = new ClassUserVo();
            result.setClassId(userData.getSchoolClass());
            result.setName(departmentStr);
            List<ClassUserDetailVo> userDetails = new ArrayList<>();
            // queryUsersByClass supplies the class members; time groups are loaded once for name
            // lookup.
            List<SmartUser> users = smartUserService.queryUsersByClass(userData.getSchoolClass());
            if (users != null && users.size() > 0) {
                List<SmartTimeGroup> timeGroups = smartTimeGroupService.list(null);
                for (SmartUser user : users) {
                    ClassUserDetailVo userDetail = new ClassUserDetailVo();
                    userDetail.setId(user.getId());
                    userDetail.setName(user.getName());
                    userDetail.setCardNo(user.getCardNo());
                    Optional<SmartTimeGroup> timeGroup = timeGroups.stream().filter(e -> e.getId().equals(user.getTimeGroupId())).findFirst();
                    if (timeGroup != null && timeGroup.isPresent()) {
                        userDetail.setTimeGroup(timeGroup.get().getName());
                    }
                    userDetails.add(userDetail);
                }
                // The keyword matches as a substring of either the name or the time group name.
                if (!ObjectUtils.isEmpty(keyWord)) {
                    userDetails = userDetails.stream().filter(e -> (e.getName() != null && e.getName().contains(keyWord))
                            || (e.getTimeGroup() != null && e.getTimeGroup().contains(keyWord))).collect(Collectors.toList());
                }
            }
            result.setUserDetails(userDetails);
            return CommonResult.ok(result);
        } else {
            return CommonResult.fail("部门数据为空，获取失败");
        }
    }

    /**
     * Assigns one time group to many users. Each change is pushed to BS through bsTUpdateStudent,
     * and then all users are saved in one batch. Every user needs a valid grade and class, because
     * the BS update sends the class number and the graduation cutoff.
     */
    @Override
    public CommonResult setUserTimeGroup(setUserTimeGroupRequest isur, BindingResult bindingResult) throws Exception {
        if(bindingResult.hasErrors()){
            String st = paramUtils.getParamError(bindingResult);
            return CommonResult.fail(st);
        }

        // Timing logs mark each stage, and the loop also prints each BS call's duration.
        logger.info("批量设置时间组1" + TimeExchange.getDateMillS());
        // 判断时间组
        SmartTimeGroup timeGroup = smartTimeGroupService.queryTimeGroupById(isur.getTimeGroupId());
        if(timeGroup == null)
            return CommonResult.fail("时间组数据无效，批量同步时间组失败！");

        logger.info("批量设置时间组2" + TimeExchange.getDateMillS());
        // 判断用户组
        List<SmartUser> users = smartUserService.getSmartUserByIds(isur.getIds());
        if(users == null)
            return CommonResult.fail("用户数据无效，批量同步时间组失败！");

        logger.info("批量设置时间组3" + TimeExchange.getDateMillS());
        List<SmartGrade> grades = smartGradeService.list(null);
        List<SmartClass> classes = smartClassService.list(null);
        logger.info("批量设置时间组4" + TimeExchange.getDateMillS());
        for(SmartUser user: users) {
            // The new group is set in memory first so bsTUpdateStudent sends its BS number.
            user.setTimeGroupId(isur.getTimeGroupId());

            // The stored grade text is parsed to an integer to match the grade id.
            Optional<SmartGrade> oGrade = grades.stream().filter(e -> e.getId().equals(Integer.valueOf(user.getGrade()))).findFirst();
            if (oGrade != null && oGrade.isPresent()) {
                Optional<SmartClass> oClass = classes.stream().filter(e -> e.getId().equals(user.getSchoolClass())).findFirst();
                if (oClass != null && oClass.isPresent()) {
                    long stime = System.currentTimeMillis();
                    logger.info("开始循环调用百胜一次：" + TimeExchange.getDateMillS());
                    String startTime = TimeExchange.DateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
                    String endTime = queryGraduationYear(oGrade.get().getGradeNo());
                    CommonResult<String> updateBsStudent = bsTUpdateStudent(user, oClass.get().getBsClassNo(), startTime, endTime);
                    // A failed BS call stops the loop. Users already sent keep the new group in
                    // BS, while no local row is updated.
                    if (!updateBsStudent.isSuccess()) {
                        return CommonResult.fail(updateBsStudent.getMessage());
                    }
                    long etime = System.currentTimeMillis();
                    System.out.printf("结束循环调用百胜一次，执行时长：%d 毫秒.", etime - stime);
                } else {
                    return CommonResult.fail("班级数据无效，批量同步时间组失败！");
                }
            }else {
                return CommonResult.fail("年级数据无效，批量同步时间组失败！");
            }
        }
        logger.info("循环结束：" + TimeExchange.getDateMillS());

        // The local rows are written in one batch after all BS calls have succeeded.
        boolean updateBatch = smartUserService.updateUserBatchById(users);
        logger.info("存储结束：" + TimeExchange.getDateMillS());

        return updateBatch ? CommonResult.ok("批量同步成功") : CommonResult.fail("批量同步失败");
    }

    /**
     * 根据手机号查用户信息
     */
    @Override
    public CommonResult getPhoneUser(String phone) {
        // An empty phone is rejected before the lookup.
        if (ObjectUtils.isEmpty(phone)){
            return CommonResult.fail("参数异常");
        }
        SmartUser smartUser = smartUserService.getPhoneUser(phone);
        return CommonResult.ok(smartUser);
    }

    /**
     * 根据手机号查学生信息
     */
    @Override
    public CommonResult getPhoneAffiliate(String phone) {
        // Looks up the user by phone and returns the users named in its affiliate string. It fails
        // when the phone has no user or the user has no links.
        if (ObjectUtils.isEmpty(phone)){
            return CommonResult.fail("参数异常");
        }
        SmartUser smartUser = smartUserService.getPhoneUser(phone);
        String affiliate = smartUser == null ? null : smartUser.getAffiliate();
        if (ObjectUtils.isEmpty(affiliate)){
            return CommonResult.fail("未关联学生");
        }
        List<SmartUser> smartUsers = smartUserService.getAffiliateUser(affiliate);
        return CommonResult.ok(smartUsers);
    }

    /**
     * Maps a local time group id to its BS number, or to an empty string when there is no group.
     * Every BS student and staff payload goes through this mapping.
     */
    public String eGroupTime(Integer id) {
        SmartTimeGroup result = smartTimeGroupService.queryTimeGroupById(id);
        return result == null ? "" : result.getBsno();
    }

    /**
     * Reverse lookup from group name to local id, giving 0 when no group has that name.
     */
    public Integer eGroupTime(String name) {
        SmartTimeGroup result = smartTimeGroupService.queryTimeGroupByName(name);
        return result == null ? 0 : result.getId();
    }

    /**
     * Builds the BS validity end as a year plus the fixed end-of-August suffix. With Y the current
     * year, grade number 7 gives Y+2 before September and Y+3 from September on, grade 8 gives Y+1
     * or Y+2, and any other grade gives Y before September and Y+1 from September.
     */
    public String queryGraduationYear(int grade) {
        String endTime = "";
        // The year and the month come from two separate reads of the system clock.
        int endYear = Year.now().getValue();
        LocalDate currentDate = LocalDate.now();
        switch (grade) {
            case 7:
                if (currentDate.getMonthValue() < 9) {
                    endYear += 2;
                } else {
                    endYear += 3;
                }
                break;

            case 8:
                if (currentDate.getMonthValue() < 9) {
                    endYear += 1;
                } else {
                    endYear += 2;
                }
                break;

            default:
                if (currentDate.getMonthValue() >= 9) {
                    endYear += 1;
                }
                break;
        }
        // The result has the same yyyy-MM-dd HH:mm:ss shape as the start times callers build.
        endTime = endYear + "-08-31 23:59:59";
        return endTime;
    }
}
