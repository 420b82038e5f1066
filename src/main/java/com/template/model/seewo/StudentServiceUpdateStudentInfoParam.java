/*
 * Request parameters for editing one student. requestBody wraps a RequestBody, and its query
 * carries the app and school plus the student's uid, code and name.
 * StudentServiceUpdateStudentInfoRequest sends it as its business model.
 */
package com.template.model.seewo;

import com.seewo.open.sdk.OpenApiParam;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 希沃: 修改学生信息: 请求参数
 */
@Getter
@Setter
@ToString
public class StudentServiceUpdateStudentInfoParam extends OpenApiParam {
    private RequestBody requestBody;

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class RequestBody {
        /**
         * Same single-query wrapper shape as the other Seewo parameter classes.
         */
        private Query query;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Query {
        private String appId;
        private String schoolUid;
        private String studentUid;
        private String studentCode;
        private String studentName;
    }
}
