/*
 * Input for initializing a school's class nodes on Seewo. The query gives the school uid, the
 * campus name and a list of stage name and entry year pairs.
 */
package com.template.model.seewo;

import com.seewo.open.sdk.OpenApiParam;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 希沃 组织节点服务-初始化学校班级节点 入参
 */
@Getter
@Setter
@ToString
public class OrganizationNodeServiceInitSchoolClassesParam extends OpenApiParam {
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
        private String unitUid;
        // 校区名称
        private String campusName;
        private List<OrganizationNodeServiceInitSchoolClassesParam.Object> classList;
    }

    /**
     * Because this class is named Object, it shadows java.lang.Object inside the outer class. The
     * plain name Object there means this type, and classList spells out the qualified form.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Object {
        // 学段名称
        private String stageName;
        // 入学年份
        private Integer gradeYear;
    }
}
