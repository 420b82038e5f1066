package com.template.model.tongji;

import lombok.Data;

/**
 * 统计行: 名称 + 数量
 */
@Data
public class Tj {
    private String name;
    private Integer num;
}
