/*
 * Describes one POST call to the Seewo save-photos path, with a PhotoServiceSavePhotosParam as its
 * body model.
 */
package com.template.model.seewo;

import com.seewo.open.sdk.OpenApiRequest;

/**
 * 希沃: 批量保存人脸照片: 请求
 */
public class PhotoServiceSavePhotosRequest extends OpenApiRequest<PhotoServiceSavePhotosParam, PhotoServiceSavePhotosResult> {

    public PhotoServiceSavePhotosRequest(PhotoServiceSavePhotosParam param) {
        setBizModel(param);
        setServerUrl("https://openapi.seewo.com");
        setPath("/seewo-yunban-api/photo-service/save-photos");
        setHttpMethod("POST");
    }

    /**
     * The return type must match the second type argument above, so the response class and the
     * declared result type stay the same.
     */
    @Override
    public Class<PhotoServiceSavePhotosResult> getResponseClass() {
        return PhotoServiceSavePhotosResult.class;
    }

    @Override
    public Class<?> getDomainClass() {
        return PhotoServiceSavePhotosParam.class;
    }
}
