package com.template.model.pojo;

import java.util.Date;

import lombok.Data;

/**
 * 刷码记录表
 */
@Data
public class SmartQrcode {
    private Integer id;
    // 用户id
    private Integer userId;
    // 二维码类型 eQrcodeType
    private Integer qrcodeType;
    // 二维码原文
    private String sourceCode;
    // 关联数据id(访客记录id)
    private Integer dataId;
    // 是否通行成功 1成功
    private Integer isSuccess;
    // 进出状态 eAccessState
    private Integer accessState;
    // 刷码时间
    private Date createTime;
}
