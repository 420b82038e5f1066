/*
 * Describes one POST call to the Seewo batch-remove-teachers path, with a
 * TeacherServiceBatchRemoveTeachersParam whose query lists teachers by phone.
 */
package com.template.model.seewo;

import com.seewo.open.sdk.OpenApiRequest;

/**
 * 希沃: 批量删除教师: 请求
 */
public class TeacherServiceBatchRemoveTeachersRequest extends OpenApiRequest<TeacherServiceBatchRemoveTeachersParam, TeacherServiceBatchRemoveTeachersResult> {

    /**
     * Only the parameter object varies between instances, while server URL, path and method are
     * fixed.
     */
    public TeacherServiceBatchRemoveTeachersRequest(TeacherServiceBatchRemoveTeachersParam param) {
        setBizModel(param);
        setServerUrl("https://openapi.seewo.com");
        setPath("/seewo-yunban-api/teacher-service/batch-remove-teachers");
        setHttpMethod("POST");
    }

    @Override
    public Class<TeacherServiceBatchRemoveTeachersResult> getResponseClass() {
        return TeacherServiceBatchRemoveTeachersResult.class;
    }

    @Override
    public Class<?> getDomainClass() {
        return TeacherServiceBatchRemoveTeachersParam.class;
    }
}
