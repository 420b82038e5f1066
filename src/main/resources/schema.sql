-- 智慧校园数据库表结构: 每次启动执行, 只建缺少的表

-- 权限菜单
CREATE TABLE IF NOT EXISTS smart_menu (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64),
    deleted INT DEFAULT 0
) DEFAULT CHARSET = utf8mb4;
