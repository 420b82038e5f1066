/*
 * Serves one page of DingTalk attendance report data for a date range. Each call gets an access
 * token, reads the report columns, lists the users of department 1 and fetches each user's column
 * values. It then deletes the att_columns rows in the range and saves the fetched ones before
 * paging from the table. Every page request therefore repeats the full remote pull and the
 * rewrite.
 */
package com.template.controller;

import cn.hutool.http.HttpUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.template.annotation.DESRespondSecret;
import com.template.api.DingtalkControllerAPI;
import com.template.config.DingTalkConfig;
import com.template.model.pojo.AttColumns;
import com.template.model.result.CommonResult;
import com.template.model.result.PageUtils;
import com.template.services.AttColumnsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

/**
 * 钉钉考勤报表: 从钉钉拉取时段内各人每天的报表列值, 存入 att_columns, 返回所要的一页
 */
@RestController
@DESRespondSecret
public class DingtalkController implements DingtalkControllerAPI {
    private static Logger logger = LoggerFactory.getLogger(DingtalkController.class);

    @Resource
    private DingTalkConfig dingTalkConfig;

    @Autowired
    private AttColumnsService attColumnsService;

    @Override
    public CommonResult queryAttReport(int pageNum, int pageSize, String startDate, String endDate) {
        // 1.获取 access_token
        JSONObject token = JSON.parseObject(HttpUtil.get(dingTalkConfig.getUrl() + "gettoken?appkey="
                + dingTalkConfig.getAppKey() + "&appsecret=" + dingTalkConfig.getAppSecret()));
        // A non-zero errcode ends the call with DingTalk's errmsg before anything is deleted.
        if (token.getIntValue("errcode") != 0) {
            return CommonResult.fail(token.getString("errmsg"));
        }
        String accessToken = "?access_token=" + token.getString("access_token");
        // 2.报表列(表头)
        JSONObject columns = post("topapi/attendance/getattcolumns" + accessToken, new JSONObject());
        Map<Long, String> columnNames = new HashMap<>();
        // Maps each column id to its name, so every stored row can carry the readable column name.
        for (Object column : columns.getJSONObject("result").getJSONArray("columns")) {
            columnNames.put(((JSONObject) column).getLong("id"), ((JSONObject) column).getString("name"));
        }
        // 3.企业用户, 逐人取时段内各列的值
        JSONObject users = post("topapi/user/listid" + accessToken, new JSONObject().fluentPut("dept_id", 1));
        List<AttColumns> rows = new ArrayList<>();
        for (Object userId : users.getJSONObject("result").getJSONArray("userid_list")) {
            // column_id_list asks for every column at once as comma-separated ids. Both dates get
            // a midnight time, so to_date is the start of endDate, not its end.
            JSONObject param = new JSONObject().fluentPut("userid", userId)
                    .fluentPut("column_id_list", columnNames.keySet().stream().map(String::valueOf).collect(Collectors.joining(",")))
                    .fluentPut("from_date", startDate + " 00:00:00").fluentPut("to_date", endDate + " 00:00:00");
            JSONObject values = post("topapi/attendance/getcolumnval" + accessToken, param);
            for (Object columnVal : values.getJSONObject("result").getJSONArray("column_vals")) {
                Long columnId = ((JSONObject) columnVal).getJSONObject("column_vo").getLong("id");
                // There is one AttColumns row per user, column and day, so N users with C columns
                // over D days give up to N×C×D rows.
                for (Object dayVal : ((JSONObject) columnVal).getJSONArray("column_vals")) {
                    AttColumns row = new AttColumns();
                    row.setUserId(userId.toString());
                    row.setColumnId(columnId);
                    row.setColumnName(columnNames.get(columnId));
                    // Keeps only the first 10 characters, the yyyy-MM-dd part, so work_date
                    // compares with the startDate and endDate strings used in between.
                    row.setWorkDate(((JSONObject) dayVal).getString("date").substring(0, 10));
                    row.setColumnValue(((JSONObject) dayVal).getString("value"));
                    rows.add(row);
                }
            }
        }
        // 4.替换时段内的报表数据
        attColumnsService.remove(new QueryWrapper<AttColumns>().between("work_date", startDate, endDate));
        attColumnsService.saveBatch(rows);
        // 5.返回所要的一页
        QueryWrapper<AttColumns> queryWrapper = new QueryWrapper<AttColumns>().between("work_date", startDate, endDate)
                .orderByAsc("user_id", "work_date", "column_id");
        return CommonResult.ok(new PageUtils<AttColumns>(attColumnsService.page(new Page<AttColumns>(pageNum, pageSize), queryWrapper)));
    }

    /**
     * Logs every raw reply before parsing, which is where to look when an expected field is
     * missing.
     */
    private JSONObject post(String path, JSONObject param) {
        String result = HttpUtil.post(dingTalkConfig.getUrl() + path, param.toJSONString());
        logger.info("钉钉 " + path + " 出参：" + result);
        return JSON.parseObject(result);
    }
}
