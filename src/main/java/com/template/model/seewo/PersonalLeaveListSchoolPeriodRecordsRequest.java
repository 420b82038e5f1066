/*
 * Describes one call to the open API. The constructor stores the param as the business model and
 * fixes the host, path and POST method. The two overrides report the class to build from the reply
 * and the param class used as the domain type.
 */
package com.template.model.seewo;

import com.seewo.open.sdk.OpenApiRequest;

public class PersonalLeaveListSchoolPeriodRecordsRequest extends OpenApiRequest<PersonalLeaveListSchoolPeriodRecordsParam, PersonalLeaveListSchoolPeriodRecordsResult> {

    public PersonalLeaveListSchoolPeriodRecordsRequest(PersonalLeaveListSchoolPeriodRecordsParam param) {
        setBizModel(param);
        setServerUrl("https://openapi.seewo.com");
        setPath("/seewo-yunban-api/personal-leave/list-school-period-records");
        setHttpMethod("POST");
    }

    @Override
    public Class<PersonalLeaveListSchoolPeriodRecordsResult> getResponseClass() {
        return PersonalLeaveListSchoolPeriodRecordsResult.class;
    }

    @Override
    public Class<?> getDomainClass() {
        return PersonalLeaveListSchoolPeriodRecordsParam.class;
    }
}
