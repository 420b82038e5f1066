/*
 * Streams a POI workbook to an HTTP response as a downloadable .xlsx attachment.
 */
package com.template.common.utils;

import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Excel 工具
 */
public class ExcelUtils {

    private static Logger logger = LoggerFactory.getLogger(ExcelUtils.class);

    /**
     * 把工作簿作为附件写入响应
     */
    public static void excelDownload(Workbook workbook, String fileName, HttpServletResponse response) {
        // Both resources close when the block ends, so the workbook passed in cannot be used
        // afterwards.
        try (Workbook wb = workbook; OutputStream out = response.getOutputStream()) {
            response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            response.setCharacterEncoding("UTF-8");
            // URLEncoder turns spaces into +, which would stay literal in the file name, so they
            // become %20: "report 1.xlsx" is sent as report%201.xlsx.
            response.setHeader("Content-Disposition", "attachment;filename="
                    + URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20"));
            wb.write(out);
            out.flush();
        } catch (IOException e) {
            // The failure is only logged; the caller gets no exception.
            logger.error("导出Excel失败", e);
        }
    }
}
