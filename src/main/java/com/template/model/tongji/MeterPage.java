/*
 * Carries one meter row with public build, meterId, num and createTime fields plus bean accessors.
 * Only getNum changes what it returns, passing num through DataBliu.getTwo, so code that reads the
 * public num field directly skips that step.
 */
package com.template.model.tongji;

import com.template.common.utils.DataBliu;

public class MeterPage {
    public String build;
    public String meterId;
    public Double num;
    public String createTime;

    public String getBuild() {
        return build;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public String getMeterId() {
        return meterId;
    }

    public void setMeterId(String meterId) {
        this.meterId = meterId;
    }

    public Double getNum() {
        return DataBliu.getTwo(num);
    }

    public void setNum(Double num) {
        this.num = num;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
