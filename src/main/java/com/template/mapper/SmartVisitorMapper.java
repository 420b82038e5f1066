package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.template.model.pojo.SmartVisitor;
import com.template.model.vo.VisitorPageVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 访客记录 Mapper 接口
 */
@Repository
public interface SmartVisitorMapper extends BaseMapper<SmartVisitor> {

    /**
     * 分页查询预约审核记录
     * @param statu 审批状态, 0 为全部
     */
    IPage<VisitorPageVo> queryVisitorPage(Page<VisitorPageVo> page, @Param("userId") Integer userId, @Param("statu") Integer statu,
                                          @Param("createStartTime") String createStartTime, @Param("createEndTime") String createEndTime,
                                          @Param("keyWord") String keyWord,
                                          @Param("visitorStartTime") String visitorStartTime, @Param("visitorEndTime") String visitorEndTime);

    /**
     * 查询身份证号在时间段内的预约次数(不含已拒绝)
     */
    Integer queryVisitorCount(@Param("cardNo") String cardNo, @Param("startTime") String startTime, @Param("endTime") String endTime);

    /**
     * 分页查询教师可查看的访客记录
     * @param type 审批状态, 0 为全部
     * @param studentIds 本班学生id
     * @param isAdmin 附加条件(visitor_type = 2 / or visitor_type = 2)
     */
    IPage<SmartVisitor> queryVisitorPageDatas(Page<SmartVisitor> page, @Param("type") Integer type,
                                              @Param("studentIds") List<Integer> studentIds, @Param("isAdmin") String isAdmin);
}
