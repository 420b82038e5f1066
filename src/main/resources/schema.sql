-- 智慧校园数据库表结构: 每次启动执行, 只建缺少的表

-- 水电表、读数明细、月/日统计、短信验证码 (issue 11)
CREATE TABLE IF NOT EXISTS smart_meter (
    id INT AUTO_INCREMENT PRIMARY KEY,
    meter_no VARCHAR(64) COMMENT '表号(厂商设备号/地址)',
    meter_type INT COMMENT '0 水表 1 电表',
    build VARCHAR(64) COMMENT '楼栋',
    deleted INT DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS smart_meter_detail (
    id INT AUTO_INCREMENT PRIMARY KEY,
    meter_id INT,
    meter_type INT COMMENT '0 水表 1 电表',
    meter_power_record DOUBLE COMMENT '表读数',
    meter_power DOUBLE COMMENT '距上次读数的用量',
    create_time DATETIME COMMENT '读数时间',
    deleted INT DEFAULT 0,
    KEY idx_meter (meter_id, meter_type)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS smart_meter_month (
    id INT AUTO_INCREMENT PRIMARY KEY,
    meter_id INT,
    meter_type INT,
    stat_month VARCHAR(7) COMMENT 'yyyy-MM',
    num DOUBLE,
    create_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS smart_meter_day (
    id INT AUTO_INCREMENT PRIMARY KEY,
    meter_id INT,
    meter_type INT,
    stat_day VARCHAR(10) COMMENT 'yyyy-MM-dd',
    num DOUBLE,
    create_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS sms_code (
    id BIGINT PRIMARY KEY,
    phone_number VARCHAR(20),
    code VARCHAR(10),
    expiration_time DATETIME,
    is_verify VARCHAR(2) DEFAULT '0' COMMENT '0 未验证',
    deleted INT DEFAULT 0
) DEFAULT CHARSET = utf8mb4;
