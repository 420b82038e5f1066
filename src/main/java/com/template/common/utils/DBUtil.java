/*
 * Wraps JDBC so callers inspect code before using msg: getConnection opens a connection, query
 * runs SQL on it and hands back both the ResultSet and its statement, and the close methods
 * release them. Resources pass to the caller on success, so the usual order is closeResultSet,
 * closeStatement, then closeConnection, typically in a finally block since each close tolerates
 * null and swallows SQLException.
 */
package com.template.common.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * JDBC 连接与查询: 结果为 {code: "0" 成功 / "1" 失败, msg: 连接、{rs, stmt} 或错误信息}
 */
public class DBUtil {
    private final String url;
    private final String user;
    private final String password;
    private final String driver;
    private final String charset;

    public DBUtil(String url, String user, String password, String driver, String charset) {
        this.url = url;
        this.user = user;
        this.password = password;
        this.driver = driver;
        this.charset = charset;
    }

    /**
     * msg holds a Connection on success and a String on failure, so check code before casting.
     */
    public Map<String, Object> getConnection() {
        try {
            // Loads the driver class named in the constructor; a missing class reports code "1"
            // just like a connection error.
            Class.forName(driver);
            Properties props = new Properties();
            // A null user or password is sent as empty text rather than left out.
            props.setProperty("user", user == null ? "" : user);
            props.setProperty("password", password == null ? "" : password);
            // characterEncoding is added only when a non-empty charset was given.
            if (charset != null && !charset.isEmpty()) {
                props.setProperty("characterEncoding", charset);
            }
            return CommonUtil.getReturnMap("0", DriverManager.getConnection(url, props));
        } catch (ClassNotFoundException | SQLException e) {
            return CommonUtil.getReturnMap("1", "数据库连接失败：" + url + "：" + e.getMessage());
        }
    }

    public Map<String, Object> query(Connection conn, String sql) {
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement(sql);
            ResultSet rs = stmt.executeQuery();
            Map<String, Object> result = new HashMap<>();
            result.put("rs", rs);
            result.put("stmt", stmt);
            return CommonUtil.getReturnMap("0", result);
        } catch (SQLException e) {
            // Only on failure does this method close the statement itself; on success the caller
            // owns it and the ResultSet.
            closeStatement(stmt);
            return CommonUtil.getReturnMap("1", "执行SQL失败：" + sql + "：" + e.getMessage());
        }
    }

    public void closeConnection(Connection conn) {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException ignored) {
        }
    }

    public void closeResultSet(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException ignored) {
        }
    }

    public void closeStatement(PreparedStatement stmt) {
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (SQLException ignored) {
        }
    }
}
