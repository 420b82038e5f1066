package com.template.model.result;

import com.baomidou.mybatisplus.core.metadata.IPage;
import lombok.Data;

import java.util.List;

/**
 * 分页结果
 */
@Data
public class PageUtils<T> {
    private long total;
    private long currentPage;
    private long pageCount;
    private long pages;
    private List<T> list;

    public PageUtils(IPage<T> page) {
        this.total = page.getTotal();
        this.currentPage = page.getCurrent();
        this.pageCount = page.getSize();
        this.pages = page.getPages();
        this.list = page.getRecords();
    }
}
