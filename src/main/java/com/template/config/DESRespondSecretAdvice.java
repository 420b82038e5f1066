/*
 * Encrypts response data for controllers marked with DESRespondSecret. supports decides for each
 * handler whether the advice applies. beforeBodyWrite then replaces the data of a CommonResult
 * with the AesUtils ciphertext of its Jackson JSON form. Only the data field changes, and the rest
 * of the CommonResult stays readable.
 */
package com.template.config;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.template.annotation.DESRespondSecret;
import com.template.common.utils.AesUtils;
import com.template.model.result.CommonResult;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * 返回参数加密: 方法(否则类)上的 @DESRespondSecret(validated = true) 使 CommonResult 的 data 以 AesUtils 加密后返回
 */
@RestControllerAdvice
public class DESRespondSecretAdvice implements ResponseBodyAdvice<Object> {

    @Autowired
    private ObjectMapper objectMapper;

    @Override
    public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
        // A method-level annotation wins over the class one, so a method can set validated = false
        // to opt out of a class-wide setting.
        DESRespondSecret secret = returnType.getMethodAnnotation(DESRespondSecret.class);
        if (secret == null) {
            // findMergedAnnotation also finds the annotation when it sits on the class as a
            // meta-annotation.
            secret = AnnotatedElementUtils.findMergedAnnotation(returnType.getContainingClass(), DESRespondSecret.class);
        }
        return secret != null && secret.validated();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType,
                                  Class<? extends HttpMessageConverter<?>> selectedConverterType,
                                  ServerHttpRequest request, ServerHttpResponse response) {
        // Bodies that are not a CommonResult, or whose data is null, pass through unencrypted.
        if (body instanceof CommonResult && ((CommonResult<Object>) body).getData() != null) {
            CommonResult<Object> result = (CommonResult<Object>) body;
            try {
                // data becomes the ciphertext string, which clients must decrypt and then parse as
                // JSON.
                result.setData(AesUtils.encrypt(objectMapper.writeValueAsString(result.getData())));
            } catch (JsonProcessingException e) {
                throw new IllegalStateException("返回参数加密失败", e);
            }
        }
        return body;
    }
}
