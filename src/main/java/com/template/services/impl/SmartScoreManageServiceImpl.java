/*
 * Serves the score-item tree of an evaluation scheme and a student's recorded scores against it.
 * Score items sit in one table as a two-level tree: top-level rows have parent_id 0 and a term,
 * children point at their parent's id, and deleted 0 marks live rows. The detail methods read the
 * top level for a term, then run one query per top-level row for its children, and copy both
 * levels into list DTOs. queryNoTeacherScoreDetail builds the same DTO shape as
 * queryTeacherScoreDetail, but from the item table, with null ids and zero own scores in place of
 * recorded values.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartEvaluateTdetailMapper;
import com.template.mapper.SmartScoreManageMapper;
import com.template.model.evaluate.teacher.SimpleScore;
import com.template.model.evaluate.teacher.SimpleScoreDetailList;
import com.template.model.evaluate.teacher.SmartEvaluateTdetail;
import com.template.model.evaluate.teacher.SmartEvaluateTdetailList;
import com.template.model.evaluate.teacher.SmartScoreManage;
import com.template.model.evaluate.teacher.SmartScoreManageList;
import com.template.model.result.PageUtils;
import com.template.services.SmartScoreManageService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class SmartScoreManageServiceImpl extends ServiceImpl<SmartScoreManageMapper, SmartScoreManage> implements SmartScoreManageService {
    /**
     * Used only by queryTeacherScoreDetail, to log own scores.
     */
    private static Logger logger = LoggerFactory.getLogger(SmartScoreManageServiceImpl.class);
    @Autowired
    private SmartScoreManageMapper smartScoreManageMapper;

    @Autowired
    public SmartEvaluateTdetailMapper smartEvaluateTdetailMapper;


    @Override
    public int insertSmartScoreManage(SmartScoreManage sa) {
        int result = smartScoreManageMapper.insert(sa);
        return result;
    }

    @Override
    public int updateSmartScoreManage(SmartScoreManage sa) {
        int result = smartScoreManageMapper.updateById(sa);
        return result;
    }

    @Override
    public PageUtils<SmartScoreManage> queryPageSmartScoreManage(int currentPage, int pageCount, String name) {
        Page<SmartScoreManage> page = new Page<SmartScoreManage>(currentPage, pageCount);
        QueryWrapper<SmartScoreManage> queryWrapper = new QueryWrapper<>();
        // Only rows with deleted 0 are paged. The score_item LIKE filter is added only when name
        // has text, and MyBatis-Plus like wraps the value in wildcards on both sides, so "read"
        // matches "reading".
        queryWrapper.eq("deleted", 0);
        queryWrapper.like(StringUtils.hasText(name), "score_item", name);
        IPage<SmartScoreManage> result = smartScoreManageMapper.selectPage(page, queryWrapper);
        return new PageUtils<SmartScoreManage>(result);
    }

    @Override
    public int deleteSmartScoreManageById(int id) {
        int result = smartScoreManageMapper.deleteById(id);
        return result;
    }

    @Override
    public SmartScoreManage getSmartScoreManageById(int id) {
        SmartScoreManage result = smartScoreManageMapper.selectById(id);
        return result;
    }

    /**
     * 查询评价列表
     */
    @Override
    public List<SmartScoreManage> getScoreManageList() {
        QueryWrapper<SmartScoreManage> queryWrapper = new QueryWrapper<>();
        // Returns every live item across all terms and both tree levels, in no set order.
        queryWrapper.eq("deleted", 0);
        List<SmartScoreManage> result = smartScoreManageMapper.selectList(queryWrapper);
        return result;
    }

    /**
     * 根据条件查询评分列表
     */
    @Override
    public List<SmartScoreManage> getScoreManageByKey(QueryWrapper<SmartScoreManage> queryWrapper) {
        // No deleted or term condition is added here. The result is exactly what the caller's
        // wrapper selects, and deleted rows are included unless the caller filters them out.
        List<SmartScoreManage> result = smartScoreManageMapper.selectList(queryWrapper);
        return result;
    }

    /**
     * 查询当前最大学期
     */
    @Override
    public String getMaxTerm() {
        // Delegates to the mapper's own getMaxTerm statement rather than to a wrapper-based
        // select; the returned string is usable as the term argument of the detail methods below.
        return smartScoreManageMapper.getMaxTerm();
    }

    /**
     * 教师查看评分详情
     */
    @Override
    public SimpleScore queryScoreDetail(String term) {
        SimpleScore simpleScore = new SimpleScore();
        QueryWrapper<SmartScoreManage> queryWrapper1 = new QueryWrapper<>();
        queryWrapper1.eq("deleted", 0);
        queryWrapper1.eq("parent_id", 0);
        queryWrapper1.eq("term", term);
        // Top-level items for the term. An unknown term gives an empty list, so the result is a
        // SimpleScore with an empty list rather than null.
        List<SmartScoreManage> mainScore = smartScoreManageMapper.selectList(queryWrapper1);
        List<SmartScoreManageList> list = new ArrayList<>();
        for (int i = 0; i < mainScore.size(); i++) {
            SmartScoreManageList mainScoreManageList = new SmartScoreManageList();
            mainScoreManageList.setId(mainScore.get(i).getId());
            mainScoreManageList.setTerm(mainScore.get(i).getTerm());
            mainScoreManageList.setParentId(mainScore.get(i).getParentId());
            mainScoreManageList.setScoreItem(mainScore.get(i).getScoreItem());
            mainScoreManageList.setScoreNum(mainScore.get(i).getScoreNum());
            mainScoreManageList.setDeleted(mainScore.get(i).getDeleted());

            // Children are matched by parent id alone, with no term check, and grandchildren are
            // never fetched, so the tree is exactly two levels deep. Each top-level row costs one
            // extra query: three top-level items mean four selects in total.
            QueryWrapper<SmartScoreManage> queryWrapper2 = new QueryWrapper<>();
            queryWrapper2.eq("deleted", 0);
            queryWrapper2.eq("parent_id", mainScore.get(i).getId());
            List<SmartScoreManage> childScore = smartScoreManageMapper.selectList(queryWrapper2);
            List<SmartScoreManageList> csList = new ArrayList<>();
            for (int j = 0; j < childScore.size(); j++) {
                SmartScoreManageList cs = new SmartScoreManageList();
                cs.setId(childScore.get(j).getId());
                cs.setTerm(childScore.get(j).getTerm());
                cs.setParentId(childScore.get(j).getParentId());
                cs.setScoreItem(childScore.get(j).getScoreItem());
                cs.setScoreNum(childScore.get(j).getScoreNum());
                cs.setDeleted(childScore.get(j).getDeleted());
                csList.add(cs);
            }
            // Set even when it is empty, so every top-level entry carries a non-null child list.
            mainScoreManageList.setSmartScoreManageList(csList);
            list.add(mainScoreManageList);
        }
        simpleScore.setSimpleScoreList(list);

        return simpleScore;
    }

    /**
     * 教师查看学生评分详情
     */
    @Override
    public SimpleScoreDetailList queryTeacherScoreDetail(String term, String cardNo) {
        SimpleScoreDetailList simpleScore = new SimpleScoreDetailList();
        QueryWrapper<SmartEvaluateTdetail> queryWrapper1 = new QueryWrapper<>();
        queryWrapper1.eq("deleted", 0);
        queryWrapper1.eq("parent_id", 0);
        queryWrapper1.eq("term", term);
        // Top-level evaluation rows are narrowed to one student's card number as well as the term.
        // The children below are found through parent_id alone, which ties them to this student's
        // top-level rows.
        queryWrapper1.eq("card_no", cardNo);
        List<SmartEvaluateTdetail> mainScore = smartEvaluateTdetailMapper.selectList(queryWrapper1);
        List<SmartEvaluateTdetailList> list = new ArrayList<>();
        for (int i = 0; i < mainScore.size(); i++) {
            SmartEvaluateTdetailList smartEvaluateTdetail = new SmartEvaluateTdetailList();
            smartEvaluateTdetail.setId(mainScore.get(i).getId());
            smartEvaluateTdetail.setCardNo(mainScore.get(i).getCardNo());
            smartEvaluateTdetail.setTerm(mainScore.get(i).getTerm());
            smartEvaluateTdetail.setParentId(mainScore.get(i).getParentId());
            smartEvaluateTdetail.setScoreItem(mainScore.get(i).getScoreItem());
            smartEvaluateTdetail.setScoreNum(mainScore.get(i).getScoreNum());
            smartEvaluateTdetail.setOwnNum(mainScore.get(i).getOwnNum());
            // Logs each top-level own score at info level, once per top-level row.
            logger.info("====" + mainScore.get(i).getOwnNum());
            smartEvaluateTdetail.setDeleted(mainScore.get(i).getDeleted());

            QueryWrapper<SmartEvaluateTdetail> queryWrapper2 = new QueryWrapper<>();
            queryWrapper2.eq("deleted", 0);
            queryWrapper2.eq("parent_id", mainScore.get(i).getId());
            List<SmartEvaluateTdetail> childScore = smartEvaluateTdetailMapper.selectList(queryWrapper2);
            List<SmartEvaluateTdetailList> csList = new ArrayList<>();
            for (int j = 0; j < childScore.size(); j++) {
                SmartEvaluateTdetailList cs = new SmartEvaluateTdetailList();
                cs.setId(childScore.get(j).getId());
                cs.setCardNo(childScore.get(j).getCardNo());
                cs.setTerm(childScore.get(j).getTerm());
                cs.setParentId(childScore.get(j).getParentId());
                cs.setScoreItem(childScore.get(j).getScoreItem());
                cs.setScoreNum(childScore.get(j).getScoreNum());
                cs.setOwnNum(childScore.get(j).getOwnNum());
                cs.setDeleted(childScore.get(j).getDeleted());
                csList.add(cs);
            }
            smartEvaluateTdetail.setEvaluateList(csList);
            list.add(smartEvaluateTdetail);
        }
        simpleScore.setSimpleScoreDetailList(list);
        return simpleScore;
    }

    /**
     * 教师查看学生未评价的项目
     */
    @Override
    public SimpleScoreDetailList queryNoTeacherScoreDetail(String term) {
        SimpleScoreDetailList simpleScore = new SimpleScoreDetailList();

        QueryWrapper<SmartScoreManage> queryWrapper1 = new QueryWrapper<>();
        queryWrapper1.eq("deleted", 0);
        queryWrapper1.eq("parent_id", 0);
        queryWrapper1.eq("term", term);
        List<SmartScoreManage> mainScore = smartScoreManageMapper.selectList(queryWrapper1);
        List<SmartEvaluateTdetailList> list = new ArrayList<>();
        for (int i = 0; i < mainScore.size(); i++) {
            SmartEvaluateTdetailList mainScoreManageList = new SmartEvaluateTdetailList();
            // Ids are null and own scores are 0.0 because these entries come from the score-item
            // table and not from stored evaluation rows. cardNo is never set here.
            mainScoreManageList.setId(null);
            mainScoreManageList.setTerm(mainScore.get(i).getTerm());
            // The top-level parentId is copied from the source row, which the query limits to 0.
            // Children below get null instead of their parent's id.
            mainScoreManageList.setParentId(mainScore.get(i).getParentId());
            mainScoreManageList.setScoreItem(mainScore.get(i).getScoreItem());
            mainScoreManageList.setScoreNum(mainScore.get(i).getScoreNum());
            mainScoreManageList.setOwnNum(0.0);
            mainScoreManageList.setDeleted(mainScore.get(i).getDeleted());

            QueryWrapper<SmartScoreManage> queryWrapper2 = new QueryWrapper<>();
            queryWrapper2.eq("deleted", 0);
            // Children are looked up with the score item's own id, read from mainScore, because
            // the DTO id was left null.
            queryWrapper2.eq("parent_id", mainScore.get(i).getId());
            List<SmartScoreManage> childScore = smartScoreManageMapper.selectList(queryWrapper2);
            List<SmartEvaluateTdetailList> csList = new ArrayList<>();
            for (int j = 0; j < childScore.size(); j++) {
                SmartEvaluateTdetailList cs = new SmartEvaluateTdetailList();
                cs.setId(null);
                cs.setTerm(childScore.get(j).getTerm());
                cs.setParentId(null);
                cs.setScoreItem(childScore.get(j).getScoreItem());
                cs.setScoreNum(childScore.get(j).getScoreNum());
                cs.setOwnNum(0.0);
                cs.setDeleted(childScore.get(j).getDeleted());
                csList.add(cs);
            }
            mainScoreManageList.setEvaluateList(csList);
            list.add(mainScoreManageList);
        }
        simpleScore.setSimpleScoreDetailList(list);
        return simpleScore;
    }

}
