/*
 * Seewo open API response for one class's attendance rules of a day. The constructor parses the
 * raw body with fastjson into responseBody, which holds a code, a message and the list of rules.
 */
package com.template.model.seewo;

import com.alibaba.fastjson.JSON;
import com.seewo.open.sdk.HttpResponse;
import com.seewo.open.sdk.OpenApiResult;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

public class AttendanceRuleListEventByClazzResult extends OpenApiResult {
    private ResponseBody responseBody;

    public AttendanceRuleListEventByClazzResult(HttpResponse response) {
        super(response);
        // Parsing happens once, in the constructor; a body that is not valid JSON makes
        // construction throw.
        this.responseBody = JSON.parseObject(getBody(), ResponseBody.class);
    }

    public ResponseBody getResponseBody() {
        return responseBody;
    }

    @Override
    public String toString() {
        // Gives the raw body text rather than the parsed fields.
        return getBody();
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ResponseBody {
        private String code;
        private String message;
        private List<DataItem> data;
    }

    /** 班级当天的一条考勤规则(事件) */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class DataItem {
        private String ruleId;
        private String ruleName;
    }
}
