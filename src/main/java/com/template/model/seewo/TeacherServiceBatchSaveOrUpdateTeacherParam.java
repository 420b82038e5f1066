/*
 * Request parameters for adding or editing teachers of one school in bulk. requestBody wraps a
 * JSONRequestBody, and its query names the app and school and lists the teachers.
 * TeacherServiceBatchSaveOrUpdateTeacherRequest sends it as its body model.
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
 * 希沃: 批量新增或修改教师: 请求参数
 */
@Getter
@Setter
@ToString
public class TeacherServiceBatchSaveOrUpdateTeacherParam extends OpenApiParam {
    private JSONRequestBody requestBody;

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class JSONRequestBody {
        private SaveOrUpdateTeacherBatchQuery query;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SaveOrUpdateTeacherBatchQuery {
        private String appId;
        private String schoolUid;
        /**
         * One SaveOrUpdateTeacherQuery per teacher.
         */
        private List<SaveOrUpdateTeacherQuery> teachers;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SaveOrUpdateTeacherQuery {
        private String account;
        private String name;
        /**
         * accountType is a String here, unlike the Integer userType of the photo call.
         */
        private String accountType;
        private String teacherCode;
        private String photoUrl;
    }
}
