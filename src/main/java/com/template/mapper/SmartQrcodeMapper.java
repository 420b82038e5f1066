package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.pojo.SmartQrcode;

import org.springframework.stereotype.Repository;

/**
 * 刷码记录 Mapper 接口
 */
@Repository
public interface SmartQrcodeMapper extends BaseMapper<SmartQrcode> {
}
