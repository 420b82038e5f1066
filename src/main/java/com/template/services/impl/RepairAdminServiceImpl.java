/*
 * Stores and reads repair administrator rows through RepairAdminMapper, encrypting any password it
 * writes with AesUtils. Inserts fill in a default status and a creation time. Both update forms
 * end in updateRepairAdmin(RepairAdmin), which stamps updateTime and updates by id; the request
 * form only converts and encrypts before delegating. Listing applies optional LIKE filters and
 * sorts by creation time, newest first.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.common.utils.AesUtils;
import com.template.mapper.RepairAdminMapper;
import com.template.model.enumModel.eStatu;
import com.template.model.pojo.RepairAdmin;
import com.template.model.request.updateRepairAdminRequest;
import com.template.model.result.PageUtils;
import com.template.services.RepairAdminService;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.Date;

/**
 * 管理员实现类: 密码以 AesUtils 加密存储
 */
@Service
public class RepairAdminServiceImpl extends ServiceImpl<RepairAdminMapper, RepairAdmin> implements RepairAdminService {

    @Autowired
    private RepairAdminMapper repairAdminMapper;

    @Override
    public int insertRepairAdmin(RepairAdmin ra) {
        // The stored column holds ciphertext, so any comparison with it must use the encrypted
        // form.
        ra.setPassword(AesUtils.encrypt(ra.getPassword()));
        // A caller-supplied status is kept; only a null one becomes eStatu.Normal's value.
        if (ra.getStatu() == null) {
            ra.setStatu(eStatu.Normal.getValue());
        }
        ra.setCreateTime(new Date());
        return repairAdminMapper.insert(ra);
    }

    @Override
    public int updateRepairAdmin(RepairAdmin ra) {
        // updateById matches on the entity's id, so the id must be set.
        ra.setUpdateTime(new Date());
        return repairAdminMapper.updateById(ra);
    }

    @Override
    public int updateRepairAdmin(updateRepairAdminRequest request) {
        RepairAdmin ra = new RepairAdmin();
        // Copies same-named properties, including the plain password, from the request. The next
        // step overwrites the password with ciphertext, and a null password is left null.
        BeanUtils.copyProperties(request, ra);
        if (request.getPassword() != null) {
            ra.setPassword(AesUtils.encrypt(request.getPassword()));
        }
        // Delegating to the entity form keeps the updateTime stamp in one place.
        return updateRepairAdmin(ra);
    }

    @Override
    public int deleteRepairAdminById(String id) {
        return repairAdminMapper.deleteById(id);
    }

    @Override
    public RepairAdmin getRepairById(String id) {
        return repairAdminMapper.selectById(id);
    }

    @Override
    public RepairAdmin getRepairByAccount(String account) {
        // selectOne expects at most one row per account; MyBatis-Plus throws when several match,
        // and returns null when none do.
        return repairAdminMapper.selectOne(new QueryWrapper<RepairAdmin>().eq("account", account));
    }

    @Override
    public PageUtils<RepairAdmin> queryPageList(int currentPage, int pageCount, String account, String phone, String userName) {
        QueryWrapper<RepairAdmin> queryWrapper = new QueryWrapper<>();
        // Each LIKE applies only when its argument is non-blank, so null or blank filters widen
        // the result instead of matching empty text. For example, account "ad" alone yields
        // account LIKE '%ad%' ordered by create_time descending.
        queryWrapper.like(StringUtils.isNotBlank(account), "account", account)
                .like(StringUtils.isNotBlank(phone), "phone", phone)
                .like(StringUtils.isNotBlank(userName), "username", userName)
                .orderByDesc("create_time");
        // Page counts pages from 1; PageUtils wraps the resulting IPage for the caller.
        IPage<RepairAdmin> result = repairAdminMapper.selectPage(new Page<>(currentPage, pageCount), queryWrapper);
        return new PageUtils<>(result);
    }
}
