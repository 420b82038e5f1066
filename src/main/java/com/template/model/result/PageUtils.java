package com.template.model.result;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.fasterxml.jackson.annotation.JsonIgnore;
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

    public PageUtils(List<T> list, int totalCount, int pageSize, int currPage) {
        this.list = list;
        this.total = totalCount;
        this.pageCount = pageSize;
        this.currentPage = currPage;
        this.pages = pageSize > 0 ? (totalCount + pageSize - 1) / pageSize : 0;
    }

    @JsonIgnore
    public int getTotalCount() {
        return (int) total;
    }

    @JsonIgnore
    public int getPageSize() {
        return (int) pageCount;
    }

    @JsonIgnore
    public int getCurrPage() {
        return (int) currentPage;
    }
}
