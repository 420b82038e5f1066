/*
 * One class row for paging, with the local grade id and name plus the keys of the two outside
 * systems.
 */
package com.template.model.vo;

import lombok.Data;

/**
 * 班级分页数据
 */
@Data
public class SmartClassPageVo {
    private Integer id;
    private Integer gradeId;
    // 年级名称
    private String gradeStr;
    // 希沃班级uid
    private String classUid;
    private String name;
    private Integer classNo;
    // 百胜班级编号
    private String bsClassNo;
}
