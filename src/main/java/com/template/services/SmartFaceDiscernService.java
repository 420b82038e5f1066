package com.template.services;

import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.pojo.SmartFaceDiscern;

/**
 * 人脸识别记录 服务类
 */
public interface SmartFaceDiscernService extends IService<SmartFaceDiscern> {
}
