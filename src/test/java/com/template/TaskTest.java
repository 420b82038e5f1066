/*
 * Runs the data-exchange task end to end against a local MariaDB. Each test builds its source and
 * destination schemas and registers both connections as smart_data_source rows through dataSource.
 * runOnce then saves a task, schedules it with Quartz, fires it at once and polls
 * smart_data_task_log until the run leaves the 执行中 state. The returned log row, the destination
 * table, the debug table and the server's process list are checked afterwards. students drops and
 * recreates the shared tables, so each test starts from its own rows.
 */
package com.template;

import com.template.common.utils.QuartzJobUtils;
import com.template.mapper.SmartDataTaskMapper;
import com.template.model.pojo.SmartDataTask;
import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 数据交换任务: 在本机 MariaDB 上建源库与目标库, 调度 Task 并触发一次
 */
class TaskTest extends BaseTest {
    /**
     * Schema name prefix: the tests use DB itself plus DB_src and DB_dst, so setting DB_NAME moves
     * all three.
     */
    private static final String DB = System.getenv().getOrDefault("DB_NAME", "smart_campus");
    /**
     * JSON column mapping. sid→id is the key column (isUpdatePrimaryKey 1) and only sname→name is
     * marked isUpdate, so on a key match name is overwritten while score keeps its old value.
     * Tests derive variants with String.replace on this text.
     */
    private static final String MAPPING = "[{\"colSource\":\"sid\",\"colDestination\":\"id\",\"isUpdate\":0,\"isUpdatePrimaryKey\":1},"
            + "{\"colSource\":\"sname\",\"colDestination\":\"name\",\"isUpdate\":1,\"isUpdatePrimaryKey\":0},"
            + "{\"colSource\":\"sscore\",\"colDestination\":\"score\",\"isUpdate\":0,\"isUpdatePrimaryKey\":0}]";

    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private Scheduler scheduler;
    @Autowired
    private SmartDataTaskMapper smartDataTaskMapper;

    /**
     * Registers a connection as a smart_data_source row and returns its generated ds_id. The
     * nanoTime name keeps the row unique, so the lookup by name finds the single row that
     * queryForObject requires.
     */
    private int dataSource(String url) {
        String name = "ds" + System.nanoTime();
        jdbc.update("INSERT INTO smart_data_source (ds_name, ds_cls_driver, ds_url, ds_user, ds_password) VALUES (?,?,?,?,?)",
                name, "org.mariadb.jdbc.Driver", url, "root", "");
        return jdbc.queryForObject("SELECT ds_id FROM smart_data_source WHERE ds_name = ?", Integer.class, name);
    }

    /** 调度任务(每天 3 点)并立即触发一次, 等到本次执行日志结束 */
    private Map<String, Object> runOnce(int source, int destination, String mapping) throws Exception {
        SmartDataTask task = new SmartDataTask();
        task.setTkName("task" + System.nanoTime());
        task.setTkDtId(1);
        task.setTkDsIdSource(source);
        task.setTkDsIdDestination(destination);
        task.setTkSql("SELECT sid, sname, sscore FROM student");
        task.setTkDestTable("student_copy[学生]");
        task.setTkColRelationship(mapping);
        task.setTkDebugSql(0);
        task.setTkRsIncorrectData(0);
        task.setTkOptCfgAutoManual(0);
        task.setTkOptCfgRsNum(1);
        task.setTkOptCfgDefaultRsNum(100);
        task.setTkExchangeType(2);
        task.setTkExeType(2);
        // The cron fires only at 03:00, so the run under test comes from the manual trigger below,
        // and the task's next execution time is later checked against this hour.
        task.setTkCron("0 0 3 * * ?");
        task.setTkActivation(1);
        // Insert before scheduling: the log lookups below query by getTkId(), so tkId must be
        // filled by this insert.
        smartDataTaskMapper.insert(task);
        QuartzJobUtils.createScheduleJob(scheduler, task);
        // The key is the task name in Quartz's default group, so it has to match the name
        // createScheduleJob registers the job under.
        scheduler.triggerJob(JobKey.jobKey(task.getTkName()));
        // Polls up to 100 times at 100 ms, about ten seconds. A log row still marked 执行中 is
        // ignored until the run records its end status.
        for (int i = 0; i < 100; i++) {
            List<Map<String, Object>> logs = jdbc.queryForList("SELECT * FROM smart_data_task_log WHERE tk_log_task_id = ?"
                    + " AND tk_log_exe_status <> '执行中'", task.getTkId());
            if (!logs.isEmpty()) {
                return logs.get(0);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("任务未执行完");
    }

    /** 源库 student 两行, 目标库 student_copy 为给出的行 */
    private void students(String destinationRows) {
        // Both schemas are created if missing. The tables are dropped and recreated so rows left
        // by an earlier test never reach this one.
        for (String db : new String[]{DB + "_src", DB + "_dst"}) {
            jdbc.execute("CREATE DATABASE IF NOT EXISTS " + db);
        }
        jdbc.execute("DROP TABLE IF EXISTS " + DB + "_src.student");
        jdbc.execute("CREATE TABLE " + DB + "_src.student (sid INT PRIMARY KEY, sname VARCHAR(32), sscore INT)");
        jdbc.execute("INSERT INTO " + DB + "_src.student VALUES (1, '张三', 90), (2, '李四', 80)");
        jdbc.execute("DROP TABLE IF EXISTS " + DB + "_dst.student_copy");
        jdbc.execute("CREATE TABLE " + DB + "_dst.student_copy (id INT PRIMARY KEY, name VARCHAR(32), score INT)");
        // destinationRows is spliced in after VALUES, so it must hold one or more parenthesised
        // (id, name, score) tuples.
        jdbc.execute("INSERT INTO " + DB + "_dst.student_copy VALUES " + destinationRows);
    }

    /**
     * Runs the task from DB_src.student to DB_dst.student_copy, the pair that students prepared.
     */
    private Map<String, Object> runBetweenTheTwo(String mapping) throws Exception {
        return runOnce(dataSource("jdbc:mariadb://127.0.0.1:3306/" + DB + "_src"),
                dataSource("jdbc:mariadb://127.0.0.1:3306/" + DB + "_dst"), mapping);
    }

    @Test
    void copiesNewRowsAndUpdatesMarkedColumnsBetweenTwoDatabases() throws Exception {
        students("(1, '张三(旧)', 10)");
        Map<String, Object> log = runBetweenTheTwo(MAPPING);

        // Traced: id 1 matches on the key, so only name takes the source value and score stays 10;
        // id 2 is absent and is inserted whole. That gives 2 rows read, 1 insert and 1 update.
        assertEquals(List.of(Map.of("id", 1, "name", "张三", "score", 10), Map.of("id", 2, "name", "李四", "score", 80)),
                jdbc.queryForList("SELECT id, name, score FROM " + DB + "_dst.student_copy ORDER BY id"));
        assertEquals("执行成功", log.get("tk_log_exe_status"));
        assertEquals(2, log.get("tk_log_read_rows"));
        assertEquals(1, log.get("tk_log_insert_rows"));
        assertEquals(1, log.get("tk_log_update_rows"));
        String next = jdbc.queryForObject("SELECT tk_next_exe_time FROM smart_data_task WHERE tk_id = ?", String.class,
                log.get("tk_log_task_id"));
        assertTrue(LocalDateTime.parse(next, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).isAfter(LocalDateTime.now()));
        // Characters from index 11 are the time after "yyyy-MM-dd ", which must equal the cron's
        // 03:00:00.
        assertEquals("03:00:00", next.substring(11));
    }

    @Test
    void unreachableSourceWritesItsErrorToTheDebugTable() throws Exception {
        // Nothing listens for the database on localhost port 1, so connecting to the source fails.
        // The destination is the main schema DB.
        Map<String, Object> log = runOnce(dataSource("jdbc:mariadb://127.0.0.1:1/nowhere"),
                dataSource("jdbc:mariadb://127.0.0.1:3306/" + DB), MAPPING);

        assertEquals("执行失败", log.get("tk_log_exe_status"));
        String msg = jdbc.queryForObject("SELECT e_msg FROM smart_data_task_debug WHERE e_task_id = ?", String.class,
                log.get("tk_log_task_id"));
        // The debug row for this task must begin with the connection-failure prefix followed by
        // the source URL.
        assertTrue(msg.startsWith("数据库连接失败：jdbc:mariadb://127.0.0.1:1/nowhere"), msg);
    }

    @Test
    void mappingWithoutKeyComparesTheTablesUnordered() throws Exception {
        students("(1, '张三', 90), (2, '李四', 80)");
        // Turning off every key flag leaves no key column. With identical rows on both sides, the
        // run must still succeed and read both source rows.
        Map<String, Object> log = runBetweenTheTwo(MAPPING.replace("\"isUpdatePrimaryKey\":1", "\"isUpdatePrimaryKey\":0"));
        assertEquals("执行成功", log.get("tk_log_exe_status"));
        assertEquals(2, log.get("tk_log_read_rows"));
    }

    @Test
    void sourceColumnMissingFromTheQueryFailsTheRun() throws Exception {
        students("(1, '张三', 90)");
        // Only the quoted mapping name changes; the task SQL still selects sscore. The mapping
        // therefore names a column the query does not return, and the stored exception text must
        // mention it.
        Map<String, Object> log = runBetweenTheTwo(MAPPING.replace("\"sscore\"", "\"sgrade\""));
        assertEquals("执行失败", log.get("tk_log_exe_status"));
        assertTrue(log.get("tk_log_err_exception").toString().contains("sgrade"), log.get("tk_log_err_exception").toString());
    }

    @Test
    void unreachableDestinationClosesTheSourceConnection() throws Exception {
        students("(1, '张三', 90)");
        // The source is reachable and the destination is not, so the run fails after the source
        // connection has been opened.
        Map<String, Object> log = runOnce(dataSource("jdbc:mariadb://127.0.0.1:3306/" + DB + "_src"),
                dataSource("jdbc:mariadb://127.0.0.1:1/nowhere"), MAPPING);
        assertEquals("执行失败", log.get("tk_log_exe_status"));
        String open = "SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE DB = ?";
        // A closed session can take a moment to leave PROCESSLIST, so the count is polled up to 30
        // times at 100 ms before the final check that no session remains on DB_src.
        for (int i = 0; i < 30 && jdbc.queryForObject(open, Integer.class, DB + "_src") > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, jdbc.queryForObject(open, Integer.class, DB + "_src"));
    }
}
