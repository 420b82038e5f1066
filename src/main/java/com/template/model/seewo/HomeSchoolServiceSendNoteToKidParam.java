/*
 * Input for sending a home-school note to a student on Seewo. The query gives the school, the
 * parent's phone as sender, the student number, the note type and text, and whether an unknown
 * sender is registered automatically.
 */
package com.template.model.seewo;

import com.seewo.open.sdk.OpenApiParam;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 希沃家校服务: 给学生发送家校留言 入参
 */
@Data
public class HomeSchoolServiceSendNoteToKidParam extends OpenApiParam {

    private RequestBody requestBody;

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class RequestBody {
        private Query query;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Query {
        private String appId;
        // 学校uid
        private String schoolUid;
        // 发送人(家长)手机号
        private String senderPhone;
        // 学生学号
        private String studentCode;
        // 留言类型 1文字
        private Integer type;
        // 留言内容
        private String content;
        // 发送人不存在时是否自动注册 0否
        private Integer autoRegister;
    }
}
