package com.template.services;

import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.pojo.SmartFaceDiscern;

import java.util.List;

/**
 * 人脸识别记录 服务类
 */
public interface SmartFaceDiscernService extends IService<SmartFaceDiscern> {

    /**
     * 用户自 startDate(yyyy-MM-dd, 为空则不限)起的识别记录, 按时间先后
     */
    List<SmartFaceDiscern> queryTrack(Integer userId, String startDate);

    /**
     * 自 startDate(yyyy-MM-dd)起所有人的识别记录, 最新在前
     */
    List<SmartFaceDiscern> queryAccess(String startDate);
}
