/*
 * Describes one POST call to the Seewo batch-set-class-masters path. It is the counterpart of
 * TeacherServiceBatchRemoveClassMastersRequest and has its own parameter and result classes.
 */
package com.template.model.seewo;

import com.seewo.open.sdk.OpenApiRequest;

/**
 * 希沃: 批量设置班主任: 请求
 */
public class TeacherServiceBatchSetClassMastersRequest extends OpenApiRequest<TeacherServiceBatchSetClassMastersParam, TeacherServiceBatchSetClassMastersResult> {

    /**
     * Every instance targets the same fixed endpoint, and only the parameter object varies.
     */
    public TeacherServiceBatchSetClassMastersRequest(TeacherServiceBatchSetClassMastersParam param) {
        setBizModel(param);
        setServerUrl("https://openapi.seewo.com");
        setPath("/seewo-yunban-api/teacher-service/batch-set-class-masters");
        setHttpMethod("POST");
    }

    @Override
    public Class<TeacherServiceBatchSetClassMastersResult> getResponseClass() {
        return TeacherServiceBatchSetClassMastersResult.class;
    }

    /**
     * Reports the parameter class as the domain type.
     */
    @Override
    public Class<?> getDomainClass() {
        return TeacherServiceBatchSetClassMastersParam.class;
    }
}
