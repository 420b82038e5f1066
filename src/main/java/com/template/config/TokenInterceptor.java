/*
 * Checks the token header with JWTUtil.verify before a controller method runs. Handlers that are
 * not controller methods, and methods annotated PassToken, go through without a token. Rejected
 * requests get a JSON CommonResult.fail body and never reach the controller.
 */
package com.template.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.template.annotation.PassToken;
import com.template.common.utils.JWTUtil;
import com.template.model.result.CommonResult;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * token 验证: 标注 @PassToken 的方法放行, 其余须在请求头 token 中带上有效的 JWT
 */
public class TokenInterceptor implements HandlerInterceptor {

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        if (!(handler instanceof HandlerMethod) || ((HandlerMethod) handler).hasMethodAnnotation(PassToken.class)) {
            return true;
        }
        String token = request.getHeader("token");
        if (token != null && JWTUtil.verify(token)) {
            return true;
        }
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().write(new ObjectMapper().writeValueAsString(CommonResult.fail("token无效，请重新登录")));
        // Returning false stops the handler from running, so the written body is the whole
        // response.
        return false;
    }
}
