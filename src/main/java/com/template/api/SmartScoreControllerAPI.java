/*
 * Declares the score endpoints under /api/smartScore that a controller implements: lookups for
 * semesters, grades, subjects and exam types, paged and filtered queries, create, update and
 * delete, Excel export and import, and per-student summaries. Most methods return a CommonResult;
 * the three export methods return void and write to the HttpServletResponse they receive. Bodies
 * for insert, update and batch delete are validated, and their errors are gathered in the
 * BindingResult that follows each one.
 */
package com.template.api;

import com.template.model.request.deleteSmartScoreRequest;
import com.template.model.request.insertScoreRequest;
import com.template.model.request.updateScoreRequest;
import com.template.model.result.CommonResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;

@RequestMapping("/api/smartScore")
@Api(tags = "SmartScoreController", value = "成绩")
public interface SmartScoreControllerAPI {

    @GetMapping(value = "/querySmartSemesters")
    @ApiOperation(value = "获取学期列表数据", notes = "获取学期列表数据", httpMethod = "GET")
    CommonResult querySmartSemesters();

    /**
     * studentId is required; a missing value rejects the request before the implementation runs.
     */
    @GetMapping(value = "/queryUserGrade")
    @ApiOperation(value = "根据学生ID获取年级和班级数据", notes = "根据学生ID获取年级和班级数据", httpMethod = "GET")
    CommonResult queryUserGrade(@RequestParam int studentId);

    @GetMapping(value = "/querySubjects")
    @ApiOperation(value = "获取科目集合数据", notes = "获取科目集合数据", httpMethod = "GET")
    CommonResult querySubjects(@RequestParam int gradeId);

    @GetMapping(value = "/queryExamTypes")
    @ApiOperation(value = "获取考试类型集合数据", notes = "获取考试类型集合数据", httpMethod = "GET")
    CommonResult queryExamTypes(@RequestParam int gradeId);

    /**
     * Paging values are required while keyword and userId are optional, and userId is null when
     * absent.
     */
    @GetMapping(value = "/querySmartSecordPage")
    @ApiOperation(value = "获取学生分页数据", notes = "获取学生分页数据", httpMethod = "GET")
    CommonResult querySmartSecordPage(@RequestParam int pageNum,
                                      @RequestParam int pageSize,String keyword,Integer userId);

    /**
     * Only pageNum and pageSize are required, and every filter is null when omitted. Parameters
     * bind by their Java names, so the score range is sent with capital letters, e.g.
     * ?pageNum=1&pageSize=10&MinScore=60&MaxScore=100.
     */
    @GetMapping(value = "/querySmartScorePage")
    @ApiOperation(value = "获取成绩分页数据", notes = "获取成绩分页数据", httpMethod = "GET")
    CommonResult querySmartScorePage(@RequestParam int pageNum,
                                     @RequestParam int pageSize,
                                     String name, String semester, String grade, String schoolClass,
                                     String subject, String examType, Double MinScore, Double MaxScore);

    /**
     * bindingResult has to sit right after the validated body for Spring to hand it the errors
     * instead of throwing; the same pairing is used for update and batch delete.
     */
    @PostMapping(value = "/insertSmartScore")
    @ApiOperation(value = "添加成绩基本信息", notes = "添加成绩基本信息数据", httpMethod = "POST")
    CommonResult insertSmartScore(@Validated @RequestBody insertScoreRequest scoreRequest, BindingResult bindingResult);


    /**
     * The update body is a separate request type from the insert body, so each can carry its own
     * validation constraints.
     */
    @PostMapping(value = "/updateSmartScoreById")
    @ApiOperation(value = "编辑成绩基本信息数据", notes = "编辑成绩基本信息数据", httpMethod = "POST")
    CommonResult updateSmartScoreById(@Validated @RequestBody updateScoreRequest scoreRequest, BindingResult bindingResult);


    @GetMapping(value = "/querySmartScore")
    @ApiOperation(value = "获取成绩基本信息数据", notes = "获取成绩基本信息数据", httpMethod = "GET")
    CommonResult querySmartScore();

    /**
     * Paged listing here takes only a keyword filter, unlike querySmartScorePage with its
     * per-field filters.
     */
    @GetMapping(value = "/queryPageSmartScore")
    @ApiOperation(value = "成绩基本信息分页数据", notes = "成绩基本信息分页数据", httpMethod = "GET")
    CommonResult queryPageSmartScores(@RequestParam int pageNum,
                                     @RequestParam int pageSize,String keyword);

    /**
     * Single delete uses GET with a required id, while the batch delete takes its ids in a
     * validated JSON body via POST.
     */
    @GetMapping(value = "/deleteSmartScoreById")
    @ApiOperation(value = "根据ID删除指定成绩基本信息", notes = "根据ID删除指定成绩基本信息",httpMethod = "GET")
    CommonResult deleteSmartScoreById(@RequestParam int id);

    /**
     * Validation errors on the id list land in bindingResult rather than being thrown.
     */
    @PostMapping(value = "/deleteSmartScoreByIds")
    @ApiOperation(value = "根据ID删除对应成绩基本信息", notes = "根据ID集合删除对应成绩基本信息", httpMethod = "POST")
    CommonResult deleteSmartScoresByIds(@Validated @RequestBody deleteSmartScoreRequest deleteSmartScoreRequest, BindingResult bindingResult);


    /**
     * The implementation writes the file into response. The path has no leading slash, and Spring
     * joins it under /api/smartScore. The filters match querySmartScorePage but have no paging,
     * and every one is optional.
     */
    @GetMapping(value = "smartScoreExport")
    @ApiOperation(value="导出成绩数据", notes = "导出成绩数据", httpMethod = "GET")
    void smartScoreExport(HttpServletResponse response, String name, String semester, String grade, String schoolClass,
                          String subject, String examType, Double MinScore, Double MaxScore) ;



    /**
     * Takes no filters, only the response to write the output into.
     */
    @GetMapping(value = "testSmartUserExport")
    @ApiOperation(value="测试导出成绩数据", notes = "测试导出成绩数据", httpMethod = "GET")
    void testSmartUserExport(HttpServletResponse response) ;


    /**
     * Accepts the same optional filters as smartScoreExport and likewise writes its output
     * directly into response.
     */
    @GetMapping(value = "smartUserExport")
    @ApiOperation(value="导出成绩数据", notes = "导出成绩数据", httpMethod = "GET")
    void smartUserExport(HttpServletResponse response, String name, String semester, String grade, String schoolClass,
                            String subject, String examType, Double MinScore, Double MaxScore) ;


    // 导入Excel文件中的成绩数据
    @PostMapping(value = "/importSmartScoreExcel")
    @ApiOperation(value = "导入成绩数据", notes = "导入成绩数据", httpMethod = "POST")
    CommonResult importSmartScoreExcel(@RequestParam(value = "file")MultipartFile file) throws IOException;



    /**
     * Unlike the export endpoints, this one returns a CommonResult instead of writing to the
     * response itself.
     */
    @GetMapping(value = "/downloadScoreExcel")
    @ApiOperation(value = "导出成绩Excel模板", notes = "导出成绩Excel模板", httpMethod = "GET")
    CommonResult downloadScoreExcel();


    /**
     * userId is a required int, so a missing or non-numeric value fails with a 400.
     */
    @GetMapping(value = "/averageScore")
    @ApiOperation(value = "各科成绩的平均分", notes = "各科成绩的平均分", httpMethod = "GET")
    CommonResult averageScore(@RequestParam int userId);

    /**
     * cardNo is required here, unlike the optional cardNo on the teacher ranking endpoint.
     */
    @GetMapping(value = "/teacherMessage")
    @ApiOperation(value = "老师寄语", notes = "老师寄语", httpMethod = "GET")
    CommonResult teacherMessage(@RequestParam String cardNo);

    @GetMapping(value = "/studentExamName")
    @ApiOperation(value = "学生考试名称分组", notes = "学生考试名称分组", httpMethod = "GET")
    CommonResult studentExamName(@RequestParam int studentId);

    /**
     * All three ids are required ints; if any one is missing or not numeric, the request is
     * rejected before the implementation runs.
     */
    @GetMapping(value = "/historicalExam")
    @ApiOperation(value = "历史成绩统计", notes = "历史成绩统计", httpMethod = "GET")
    CommonResult historicalExam(@RequestParam int studentId,
                                @RequestParam int semesterId,
                                @RequestParam int examTypeId);

}
