/*
 * Request parameters for the batch face-photo save. requestBody wraps a JSONRequestBody, and its
 * query carries one batch scoped by app, unit and user type. PhotoServiceSavePhotosRequest takes
 * this object as its business model.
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
 * 希沃: 批量保存人脸照片: 请求参数
 */
@Getter
@Setter
@ToString
public class PhotoServiceSavePhotosParam extends OpenApiParam {
    private JSONRequestBody requestBody;

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class JSONRequestBody {
        private ThirdSavePhotoBatchQuery query;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ThirdSavePhotoBatchQuery {
        private String appId;
        private String unitUid;
        private Integer userType;
        /**
         * One entry per user, each pairing a photo URL with a user code.
         */
        private List<ThirdSavePhotoQuery> photoList;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ThirdSavePhotoQuery {
        private String photoUrl;
        private String userCode;
    }
}
