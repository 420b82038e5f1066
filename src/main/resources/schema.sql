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
) DEFAULT CHARSET = utf8mb4;


-- 权限组 (id 由代码生成)
CREATE TABLE IF NOT EXISTS smart_author_group (
    id INT NOT NULL PRIMARY KEY,
    name VARCHAR(64),
    parent_id INT DEFAULT 0,
    user_id VARCHAR(1024),
    apply_id VARCHAR(512) DEFAULT '',
    create_time DATETIME,
    update_time DATETIME,
    create_user VARCHAR(64),
    update_user VARCHAR(64),
    deleted INT DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

-- 用户权限: 可查看/可管理的部门
CREATE TABLE IF NOT EXISTS smart_authority (
    id INT AUTO_INCREMENT PRIMARY KEY,
    user_id INT,
    group_id INT,
    department_view VARCHAR(1024),
    department_manage VARCHAR(1024),
    create_time DATETIME,
    update_time DATETIME,
    create_user VARCHAR(64),
    update_user VARCHAR(64),
    deleted INT DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

-- 班级
CREATE TABLE IF NOT EXISTS smart_class (
    id INT AUTO_INCREMENT PRIMARY KEY,
    grade_id INT,
    name VARCHAR(64),
    class_no INT,
    class_uid VARCHAR(128),
    bs_class_no VARCHAR(64),
    deleted INT DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

-- 部门
CREATE TABLE IF NOT EXISTS smart_department (
    id INT AUTO_INCREMENT PRIMARY KEY,
    parent_id INT DEFAULT 0,
    name VARCHAR(64),
    bs_department_no VARCHAR(64),
    deleted INT DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

-- 家长在希沃的家长位
CREATE TABLE IF NOT EXISTS smart_family_index (
    id INT AUTO_INCREMENT PRIMARY KEY,
    parent_phone VARCHAR(32),
    student_no VARCHAR(64),
    index_data INT
) DEFAULT CHARSET = utf8mb4;

-- 年级
CREATE TABLE IF NOT EXISTS smart_grade (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64),
    grade_no INT,
    grade_uid VARCHAR(128),
    bs_grade_no VARCHAR(64),
    subject_id VARCHAR(255),
    deleted INT DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

-- 学期
CREATE TABLE IF NOT EXISTS smart_semester (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64),
    start_time DATETIME,
    end_time DATETIME,
    category VARCHAR(32)
) DEFAULT CHARSET = utf8mb4;

-- 学生评价
CREATE TABLE IF NOT EXISTS smart_evaluate_student (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64),
    card_no VARCHAR(64),
    term VARCHAR(64),
    grade_name VARCHAR(64),
    class_name VARCHAR(64),
    score_level VARCHAR(32),
    score_comment VARCHAR(1024),
    score_num DOUBLE,
    deleted INT DEFAULT 0
) DEFAULT CHARSET = utf8mb4;


-- 权限菜单
CREATE TABLE IF NOT EXISTS smart_menu (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64),
    deleted INT DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

-- 学生评测: 测评学科、评分标准、学生评分明细
CREATE TABLE IF NOT EXISTS smart_subject_manage (
    id INT NOT NULL PRIMARY KEY,
    term VARCHAR(64),
    name VARCHAR(64),
    shows INT DEFAULT 1,
    deleted INT DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS smart_subject_rule (
    id INT NOT NULL PRIMARY KEY,
    term VARCHAR(64),
    subject_name VARCHAR(64),
    level VARCHAR(32),
    score_range VARCHAR(32),
    deleted INT DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS smart_evaluate_sdetail (
    id INT NOT NULL PRIMARY KEY,
    term VARCHAR(64),
    card_no VARCHAR(64),
    subject_name VARCHAR(64),
    score_num DOUBLE,
    score_level VARCHAR(32),
    deleted INT DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

-- 教师评测: 评分项、教师得分明细、教师评测
CREATE TABLE IF NOT EXISTS smart_score_manage (
    id INT NOT NULL PRIMARY KEY,
    term VARCHAR(64),
    score_item VARCHAR(128),
    parent_id INT DEFAULT 0,
    score_num DOUBLE,
    deleted INT DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS smart_evaluate_tdetail (
    id INT NOT NULL PRIMARY KEY,
    card_no VARCHAR(64),
    term VARCHAR(64),
    parent_id INT DEFAULT 0,
    score_item VARCHAR(128),
    score_num DOUBLE,
    own_num DOUBLE,
    deleted INT DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS smart_evaluate_teacher (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64),
    card_no VARCHAR(64),
    term VARCHAR(64),
    subject VARCHAR(64),
    class_name VARCHAR(64),
    total_score DOUBLE,
    lowing_score DOUBLE,
    evaluate_detail TEXT,
    deleted INT DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

-- users
CREATE TABLE IF NOT EXISTS smart_time_group (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64),
    bsno VARCHAR(64),
    remark VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS smart_duties (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS smart_identity (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64)
) DEFAULT CHARSET = utf8mb4;

-- 成绩
CREATE TABLE IF NOT EXISTS smart_score (
    id INT AUTO_INCREMENT PRIMARY KEY,
    semester VARCHAR(64),
    semester_id INT,
    grade VARCHAR(64),
    grade_id INT,
    school_class VARCHAR(64),
    school_class_id INT,
    card_no VARCHAR(64),
    user_id INT,
    name VARCHAR(64),
    subject_id INT,
    exam_type INT,
    score DOUBLE
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS smart_subject (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS smart_examtype (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64),
    grade_id INT
) DEFAULT CHARSET = utf8mb4;

-- 访客
CREATE TABLE IF NOT EXISTS smart_visitor (
    id INT AUTO_INCREMENT PRIMARY KEY,
    user_id INT,
    user_name VARCHAR(64),
    user_phone VARCHAR(32),
    user_number VARCHAR(32),
    peer_num INT,
    visit_reason VARCHAR(255),
    statu INT DEFAULT 1,
    visitor_time DATETIME,
    visitor_deadline DATETIME,
    respondent INT,
    responcode VARCHAR(64),
    respondent_name VARCHAR(64),
    respondent_phone VARCHAR(32),
    department_id INT,
    visitor_type INT,
    car_num VARCHAR(32),
    bs_order_no VARCHAR(64),
    visitorsync VARCHAR(1024),
    device_num VARCHAR(1024),
    visitor_code VARCHAR(32),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS smart_qrcode (
    id INT AUTO_INCREMENT PRIMARY KEY,
    user_id INT,
    qrcode_type INT,
    source_code VARCHAR(1024),
    data_id INT,
    is_success INT,
    access_state INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS smart_device (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64),
    num VARCHAR(64),
    entrance INT,
    status INT
) DEFAULT CHARSET = utf8mb4;

-- 考勤(attendance 区)
CREATE TABLE IF NOT EXISTS smart_attendance (
    id INT AUTO_INCREMENT PRIMARY KEY,
    user_id INT,
    class_id INT,
    user_uid VARCHAR(64),
    class_uid VARCHAR(64),
    xw_user_name VARCHAR(64),
    xw_student_code VARCHAR(64),
    attend_time DATETIME,
    status INT,
    xwuid VARCHAR(64),
    reason VARCHAR(255),
    start_time DATETIME,
    end_time DATETIME,
    initiate_time DATETIME,
    initiate_xwuid VARCHAR(64),
    initiate_xwname VARCHAR(64),
    initiate_xwphone VARCHAR(32)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS att_columns (
    id INT AUTO_INCREMENT PRIMARY KEY,
    user_id VARCHAR(64),
    column_id BIGINT,
    column_name VARCHAR(64),
    work_date VARCHAR(10),
    column_value VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

-- 水电表、读数明细、月/日统计、短信验证码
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

-- hikvision
-- 告警 (date_time 为海康 happenTime 原文, 如 2024-03-28T10:00:00.000+08:00)
CREATE TABLE IF NOT EXISTS smart_warning (
    id INT AUTO_INCREMENT PRIMARY KEY,
    date_time VARCHAR(32),
    statu INT DEFAULT 0,
    location VARCHAR(128),
    type VARCHAR(32),
    image VARCHAR(1024),
    warning_name VARCHAR(64)
) DEFAULT CHARSET = utf8mb4;
-- 人脸识别记录
CREATE TABLE IF NOT EXISTS smart_face_discern (
    id INT AUTO_INCREMENT PRIMARY KEY,
    user_id INT,
    name VARCHAR(64),
    location VARCHAR(128),
    image VARCHAR(1024),
    type VARCHAR(32),
    date_time VARCHAR(32),
    KEY idx_user_time (user_id, date_time)
) DEFAULT CHARSET = utf8mb4;
-- 推送给用户的通知
CREATE TABLE IF NOT EXISTS smart_notification (
    id INT AUTO_INCREMENT PRIMARY KEY,
    user_id INT,
    user_name VARCHAR(64),
    type_name VARCHAR(32),
    location VARCHAR(128),
    image VARCHAR(1024),
    date_time VARCHAR(32),
    type INT
) DEFAULT CHARSET = utf8mb4;
-- 数据交换: 数据源、任务、执行日志、调试信息
CREATE TABLE IF NOT EXISTS smart_data_source (
    ds_id INT AUTO_INCREMENT PRIMARY KEY,
    ds_name VARCHAR(64),
    ds_cls_driver VARCHAR(128),
    ds_url VARCHAR(512),
    ds_user VARCHAR(64),
    ds_password VARCHAR(128)
) DEFAULT CHARSET = utf8mb4;
CREATE TABLE IF NOT EXISTS smart_data_task (
    tk_id INT AUTO_INCREMENT PRIMARY KEY,
    tk_name VARCHAR(64) NOT NULL UNIQUE,
    tk_dt_id INT DEFAULT 0,
    tk_ds_id_source INT,
    tk_ds_id_destination INT,
    tk_ds_source_charset VARCHAR(32),
    tk_ds_destination_charset VARCHAR(32),
    tk_sql TEXT,
    tk_dest_table VARCHAR(128),
    tk_col_relationship TEXT,
    tk_debug_sql INT DEFAULT 0,
    tk_rs_incorrect_data INT DEFAULT 0,
    tk_opt_cfg_auto_manual INT DEFAULT 0,
    tk_opt_cfg_rs_num INT DEFAULT 1000,
    tk_opt_cfg_default_rs_num INT DEFAULT 1000,
    tk_exchange_type INT DEFAULT 2,
    tk_exe_type INT DEFAULT 0,
    tk_exchange_server VARCHAR(64),
    tk_cron VARCHAR(64),
    tk_next_exe_time VARCHAR(32),
    tk_activation INT DEFAULT 1
) DEFAULT CHARSET = utf8mb4;
CREATE TABLE IF NOT EXISTS smart_data_task_log (
    tk_log_id INT AUTO_INCREMENT PRIMARY KEY,
    tk_log_task_id INT,
    tk_log_task_name VARCHAR(64),
    tk_log_dt_name VARCHAR(64),
    tk_log_ds_source_id INT,
    tk_log_ds_source_name VARCHAR(64),
    tk_log_ds_destination_id INT,
    tk_log_ds_destination_name VARCHAR(64),
    tk_log_dest_table VARCHAR(128),
    tk_log_exchange_server VARCHAR(64),
    tk_log_auto_manual VARCHAR(16),
    tk_log_exe_type VARCHAR(16),
    tk_log_exchange_type VARCHAR(16),
    tk_log_exe_status VARCHAR(16),
    tk_log_start_time VARCHAR(32),
    tk_log_end_time VARCHAR(32),
    tk_log_cost_time VARCHAR(32),
    tk_log_read_rows INT,
    tk_log_insert_rows INT,
    tk_log_update_rows INT,
    tk_log_err_rows INT,
    tk_log_err_exception TEXT,
    KEY idx_task (tk_log_task_id)
) DEFAULT CHARSET = utf8mb4;
CREATE TABLE IF NOT EXISTS smart_data_task_debug (
    e_id INT AUTO_INCREMENT PRIMARY KEY,
    e_task_id INT,
    e_task_name VARCHAR(64),
    e_msg TEXT,
    e_date_time VARCHAR(32),
    KEY idx_task (e_task_id)
) DEFAULT CHARSET = utf8mb4;
