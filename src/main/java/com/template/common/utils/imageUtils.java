/*
 * Downloads an image from a URL and returns its bytes Base64-encoded, with no data-URI prefix; any
 * IOException is logged as a warning and yields null, so callers must handle null.
 */
package com.template.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 图片工具
 */
public class imageUtils {

    private static Logger logger = LoggerFactory.getLogger(imageUtils.class);

    /**
     * 下载网络图片并转成Base64, 下载失败时返回null
     */
    public static String getBase64Url(String imageUrl) {
        try (InputStream in = new URL(imageUrl).openStream()) {
            return Base64.getEncoder().encodeToString(in.readAllBytes());
        } catch (IOException e) {
            logger.warn("图片下载失败：" + imageUrl + "，" + e);
            return null;
        }
    }
}
