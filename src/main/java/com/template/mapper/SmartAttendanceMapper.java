/*
 * Adds one custom query, getGroup, to the inherited SmartAttendance CRUD; it returns a plain list
 * of integers.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.pojo.SmartAttendance;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * <p>
 *  Mapper 接口
 * </p>
 *
 */
@Repository
public interface SmartAttendanceMapper extends BaseMapper<SmartAttendance> {
    List<Integer> getGroup();
}
