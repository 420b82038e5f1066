package com.template.model.seewo;

import com.alibaba.fastjson.JSON;
import com.seewo.open.sdk.HttpResponse;
import com.seewo.open.sdk.OpenApiResult;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * Page of leave records from Seewo. The constructor parses the body with fastjson into
 * ResponseBody, whose Data holds the total count, the page, the page size and that page's records.
 */
public class PersonalLeaveListSchoolPeriodRecordsResult extends OpenApiResult {
    private ResponseBody responseBody;

    public PersonalLeaveListSchoolPeriodRecordsResult(HttpResponse response) {
        super(response);
        // A malformed body makes the constructor throw, so no result object is built.
        this.responseBody = JSON.parseObject(getBody(), ResponseBody.class);
    }

    public ResponseBody getResponseBody() {
        return responseBody;
    }

    @Override
    public String toString() {
        // Returns the raw body text rather than the parsed fields.
        return getBody();
    }

    /**
     * lombok.Data is fully qualified because a nested class here is named Data.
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
        /**
         * Counts every matching record, not just this page; with totalCount 45 and pageSize 20
         * there are 3 pages, the last holding 5 records.
         */
        private Integer totalCount;
        private Integer page;
        private Integer pageSize;
        /**
         * Its element type Object is the nested leave record class below, which shadows
         * java.lang.Object inside this class.
         */
        private List<Object> result;
    }

    /** 一条请假记录 */
    @lombok.Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Object {
        private String uid;
        private String userUid;
        private String userName;
        private String reason;
        /** yyyy-MM-dd HH:mm:ss */
        private String startTime;
        private String endTime;
        private String createTime;
        /** 1 待审批 2 驳回 3 通过 4 撤销 */
        private Integer leaveStatus;
        private String applyUserUid;
        private String applyUserName;
        private String applyUserPhone;
    }
}
