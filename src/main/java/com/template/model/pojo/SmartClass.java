/*
 * Class row linked to its grade, with the codes used by two external systems.
 */
package com.template.model.pojo;

import lombok.Data;

/**
 * 班级
 */
@Data
public class SmartClass {
    private Integer id;
    private Integer gradeId;
    private String name;
    private Integer classNo;
    /** 希沃班级uid */
    private String classUid;
    /** 百胜班级编号 */
    private String bsClassNo;
    private Integer deleted;
}
