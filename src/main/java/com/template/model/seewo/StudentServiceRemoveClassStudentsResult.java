/*
 * Result of the remove-class-students call. The constructor hands the HTTP response to
 * OpenApiResult, then parses the body text with fastjson into a ResponseBody holding code and
 * message.
 */
package com.template.model.seewo;

import com.alibaba.fastjson.JSON;
import com.seewo.open.sdk.HttpResponse;
import com.seewo.open.sdk.OpenApiResult;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 希沃: 移除班级学生: 结果, 应答体解析到 responseBody
 */
@Getter
@Setter
@ToString
public class StudentServiceRemoveClassStudentsResult extends OpenApiResult {
    private ResponseBody responseBody;

    public StudentServiceRemoveClassStudentsResult(HttpResponse response) {
        super(response);
        // Parsing happens at once, so a body that is not valid JSON makes the constructor throw.
        this.responseBody = JSON.parseObject(getBody(), ResponseBody.class);
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ResponseBody {
        private String code;
        private String message;
    }
}
