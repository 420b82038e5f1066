/*
 * Serves the visitor record table through MyBatis-Plus, using the inherited ServiceImpl helpers
 * and SmartVisitorMapper. Single-row writes go straight to the mapper, batch inserts go through
 * saveBatch, and paged queries build a Page from currentPage and pageCount and wrap the mapper's
 * IPage in PageUtils. Lookups by visitor code and by an active approved visit return one record or
 * null.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.common.utils.TimeExchange;
import com.template.mapper.SmartVisitorMapper;
import com.template.model.enumModel.eApproveStatu;
import com.template.model.pojo.SmartVisitor;
import com.template.model.result.PageUtils;
import com.template.model.vo.VisitorPageVo;
import com.template.services.SmartVisitorService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 访客记录表实现类
 *
 */
@Service
public class SmartVisitorServiceImpl extends ServiceImpl<SmartVisitorMapper, SmartVisitor> implements SmartVisitorService {

    /**
     * Mapper used for both the inherited single-table calls and the custom visitor page and count
     * queries.
     */
    @Autowired
    private SmartVisitorMapper  smartVisitorMapper;

    /**
     *  新增访客记录表(单个)。
     *
     * @param sa  访客记录表实体。
     * @return : 大于零，新增成功；反之，新增失败。
     */
    @Override
    public int insertSmartVisitor(SmartVisitor sa) {
        return smartVisitorMapper.insert(sa);
    }

    /**
     *  修改访客记录表(单个)
     *
     * @param sa  访客记录表实体。
     * @return : 大于零，修改成功；反之，修改失败。
     */
    @Override
    public int updateSmartVisitor(SmartVisitor sa) {
        return smartVisitorMapper.updateById(sa);
    }

    /**
     *  分页查询 访客记录表。
     *
     * @param currentPage : 当前页数，必须从一开始。
     * @param pageCount  ： 单页显示数量；
     * @param name : 访客名字（未参与查询）。
     * @return : 返回的是PageUtils类型， PageUtils封装着分页查询 访客记录列表
     */
    @Override
    public PageUtils<SmartVisitor> queryPageSmartVisitors(int currentPage, int pageCount, String name) {
        Page<SmartVisitor> page = new Page<SmartVisitor>(currentPage, pageCount);
        // The wrapper is empty, so every visitor row is paged and name is not used.
        QueryWrapper<SmartVisitor> queryWrapper = new QueryWrapper<>();
        IPage<SmartVisitor> result = smartVisitorMapper.selectPage(page, queryWrapper);
        return new PageUtils<SmartVisitor>(result);
    }

    @Override
    public int deleteSmartVisitorById(int id) {
        // Removes by primary key with no status check.
        return smartVisitorMapper.deleteById(id);
    }

    /**
     *  通过id获取访客记录表
     *
     * @param id  访客记录id。
     * @return : 返回的是 SmartVisitor 访客记录表。
     */
    @Override
    public SmartVisitor getSmartById(int id) {
        // A plain primary-key lookup; it returns null when no row has that id.
        return smartVisitorMapper.selectById(id);
    }

    /**
     * 新增访客
     * @param visitors 访客列表
     */
    @Override
    public boolean insertVisitorBatch(List<SmartVisitor> visitors) {
        // saveBatch inserts the list through the inherited batch helper and returns a single
        // boolean for the whole list.
        return this.saveBatch(visitors);
    }

    /**
     * 分页查询本人访客列表
     * @param statu 状态
     * @param createStartTime 开始创建时间
     * @param createEndTime   结束创建时间
     * @param keyWord         关键字
     * @param visitorStartTime 开始来访时间
     * @param visitorEndTime   结束来访时间
     */
    @Override
    public PageUtils<VisitorPageVo> smartVisitorPageByUserId(int currentPage, int pageCount, Integer userId, Integer statu, String createStartTime, String createEndTime, String keyWord, String visitorStartTime, String visitorEndTime) {
        Page<VisitorPageVo> page = new Page<>();
        page.setCurrent(currentPage);
        page.setSize(pageCount);
        // All filters, from status and keyword to the creation and visit time ranges, are passed
        // unchanged to the mapper, which decides how blank values are treated.
        IPage<VisitorPageVo> datas = smartVisitorMapper.queryVisitorPage(page,userId,statu,createStartTime,createEndTime,keyWord,visitorStartTime,visitorEndTime);
        return new PageUtils<VisitorPageVo>(datas);
    }

    /**
     * 查询访客次数
     */
    @Override
    public Integer queryVisitorCount(String cardNo,String startTime,String endTime) {
        // Counts visits for the card number within startTime to endTime as the mapper query
        // defines them.
        return smartVisitorMapper.queryVisitorCount(cardNo,startTime,endTime);
    }

    /**
     * 分页查询访客记录
     */
    @Override
    public PageUtils<SmartVisitor> queryVisitorPageDatas(int currentPage, int pageCount,Integer type, List<Integer> studentIds,String isAdmin) {
        Page<SmartVisitor> page = new Page<>();
        page.setCurrent(currentPage);
        page.setSize(pageCount);
        // The type, studentIds and isAdmin values pass straight to the mapper query that chooses
        // the rows.
        IPage<SmartVisitor> datas = smartVisitorMapper.queryVisitorPageDatas(page,type,studentIds,isAdmin);
        return new PageUtils<SmartVisitor>(datas);
    }

    /**
     * 根据访客码查取记录
     * @param visitorCode 访客码
     */
    @Override
    public SmartVisitor querySmartVisitorByCode(String visitorCode) {
        // A blank code returns null at once, so the conditional eq below always has text by the
        // time it runs.
        if(!StringUtils.hasText(visitorCode))
            return null;
        QueryWrapper<SmartVisitor> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq(StringUtils.hasText(visitorCode),"visitor_code",visitorCode);
        // selectOne expects the visitor code to match at most one record.
        return smartVisitorMapper.selectOne(queryWrapper);
    }

    /**
     * 查询访客数据
     */
    @Override
    public SmartVisitor queryParentVisitor(Integer userId) {
        QueryWrapper<SmartVisitor> queryWrapper = new QueryWrapper<>();
        // The current time is compared with visitor_time and visitor_deadline, so its format must
        // match those stored columns.
        String nowTime = TimeExchange.getTime();
        queryWrapper.le("visitor_time",nowTime);
        queryWrapper.ge("visitor_deadline",nowTime);
        queryWrapper.eq("user_id",userId);
        queryWrapper.eq("statu", eApproveStatu.Pushed.getValue());
        // With several active visits, for example one starting at 08:00 and one at 09:00 both
        // still open at 10:00, ascending order makes the 08:00 visit the one returned.
        queryWrapper.orderByAsc("visitor_time");
        List<SmartVisitor> resultDatas = smartVisitorMapper.selectList(queryWrapper);
        // Returns null when the user has no pushed visit whose time window covers the current
        // time.
        return resultDatas != null && resultDatas.size() > 0 ? resultDatas.get(0) : null;
    }

}
