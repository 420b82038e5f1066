/*
 * Plain MyBatis mapper with no inherited CRUD; its single query loads the connection parameters of
 * one data source, looked up by dsId.
 */
package com.template.mapper;

import com.template.model.pojo.SmartDataSourceJobParams;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface SmartDataSourceMapper {

    /** 数据源的连接参数 */
    SmartDataSourceJobParams getDataSourceInfo(@Param("dsId") Integer dsId);
}
