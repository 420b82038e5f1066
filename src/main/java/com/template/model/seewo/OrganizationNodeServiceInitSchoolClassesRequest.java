/*
 * Binds the init-school-classes parameters to a fixed Seewo host and path sent by POST. It names
 * the result class the SDK builds from the response and the param class of the request.
 */
package com.template.model.seewo;

import com.seewo.open.sdk.OpenApiRequest;

/**
 * 希沃 组织节点服务-初始化学校班级节点 请求
 */
public class OrganizationNodeServiceInitSchoolClassesRequest extends OpenApiRequest<OrganizationNodeServiceInitSchoolClassesParam, OrganizationNodeServiceInitSchoolClassesResult> {

    public OrganizationNodeServiceInitSchoolClassesRequest(OrganizationNodeServiceInitSchoolClassesParam param) {
        // Attaches the param object as this request's business payload.
        setBizModel(param);
        setServerUrl("https://openapi.seewo.com");
        setPath("/seewo-yunban-api/organization-node-service/init-school-classes");
        setHttpMethod("POST");
    }

    @Override
    public Class<OrganizationNodeServiceInitSchoolClassesResult> getResponseClass() {
        return OrganizationNodeServiceInitSchoolClassesResult.class;
    }

    @Override
    public Class<?> getDomainClass() {
        return OrganizationNodeServiceInitSchoolClassesParam.class;
    }
}
