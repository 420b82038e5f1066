/*
 * Describes one POST call to the Seewo batch-save-or-update-teacher path, with a
 * TeacherServiceBatchSaveOrUpdateTeacherParam as its body model and
 * TeacherServiceBatchSaveOrUpdateTeacherResult as the result type.
 */
package com.template.model.seewo;

import com.seewo.open.sdk.OpenApiRequest;

/**
 * 希沃: 批量新增或修改教师: 请求
 */
public class TeacherServiceBatchSaveOrUpdateTeacherRequest extends OpenApiRequest<TeacherServiceBatchSaveOrUpdateTeacherParam, TeacherServiceBatchSaveOrUpdateTeacherResult> {

    /**
     * Server URL, path and method are fixed here, so callers supply only the parameter object.
     */
    public TeacherServiceBatchSaveOrUpdateTeacherRequest(TeacherServiceBatchSaveOrUpdateTeacherParam param) {
        setBizModel(param);
        setServerUrl("https://openapi.seewo.com");
        setPath("/seewo-yunban-api/teacher-service/batch-save-or-update-teacher");
        setHttpMethod("POST");
    }

    @Override
    public Class<TeacherServiceBatchSaveOrUpdateTeacherResult> getResponseClass() {
        return TeacherServiceBatchSaveOrUpdateTeacherResult.class;
    }

    @Override
    public Class<?> getDomainClass() {
        return TeacherServiceBatchSaveOrUpdateTeacherParam.class;
    }
}
