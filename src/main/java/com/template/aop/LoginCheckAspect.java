/*
 * Spring AOP aspect that attaches around, before and after advice to every method annotated with
 * com.template.annotation.UserLoginCheck. All three advices only write an info log, and the around
 * advice then runs the method and hands back its result unchanged.
 */
package com.template.aop;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * UserLoginCheck 注解的切面类
 * @Order(0) 这个是定义顺序的，就是值越小，越先执行
 * */

@Aspect
@Component
@Order(0)
public class LoginCheckAspect
{
    private static Logger logger = LoggerFactory.getLogger(LoginCheckAspect.class);

    // 定义切点为 com.template.annotation.UserLoginCheck 注解的方法
    // 注意: 表达式中用的是注解的全限定名
    @Around("@annotation(com.template.annotation.UserLoginCheck)")
    public Object userLoginCheck(ProceedingJoinPoint process)
            throws Throwable
    {
        logger.info("用户登录检测机制");
        // Nothing is caught here, so any exception from the annotated method passes through
        // proceed to the caller unchanged.
        return process.proceed();
    }

    /**
     * After advice runs whether the annotated method returns normally or throws.
     */
    @After("@annotation(com.template.annotation.UserLoginCheck)")
    public void test(){
        logger.info("测试After");
    }

    @Before("@annotation(com.template.annotation.UserLoginCheck)")
    public void test1(){
        logger.info("测试Before");
    }
}
