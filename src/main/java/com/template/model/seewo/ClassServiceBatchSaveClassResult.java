/*
 * Response to the batch class save. The constructor parses the body with fastjson into
 * ResponseBody, and each Item returns a saved class with its uid and grade uid beside the name,
 * number, grade and entry year.
 */
package com.template.model.seewo;

import com.alibaba.fastjson.JSON;
import com.seewo.open.sdk.HttpResponse;
import com.seewo.open.sdk.OpenApiResult;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 希沃 班级服务-批量保存班级 出参
 */
@Getter
@ToString
public class ClassServiceBatchSaveClassResult extends OpenApiResult {
    /**
     * Getter only, so the parsed body cannot be replaced after construction.
     */
    private ResponseBody responseBody;

    public ClassServiceBatchSaveClassResult(HttpResponse response) {
        super(response);
        this.responseBody = JSON.parseObject(getBody(), ResponseBody.class);
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ResponseBody {
        private String code;
        private String message;
        private List<Item> data;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Item {
        // 班级uid
        private String uid;
        // 年级uid
        private String gradeUid;
        private String nickName;
        private Integer clazz;
        private Integer grade;
        private Integer gradeYear;
    }
}
