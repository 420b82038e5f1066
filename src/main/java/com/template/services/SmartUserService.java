/*
 * Declares user operations over MyBatis-Plus IService, covering single and batch insert, update
 * and delete, lookups by id lists, card numbers, phone, grade or class, and paged lists returned
 * as PageUtils of SmartUser, UserVo, GradeVo, WarningUserDto or UserDeleteVo. Several lookups come
 * in paged and unpaged pairs with the same filters, and ids appear both as Integer and as String
 * lists, so callers must pick the method matching the id type they hold.
 */
package com.template.services;

import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.dto.WarningUserDto;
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

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SmartUserService extends IService<SmartUser> {

    int insertSmartUser(SmartUser smartUser);

    int updateSmartUser(SmartUser smartUser);

    /**
     * Pages users restricted to the given department ids; querySmartUserPages adds a name filter
     * and returns UserVo rows instead.
     */
    PageUtils<SmartUser> queryPageSmartUsers(int pageNum, int pageSize, List<Integer> departmentIds);

    /**
     * Looks up by Integer ids, whereas getSmartUserIds takes String ids.
     */
    List<SmartUser> getSmartUserByIds(List<Integer> ids);

    /**
     * 根据用户id查询信息
     * @param ids
     * @return
     */
    List<SmartUser> getSmartUserIds(List<String> ids);

    /**
     * Returns the result for the Integer id list as a primitive int.
     */
    int getSmartUserCountByIds(List<Integer> idList);

    boolean updateUserBatchById(List<SmartUser> userList);


    /**
     * 学号查询用户数
     * @param cardNo
     * @return
     */
    Integer querySmartUserByCardNo(String cardNo);

    int deleteSmartUserById(int id);

    /**
     * Deletes by an Integer id list, returning an int like the single-id delete above.
     */
    int deleteSmartUserByIds(List<Integer> idsList);

    List<SmartUser> getSmartUserList(List<Integer> ids);

    /**
     * APP 关联手机列表-查询关联信息 最多三个
     * html
     * @param idKey 用户id
     * @return 返回结果
     */
    List<AffiliateUserVo> queryAffiliateUserById(@Param("id") Integer idKey);

    PageUtils<UserVo> querySmartUserPages(int pageNum, int pageSize, List<Integer> departmentIds, String name);

    /**
     * 个人中心 记录 关联手机信息
     * html
     * @param currentPage 页数
     * @param pageCount 每页记录数
     * @param name 姓名
     * @param userId 用户id
     * @return 返回数据
     */
    PageUtils<GradeVo> querySmartSecordPage(int currentPage, int pageCount, String name, Integer userId);

    /**
     * Unpaged counterpart of querySmartUserPages with the same department and name filters,
     * returning SmartUser entities.
     */
    List<SmartUser> querySmartUsers(List<Integer> departmentIds, String name);

    List<SmartUser> queryStudentDatas();

    List<SmartUser> queryStudentBySchoolClass(Integer schoolClassId);

    PageUtils<WarningUserDto> warningUserList(int pageNum, int pageSize, String keyword);

    /**
     * 预警推送数据
     * @return
     */
    List<WarningUserDto> warningPushList();

    /**
     * 审核信息查询（三条）
     * @param userId 用户id
     * @return 返回三条家长信息
     */
    List<AffiliateParentVo> queryAffiliateParents(Integer userId);

    /**
     * Takes name, card number and idCard together to find a single user.
     */
    SmartUser queryUserInfo(String name,String cardNo,String idCard);

    SmartUser getSmartById(Integer id);

    /**
     * Batch lookup keyed by a list of xwuids strings.
     */
    List<SmartUser> getSmartUserByxwuids(List<String> xwuids);

    List<SmartUser> getListPush();

    List<SmartUser> getAffiliateList(Integer id);

    /**
     * 根据老师卡号查询信息
     * @param cardNos
     * @return
     */
    List<SmartUser> querySmartUserByCardNos(List<String> cardNos);

    /**
     * Returns a SmartUserVo for one Integer id; querySmartStudentById returns a SmartStudentVo for
     * the same kind of id.
     */
    SmartUserVo querySmartUserById(Integer id);

    /**
     * Deletes in batch from deleteUserVo entries rather than plain ids, unlike
     * deleteSmartUserByIds.
     */
    int deleteUserBatch(List<deleteUserVo> deleteUserVos);

    PageUtils<UserDeleteVo> queryUserDeletePage(int pageNum, int pageSize);

    SmartStudentVo querySmartStudentById(Integer id);

    /**
     * 查询符合年级条件所有学生 信息
     * @param grade
     * @return
     */
    List<SmartUser> queryStudentsByGrade(List<String> grade);

    /**
     * 查询所有班级的学生人数,根据年级班级
     * @param schoolClass
     * @return
     */
    List<SmartUser> queryUsersByClass(Integer schoolClass);

    List<SmartUser> getListUser();

    /**
     * getPhoneUser and getCard each return one SmartUser, for a phone or a card number, while
     * getAffiliateUser returns a list for an affiliate string.
     */
    SmartUser getPhoneUser(String phone);

    List<SmartUser> getAffiliateUser(String affiliate);

    SmartUser getCard(String cardNo);
}
