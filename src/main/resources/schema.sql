-- 智慧校园数据库表结构: 每次启动执行, 只建缺少的表

-- 访客 (issue 10)
CREATE TABLE IF NOT EXISTS smart_visitor (
    id INT AUTO_INCREMENT PRIMARY KEY,
    user_id INT,
    user_name VARCHAR(64),
    user_phone VARCHAR(32),
    user_number VARCHAR(32),
    peer_num INT,
    visit_reason VARCHAR(255),
    statu INT,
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
