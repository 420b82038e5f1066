package com.template.controller;
import com.baomidou.mybatisplus.core.toolkit.ObjectUtils;
import com.seewo.open.sdk.DefaultSeewoClient;
import com.seewo.open.sdk.SeewoClient;
import com.seewo.open.sdk.auth.Account;
import com.template.annotation.DESRespondSecret;
import com.template.api.SmartUserControllerAPI;
import com.template.common.utils.TimeExchange;
import com.template.config.SeewoConfig;
import com.template.model.enumModel.eFileType;
import com.template.model.enumModel.eIdentityStatu;
import com.template.model.pojo.SmartClass;
import com.template.model.pojo.SmartGrade;
import com.template.model.pojo.SmartTimeGroup;
import com.template.model.pojo.SmartUser;
import com.template.model.result.CommonResult;
import com.template.services.SmartClassService;
import com.template.services.SmartGradeService;
import com.template.services.SmartTimeGroupService;
import com.template.services.SmartUserService;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@DESRespondSecret
public class SmartUserController implements SmartUserControllerAPI {
    @Resource
    private SeewoConfig seewoConfig;//希沃配置

    @Autowired
    private SmartUserService smartUserService;//智慧用户

    @Autowired
    private SmartGradeService smartGradeService;//智慧年级

    @Autowired
    private SmartClassService smartClassService;//智慧班级

    @Autowired
    private SmartTimeGroupService smartTimeGroupService;//智慧时间组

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

        List<SmartUser> result = new ArrayList<>();
        int useXw = 1;
        int useBs = 1;
        if (excelFile.isEmpty() || excelFile.getSize() == 0) {
            return CommonResult.fail("excel文件不能为空");
        }

        String ContentType = excelFile.getContentType();
        InputStream inputStream = excelFile.getInputStream();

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

        List<String> cardNos = result.stream().map(SmartUser::getCardNo).collect(Collectors.toList());
        if (cardNos == null || cardNos.isEmpty()) {
            return CommonResult.fail("文档内容为空，批量更新失败");
        }

        List<SmartGrade> grades = smartGradeService.list(null);
        List<SmartUser> studentDatas = smartUserService.querySmartUserByCardNos(cardNos);
        List<SmartClass> classes = smartClassService.list(null);
        List<SmartUser> updateStudent = new ArrayList<>();
        for (SmartUser studentData : result) {
            //获取更新用户
            Optional<SmartUser> oldStudent = studentDatas.stream().filter(e -> e.getCardNo().equals(studentData.getCardNo())).findFirst();
            if (oldStudent != null && oldStudent.isPresent()) {

                oldStudent.get().setName(studentData.getName());
                oldStudent.get().setSchoolClass(studentData.getSchoolClass());
                oldStudent.get().setGrade(studentData.getGrade());
                oldStudent.get().setTimeGroupId(studentData.getTimeGroupId());
                updateStudent.add(oldStudent.get());
                Optional<SmartGrade> oGrade = grades.stream().filter(e -> String.valueOf(e.getId()).equals(studentData.getGrade())).findFirst();
                if (oGrade != null && oGrade.isPresent()) {
                    Optional<SmartClass> oClass = classes.stream().filter(e -> e.getId().equals(studentData.getSchoolClass())).findFirst();
                    if (oClass != null && oClass.isPresent()) {
                        //更新希沃
                        if (useXw == 1) {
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
        List<SmartUser> result = new ArrayList<>();
        HSSFWorkbook sheets = new HSSFWorkbook(inputStream);

        List<SmartClass> classs = smartClassService.list(null);
        List<SmartTimeGroup> timeGroups = smartTimeGroupService.queryTimeGroups();

        HSSFSheet sheetAt = sheets.getSheetAt(0);
        DataFormatter dataFormatter = new DataFormatter();
        try {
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
     * 读取xlsx文件
     * @param inputStream
     * @return
     */
    private CommonResult<List<SmartUser>> readUpdateXlsx(InputStream inputStream) throws IOException {
        List<SmartUser> result = new ArrayList<>();
        XSSFWorkbook sheets = new XSSFWorkbook(inputStream);

        List<SmartClass> classs = smartClassService.list(null);
        List<SmartTimeGroup> timeGroups = smartTimeGroupService.queryTimeGroups();

        XSSFSheet sheetAt = sheets.getSheetAt(0);
        DataFormatter dataFormatter = new DataFormatter();
        try {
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

}
