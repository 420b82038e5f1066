/*
 * Binds schedule.isOpen as a string, so a value such as 1 arrives as text for other code to
 * compare.
 */
package com.template.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 定时任务开关: isOpen 为 "1" 时每晚同步希沃考勤
 */
@Component
@ConfigurationProperties(prefix = "schedule")
@Data
public class ScheduleConfig {
    private String isOpen;
}
