/*
 * Declares visitor operations over MyBatis-Plus IService: int-returning insert, update and delete
 * by id, a boolean batch insert, several paged queries into PageUtils, a visit count, and
 * single-record lookups by code or by parent user id.
 */
package com.template.services;

import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.pojo.SmartVisitor;
import com.template.model.result.PageUtils;
import com.template.model.vo.VisitorPageVo;

import java.util.List;

/**
 * Description: 访客表；服务类
 *
 **/
public interface SmartVisitorService extends IService<SmartVisitor> {

    int insertSmartVisitor(SmartVisitor smartVisitor);

    int updateSmartVisitor(SmartVisitor smartVisitor);

    PageUtils<SmartVisitor> queryPageSmartVisitors(int pageNum, int pageSize, String keyword);

    int deleteSmartVisitorById(int id);

    SmartVisitor getSmartById(int id);

    boolean insertVisitorBatch(List<SmartVisitor> visitorList);

    /**
     * 门禁进校
     * @param pageNum
     * @param pageSize
     * @param userId
     * @param statu
     * @param createStartTime
     * @param createEndTime
     * @param keyWord
     * @param visitorStartTime
     * @param visitorEndTime
     * @return
     */
    PageUtils<VisitorPageVo> smartVisitorPageByUserId(int pageNum, int pageSize, Integer userId, Integer statu,
                                                      String createStartTime, String createEndTime, String keyWord, String visitorStartTime, String visitorEndTime);

    /**
     * Counts visits for one card number within a time window given as strings, returned boxed as
     * Integer.
     */
    Integer queryVisitorCount(String cardNo, String startTime, String endTime);

    /**
     * Pages visitors by a type code and a student id list, with isAdmin passed as a string rather
     * than a boolean.
     */
    PageUtils<SmartVisitor> queryVisitorPageDatas(int pageNum, int pageSize, Integer type, List<Integer> studentIds, String isAdmin);

    /**
     * 根据访客code查询 信息
     * @param code 访客code
     * @return
     */
    SmartVisitor querySmartVisitorByCode(String code);

    /**
     * Returns a single visitor for one parent user id.
     */
    SmartVisitor queryParentVisitor(Integer userId);
}
