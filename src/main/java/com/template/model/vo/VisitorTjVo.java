/*
 * Wraps a list of Tj rows with a dataTime string; Lombok generates accessors.
 */
package com.template.model.vo;

import com.template.model.tongji.Tj;
import lombok.Data;

import java.util.List;

@Data
public class VisitorTjVo {
    private List<Tj> tjs;
    private String dataTime;
}
