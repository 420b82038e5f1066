/*
 * Binds the parameters for removing student-parent links by condition to a fixed Seewo host and
 * path sent by POST. It names the result class the SDK builds from the response.
 */
package com.template.model.seewo;

import com.seewo.open.sdk.OpenApiRequest;

/**
 * 希沃: 按条件解除学生与家长的关系: 请求
 */
public class ParentServiceRemoveStudentParentConditionRequest extends OpenApiRequest<ParentServiceRemoveStudentParentConditionParam, ParentServiceRemoveStudentParentConditionResult> {

    public ParentServiceRemoveStudentParentConditionRequest(ParentServiceRemoveStudentParentConditionParam param) {
        setBizModel(param);
        setServerUrl("https://openapi.seewo.com");
        setPath("/seewo-yunban-api/parent-service/remove-student-parent-condition");
        setHttpMethod("POST");
    }

    @Override
    public Class<ParentServiceRemoveStudentParentConditionResult> getResponseClass() {
        return ParentServiceRemoveStudentParentConditionResult.class;
    }

    @Override
    public Class<?> getDomainClass() {
        // Names the param type the SDK uses as this request's domain model.
        return ParentServiceRemoveStudentParentConditionParam.class;
    }
}
