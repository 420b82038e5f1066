package com.template.controller;
import com.baomidou.mybatisplus.core.toolkit.ObjectUtils;
import com.template.annotation.DESRespondSecret;
import com.template.api.SmartUserControllerAPI;
import com.template.model.enumModel.eDuties;
import com.template.model.enumModel.eIdentityStatu;
import com.template.model.enumModel.eLogOff;
import com.template.model.enumModel.eSexStatu;
import com.template.model.pojo.SmartClass;
import com.template.model.pojo.SmartDepartment;
import com.template.model.pojo.SmartGrade;
import com.template.model.pojo.SmartTimeGroup;
import com.template.model.pojo.SmartUser;
import com.template.model.result.CommonResult;
import com.template.services.SmartClassService;
import com.template.services.SmartDepartmentService;
import com.template.services.SmartGradeService;
import com.template.services.SmartTimeGroupService;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

@RestController
@DESRespondSecret
public class SmartUserController implements SmartUserControllerAPI {

    @Autowired
    private SmartGradeService smartGradeService;

    @Autowired
    private SmartClassService smartClassService;

    @Autowired
    private SmartDepartmentService smartDepartmentService;

    @Autowired
    private SmartTimeGroupService smartTimeGroupService;




    private CommonResult<List<SmartUser>> readXlsx(InputStream inputStream) throws IOException {
        List<String> idCards = new ArrayList<>();
        List<String> cardNos = new ArrayList<>();
        List<SmartUser> result = new ArrayList<>();
        XSSFWorkbook sheets = new XSSFWorkbook(inputStream);
        List<SmartDepartment> departments = this.smartDepartmentService.list(null);
        List<SmartGrade> grades = this.smartGradeService.list(null);
        List<SmartClass> classs = this.smartClassService.list(null);
        List<SmartTimeGroup> timeGroups = this.smartTimeGroupService.queryTimeGroups();

        XSSFSheet sheetAt = sheets.getSheetAt(0);
        DataFormatter dataFormatter = new DataFormatter();
        boolean isTeacher = false;
        XSSFRow checkRow = sheetAt.getRow(0);
        if (checkRow != null) {
            String firstCow = dataFormatter.formatCellValue(checkRow.getCell(0));
            if (firstCow.equals("学校名称")) isTeacher = true;
        }
        try {
            for (int rowNum = 0; rowNum < sheetAt.getLastRowNum() + 1; rowNum++) {
                XSSFRow row = sheetAt.getRow(rowNum);
                if (row == null) {
                    continue;
                }
                if (!isTeacher) {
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
                            if (ObjectUtils.isEmpty(department)) {
                                return CommonResult.fail((name) + "的部门不能为空");
                            }
                            Optional<SmartDepartment> departModel;
                            Integer departmentId = null;
                            departModel = departments.stream()
                                    .filter(e -> e.getName().equals(department)).findFirst();
                            if (departModel != null && departModel.isPresent()) {
                                departmentId = departModel.get().getId();
                            } else {
                                //未找到对应部门时使用默认部门ID
                                departmentId = 1;
                            }
                            String cardNo = dataFormatter.formatCellValue(row.getCell(2));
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
                            if (idCards.stream().distinct().count() != idCards.size()) {
                                return CommonResult.fail("导入的Excel中，" + name + "的身份证号：" + idCard + "存在重复数据");
                            }
                            user.setCardNo(cardNo == null ? "" : cardNo);
                            user.setName(name == null ? "" : name);
                            user.setIdentityId(eIdentityStatu.Student.getValue());//学生身份
                            user.setIdCard(idCard == null ? "" : idCard);
                            user.setSexId(sex == null ? eSexStatu.Man.getValue() : eSexStatu.integerOf(sex));
                            user.setDepartmentId(departmentId);
                            String cellImage = dataFormatter.formatCellValue(row.getCell(7));
                            user.setHeadImage(cellImage);
                            user.setDormitoryNumber("");
                            //按年级名称查找系统中的年级
                            String grade = schoolGrade == null ? "" : schoolGrade;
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
                            user.setPhone("");
                            user.setAffiliate("");
                            user.setTitle("");
                            user.setAddress(address == null ? "" : address);
                            user.setNation(nation == null ? "" : nation);
                            user.setOfStudent("");
                            user.setGraduate("");
                            user.setDuties(null);

                            //绑定学生常规时间组
                            String timeGroup = dataFormatter.formatCellValue(row.getCell(8));
                            Optional<SmartTimeGroup> groupData = timeGroups.stream().filter(e -> e.getName().equals(timeGroup)).findFirst();
                            if (groupData != null && groupData.isPresent()) {
                                user.setTimeGroupId(groupData.get().getId());
                            } else {
                                user.setTimeGroupId(0);
                            }

                            user.setIsCancel(eLogOff.Unlogout.getValue());//未注销
                            result.add(user);

                            //部门数据从系统当中赋值
                            String familyDepartment = dataFormatter.formatCellValue(row.getCell(1)).replace("年级", "") + "家长";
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
                                if (phone.length() != 11) {
                                    return CommonResult.fail((name) + "的学生家长手机号长度不符合标准");
                                }
                                SmartUser familyOne = new SmartUser();
                                String family = dataFormatter.formatCellValue(row.getCell(11));
                                familyOne.setName(!ObjectUtils.isEmpty(family) ? family : "家长");
                                familyOne.setDepartmentId(familyDepartmentId);
                                familyOne.setPhone(phone);
                                familyOne.setIdentityId(eIdentityStatu.Parent.getValue());//家长身份
                                familyOne.setSexId(eSexStatu.Man.getValue());
                                familyOne.setIsCancel(eLogOff.Unlogout.getValue());//未注销
                                familyOne.setAffiliate(user.getCardNo());
                                String familyShip = dataFormatter.formatCellValue(row.getCell(12));
                                familyOne.setShip(familyShip == null ? "其他" : familyShip);
                                result.add(familyOne);
                            }

                            //家长第2个联系方式
                            String phoneTwo = dataFormatter.formatCellValue(row.getCell(13));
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
                            if (!ObjectUtils.isEmpty(phone) &&
                                    !ObjectUtils.isEmpty(dataFormatter.formatCellValue(row.getCell(13)))) {
                                if (phone.equals(dataFormatter.formatCellValue(row.getCell(13)))) {
                                    return CommonResult.fail((name) + "的学生家长手机号不可重复");
                                }
                            }
                        }
                    }
                } else {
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
                            String departmentNo = dataFormatter.formatCellValue(row.getCell(1));
                            if (ObjectUtils.isEmpty(departmentNo)) {
                                return CommonResult.fail((name) + "的部门编码不能为空");
                            }
                            //查询系统中是否存在部门 没有部门 直接报错提交
                            Optional<SmartDepartment> oDepartment = departments.stream().filter(e -> e.getName().equals(departmentName)).findFirst();
                            if (oDepartment == null || !oDepartment.isPresent()) {
                                return CommonResult.fail(departmentName + "部门数据在系统中不存在");
                            }
                            user.setDepartmentId(oDepartment.get().getId());
                            //判断导入教师是不是班主任
                            if (departmentName.equals("班主任")) {
                                String schoolClass = dataFormatter.formatCellValue(row.getCell(7));
                                if (ObjectUtils.isEmpty(schoolClass)) {
                                    return CommonResult.fail((name) + "的管理班级不能为空");
                                }
                                Optional<SmartClass> oClass = classs.stream().filter(e -> e.getName().equals(schoolClass)).findFirst();
                                if (oClass == null || !oClass.isPresent()) {
                                    return CommonResult.fail((schoolClass) + "的班级数据在系统中不存在");
                                }
                                user.setSchoolClass(oClass.get().getId());//关联班级ID
                                user.setGrade(String.valueOf(oClass.get().getGradeId()));//年级取所绑定班级的年级
                                user.setDuties(eDuties.ClassTeacher.getValue());
                            } else {
                                user.setDuties(5);
                            }

                            String teacherNo = dataFormatter.formatCellValue(row.getCell(3));
                            if (!ObjectUtils.isEmpty(teacherNo)) {
                                user.setBsStaffCode(teacherNo);//教师编码
                            }

                            String phone = dataFormatter.formatCellValue(row.getCell(6));
                            if (ObjectUtils.isEmpty(phone)) {
                                return CommonResult.fail((name) + "的手机号不能为空");
                            }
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
                            user.setIsCancel(eLogOff.Unlogout.getValue());//未注销
                            result.add(user);
                        }
                    }
                }
            }
        } catch (Exception e) {
            return CommonResult.fail("请按模板格式导入数据");
        }
        return CommonResult.ok(result);
    }
}
