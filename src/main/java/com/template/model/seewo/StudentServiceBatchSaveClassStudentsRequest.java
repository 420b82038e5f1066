/*
 * Describes one POST call to the Seewo batch-save-class-students path, with a
 * StudentServiceBatchSaveClassStudentsParam as its body model.
 */
package com.template.model.seewo;

import com.seewo.open.sdk.OpenApiRequest;

/**
 * 希沃: 批量添加班级学生: 请求
 */
public class StudentServiceBatchSaveClassStudentsRequest extends OpenApiRequest<StudentServiceBatchSaveClassStudentsParam, StudentServiceBatchSaveClassStudentsResult> {

    /**
     * Sets the body model first, then the fixed server URL, path and HTTP method, so every
     * instance targets the same endpoint.
     */
    public StudentServiceBatchSaveClassStudentsRequest(StudentServiceBatchSaveClassStudentsParam param) {
        setBizModel(param);
        setServerUrl("https://openapi.seewo.com");
        setPath("/seewo-yunban-api/student-service/batch-save-class-students");
        setHttpMethod("POST");
    }

    @Override
    public Class<StudentServiceBatchSaveClassStudentsResult> getResponseClass() {
        return StudentServiceBatchSaveClassStudentsResult.class;
    }

    /**
     * Reports the parameter class as the domain type.
     */
    @Override
    public Class<?> getDomainClass() {
        return StudentServiceBatchSaveClassStudentsParam.class;
    }
}
