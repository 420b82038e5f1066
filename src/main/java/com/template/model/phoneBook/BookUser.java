/*
 * A student entry in the address book, with basic contact fields and that student's parents.
 */
package com.template.model.phoneBook;

import com.template.model.pojo.SmartUser;
import lombok.Data;

import java.util.List;

/**
 * 通讯录: 学生及其家长
 */
@Data
public class BookUser {
    private Integer id;
    private String name;
    private String cardNo;
    private Integer sexId;
    private String phone;
    private String headImage;
    private List<SmartUser> userParents;
}
