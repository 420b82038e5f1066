/*
 * Department row whose parentId links departments into a tree with 0 at the root.
 */
package com.template.model.pojo;

import lombok.Data;

/**
 * 部门
 */
@Data
public class SmartDepartment {
    private Integer id;
    /** 上级部门, 0 为根 */
    private Integer parentId;
    private String name;
    /** 百胜部门编号 */
    private String bsDepartmentNo;
    private Integer deleted;
}
