-- 智慧校园数据库表结构: 每次启动执行, 只建缺少的表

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
