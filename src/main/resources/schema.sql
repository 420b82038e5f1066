-- 智慧校园数据库表结构: 每次启动执行, 只建缺少的表

CREATE TABLE IF NOT EXISTS repair_admin (
    id VARCHAR(64) NOT NULL PRIMARY KEY,
    account VARCHAR(64) NOT NULL,
    password VARCHAR(255) NOT NULL,
    username VARCHAR(64),
    phone VARCHAR(32),
    statu INT DEFAULT 0,
    is_super INT DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME,
    -- MariaDB names the key without its table in the duplicate-entry message; the code looks for MySQL 8's form
    CONSTRAINT `repair_admin.account_un` UNIQUE (account)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS smart_user (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64),
    card_no VARCHAR(64),
    identity_id INT,
    id_card VARCHAR(32),
    sex_id INT,
    department_id INT,
    head_image VARCHAR(512),
    grade VARCHAR(32),
    school_class INT,
    college VARCHAR(128),
    speciality VARCHAR(128),
    campus VARCHAR(128),
    dormitory_number VARCHAR(64),
    phone VARCHAR(32),
    affiliate VARCHAR(255),
    ship VARCHAR(32),
    title VARCHAR(64),
    address VARCHAR(255),
    nation VARCHAR(32),
    of_student VARCHAR(64),
    graduate VARCHAR(64),
    duties INT,
    time_group_id INT,
    is_cancel INT DEFAULT 0,
    is_push INT DEFAULT 0,
    open_id VARCHAR(128),
    x_open_id VARCHAR(128),
    gzh_open_id VARCHAR(128),
    xw_student_uid VARCHAR(128),
    xw_teacher_code VARCHAR(128),
    bs_student_no VARCHAR(128),
    bs_staff_code VARCHAR(128),
    deleted INT DEFAULT 0,
    reason VARCHAR(512),
    create_time DATETIME,
    update_time DATETIME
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
