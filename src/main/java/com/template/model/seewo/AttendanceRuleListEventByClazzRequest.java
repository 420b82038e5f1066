/*
 * Binds AttendanceRuleListEventByClazzParam to the Seewo attendance-rule endpoint as a POST
 * request and names its result class.
 */
package com.template.model.seewo;

import com.seewo.open.sdk.OpenApiRequest;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AttendanceRuleListEventByClazzRequest extends OpenApiRequest<AttendanceRuleListEventByClazzParam, AttendanceRuleListEventByClazzResult> {
    /** 权限id */
    private String permissionId;

    /**
     * The constructor fills in the payload, host, path and method, so a caller only needs to build
     * the parameter object.
     */
    public AttendanceRuleListEventByClazzRequest(AttendanceRuleListEventByClazzParam param) {
        setBizModel(param);
        setServerUrl("https://openapi.seewo.com");
        setPath("/seewo-yunban-api/attendance-rule/list-event-by-clazz");
        setHttpMethod("POST");
    }

    @Override
    public Class<AttendanceRuleListEventByClazzResult> getResponseClass() {
        return AttendanceRuleListEventByClazzResult.class;
    }

    @Override
    public Class<?> getDomainClass() {
        return AttendanceRuleListEventByClazzParam.class;
    }
}
