/*
 * Stores uploaded multipart files in a Tencent COS bucket and removes them again. upload builds
 * its own COS client from CosConfig on each call, puts every file under the excelModel folder with
 * a public-read ACL, and joins the resulting URLs with commas. deleteByFileName uses the injected
 * client. Both build the object key through getFilePath, so a file is deleted by passing the same
 * original name it was uploaded with.
 */
package com.template.services.impl;

import cn.hutool.core.util.StrUtil;

import com.qcloud.cos.COSClient;
import com.qcloud.cos.ClientConfig;
import com.qcloud.cos.auth.BasicCOSCredentials;
import com.qcloud.cos.auth.COSCredentials;
import com.qcloud.cos.model.CannedAccessControlList;
import com.qcloud.cos.model.ObjectMetadata;
import com.qcloud.cos.model.PutObjectRequest;
import com.qcloud.cos.region.Region;
import com.template.common.utils.TimeExchange;
import com.template.config.CosConfig;
import com.template.services.SmartUploadService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 *  文件上传服务。
 *
 */
@Service
public class SmartUploadServiceImpl implements SmartUploadService {

    private static Logger logger = LoggerFactory.getLogger(SmartUploadServiceImpl.class);


    /**
     * Injected client; in this class only deleteByFileName uses it, because upload creates and
     * shuts down its own.
     */
    @Resource
    private COSClient cosClient;

    /**
     * Supplies credentials, region, endpoint setup, bucket name and the URL prefix joined to each
     * object key.
     */
    @Resource
    private CosConfig cosConfig;

    /**
     *  文件上传
     */
    @Override
    public String upload(MultipartFile[] files){
        COSCredentials cred = new BasicCOSCredentials(cosConfig.getSecretId(), cosConfig.getSecretKey());
        Region region = new Region(cosConfig.getRegion());
        ClientConfig clientConfig = new ClientConfig(region);
        cosConfig.useEndpoint(clientConfig);
        // A fresh client per call; the finally block shuts it down whether the loop finishes or an
        // IOException ends it.
        COSClient cosClientU = new COSClient(cred, clientConfig);
        String response = null;
        // Collects "url," per file; with no files it stays empty and the method returns an empty
        // string.
        String res = "";
        try{
            for(MultipartFile file : files){
                // The numbered timestamp logs only trace progress between steps and do not affect
                // the upload.
                logger.info("运行时间1："+ TimeExchange.DateToString(new Date()));
                String originalFileName = file.getOriginalFilename();
                logger.info("运行时间2："+ TimeExchange.DateToString(new Date()));
                InputStream inputStream = null;
                logger.info("运行时间3："+ TimeExchange.DateToString(new Date()));
                inputStream = file.getInputStream();
                logger.info("运行时间4："+ TimeExchange.DateToString(new Date()));
                // Key example: "report.xlsx" becomes "excelModel/report.xlsx", so a second file
                // with the same name overwrites the first object.
                String filePath = getFilePath(originalFileName,"excelModel");
                logger.info("运行时间5："+ TimeExchange.DateToString(new Date()));
                String bucketName = cosConfig.getBucketName();
                logger.info("运行时间6："+ TimeExchange.DateToString(new Date()));
                ObjectMetadata objectMetadata = new ObjectMetadata();
                logger.info("运行时间7："+ TimeExchange.DateToString(new Date()));
                // The length and type come from the multipart part, so the SDK knows the stream
                // size before sending.
                objectMetadata.setContentLength(file.getSize());
                logger.info("运行时间8："+ TimeExchange.DateToString(new Date()));
                objectMetadata.setContentType(file.getContentType());
                logger.info("运行时间9："+ TimeExchange.DateToString(new Date()));
                PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, filePath, inputStream, objectMetadata);
                // Makes each stored object publicly readable, which the returned plain URL relies
                // on.
                putObjectRequest.setCannedAcl(CannedAccessControlList.PublicRead);
                logger.info("运行时间10："+ TimeExchange.DateToString(new Date()));
                cosClientU.putObject(putObjectRequest);
                logger.info("运行时间11："+ TimeExchange.DateToString(new Date()));
                logger.info("运行时间12："+ TimeExchange.DateToString(new Date()));
                // The URL is the configured path prefix plus "/" plus the key, e.g. prefix P and
                // "excelModel/a.png" give "P/excelModel/a.png".
                String url = cosConfig.getPath() + "/" + filePath;
                logger.info("运行时间11："+ TimeExchange.DateToString(new Date()));
                res +=url+",";
            }

            // Drops only the trailing comma, so two files give "url1,url2".
            response = StrUtil.removeSuffix(res, ",");

        }catch (IOException e) {
            // On IOException the response stays null and null is returned, while files put before
            // the failure remain in the bucket.
            e.printStackTrace();
        } finally {
            cosClientU.shutdown();
        }

        return response;
    }

    @Override
    public void deleteByFileName(String fileName){
        cosConfig.cosClient();
        // The key must be rebuilt exactly as upload built it, so fileName is the original upload
        // name, not a URL.
        String filePath = getFilePath(fileName, "excelModel");
        cosClient.deleteObject(cosConfig.getBucketName(), filePath);
    }

    /**
     * 文件路径（使用原始文件名）
     */
    private String getFilePath(String originalFileName,String folder) {
        // The extension runs from the last dot, e.g. "a.b.xlsx" gives ".xlsx"; originalFileName
        // must be non-null, because contains is called on it.
        String fileType = originalFileName.contains(".") ? originalFileName.substring(originalFileName.lastIndexOf(".")) : "";
        String filePath = folder + "/";
        String fileStr = StrUtil.removeSuffix(originalFileName, fileType).replaceAll("[^0-9a-zA-Z\\u4e00-\\u9fa5]", "_");
        // The returned key appends the name unchanged, so the sanitized fileStr does not reach the
        // path.
        filePath += originalFileName;
        return filePath;
    }
}
