/*
 * Describes one POST call to the Seewo batch-remove-class-masters path, with a
 * TeacherServiceBatchRemoveClassMastersParam as its body model and
 * TeacherServiceBatchRemoveClassMastersResult as the result type.
 */
package com.template.model.seewo;

import com.seewo.open.sdk.OpenApiRequest;

/**
 * 希沃: 批量移除班主任: 请求
 */
public class TeacherServiceBatchRemoveClassMastersRequest extends OpenApiRequest<TeacherServiceBatchRemoveClassMastersParam, TeacherServiceBatchRemoveClassMastersResult> {

    /**
     * Every instance targets the same fixed endpoint, and only the parameter object passed in
     * varies.
     */
    public TeacherServiceBatchRemoveClassMastersRequest(TeacherServiceBatchRemoveClassMastersParam param) {
        setBizModel(param);
        setServerUrl("https://openapi.seewo.com");
        setPath("/seewo-yunban-api/teacher-service/batch-remove-class-masters");
        setHttpMethod("POST");
    }

    @Override
    public Class<TeacherServiceBatchRemoveClassMastersResult> getResponseClass() {
        return TeacherServiceBatchRemoveClassMastersResult.class;
    }

    @Override
    public Class<?> getDomainClass() {
        return TeacherServiceBatchRemoveClassMastersParam.class;
    }
}
