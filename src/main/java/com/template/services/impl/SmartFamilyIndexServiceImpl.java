/*
 * Looks up, lists, deletes and updates family-index rows that link a parent phone number to a
 * student number. Each method builds a MyBatis-Plus query wrapper over the injected mapper.
 * Lookups and deletes match on the parent_phone and student_no columns, and the update goes by
 * primary key.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartFamilyIndexMapper;
import com.template.model.pojo.SmartFamilyIndex;
import com.template.services.SmartFamilyIndexService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class SmartFamilyIndexServiceImpl extends ServiceImpl<SmartFamilyIndexMapper, SmartFamilyIndex> implements SmartFamilyIndexService {

    @Autowired
    private SmartFamilyIndexMapper smartFamilyIndexMapper;

    @Override
    public SmartFamilyIndex queryFamilyByPhoneCardNo(String phone, String cardNo) {
        QueryWrapper<SmartFamilyIndex> queryWrapper = new QueryWrapper<>();
        // Each eq with a condition adds its clause only when the argument has non-whitespace text.
        // A blank phone therefore filters on the student number alone, and with both arguments
        // blank no filter is added at all.
        queryWrapper.eq(StringUtils.hasText(phone), "parent_phone", phone);
        queryWrapper.eq(StringUtils.hasText(cardNo), "student_no", cardNo);
        return smartFamilyIndexMapper.selectOne(queryWrapper);
    }

    @Override
    public List<SmartFamilyIndex> querySmartFamilyByCardNo(String cardNo) {
        QueryWrapper<SmartFamilyIndex> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("student_no", cardNo);
        // Rows come back sorted by index_data ascending rather than in whatever order the database
        // returns.
        queryWrapper.orderByAsc("index_data");
        return smartFamilyIndexMapper.selectList(queryWrapper);
    }

    @Override
    public int deleteSmartFamilyByPhone(String phone) {
        QueryWrapper<SmartFamilyIndex> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("parent_phone", phone);
        return smartFamilyIndexMapper.delete(queryWrapper);
    }

    @Override
    public int deleteSmartFamilyByCardNo(String cardNo) {
        QueryWrapper<SmartFamilyIndex> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("student_no", cardNo);
        return smartFamilyIndexMapper.delete(queryWrapper);
    }

    @Override
    public int updateSmartFamily(SmartFamilyIndex sfi) {
        return smartFamilyIndexMapper.updateById(sfi);
    }
}
