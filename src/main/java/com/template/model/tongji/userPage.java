/*
 * One row of the dashboard user list, which carries the department name rather than its id.
 */
package com.template.model.tongji;

import lombok.Data;

/**
 * 驾驶舱用户分页行
 */
@Data
public class userPage {
    private Integer id;
    private String name;
    private String cardNo;
    private String phone;
    /** 身份: 1 家长 2 学生 3 教师 */
    private Integer identityId;
    private String departmentName;
}
