-- 智慧校园数据库表结构: 每次启动执行, 只建缺少的表

-- users (issues 3, 4)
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
