package com.template.model.request;

import com.template.model.vo.AffiliateUserVo;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 家长预约请求
 */
@Data
public class parentsAppointmentRequest {
    // 预约家长id
    @NotNull(message = "用户ID不能为空")
    private Integer userId;
    // 受访学生
    private List<AffiliateUserVo> students;
    // 来访时间 yyyy-MM-dd HH:mm:ss
    @NotBlank(message = "来访时间不能为空")
    private String visitorTime;
    // 同行人数
    private Integer peerNum;
    // 来访事由
    private String visitReason;
}
