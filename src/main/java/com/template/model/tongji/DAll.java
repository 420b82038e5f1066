/*
 * Holds water or power usage for yesterday and for the month so far.
 */
package com.template.model.tongji;

import lombok.Data;

/**
 * 水/电: 昨日用量、本月累计用量
 */
@Data
public class DAll {
    private Double yesterdayNum;
    private Double monthNum;
}
