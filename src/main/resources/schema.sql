-- 智慧校园数据库表结构: 每次启动执行, 只建缺少的表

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
