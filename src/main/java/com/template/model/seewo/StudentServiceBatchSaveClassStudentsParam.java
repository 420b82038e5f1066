/*
 * Request parameters for adding students to one class in bulk. requestBody wraps a
 * JSONRequestBody, and its query names the app, school and class and lists the students.
 * StudentServiceBatchSaveClassStudentsRequest sends it as its business model.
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
 * 希沃: 批量添加班级学生: 请求参数
 */
@Getter
@Setter
@ToString
public class StudentServiceBatchSaveClassStudentsParam extends OpenApiParam {
    private JSONRequestBody requestBody;

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class JSONRequestBody {
        private StudentSaveQuery query;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class StudentSaveQuery {
        private String appId;
        private String schoolUid;
        private String classUid;
        /**
         * One StudentInfo per student, each with code, name, gender and phone.
         */
        private List<StudentInfo> students;
        /**
         * A boxed Boolean, so it may be left null when unset.
         */
        private Boolean inPlaceOld;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class StudentInfo {
        private String studentCode;
        private String studentName;
        private Integer gender;
        private String phone;
    }
}
