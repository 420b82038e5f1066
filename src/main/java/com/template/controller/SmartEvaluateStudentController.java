/*
 * Exposes term-scoped endpoints for defining subjects, defining per-subject grade rules that map a
 * "min-max" score range to a level, recording a student's per-subject scores, and reading these
 * back. Writes follow one pattern: parse the JSON body with fastjson, validate, fill in a
 * generated id where missing, then look the row up by id to choose insert or update. evaluateScore
 * ties the parts together: it grades each detail row against the rules for its term and subject,
 * then averages the non-deleted scores onto the student and grades that average with the rules
 * under the subject name "平均成绩". Subjects for a term can only be changed while no score details
 * exist for that term.
 */
package com.template.controller;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.template.annotation.DESRespondSecret;
import com.template.annotation.PassToken;
import com.template.api.SmartEvaluateStudentControllerAPI;
import com.template.common.jh.ReqRespResearchProductQuestionnaireItem;
import com.template.common.jh.SectionUtil;
import com.template.common.utils.UUIDUtil;
import com.template.model.evaluate.student.SmartEvaluateSdetail;
import com.template.model.evaluate.student.SmartEvaluateSdetailList;
import com.template.model.evaluate.student.SmartEvaluateStudent;
import com.template.model.evaluate.student.SmartSubjectManage;
import com.template.model.evaluate.student.SmartSubjectRule;
import com.template.model.evaluate.student.SmartSubjectRuleInList;
import com.template.model.evaluate.student.SmartSubjectRuleOutList;
import com.template.model.evaluate.student.SubjectManageList;
import com.template.model.result.CommonResult;
import com.template.model.result.PageUtils;
import com.template.model.vo.HistoricalEvaluationVo;
import com.template.services.SmartEvaluateSdetailService;
import com.template.services.SmartEvaluateStudentService;
import com.template.services.SmartSubjectManageService;
import com.template.services.SmartSubjectRuleService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

/**
 * Holds no request state; the four services are Spring-injected and every public method overrides
 * SmartEvaluateStudentControllerAPI.
 */
@RestController
@DESRespondSecret
public class SmartEvaluateStudentController implements SmartEvaluateStudentControllerAPI {


	private static Logger logger = LoggerFactory.getLogger(SmartEvaluateStudentController.class);


	@Autowired
	public SmartSubjectManageService smartSubjectManageService;

	@Autowired
	public SmartSubjectRuleService smartSubjectRuleService;
	@Autowired
	public SmartEvaluateStudentService smartEvaluateStudentService;


	@Autowired
	public SmartEvaluateSdetailService smartEvaluateSdetailService;



	@Override
	public CommonResult operateSmartSubjectManage(JSONObject jsonObject) {

		SubjectManageList subjectManageList=null;
		try{
			// Any parse failure, for example a non-object subjectList, is reported as a format
			// error instead of propagating.
			subjectManageList=JSONObject.parseObject(jsonObject.toString(),SubjectManageList.class);
		}catch (Exception e){
			return 	CommonResult.errorMsg("参数格式错误");
		}
		List<SmartSubjectManage> allList=subjectManageList.getSubjectList();
		if (allList==null||allList.isEmpty()){
			return 	CommonResult.errorMsg("参数格式错误");
		}

		logger.info("==="+allList);


		// The key is term plus name, and rows flagged deleted are left out, so soft-deleting one
		// of two identical subjects lets the batch pass.
		List<String> subjectLists = allList.stream().filter(e->e.getDeleted()==0).map(m -> m.getTerm() + m.getName()).collect(Collectors.toList());
		//判断科目内有无重复
		Set<String> subjectSet = new HashSet<>(subjectLists);
		if (subjectLists.size() != subjectSet.size()) {
			return 	CommonResult.fail("存在重复学科");
		}


		//查看是否有过程评测数据,如果有不可以修改科目
		QueryWrapper<SmartEvaluateSdetail> queryWrapper1 = new QueryWrapper();
		queryWrapper1.eq("deleted",0);
		// Only the first item's term is checked, so the batch is handled as belonging to a single
		// term.
		queryWrapper1.eq("term",allList.get(0).getTerm());

		List<SmartEvaluateSdetail> smartEvaluateSdetails  = smartEvaluateSdetailService.getSmartEvaluateSdetailByKey(queryWrapper1);
		if (smartEvaluateSdetails.size()>0){
			return 	CommonResult.fail("该学期已有评测数据，不可再更改");
		}


		//入库 存在更新，不存在插入数据
		for (int i=0;i<allList.size();i++){
			SmartSubjectManage smartSubjectManage=allList.get(i);

			if(smartSubjectManage.getId()==null){
				smartSubjectManage.setId((int)UUIDUtil.generateID());
			}

			// Insert versus update is decided by whether the id already exists, not by whether the
			// client sent one.
			SmartSubjectManage  existing=smartSubjectManageService.getSmartSubjectManageById(smartSubjectManage.getId());
			if (existing==null){
				smartSubjectManageService.insertSmartSubjectManage(smartSubjectManage);
			}else{
				smartSubjectManageService.updateSmartSubjectManage(smartSubjectManage);
			}
		}
		return CommonResult.ok("操作成功");
	}


	@PassToken
	@Override
	public CommonResult querySubjectManage(String term){


		// Only a null term falls back to getMaxTerm; an empty string is used as given.
		if (term==null){
			term=	smartSubjectManageService.getMaxTerm();
		}


		QueryWrapper<SmartSubjectManage> queryWrapper1 = new QueryWrapper();
		queryWrapper1.eq("deleted",0);
		queryWrapper1.eq("term",term);

		List<SmartSubjectManage> list=smartSubjectManageService.getSmartSubjectManageByKey(queryWrapper1);



		JSONObject jsonObject=new JSONObject();

		jsonObject.put("subjectList",list);
		return CommonResult.ok(jsonObject);

	}




	@Override
	public CommonResult operateSmartSubjectRule(JSONObject jsonObject) {

		SmartSubjectRuleOutList smartSubjectRuleOutList=null;
		try{
			smartSubjectRuleOutList=JSONObject.parseObject(jsonObject.toString(),SmartSubjectRuleOutList.class);
		}catch (Exception e){
			return 	CommonResult.errorMsg("参数格式错误");
		}

		List<SmartSubjectRuleInList> outList=smartSubjectRuleOutList.getSmartSubjectRuleInLists();

	   //判断重复 ，第二拼接制作list

		List<SmartSubjectRule> data=new ArrayList<>();

	// Every group is validated before anything is saved, so a bad group rejects the whole request
	// with no rows written.
	for (int i=0;i<outList.size();i++){

		String subjectName=outList.get(i).getSubjectName() ;
		String term=outList.get(i).getTerm() ;

		List<SmartSubjectRule> smartSubjectRules=outList.get(i).getSubjectRuleList();


		//判断是否有重复等级
		List<String> ruleList = smartSubjectRules.stream().filter(e->e.getDeleted()==0).map(SmartSubjectRule::getLevel).collect(Collectors.toList());
		Set<String> ruleSet = new HashSet<>(ruleList);
		if (ruleList.size() != ruleSet.size()) {
			return 	CommonResult.fail("存在重复等级");
		}

		//判断任意区间不重复

          //判断区间有无重复


		List<String> rangeList = smartSubjectRules.stream().filter(e->e.getDeleted()==0).map(SmartSubjectRule::getScoreRange).collect(Collectors.toList());


		List<ReqRespResearchProductQuestionnaireItem>  all = new ArrayList<>(); //1-2   2 - 3
		for (int j=0;j<rangeList.size();j++){
               // Ranges must split into exactly two parts: "60-79" passes, while "60-" gives one
               // part and "-5-10" gives three, both rejected.
               String[] ls=rangeList.get(j).split("-");
			if (ls.length!=2){
				return 	CommonResult.errorMsg("参数格式错误");
			}

			ReqRespResearchProductQuestionnaireItem re=new ReqRespResearchProductQuestionnaireItem(ls[0],ls[1],(byte)7);
			 all.add(re);
		}

		// A true result from compareSection over the group's ranges is reported as overlapping
		// intervals.
		if(SectionUtil.compareSection(all)){
			return 	CommonResult.fail("存在重复区间");
		}


		for (int j=0;j<smartSubjectRules.size();j++){
			SmartSubjectRule smartSubjectRule=smartSubjectRules.get(j);

			if(smartSubjectRule.getId()==null){
				smartSubjectRule.setId((int)UUIDUtil.generateID());
			}

			// The group's subject name and term overwrite whatever each rule carried, so rules
			// always follow their group.
			smartSubjectRule.setSubjectName(subjectName);
			smartSubjectRule.setTerm(term);

			//组装数据
			data.add(smartSubjectRule);
		}

	}

		// Saving starts only after all groups passed validation.
		for (int i=0;i<data.size();i++) {
			SmartSubjectRule smartSubjectRule = data.get(i);

			//遍历数据 入库
			SmartSubjectRule rule = smartSubjectRuleService.getSmartSubjectRuleById(smartSubjectRule.getId());
			if (rule == null) {
				smartSubjectRuleService.insertSmartSubjectRule(smartSubjectRule);
			} else {
				smartSubjectRuleService.updateSmartSubjectRule(smartSubjectRule);
			}

		}
		return CommonResult.ok("操作成功");
	}







	@PassToken
	@Override
	public CommonResult querySubjectRule(String term){

		if (term==null){
			term=	smartSubjectManageService.getMaxTerm();
		}

        //首先查询出学科有哪些展示
		QueryWrapper<SmartSubjectManage> queryWrapper1 = new QueryWrapper();
		queryWrapper1.eq("deleted",0);
		queryWrapper1.eq("term",term);
		// Only subjects with shows set to 1 are listed, so hidden subjects get no rules in the
		// response.
		queryWrapper1.eq("shows",1);



		List<SmartSubjectManage> list=smartSubjectManageService.getSmartSubjectManageByKey(queryWrapper1);

		JSONObject jsonObject1=new JSONObject();
		List<JSONObject>  lj=new ArrayList<>();

		for (int i=0;i<list.size();i++){

			//查询学科规则


			QueryWrapper<SmartSubjectRule> queryWrapper2 = new QueryWrapper();
			queryWrapper2.eq("deleted",0);
			queryWrapper2.eq("term",term);
			queryWrapper2.eq("subject_name",list.get(i).getName());

			List<SmartSubjectRule> list2=smartSubjectRuleService.getSmartSubjectRuleByKey(queryWrapper2);


			// Keys match the getters operateSmartSubjectRule reads, giving one entry per shown
			// subject.
			JSONObject jsonObject2=new JSONObject();
			jsonObject2.put("subjectName",list.get(i).getName());
			jsonObject2.put("term",term);
			jsonObject2.put("subjectRuleList",list2);

			lj.add(jsonObject2);
			// The put sits inside the loop, so with no shown subjects the key is never added and
			// an empty object is returned.
			jsonObject1.put("smartSubjectRuleInLists",lj);
		}

		return CommonResult.ok(jsonObject1);

	}



	@PassToken
	@Override
	public CommonResult queryEvaluateStudent(SmartEvaluateStudent smartEvaluateStudent,Integer currentPage, Integer pageCount){

		//组装筛选条件

		QueryWrapper<SmartEvaluateStudent> queryWrapper1 = new QueryWrapper();
		queryWrapper1.eq("deleted",0);

		//过滤名称或卡号
		if (smartEvaluateStudent.getName()!=null&&!smartEvaluateStudent.getName().trim().equals("")){

		// The OR is wrapped in and(...) so a name or card-number match cannot bypass the deleted=0
		// condition.
		queryWrapper1.and(qw ->qw.like("name", smartEvaluateStudent.getName())
				.or()
				.like("card_no", smartEvaluateStudent.getName()));
		}

		if (smartEvaluateStudent.getTerm()!=null&&!smartEvaluateStudent.getTerm().trim().equals("")){
			// Term is a partial match, while grade, class and level below must match exactly;
			// blank filters are ignored.
			queryWrapper1.like("term",smartEvaluateStudent.getTerm());
		}

		if (smartEvaluateStudent.getGradeName()!=null&&!smartEvaluateStudent.getGradeName().trim().equals("")){
			queryWrapper1.eq("grade_name",smartEvaluateStudent.getGradeName());
		}

		if (smartEvaluateStudent.getClassName()!=null&&!smartEvaluateStudent.getClassName().trim().equals("")){
			queryWrapper1.eq("class_name",smartEvaluateStudent.getClassName());
		}
		if (smartEvaluateStudent.getScoreLevel()!=null&&!smartEvaluateStudent.getScoreLevel().trim().equals("")){
			queryWrapper1.eq("score_level",smartEvaluateStudent.getScoreLevel());
		}


		queryWrapper1.orderByDesc("id");

		// Paging with currentPage and pageCount is handled by the service; results are ordered by
		// descending id.
		PageUtils<SmartEvaluateStudent> list=smartEvaluateStudentService.queryPageSmartEvaluateStudent(currentPage,pageCount,queryWrapper1);


		return CommonResult.ok(list);

	}



	@Override
	public CommonResult evaluateScore(JSONObject jsonObject){

		SmartEvaluateSdetailList smartEvaluateSdetailList=null;
		try{
			smartEvaluateSdetailList=JSONObject.parseObject(jsonObject.toString(),SmartEvaluateSdetailList.class);
		}catch (Exception e){
			return 	CommonResult.errorMsg("参数格式错误");
		}
		Integer id=smartEvaluateSdetailList.getId();
		List<SmartEvaluateSdetail>  scoreList=smartEvaluateSdetailList.getScoreList();

		//查询学生相关信息方便保存
		SmartEvaluateStudent student=smartEvaluateStudentService.getSmartEvaluateStudentById(id);
		// An unknown student id fails before any detail row is written.
		if (student==null){
			return CommonResult.fail("未查询到相关信息");
		}

		double total=0.0 ;// 已删除的分数不计入总分与科目数
		int count=0;
		for (int i=0;i<scoreList.size();i++){
			SmartEvaluateSdetail smartEvaluateSdetail=scoreList.get(i);
			if(smartEvaluateSdetail.getId()==null){
				smartEvaluateSdetail.setId((int)UUIDUtil.generateID());
			}

		    // Only non-deleted details count toward the average, but deleted ones are still graded
		    // and saved.
		    if (smartEvaluateSdetail.getDeleted()==0){
				total=total+smartEvaluateSdetail.getScoreNum();
				count++;
			}
			// Term and card number come from the student record, which is how queryDetailScore
			// later finds these rows.
			smartEvaluateSdetail.setTerm(student.getTerm());
			smartEvaluateSdetail.setCardNo(student.getCardNo());

			//确定分数等级
			QueryWrapper<SmartSubjectRule> queryWrapper1 = new QueryWrapper();
			queryWrapper1.eq("deleted",0);
			queryWrapper1.eq("term",student.getTerm());
			queryWrapper1.eq("subject_name",smartEvaluateSdetail.getSubjectName());

			List<SmartSubjectRule> rule=smartSubjectRuleService.getSmartSubjectRuleByKey(queryWrapper1);

			String scoreLevel="";
			// The first rule whose inclusive range holds the score wins: with "60-79" as B and
			// "80-100" as A, 85 gives A, while 79.5 matches neither and leaves the level empty.
			for (int j=0;j<rule.size();j++){

				String[] range=rule.get(j).getScoreRange().split("-");

				double min=Double.parseDouble(range[0]);
				double max=Double.parseDouble(range[1]);
				if (smartEvaluateSdetail.getScoreNum()>=min&&smartEvaluateSdetail.getScoreNum()<=max ){
					scoreLevel=rule.get(j).getLevel();
					break;
				}
			}

			smartEvaluateSdetail.setScoreLevel(scoreLevel);


            //入库
			SmartEvaluateSdetail existing=smartEvaluateSdetailService.getSmartEvaluateSdetailById(smartEvaluateSdetail.getId());
			if (existing==null){
				smartEvaluateSdetailService.insertSmartEvaluateSdetail(smartEvaluateSdetail);
			}else{
				smartEvaluateSdetailService.updateSmartEvaluateSdetail(smartEvaluateSdetail);
			}

		}
		 //更新学生分数评语
		student.setScoreComment(smartEvaluateSdetailList.getScoreComment());
		// Scores 90 and 80 plus a deleted 50 give 170/2 = 85; with every detail deleted, the
		// divisor is 1 and the average is 0.0 instead of a division by zero.
		student.setScoreNum(total/Math.max(count,1));

		//确定学生分数等级
		String  scoreLevel="";
		//确定分数等级
		QueryWrapper<SmartSubjectRule> queryWrapper2 = new QueryWrapper();
		queryWrapper2.eq("deleted",0);
		queryWrapper2.eq("term",student.getTerm());
		// The student's overall level uses the rules stored under this subject name, with the same
		// first-match inclusive test as above.
		queryWrapper2.eq("subject_name","平均成绩");

		List<SmartSubjectRule> rule=smartSubjectRuleService.getSmartSubjectRuleByKey(queryWrapper2);
		for (int i=0;i<rule.size();i++){

			String[] range=rule.get(i).getScoreRange().split("-");

			double min=Double.parseDouble(range[0]);
			double max=Double.parseDouble(range[1]);
			if (student.getScoreNum()>=min&&student.getScoreNum()<=max ){
				scoreLevel=rule.get(i).getLevel();
				break;
			}
		}

		student.setScoreLevel(scoreLevel);
		// Comment, average and level are written in one update after all details are saved.
		smartEvaluateStudentService.updateSmartEvaluateStudent(student);

		return CommonResult.ok();
	}

	@PassToken
	@Override
	public CommonResult queryDetailScore(Integer id){

		if (id==null){
			return CommonResult.fail("请传入id");
		}

		SmartEvaluateStudent smartEvaluateStudent=smartEvaluateStudentService.getSmartEvaluateStudentById(id);
		if (smartEvaluateStudent==null){
			return CommonResult.fail("未查询到相关信息");
		}

		//根据相关信息查找评分
		QueryWrapper<SmartEvaluateSdetail> queryWrapper1 = new QueryWrapper();
		// Details are linked by term and card number, not by student id, matching the values
		// evaluateScore copies onto them.
		queryWrapper1.eq("deleted",0);
		queryWrapper1.eq("term",smartEvaluateStudent.getTerm());
		queryWrapper1.eq("card_no",smartEvaluateStudent.getCardNo());

		List<SmartEvaluateSdetail> list=smartEvaluateSdetailService.getSmartEvaluateSdetailByKey(queryWrapper1);


		// The keys match what evaluateScore reads, so the response can serve as the base of the
		// next scoring request.
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("id",smartEvaluateStudent.getId());
		jsonObject.put("scoreComment",smartEvaluateStudent.getScoreComment());
		jsonObject.put("scoreList",list);




		return CommonResult.ok(jsonObject);

	}

	@Override
	public CommonResult historicalEvaluation(String cardNo) {
		// The card number is passed through unchecked; unlike the other read endpoints, this one
		// carries no @PassToken.
		List<HistoricalEvaluationVo> vos = smartEvaluateStudentService.getHistoricalEvaluation(cardNo);
		return CommonResult.ok(vos);
	}
}
