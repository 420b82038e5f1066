package com.template.model.tongji;

import lombok.Data;

/**
 * 统计行: 名称 + 数值(小数)
 */
@Data
public class TjFloat {
    private String name;
    private Double num;
}
