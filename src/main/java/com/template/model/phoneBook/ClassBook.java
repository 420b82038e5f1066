/*
 * A class in the address book together with its students.
 */
package com.template.model.phoneBook;

import lombok.Data;

import java.util.List;

/**
 * 通讯录: 班级
 */
@Data
public class ClassBook {
    private String className;
    private List<BookUser> bookUserList;
}
