/*
 * Parking reservation reply with a numeric code, a message and a nested data object holding the
 * order number. Both levels ignore unknown JSON keys.
 */
package com.template.model.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * 停车场预约应答
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BsReservationVo {
    private Integer code;
    private String msg;
    private ReservationData data;

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ReservationData {
        // 预约订单号
        private String reOrderNo;
    }
}
