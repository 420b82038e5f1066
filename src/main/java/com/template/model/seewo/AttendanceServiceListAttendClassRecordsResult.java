/*
 * Response to the class attendance record query. The constructor parses the raw body with fastjson
 * into ResponseBody, whose data holds the class uid and one record per student attendance.
 */
package com.template.model.seewo;

import com.alibaba.fastjson.JSON;
import com.seewo.open.sdk.HttpResponse;
import com.seewo.open.sdk.OpenApiResult;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

import java.util.List;

public class AttendanceServiceListAttendClassRecordsResult extends OpenApiResult {
    private ResponseBody responseBody;

    public AttendanceServiceListAttendClassRecordsResult(HttpResponse response) {
        super(response);
        // A malformed body makes the constructor throw, so no result object is built.
        this.responseBody = JSON.parseObject(getBody(), ResponseBody.class);
    }

    public ResponseBody getResponseBody() {
        return responseBody;
    }

    @Override
    public String toString() {
        // Returns the raw body text, not the parsed fields.
        return getBody();
    }

    /**
     * lombok.Data is written fully qualified because a nested class in this file is itself named
     * Data and would otherwise clash with the annotation.
     */
    @lombok.Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ResponseBody {
        private String code;
        private String message;
        private Data data;
    }

    @lombok.Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Data {
        private String classUid;
        private List<RecordsItem> records;
    }

    /** 一个学生的一次考勤 */
    @lombok.Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class RecordsItem {
        private String userUid;
        private String userName;
        private String studentCode;
        /** HH:mm:ss */
        private String attendTime;
        private Integer status;
    }
}
