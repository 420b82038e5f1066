/*
 * Decrypted time group reply whose data is the list of groups, and other keys are ignored.
 */
package com.template.model.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

/**
 * 百胜时间组查询应答 data 解密后的内容
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BsTimeGroupNoVo {
    private List<BsTimeGroupNoListVo> data;
}
