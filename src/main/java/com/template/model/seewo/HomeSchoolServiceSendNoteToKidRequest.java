/*
 * Binds HomeSchoolServiceSendNoteToKidParam to the Seewo home-school note endpoint as a POST
 * request with its result type.
 */
package com.template.model.seewo;

import com.seewo.open.sdk.OpenApiRequest;

/**
 * 希沃家校服务: 给学生发送家校留言 请求
 */
public class HomeSchoolServiceSendNoteToKidRequest extends OpenApiRequest<HomeSchoolServiceSendNoteToKidParam, HomeSchoolServiceSendNoteToKidResult> {

    public HomeSchoolServiceSendNoteToKidRequest(HomeSchoolServiceSendNoteToKidParam param) {
        setBizModel(param);
        setServerUrl("https://openapi.seewo.com");
        // This path sits directly under the host, without the seewo-yunban-api prefix that the
        // attendance requests use.
        setPath("/home-school-service/send-note-to-kid");
        setHttpMethod("POST");
    }

    @Override
    public Class<HomeSchoolServiceSendNoteToKidResult> getResponseClass() {
        return HomeSchoolServiceSendNoteToKidResult.class;
    }

    @Override
    public Class<?> getDomainClass() {
        return HomeSchoolServiceSendNoteToKidParam.class;
    }
}
