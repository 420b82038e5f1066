/*
 * Request parameters for deleting teachers from one school in bulk. requestBody wraps a
 * RequestBody, and its query names the app and school. TeacherServiceBatchRemoveTeachersRequest
 * sends it as its body model.
 */
package com.template.model.seewo;

import com.seewo.open.sdk.OpenApiParam;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 希沃: 批量删除教师: 请求参数
 */
@Getter
@Setter
@ToString
public class TeacherServiceBatchRemoveTeachersParam extends OpenApiParam {
    private RequestBody requestBody;

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class RequestBody {
        private Query query;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Query {
        private String appId;
        private String schoolUid;
        /**
         * Teachers are picked by phone number, one entry per teacher.
         */
        private List<String> phones;
    }
}
