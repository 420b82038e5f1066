package com.template.controller;
import com.baomidou.mybatisplus.core.toolkit.ObjectUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.qcloud.cos.utils.IOUtils;
import com.seewo.open.sdk.DefaultSeewoClient;
import com.seewo.open.sdk.SeewoClient;
import com.seewo.open.sdk.auth.Account;
import com.template.annotation.DESRespondSecret;
import com.template.api.SmartUserControllerAPI;
import com.template.common.utils.FileUtils;
import com.template.common.utils.paramUtils;
import com.template.config.ControlConfig;
import com.template.config.SeewoConfig;
import com.template.model.enumModel.eFileType;
import com.template.model.enumModel.eSeewoUserType;
import com.template.model.pojo.SmartFamilyIndex;
import com.template.model.pojo.SmartGrade;
import com.template.model.pojo.SmartUser;
import com.template.model.request.changeDepartmentRequest;
import com.template.model.request.useridsRequest;
import com.template.model.result.CommonResult;
import com.template.model.seewo.PhotoServiceSavePhotosParam;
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
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.Resource;
import org.apache.poi.ss.usermodel.DataFormatter;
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

    @Resource
    private SeewoConfig seewoConfig;

    @Resource
    private ControlConfig controlConfig;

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

    @Autowired
    private SmartTimeGroupService smartTimeGroupService;

    @Autowired
    private SmartAuthorityService smartAuthorityService;

    @Autowired
    private SmartFamilyIndexService smartFamilyIndexService;

    private static Logger logger = LoggerFactory.getLogger(SmartUserController.class);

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

        Integer userType = eSeewoUserType.Student.getValue();
        // Seewo客户端初始化
        SeewoClient seewoClient = new DefaultSeewoClient(new Account(seewoConfig.getAppId(), seewoConfig.getAppSecret()));

        // 查询数据库中所有的学生信息（包括头像）
        List<SmartUser> students = smartUserService.queryStudentDatas();
        List<PhotoServiceSavePhotosParam.ThirdSavePhotoQuery> photoList = new ArrayList<>();

        for (SmartUser student : students) {
            // 组装数据结构
            PhotoServiceSavePhotosParam.ThirdSavePhotoQuery photo = new PhotoServiceSavePhotosParam.ThirdSavePhotoQuery();
            photo.setPhotoUrl(student.getHeadImage());
            photo.setUserCode(student.getCardNo());
            photoList.add(photo);
        }

        // 数据批量上传到Seewo，每1000条为一批
        int num = ((Double) Math.ceil(photoList.size() / 1000.0)).intValue();
        for (int count = 1; count <= num; count++) {
            int startIndex = (count - 1) * 1000;
            int endIndex = count * 1000;
            // 最后一批数据
            if (count == num) {
                endIndex = photoList.size();
            }
            List<PhotoServiceSavePhotosParam.ThirdSavePhotoQuery> currentPhotoList = photoList.subList(startIndex,
                    endIndex);
            // 文件上传
            CommonResult result = SeewoInsertBatchPhoto(seewoClient, currentPhotoList, userType);
            if (!result.isSuccess()) {
                return result;
            }
        }
        return CommonResult.ok("图片上传成功");
    }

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
        String ContentType = excelFile.getContentType();
        InputStream inputStream = excelFile.getInputStream();
        if (ContentType.equals(eFileType.Xlsx.getValue())) {
            CommonResult<List<SmartUser>> resultData = readBsXlsx(inputStream);
            if (!resultData.isSuccess()) {
                return resultData;
            }
            result = resultData.getData();
            if (result == null)
                return CommonResult.fail("文档内容为空，导入失败");
            // 更新学生的学生编码
            List<String> gradeIds = result.stream().map(SmartUser::getGrade).distinct().collect(Collectors.toList());
            if (gradeIds != null && gradeIds.size() > 0) {
                // 查询相应年级下的所有学生
                List<SmartUser> users = smartUserService.queryStudentsByGrade(gradeIds);
                for (SmartUser user : users) {
                    Optional<SmartUser> resultData1 = result.stream()
                            .filter(e -> e.getCardNo().equals(user.getCardNo())
                                    && e.getName().equals(user.getName()))
                            .findFirst();
                    if (resultData1 != null && resultData1.isPresent()) {
                        user.setBsStudentNo(resultData1.get().getBsStudentNo());
                    }
                }
                if (users != null && users.size() > 0) {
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
        List<SmartUser> users = new ArrayList<>();
        List<String> cardNos = new ArrayList<>();

        XSSFWorkbook sheets = new XSSFWorkbook(inputStream);

        // 获取年级信息
        List<SmartGrade> grades = smartGradeService.list(null);

        XSSFSheet sheetAt = sheets.getSheetAt(0);
        DataFormatter dataFormatter = new DataFormatter();
        try {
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
            return CommonResult.fail("请按模板格式导入数据");
        }
        return CommonResult.ok(users);
    }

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
        String ContentType = excelFile.getContentType();
        InputStream inputStream = excelFile.getInputStream();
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
                        if (!ObjectUtils.isEmpty(cardNo)) {
                            String phone1 = dataFormatter.formatCellValue(row.getCell(10));
                            if (!ObjectUtils.isEmpty(phone1)) {
                                SmartFamilyIndex index = new SmartFamilyIndex();
                                index.setStudentNo(cardNo);
                                index.setParentPhone(phone1);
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
            return CommonResult.fail("请按模板格式导入数据");
        }
        return CommonResult.ok(result);
    }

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
        MultipartFile excelFile = null;
        List<MultipartFile> multipartFileHashMap = new ArrayList<>();
        String excelStr = null;
        // zip文件解压
        if (zipFile != null) {
            ByteArrayOutputStream byteOut = null;
            // 获取zip文件输入流
            ZipInputStream zipIn = null;
            try {
                ZipEntry zipEntry = null;
                zipIn = new ZipInputStream(zipFile.getInputStream(), Charset.forName("GBK"));
                //判断zip文件中分别是图片和excel，如果类型不是excel或者正常图片格式则不管并继续下一个文件
                while ((zipEntry = zipIn.getNextEntry()) != null) {
                    String fileName = zipEntry.getName();
                    if (fileName.contains("人脸照片") && (fileName.endsWith(".jpg") || fileName.endsWith(".png") || fileName.endsWith(".jpeg"))) {
                        byteOut = new ByteArrayOutputStream();
                        IOUtils.copy(zipIn, byteOut);
                        InputStream inputStream = new ByteArrayInputStream(byteOut.toByteArray());
                        MultipartFile multipartFile = FileUtils.getMultipartFile(inputStream, fileName);
                        multipartFileHashMap.add(multipartFile);
                    } else if (fileName.contains("人员信息采集表")
                            && (fileName.endsWith(".xlsx") || fileName.endsWith(".xls"))) {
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
            } finally {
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
            return CommonResult.fail("压缩包中的excel文件不能为空");
        }
        String contentType = excelFile.getContentType();
        InputStream inputStream = excelFile.getInputStream();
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
        List<String> uploadImages = Arrays.asList(uploadResult.split(","));
        // 将用户与头像对应
        for (SmartUser user : result) {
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
        if (bindingResult.hasErrors()) {
            String st = paramUtils.getParamError(bindingResult);
            return CommonResult.fail(st);
        }
        int user = smartUserService.getSmartUserCountByIds(ur.getUserIds());
        if (user != ur.getUserIds().size()) {
            return CommonResult.fail("用户信息已失效");
        }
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
        if (bindingResult.hasErrors()) {
            String st = paramUtils.getParamError(bindingResult);
            return CommonResult.fail(st);
        }
        List<SmartUser> users = smartUserService.getSmartUserByIds(cdr.getUserIds());
        if (users == null) {
            return CommonResult.fail("用户信息无效，移动失败！");
        }
        if (users.size() != cdr.getUserIds().size()) {
            return CommonResult.fail("存在无效用户数据，移动失败！");
        }
        for (SmartUser user : users) {
            user.setDepartmentId(cdr.getDepartmentId());
        }
        boolean result = smartUserService.updateUserBatchById(users);
        return result ? CommonResult.ok("移动成功") : CommonResult.fail("移动失败");
    }
}
