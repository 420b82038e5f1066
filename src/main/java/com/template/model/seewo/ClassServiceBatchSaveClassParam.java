/*
 * Input for Seewo's batch class save. requestBody.query names the app and the school uid and lists
 * the classes, each given by stage code, class number, name, grade and entry year. Every nested
 * class offers a builder.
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
 * 希沃 班级服务-批量保存班级 入参
 */
@Getter
@Setter
@ToString
public class ClassServiceBatchSaveClassParam extends OpenApiParam {
    private JSONRequestBody requestBody;

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class JSONRequestBody {
        private ClassSaveQuery query;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ClassSaveQuery {
        private String appId;
        // 学校uid
        private String schoolUid;
        /**
         * Holds one ClassInfo for each class sent in the single call.
         */
        private List<ClassInfo> classList;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ClassInfo {
        // 学段编码
        private String stageCode;
        // 班级序号
        private Integer clazz;
        // 班级名称
        private String nickName;
        // 年级
        private Integer grade;
        // 入学年份
        private Integer gradeYear;
    }
}
