/*
 * Query for a school's leave records over a date range, fetched one page at a time. The date
 * bounds are yyyy-MM-dd text under requestBody.query, and page and pageSize choose the slice.
 */
package com.template.model.seewo;

import com.seewo.open.sdk.OpenApiParam;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
public class PersonalLeaveListSchoolPeriodRecordsParam extends OpenApiParam {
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
        /** yyyy-MM-dd */
        private String startDate;
        private String endDate;
        private Integer page;
        private Integer pageSize;
    }
}
