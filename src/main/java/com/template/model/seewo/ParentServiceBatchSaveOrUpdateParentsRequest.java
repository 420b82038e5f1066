/*
 * Binds the batch save-or-update parents parameters to a fixed Seewo host and path sent by POST.
 * It tells the SDK to build ParentServiceBatchSaveOrUpdateParentsResult from the response.
 */
package com.template.model.seewo;

import com.seewo.open.sdk.OpenApiRequest;

/**
 * 希沃: 批量新增或修改学生家长: 请求
 */
public class ParentServiceBatchSaveOrUpdateParentsRequest extends OpenApiRequest<ParentServiceBatchSaveOrUpdateParentsParam, ParentServiceBatchSaveOrUpdateParentsResult> {

    public ParentServiceBatchSaveOrUpdateParentsRequest(ParentServiceBatchSaveOrUpdateParentsParam param) {
        setBizModel(param);
        setServerUrl("https://openapi.seewo.com");
        setPath("/seewo-yunban-api/parent-service/batch-save-or-update-parents");
        setHttpMethod("POST");
    }

    @Override
    public Class<ParentServiceBatchSaveOrUpdateParentsResult> getResponseClass() {
        return ParentServiceBatchSaveOrUpdateParentsResult.class;
    }

    @Override
    public Class<?> getDomainClass() {
        // Names the param class the SDK treats as this request's domain model.
        return ParentServiceBatchSaveOrUpdateParentsParam.class;
    }
}
