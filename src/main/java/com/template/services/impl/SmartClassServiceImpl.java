/*
 * Class lookups and writes over SmartClassMapper via MyBatis-Plus. Besides paging and id access it
 * offers two duplicate checks: existSmartClass counts exact name-and-grade matches, while
 * existSmartClassData fetches the first class in a grade that shares either the name or the class
 * number.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartClassMapper;
import com.template.model.pojo.SmartClass;
import com.template.model.result.PageUtils;
import com.template.services.SmartClassService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class SmartClassServiceImpl extends ServiceImpl<SmartClassMapper, SmartClass> implements SmartClassService {

    @Autowired
    private SmartClassMapper smartClassMapper;

    @Override
    public PageUtils<SmartClass> queryPageSmartClass(int currentPage, int pageCount, String name) {
        Page<SmartClass> page = new Page<SmartClass>(currentPage, pageCount);
        QueryWrapper<SmartClass> queryWrapper = new QueryWrapper<>();
        // The name filter is a LIKE and is dropped when name has no text, so a blank name pages
        // every class.
        queryWrapper.like(StringUtils.hasText(name), "name", name);
        IPage<SmartClass> result = smartClassMapper.selectPage(page, queryWrapper);
        return new PageUtils<SmartClass>(result);
    }

    @Override
    public List<SmartClass> getSmartClassByGradeID(int gradeId) {
        QueryWrapper<SmartClass> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("grade_id", gradeId);
        return smartClassMapper.selectList(queryWrapper);
    }

    @Override
    public int existSmartClass(String className, Integer gradeId) {
        QueryWrapper<SmartClass> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("name", className);
        queryWrapper.eq("grade_id", gradeId);
        // A count of 0 means no class with this name exists in the grade; duplicate rows give
        // counts above 1.
        return smartClassMapper.selectCount(queryWrapper);
    }

    @Override
    public int insertSmartClass(SmartClass smartClass) {
        return smartClassMapper.insert(smartClass);
    }

    @Override
    public SmartClass querySmartClassById(Integer id) {
        return smartClassMapper.selectById(id);
    }

    @Override
    public SmartClass existSmartClassData(Integer gradeId, String name, Integer classNo) {
        QueryWrapper<SmartClass> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("grade_id", gradeId);
        // and() parenthesizes the OR so grade_id applies to both branches. With gradeId 3, name
        // Class 2 and classNo 5, a grade-3 row holding class_no 5 under another name still
        // matches.
        queryWrapper.and(w -> w.eq("name", name).or().eq("class_no", classNo));
        queryWrapper.orderByAsc("id");
        // Sorting by id and limiting to one row returns the lowest-id match and keeps selectOne
        // from failing on several matches; null means none.
        queryWrapper.last("LIMIT 1");
        return smartClassMapper.selectOne(queryWrapper);
    }

    @Override
    public int updateSmartClass(SmartClass smartClass) {
        return smartClassMapper.updateById(smartClass);
    }

    @Override
    public List<SmartClass> getSmartClasss() {
        // A null wrapper means no conditions, so every class row is returned.
        return smartClassMapper.selectList(null);
    }

    @Override
    public SmartClass getSmartClassById(Integer id) {
        return smartClassMapper.selectById(id);
    }
}
