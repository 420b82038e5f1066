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
-- 成绩(issue 7)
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
