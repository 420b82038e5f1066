/*
 * Declares upload and delete-by-name for files, as a plain interface without the IService CRUD
 * set.
 */
package com.template.services;

import org.springframework.web.multipart.MultipartFile;

/**
 * 文件上传服务
 */
public interface SmartUploadService {

    /** 上传文件, 返回逗号分隔的访问地址 */
    String upload(MultipartFile[] files);

    void deleteByFileName(String fileName);
}
