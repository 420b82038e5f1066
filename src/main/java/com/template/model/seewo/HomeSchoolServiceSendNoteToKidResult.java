/*
 * Response to the send-note call. The constructor parses it with fastjson into a code, a message
 * and the new note id.
 */
package com.template.model.seewo;

import com.alibaba.fastjson.JSON;
import com.seewo.open.sdk.HttpResponse;
import com.seewo.open.sdk.OpenApiResult;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 希沃家校服务: 给学生发送家校留言 出参
 */
public class HomeSchoolServiceSendNoteToKidResult extends OpenApiResult {

    private ResponseBody responseBody;

    public HomeSchoolServiceSendNoteToKidResult(HttpResponse response) {
        super(response);
        // A malformed body makes the constructor throw, so no result object is built.
        this.responseBody = JSON.parseObject(getBody(), ResponseBody.class);
    }

    public ResponseBody getResponseBody() {
        return responseBody;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ResponseBody {
        private String code;
        private String message;
        // 留言id
        private String data;
    }
}
