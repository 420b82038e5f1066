package com.template.model.vo;

/**
 * 部门树节点(仅作为 SmartUserController.QueryDepartmentTreeRecords 的返回类型)
 */
public class DepartmentTreeVo {
}
