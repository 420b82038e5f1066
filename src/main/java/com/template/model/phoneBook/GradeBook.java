/*
 * A grade in the address book together with its classes.
 */
package com.template.model.phoneBook;

import lombok.Data;

import java.util.List;

/**
 * 通讯录: 年级
 */
@Data
public class GradeBook {
    private String gradeName;
    private List<ClassBook> classBookList;
}
