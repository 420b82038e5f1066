/*
 * Response to init-school-classes. The constructor parses it with fastjson, and each Node gives a
 * grade node uid with the stage name and entry year it belongs to.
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
 * 希沃 组织节点服务-初始化学校班级节点 出参
 */
@Getter
@ToString
public class OrganizationNodeServiceInitSchoolClassesResult extends OpenApiResult {
    /**
     * Getter only, so the parsed body cannot be replaced after construction.
     */
    private ResponseBody responseBody;

    public OrganizationNodeServiceInitSchoolClassesResult(HttpResponse response) {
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
        private List<Node> data;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Node {
        // 年级节点uid
        private String uid;
        private String stageName;
        private Integer gradeYear;
    }
}
