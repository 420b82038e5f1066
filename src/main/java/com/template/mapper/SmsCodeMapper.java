/*
 * MyBatis-Plus mapper giving the inherited CRUD operations for SmsCode rows; it adds no custom
 * queries.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.pojo.SmsCode;

import org.springframework.stereotype.Repository;

@Repository
public interface SmsCodeMapper extends BaseMapper<SmsCode> {
}
