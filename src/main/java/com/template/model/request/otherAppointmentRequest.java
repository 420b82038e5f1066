package com.template.model.request;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 其他访客预约请求
 */
@Data
public class otherAppointmentRequest {
    // 预约用户id
    @NotNull(message = "用户ID不能为空")
    private Integer userId;
    // 访客姓名
    @NotBlank(message = "访客姓名不能为空")
    private String userName;
    // 访客电话
    @NotBlank(message = "访客电话不能为空")
    private String userPhone;
    // 访客身份证号
    @NotBlank(message = "身份证号不能为空")
    private String userCard;
    // 车牌号
    private String carNum;
    // 来访事由
    private String visitReason;
    // 来访时间 yyyy-MM-dd HH:mm:ss
    @NotBlank(message = "来访时间不能为空")
    private String visitorTime;
    // 受访人姓名
    private String respondentName;
    // 受访人电话
    private String respondentPhone;
    // 同行人数
    private Integer peerNum;
}
