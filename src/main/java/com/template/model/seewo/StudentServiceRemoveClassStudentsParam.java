/*
 * Request parameters for removing students from one class. requestBody wraps a JSONRequestBody,
 * and its query names the app, school and class. StudentServiceRemoveClassStudentsRequest sends
 * it.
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
 * 希沃: 移除班级学生: 请求参数
 */
@Getter
@Setter
@ToString
public class StudentServiceRemoveClassStudentsParam extends OpenApiParam {
    private JSONRequestBody requestBody;

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class JSONRequestBody {
        private UnbindStudentQuery query;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class UnbindStudentQuery {
        private String appId;
        private String schoolUid;
        private String classUid;
        /**
         * Students are picked by code alone, unlike the save call, which sends full StudentInfo
         * entries.
         */
        private List<String> studentCodes;
    }
}
