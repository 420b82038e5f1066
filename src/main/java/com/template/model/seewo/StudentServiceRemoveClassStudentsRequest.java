/*
 * Describes one POST call to the Seewo remove-class-students path.
 * StudentServiceRemoveClassStudentsResult parses its response, and that constructor reads the body
 * into a code and a message.
 */
package com.template.model.seewo;

import com.seewo.open.sdk.OpenApiRequest;

/**
 * 希沃: 移除班级学生: 请求
 */
public class StudentServiceRemoveClassStudentsRequest extends OpenApiRequest<StudentServiceRemoveClassStudentsParam, StudentServiceRemoveClassStudentsResult> {

    /**
     * Every instance targets the same fixed endpoint, and only the body model varies.
     */
    public StudentServiceRemoveClassStudentsRequest(StudentServiceRemoveClassStudentsParam param) {
        setBizModel(param);
        setServerUrl("https://openapi.seewo.com");
        setPath("/seewo-yunban-api/student-service/remove-class-students");
        setHttpMethod("POST");
    }

    @Override
    public Class<StudentServiceRemoveClassStudentsResult> getResponseClass() {
        return StudentServiceRemoveClassStudentsResult.class;
    }

    @Override
    public Class<?> getDomainClass() {
        return StudentServiceRemoveClassStudentsParam.class;
    }
}
