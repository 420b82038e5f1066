/*
 * Serves the user table through MyBatis-Plus, combining the inherited ServiceImpl helpers,
 * QueryWrapper and LambdaQueryWrapper conditions, and custom SmartUserMapper queries for joined
 * views such as grades, affiliates, warnings and deleted users. Most lookups add is_cancel equal
 * to eLogOff.Unlogout, so cancelled users are hidden. The exceptions are the unfiltered paging,
 * the grade and class student queries, getCard, and the plain id deletes and updates. Paged
 * methods all turn currentPage and pageCount into a Page, let the mapper fill it, and wrap the
 * IPage in PageUtils.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartUserMapper;
import com.template.model.dto.WarningUserDto;
import com.template.model.enumModel.eIdentityStatu;
import com.template.model.enumModel.eLogOff;
import com.template.model.pojo.SmartUser;
import com.template.model.result.PageUtils;
import com.template.model.vo.AffiliateParentVo;
import com.template.model.vo.AffiliateUserVo;
import com.template.model.vo.GradeVo;
import com.template.model.vo.SmartStudentVo;
import com.template.model.vo.SmartUserVo;
import com.template.model.vo.UserDeleteVo;
import com.template.model.vo.UserVo;
import com.template.model.vo.deleteUserVo;
import com.template.services.SmartUserService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 用户信息表实现类
 *
 */
@Service
public class SmartUserServiceImpl extends ServiceImpl<SmartUserMapper, SmartUser> implements SmartUserService {

    /**
     * Used for direct mapper calls; methods such as updateUserBatchById, getListPush and
     * getPhoneUser instead go through the inherited ServiceImpl helpers, which use the same mapper
     * type.
     */
    @Autowired
    private SmartUserMapper  smartUserMapper;

    /**
     *  新增用户信息表(单个)。
     *
     * @param sa  用户信息表实体。
     * @return : 大于零，新增成功；反之，新增失败。
     */
    @Override
    public int insertSmartUser(SmartUser sa) {
        return smartUserMapper.insert(sa);
    }

    /**
     *  修改用户信息表(单个)
     *
     * @param sa  用户信息表实体。
     * @return : 大于零，修改成功；反之，修改失败。
     */
    @Override
    public int updateSmartUser(SmartUser sa) {
        return smartUserMapper.updateById(sa);
    }

    /**
     *  分页查询 用户信息表。
     *
     * @param currentPage : 当前页数，必须从一开始。
     * @param pageCount  ： 单页显示数量；
     * @param departmentIds : 部门id列表（未参与查询）
     * @return PageUtils<SmartUser>: 返回分页用户列表
     */
    @Override
    public PageUtils<SmartUser> queryPageSmartUsers(int currentPage, int pageCount,List<Integer> departmentIds) {
        // The page number is passed through as given, so page one must be 1.
        Page<SmartUser> page = new Page<SmartUser>(currentPage, pageCount);
        // A null wrapper adds no condition, so this pages every user row, cancelled ones included,
        // and departmentIds is not used.
        IPage<SmartUser> result = smartUserMapper.selectPage(page, null);
        return new PageUtils<SmartUser>(result);
    }

    @Override
    public PageUtils<UserVo> querySmartUserPages(int currentPage, int pageCount,List<Integer> departmentIds,String name) {
        // The department and name filtering happens inside the mapper's own query; this method
        // only sets page number and size.
        Page<UserVo> page = new Page<>();
        page.setCurrent(currentPage);
        page.setSize(pageCount);
        IPage<UserVo> result = smartUserMapper.querySmartUserPages(page,departmentIds,name);
        return new PageUtils<UserVo>(result);
    }

    @Override
    public PageUtils<GradeVo> querySmartSecordPage(int currentPage, int pageCount, String name, Integer userId) {
        Page<GradeVo> page = new Page<>();
        page.setCurrent(currentPage);
        page.setSize(pageCount);
        // The name and userId filters are applied inside the mapper query, which returns GradeVo
        // rows rather than users.
        IPage<GradeVo> result = smartUserMapper.querySmartSecordPage(page,name,userId);
        return new PageUtils<GradeVo>(result);
    }

    @Override
    public List<SmartUser> querySmartUsers(List<Integer> departmentIds,String name){
        return smartUserMapper.querySmartUsers(departmentIds,name);
    }

    /**
     *  通过id批量查询 用户列表。
     *
     * @param ids  用户id列表。
     * @return List<SmartUser> : 返回的是 用户实体列表。
     */
    @Override
    public List<SmartUser> getSmartUserByIds(List<Integer> ids) {
        QueryWrapper<SmartUser> queryWrapper = new QueryWrapper<>();
        // This is an IN over the given ids combined with the not-cancelled condition, so ids of
        // cancelled users are silently left out of the result.
        queryWrapper.in("id", ids);
        queryWrapper.eq("is_cancel", eLogOff.Unlogout.getValue());
        return smartUserMapper.selectList(queryWrapper);
    }

    /**
     *  通过id批量查询 用户列表。
     *
     * @param ids  用户id列表。
     * @return List<SmartUser> : 返回的是 用户实体列表。
     */
    @Override
    public List<SmartUser> getSmartUserIds(List<String> ids) {
        QueryWrapper<SmartUser> queryWrapper = new QueryWrapper<>();
        // Same query as getSmartUserByIds, but the ids arrive as strings and are passed to the IN
        // clause as they are.
        queryWrapper.in("id", ids);
        queryWrapper.eq("is_cancel", eLogOff.Unlogout.getValue());
        return smartUserMapper.selectList(queryWrapper);
    }

    @Override
    public int getSmartUserCountByIds(List<Integer> ids) {
        QueryWrapper<SmartUser> queryWrapper = new QueryWrapper<>();
        queryWrapper.in("id", ids);
        queryWrapper.eq("is_cancel", eLogOff.Unlogout.getValue());
        // Counts only active users, so the result can be lower than ids.size() when some ids are
        // cancelled or missing.
        return smartUserMapper.selectCount(queryWrapper);
    }

    /**
     *  批量更新 用户列表。
     *
     * @param users  用户实体列表。
     * @return boolean : true ：修改成功 ； false ：修改失败。
     */
    @Override
    public boolean  updateUserBatchById(List<SmartUser> users) {
        // Delegates to the inherited batch update, which updates each entity by its id and reports
        // the overall outcome as a boolean.
        return this.updateBatchById(users);
    }

    @Override
    public Integer  querySmartUserByCardNo(String cardNo) {
        QueryWrapper<SmartUser> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("card_no",cardNo);
        queryWrapper.eq("is_cancel",eLogOff.Unlogout.getValue());
        // Returns a count of active users holding the card, not the user itself; zero means the
        // card number is free.
        int existCount = smartUserMapper.selectCount(queryWrapper);
        return  existCount;
    }

    /**
     * 通过班级id查询学生记录
     * @param schoolClass 班级id
     * @return : 返回的是 学生实体列表。
     */
    @Override
    public List<SmartUser> queryStudentBySchoolClass(Integer schoolClass) {
        QueryWrapper<SmartUser> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("school_class", schoolClass);
        // A class holds several identities, so the identity filter restricts the result to
        // students.
        queryWrapper.eq("identity_id",eIdentityStatu.Student.getValue());
        queryWrapper.eq("is_cancel", eLogOff.Unlogout.getValue());
        return smartUserMapper.selectList(queryWrapper);
    }

    /**
     *  删除用户(单个)
     *
     * @param id  用户id。
     * @return : 大于零，删除成功；反之，删除失败。
     */
    @Override
    public int deleteSmartUserById(int id) {
        // Removes by primary key with no is_cancel check, so cancelled users can be deleted too.
        return smartUserMapper.deleteById(id);
    }

    /**
     *  批量删除用户
     *
     * @param ids  用户id列表。
     * @return : 大于零，删除成功；反之，删除失败。
     */
    @Override
    public int deleteSmartUserByIds(List<Integer> ids) {
        return smartUserMapper.deleteBatchIds(ids);
    }

    /**
     *  通过id获取user对象。
     *
     * @param id  用户id。
     * @return : 返回的是 SmartUser user对象。
     */
    @Override
    public SmartUser getSmartById(Integer id) {
        QueryWrapper<SmartUser> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("is_cancel", eLogOff.Unlogout.getValue());
        queryWrapper.eq("id", id);
        // Returns null both when the id does not exist and when that user is cancelled.
        return smartUserMapper.selectOne(queryWrapper);
    }

    /**
     *  批量查询 用户列表。
     *
     * @param xwuids  用户Uid列表。
     * @return : 返回的是 用户实体列表。
     */
    @Override
    public List<SmartUser> getSmartUserByxwuids(List<String> xwuids) {
        QueryWrapper<SmartUser> queryWrapper = new QueryWrapper<>();
        queryWrapper.in("xw_student_uid", xwuids);
        queryWrapper.eq("is_cancel", eLogOff.Unlogout.getValue());
        return smartUserMapper.selectList(queryWrapper);
    }


    /**
     * 开启推送用户
     */
    @Override
    public List<SmartUser> getListPush() {
        LambdaQueryWrapper<SmartUser>  wrapper=new LambdaQueryWrapper<>();
        // Only active users whose is_push flag equals 1 are returned.
        wrapper.eq(SmartUser::getIsCancel,eLogOff.Unlogout.getValue()).eq(SmartUser::getIsPush,1);
        return this.list(wrapper);
    }

    /**
     * 查找人员所有亲友关系属性表
     */

    @Override
    public List<SmartUser>  getAffiliateList(Integer id){
      // The affiliate relation query lives in the mapper; this method passes the id through.
      return  smartUserMapper.getAffiliateList(id);
    }


    /**
     * 查询亲友关系人
     */
    @Override
    public List<AffiliateUserVo> queryAffiliateUserById(Integer id) {
        return smartUserMapper.queryAffiliateUserById(id);
    }

    @Override
    public List<SmartUser> queryStudentDatas() {
        QueryWrapper<SmartUser> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("is_cancel",eLogOff.Unlogout.getValue());
        // Returns every active student, with no paging.
        queryWrapper.eq("identity_id", eIdentityStatu.Student.getValue());
        return smartUserMapper.selectList(queryWrapper);
    }

    /**
     * 查询警告级别人员
     * @param currentPage 当前页
     * @param pageCount 分页个数
     * @param name  学生名称
     */
    @Override
    public PageUtils<WarningUserDto> warningUserList(int currentPage, int pageCount, String name) {
        Page<UserVo> page = new Page<>();
        page.setCurrent(currentPage);
        page.setSize(pageCount);
        // The mapper fills a WarningUserDto page from the page number and size set on this Page
        // object.
        IPage<WarningUserDto> result = smartUserMapper.warningUserList(page,name);
        return new PageUtils<WarningUserDto>(result);
    }

    @Override
    public List<WarningUserDto> warningPushList() {
        return smartUserMapper.warningPushList();
    }

    /**
     * 查询推送 监护人信息
     * @param userId  学生id
     */
    @Override
    public List<AffiliateParentVo> queryAffiliateParents(Integer userId) {
        return smartUserMapper.queryAffiliateParents(userId);
    }

    /**
     * 查询匹配用户信息
     * @param name 姓名
     * @param cardNo 卡号
     * @param idCard 身份证
     */
    @Override
    public SmartUser queryUserInfo(String name, String cardNo,String idCard) {
        QueryWrapper<SmartUser> queryWrapper = new QueryWrapper<>();
        // Each of name, cardNo and idCard is added only when it has text; if all three are blank
        // only the is_cancel condition remains, and selectOne expects at most one row.
        queryWrapper.eq(StringUtils.hasText(name),"name", name);
        queryWrapper.eq(StringUtils.hasText(cardNo),"card_no", cardNo);
        queryWrapper.eq(StringUtils.hasText(idCard),"id_card", idCard);
        queryWrapper.eq("is_cancel",eLogOff.Unlogout.getValue());
        return smartUserMapper.selectOne(queryWrapper);
    }

    /**
     * 批量查询用户信息
     * @param ids 用户id列表
     */
    @Override
    public List<SmartUser> getSmartUserList(List<Integer> ids) {
        QueryWrapper<SmartUser> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("is_cancel", eLogOff.Unlogout.getValue());
        // Same result set as getSmartUserByIds; only the order of the two conditions differs.
        queryWrapper.in("id", ids);
        return smartUserMapper.selectList(queryWrapper);
    }

    /**
     * 通过卡片批量获取用户信息
     * @param cardNos 卡列表
     */
    @Override
    public List<SmartUser> querySmartUserByCardNos(List<String> cardNos) {
        QueryWrapper<SmartUser> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("is_cancel", eLogOff.Unlogout.getValue());
        // Matches active users by any of the given card numbers; cards without a user simply
        // produce no row.
        queryWrapper.in("card_no", cardNos);
        return smartUserMapper.selectList(queryWrapper);
    }

    /**
     * 通过用户id 获取用户详情
     * @param id 用户id
     */
    @Override
    public SmartUserVo querySmartUserById(Integer id) {
        return smartUserMapper.querySmartUserById(id);
    }

    /**
     * 批量删除用户
     */
    @Override
    public int deleteUserBatch(List<deleteUserVo> list) {
        // The mapper decides from each deleteUserVo which rows are removed and returns the
        // affected count.
        return smartUserMapper.deleteUserBatch(list);
    }

    /**
     * 分页查询删除用户列表
     */
    @Override
    public PageUtils<UserDeleteVo> queryUserDeletePage(int currentPage, int pageCount) {
        Page<UserDeleteVo> page = new Page<>();
        page.setCurrent(currentPage);
        page.setSize(pageCount);
        // The deleted-user listing is built entirely by the mapper query.
        IPage<UserDeleteVo> result = smartUserMapper.queryUserDeletePage(page);
        return new PageUtils<UserDeleteVo>(result);
    }

    /**
     * 获取学生信息
     * @param userId 学生id
     */
    @Override
    public SmartStudentVo querySmartStudentById(Integer userId) {
        return smartUserMapper.querySmartStudentById(userId);
    }

    /**
     * 批量获取学生信息详情
     * @param gradeIds 年级id 集合
     */
    @Override
    public List<SmartUser> queryStudentsByGrade(List<String> gradeIds) {
        QueryWrapper<SmartUser> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("identity_id",eIdentityStatu.Student.getValue());
        // The grade IN clause is added only for a non-empty list, so null or empty returns all
        // students; is_cancel is not checked here.
        queryWrapper.in(gradeIds !=null && gradeIds.size() > 0,"grade", gradeIds);
        return smartUserMapper.selectList(queryWrapper);
    }

    /**
     * 通过班级id查询学生集合
     */
    @Override
    public List<SmartUser> queryUsersByClass(Integer schoolClass){
        QueryWrapper<SmartUser> queryWrapper = new QueryWrapper<>();
        // A null schoolClass drops the class condition and returns students of every class,
        // cancelled ones included.
        queryWrapper.eq(schoolClass!=null,"school_class", schoolClass);
        queryWrapper.eq("identity_id", eIdentityStatu.Student.getValue());
        return smartUserMapper.selectList(queryWrapper);
    }

    @Override
    public List<SmartUser> getListUser() {
        LambdaQueryWrapper<SmartUser>  wrapper=new LambdaQueryWrapper<>();
        // Loads every active user in one list, with no paging.
        wrapper.eq(SmartUser::getIsCancel,eLogOff.Unlogout.getValue());
        return this.list(wrapper);
    }

    @Override
    public SmartUser getPhoneUser(String phone) {
        LambdaQueryWrapper<SmartUser>  wrapper=new LambdaQueryWrapper<>();
        wrapper.eq(SmartUser::getPhone, phone);
        // getOne is called in its default form, which expects at most one active user per phone
        // number.
        wrapper.eq(SmartUser::getIsCancel, eLogOff.Unlogout.getValue());
        return this.getOne(wrapper);
    }

    @Override
    public List<SmartUser> getAffiliateUser(String affiliate) {
        return smartUserMapper.getAffiliateUser(affiliate);
    }


    @Override
    public SmartUser getCard(String certificateNumber) {
        LambdaQueryWrapper<SmartUser>  wrapper=new LambdaQueryWrapper<>();
        // The OR means one number is matched against both the ID card and the card number column,
        // e.g. "X" finds a user whose id_card or card_no is "X"; is_cancel is not checked.
        wrapper.eq(SmartUser::getIdCard,certificateNumber).or().eq(SmartUser::getCardNo,certificateNumber);
        return getOne(wrapper);
    }
}
