/*
 * Binds the batch class save parameters to a fixed Seewo host and path sent by POST. It also tells
 * the SDK which class to build the response into and which class is the param.
 */
package com.template.model.seewo;

import com.seewo.open.sdk.OpenApiRequest;

/**
 * 希沃 班级服务-批量保存班级 请求
 */
public class ClassServiceBatchSaveClassRequest extends OpenApiRequest<ClassServiceBatchSaveClassParam, ClassServiceBatchSaveClassResult> {

    public ClassServiceBatchSaveClassRequest(ClassServiceBatchSaveClassParam param) {
        // Attaches the param object as this request's business payload.
        setBizModel(param);
        setServerUrl("https://openapi.seewo.com");
        setPath("/seewo-yunban-api/class-service/batch-save-class");
        setHttpMethod("POST");
    }

    @Override
    public Class<ClassServiceBatchSaveClassResult> getResponseClass() {
        return ClassServiceBatchSaveClassResult.class;
    }

    @Override
    public Class<?> getDomainClass() {
        return ClassServiceBatchSaveClassParam.class;
    }
}
