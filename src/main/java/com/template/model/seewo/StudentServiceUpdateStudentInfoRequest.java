/*
 * Describes one POST call to the Seewo update-student-info path, with a
 * StudentServiceUpdateStudentInfoParam as its body model and StudentServiceUpdateStudentInfoResult
 * as the result type.
 */
package com.template.model.seewo;

import com.seewo.open.sdk.OpenApiRequest;

/**
 * 希沃: 修改学生信息: 请求
 */
public class StudentServiceUpdateStudentInfoRequest extends OpenApiRequest<StudentServiceUpdateStudentInfoParam, StudentServiceUpdateStudentInfoResult> {

    /**
     * Server URL, path and method are fixed here, so callers set only the parameter object.
     */
    public StudentServiceUpdateStudentInfoRequest(StudentServiceUpdateStudentInfoParam param) {
        setBizModel(param);
        setServerUrl("https://openapi.seewo.com");
        setPath("/seewo-yunban-api/student-service/update-student-info");
        setHttpMethod("POST");
    }

    @Override
    public Class<StudentServiceUpdateStudentInfoResult> getResponseClass() {
        return StudentServiceUpdateStudentInfoResult.class;
    }

    @Override
    public Class<?> getDomainClass() {
        return StudentServiceUpdateStudentInfoParam.class;
    }
}
