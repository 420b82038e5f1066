/*
 * Checks a list of numeric ranges, given as decimal text, for any pair that overlaps, trimming
 * each endpoint and comparing it as BigDecimal.
 */
package com.template.common.jh;

import java.math.BigDecimal;
import java.util.List;

/**
 * 区间工具: 判断若干闭区间(symbol 7)是否有重合
 */
public class SectionUtil {

    /**
     * 任意两个区间有公共部分(含端点)时返回 true
     */
    public static boolean compareSection(List<ReqRespResearchProductQuestionnaireItem> list) {
        for (int i = 0; i < list.size(); i++) {
            for (int j = i + 1; j < list.size(); j++) {
                // Two closed ranges overlap exactly when the larger minimum is not above the
                // smaller maximum: [1,5] and [5,9] give low 5, high 5, so true; [1,4] and [5,9]
                // give 5 > 4, so no overlap.
                BigDecimal low = new BigDecimal(list.get(i).getMinValue().trim()).max(new BigDecimal(list.get(j).getMinValue().trim()));
                BigDecimal high = new BigDecimal(list.get(i).getMaxValue().trim()).min(new BigDecimal(list.get(j).getMaxValue().trim()));
                if (low.compareTo(high) <= 0) {
                    return true;
                }
            }
        }
        // Lists with fewer than two items come straight here.
        return false;
    }
}
