/*
 * Starts the Spring application, registers the MyBatis mappers found in com.template.mapper, and
 * turns on scheduled and asynchronous methods.
 */
package com.template;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * 智慧校园后台启动类
 */
@SpringBootApplication
@MapperScan("com.template.mapper")
@EnableScheduling
@EnableAsync
public class Application {
    public static void main(String[] args) {
        // Command-line arguments are passed to Spring, so they can override configuration
        // properties.
        SpringApplication.run(Application.class, args);
    }
}
