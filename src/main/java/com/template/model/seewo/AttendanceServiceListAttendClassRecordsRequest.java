/*
 * Binds AttendanceServiceListAttendClassRecordsParam to the Seewo class-attendance records
 * endpoint as a POST request and declares AttendanceServiceListAttendClassRecordsResult as the
 * type of its response.
 */
package com.template.model.seewo;

import com.seewo.open.sdk.OpenApiRequest;

public class AttendanceServiceListAttendClassRecordsRequest extends OpenApiRequest<AttendanceServiceListAttendClassRecordsParam, AttendanceServiceListAttendClassRecordsResult> {

    /**
     * The constructor sets payload, host, path and method together, so the request can be sent
     * right after construction.
     */
    public AttendanceServiceListAttendClassRecordsRequest(AttendanceServiceListAttendClassRecordsParam param) {
        setBizModel(param);
        setServerUrl("https://openapi.seewo.com");
        setPath("/seewo-yunban-api/attendance-service/list-attend-class-records");
        setHttpMethod("POST");
    }

    @Override
    public Class<AttendanceServiceListAttendClassRecordsResult> getResponseClass() {
        return AttendanceServiceListAttendClassRecordsResult.class;
    }

    @Override
    public Class<?> getDomainClass() {
        return AttendanceServiceListAttendClassRecordsParam.class;
    }
}
