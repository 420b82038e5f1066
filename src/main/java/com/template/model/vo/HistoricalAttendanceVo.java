/*
 * Holds five Integer attendance figures; Lombok @Data generates accessors, equals, hashCode and
 * toString.
 */
package com.template.model.vo;

import lombok.Data;

@Data
public class HistoricalAttendanceVo {
    private Integer punctuality;
    private Integer askForLeave;
    private Integer beLate;
    private Integer clockOut;
    private Integer notClockingIn;
}
