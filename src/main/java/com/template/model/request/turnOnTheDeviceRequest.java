package com.template.model.request;

import lombok.Data;

/**
 * 门禁扫码回调请求
 */
@Data
public class turnOnTheDeviceRequest {
    // 指令名称 qrCodePush
    private String actionName;
    // 二维码数据 JSON: {"qrCode":"..."}
    private String data;
    // 设备编号
    private String deviceno;
    // 版本
    private String version;
}
