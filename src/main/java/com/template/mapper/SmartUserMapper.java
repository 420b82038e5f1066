/*
 * Declares SmartUser queries beyond the inherited CRUD: paged searches that take an IPage or Page
 * and return an IPage, unpaged list variants, single-record lookups by user id, relative-card
 * lookups and one batch delete. Named arguments reach the mapped SQL under their @Param names,
 * while the page argument stays unnamed, as MyBatis-Plus pagination expects.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.template.model.dto.WarningUserDto;
import com.template.model.pojo.SmartUser;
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
import org.springframework.stereotype.Repository;

/**
 * <p>
 *  Mapper 接口
 * </p>
 *
 */
@Repository
public interface SmartUserMapper extends BaseMapper<SmartUser> {

    List<AffiliateUserVo> queryAffiliateUserById(@Param("id") Integer id);

    /**
     * 分页查询用户信息
     * @param page 分页参数
     * @param departmentIds 传入的部门id集合
     * @param name 要查询的用户姓名
     */
    IPage<UserVo> querySmartUserPages(IPage<UserVo> page, @Param("departmentIds") List<Integer> departmentIds, @Param("name") String name);

    /**
     * Takes the same departmentIds and name filters as querySmartUserPages but no page, and
     * returns SmartUser entities rather than UserVo.
     */
    List<SmartUser> querySmartUsers(@Param("departmentIds") List<Integer> departmentIds, @Param("name") String name);
    /**
     * 分页查询用户用户成绩vo
     * @param page 分页参数
     * @param userId id
     */
    IPage<GradeVo> querySmartSecordPage(IPage<GradeVo> page, @Param("name") String name, @Param("userId") Integer userId);

    /**
     * Takes only the page, so no filter can narrow the result.
     */
    IPage<UserDeleteVo> queryUserDeletePage(IPage<UserDeleteVo> page);

    /**
     * 分页预警用户信息
     * @param page 分页参数
     * @param name 要查询的用户姓名
     */
    IPage<WarningUserDto> warningUserList(Page<UserVo> page, @Param("name") String name);
     /**
      * Unpaged counterpart of warningUserList, with no name filter.
      */
     List<WarningUserDto> warningPushList();

    /**
     * 查询亲属卡片
     */
    List<AffiliateParentVo> queryAffiliateParents(@Param("userId") Integer userId);

    /**
     * 查询全部亲属卡片
     */
    List<SmartUser> getAffiliateList(@Param("id") Integer id);

    /**
     * Returns a single object, so MyBatis throws if the query matches more than one row.
     */
    SmartUserVo querySmartUserById(@Param("userId") Integer userId);

    /**
     * The whole list is bound under the name list, and the int result is the row count the
     * statement reports.
     */
    int deleteUserBatch(@Param("list")List<deleteUserVo> idList);

    SmartStudentVo querySmartStudentById(@Param("userId") Integer userId);

    /**
     * Takes affiliate as one String, while insertSmartUserRequest carries affiliate as a list.
     */
    List<SmartUser> getAffiliateUser(@Param("affiliate") String affiliate);
}
