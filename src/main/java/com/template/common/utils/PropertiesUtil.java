/*
 * Exposes Spring's Environment statically: Spring hands it over through setEnvironment, and after
 * that getValue resolves keys, returning null for unset ones.
 */
package com.template.common.utils;

import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * 静态读取 application.yml 中的设置
 */
@Component
public class PropertiesUtil implements EnvironmentAware {

    private static Environment environment;

    @Override
    public void setEnvironment(Environment env) {
        environment = env;
    }

    public static String getValue(String key) {
        return environment.getProperty(key);
    }
}
