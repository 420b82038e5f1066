/*
 * Builds the Seewo request that removes parent links from one student. The nesting runs
 * requestBody, then a query naming the app, school, student code and the phone numbers of the
 * parents to remove.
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
 * 希沃: 按条件解除学生与家长的关系: 请求参数
 */
@Getter
@Setter
@ToString
public class ParentServiceRemoveStudentParentConditionParam extends OpenApiParam {
    private JSONRequestBody requestBody;

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class JSONRequestBody {
        private ThirdRemoveStudentParentQuery query;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ThirdRemoveStudentParentQuery {
        private String appId;
        private String schoolUid;
        private String studentCode;
        /**
         * The parents are identified only by phone number.
         */
        private List<String> parentPhones;
    }
}
