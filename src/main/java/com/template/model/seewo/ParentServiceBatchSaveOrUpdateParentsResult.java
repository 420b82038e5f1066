/*
 * Response to the batch parent save. The constructor parses it with fastjson into a code and a
 * message only, and fastjson ignores any other field in the body by default.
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
 * 希沃: 批量新增或修改学生家长: 结果, 应答体解析到 responseBody
 */
@Getter
@Setter
@ToString
public class ParentServiceBatchSaveOrUpdateParentsResult extends OpenApiResult {
    /**
     * A setter exists as well, so callers can replace the parsed body.
     */
    private ResponseBody responseBody;

    public ParentServiceBatchSaveOrUpdateParentsResult(HttpResponse response) {
        super(response);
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
