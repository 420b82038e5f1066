package com.template.model.vo;

import lombok.Data;

/**
 * 门禁回调中的二维码数据
 */
@Data
public class qrCodeVo {
    // 二维码内容 JSON: {"id":..,"type":..,"timestamp":..}
    private String qrCode;
}
