/*
 * Declares lookups, deletions and an update for SmartFamilyIndex records, keyed by phone number,
 * card number or both; deletes and the update return an int, and the pair lookup returns a single
 * record.
 */
package com.template.services;

import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.pojo.SmartFamilyIndex;

import java.util.List;

/**
 * @description: 用户修饰想（孩子家长家属）;服务类
 **/
public interface SmartFamilyIndexService extends IService<SmartFamilyIndex> {

    SmartFamilyIndex queryFamilyByPhoneCardNo(String phone, String cardNo);

    /**
     * 根据校园卡号查看用户修饰信息
     * @param cardNo
     * @return
     */
    List<SmartFamilyIndex> querySmartFamilyByCardNo(String cardNo);

    int deleteSmartFamilyByPhone(String phone);

    int deleteSmartFamilyByCardNo(String cardNo);

    int updateSmartFamily(SmartFamilyIndex oldIndex);
}
