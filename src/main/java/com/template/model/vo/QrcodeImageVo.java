package com.template.model.vo;

import lombok.Data;

/**
 * 二维码内容
 */
@Data
public class QrcodeImageVo {
    // 用户id(身份码) 或 访客记录id(访客码)
    private Integer id;
    // eQrcodeType
    private Integer type;
    // 生成时间戳
    private Long timestamp;
}
