-- 智慧校园数据库表结构: 每次启动执行, 只建缺少的表

-- 学生评测(issue 8): 测评学科、评分标准、学生评分明细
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

-- 教师评测(issue 8): 评分项、教师得分明细、教师评测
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
