/*
 * Request parameters for listing one class's attendance records on a given date for one attendance
 * event. The values sit under requestBody and then query, next to the app id, school uid, grade,
 * class uid and attendance type, and each nested class has a builder.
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
public class AttendanceServiceListAttendClassRecordsParam extends OpenApiParam {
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
        private String eventId;
        /** yyyy-MM-dd */
        private String attendDate;
        private Integer grade;
        private String classUid;
        private Integer attendType;
    }
}
