/*
 * Page of results with its totals, built either from explicit numbers or from a MyBatis-Plus
 * IPage.
 */
package com.template.model.result;

import com.baomidou.mybatisplus.core.metadata.IPage;
import lombok.Data;

import java.util.List;

/**
 * 分页结果
 */
@Data
public class PageUtils<T> {
    /** 总记录数 */
    private int totalCount;
    /** 每页记录数 */
    private int pageSize;
    /** 总页数 */
    private int totalPage;
    /** 当前页数 */
    private int currPage;
    private List<T> list;

    public PageUtils(List<T> list, int totalCount, int pageSize, int currPage) {
        this.list = list;
        this.totalCount = totalCount;
        this.pageSize = pageSize;
        this.currPage = currPage;
        // Rounds up: 21 rows at 10 per page gives 3 pages. A page size of 0 gives 0 pages instead
        // of dividing by zero.
        this.totalPage = pageSize == 0 ? 0 : (int) Math.ceil((double) totalCount / pageSize);
    }

    public PageUtils(IPage<T> page) {
        // IPage reports long values, and they are cast to int here.
        this(page.getRecords(), (int) page.getTotal(), (int) page.getSize(), (int) page.getCurrent());
    }
}
