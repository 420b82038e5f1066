/*
 * Drives the /api/hikvision endpoints: event callbacks posted without a token must store warnings
 * or face matches and notify users, while playback and general must answer with forwarded data.
 * Users are saved directly through the service with nanoTime-based names and card numbers, so
 * repeated runs do not clash. Sent WeChat messages are read back from the static list
 * WechatMessage.SENT and filtered by openId, and notification rows are looked up only by the ids
 * of users this test created, so rows from other tests do not affect the counts.
 */
package com.template;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.template.model.pojo.SmartFaceDiscern;
import com.template.model.pojo.SmartNotification;
import com.template.model.pojo.SmartUser;
import com.template.model.pojo.SmartWarning;
import com.template.services.SmartFaceDiscernService;
import com.template.services.SmartNotificationService;
import com.template.services.SmartUserService;
import com.template.services.SmartWarningService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import stubs.WechatMessage;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

class HikvisionTest extends BaseTest {
    @Autowired
    private SmartUserService smartUserService;
    @Autowired
    private SmartWarningService smartWarningService;
    @Autowired
    private SmartFaceDiscernService smartFaceDiscernService;
    @Autowired
    private SmartNotificationService smartNotificationService;

    /**
     * isPush and gzhOpenId together decide whether the user receives pushes; idCard is what the
     * face-comparison callback matches on.
     */
    private SmartUser user(int isPush, String gzhOpenId, String idCard) {
        SmartUser u = new SmartUser();
        u.setName("用户" + System.nanoTime());
        u.setCardNo("H" + System.nanoTime());
        u.setIdentityId(3);
        u.setIsCancel(0);
        u.setIsPush(isPush);
        u.setGzhOpenId(gzhOpenId);
        u.setIdCard(idCard);
        smartUserService.save(u);
        return u;
    }

    /** 海康平台推送事件: 不带 token 的 POST 原文 */
    private void callback(String path, String eventType, String data) throws Exception {
        // One event is wrapped in params.events; eventType and data are inserted as raw JSON, and
        // srcName SRC is what subscription events store as location.
        String body = "{\"method\":\"OnEventNotify\",\"params\":{\"ability\":\"event_vss\",\"events\":[{\"eventType\":" + eventType
                + ",\"happenTime\":\"2024-03-28T10:15:00.000+08:00\",\"srcName\":\"SRC\",\"data\":" + data + "}]}}";
        // Only the HTTP status is checked here; each test then reads the stored rows and sent
        // messages to see what the callback did.
        mvc.perform(post("/api/hikvision/" + path).contentType(MediaType.APPLICATION_JSON).content(body))
                .andExpect(status().isOk());
    }

    private List<SmartNotification> notifications(SmartUser... users) {
        return smartNotificationService.list(new QueryWrapper<SmartNotification>()
                .in("user_id", List.of(users).stream().map(SmartUser::getId).collect(Collectors.toList())));
    }

    private List<JSONObject> messagesTo(String openId) {
        // Every sent message is parsed and kept only when its touser equals the openId; calling
        // equals on openId keeps messages without a touser from failing.
        return WechatMessage.SENT.stream().map(JSON::parseObject).filter(m -> openId.equals(m.getString("touser"))).collect(Collectors.toList());
    }

    @Test
    void subscriptionStoresWarningAndPushesToPushUsersWithOpenId() throws Exception {
        String openId = "oGzh" + System.nanoTime();
        SmartUser pushed = user(1, openId, null);
        // Of the three users only the first has both the push flag and an openId, so exactly one
        // notification row and one message are expected.
        SmartUser noOpenId = user(1, null, null);
        SmartUser notPush = user(0, "oGzhOff" + System.nanoTime(), null);
        String image = "http://hik/pic/" + System.nanoTime() + ".jpg";
        // The image URL is unique per run and is the key used below to find the stored warning.
        callback("subscription", "131588", "{\"fielddetection\":[{\"imageUrl\":\"" + image + "\"}]}");

        SmartWarning warning = smartWarningService.getOne(new QueryWrapper<SmartWarning>().eq("image", image));
        assertEquals("区域入侵", warning.getType());
        assertEquals("SRC", warning.getLocation());
        // A newly stored warning starts with status 0.
        assertEquals(0, warning.getStatu());
        List<SmartNotification> rows = notifications(pushed, noOpenId, notPush);
        assertEquals(1, rows.size());
        assertEquals(pushed.getId(), rows.get(0).getUserId());
        assertEquals("区域入侵", rows.get(0).getTypeName());
        assertEquals(image, rows.get(0).getImage());
        List<JSONObject> sent = messagesTo(openId);
        assertEquals(1, sent.size());
        // The message template carries the event type in keyword1 and the location in keyword2.
        assertEquals("区域入侵", sent.get(0).getJSONObject("data").getJSONObject("keyword1").getString("value"));
        assertEquals("SRC", sent.get(0).getJSONObject("data").getJSONObject("keyword2").getString("value"));
    }

    @Test
    void faceComparisonStoresMatchWithUserFoundByIdCard() throws Exception {
        String idCard = "4401" + System.nanoTime();
        SmartUser student = user(0, null, idCard);
        String image = "http://hik/bkg/" + System.nanoTime() + ".jpg";
        // The handler takes location from channelName, image from
        // alarmResult[0].targetAttrs.bkgUrl, and the matched person from the certificateNumber and
        // name under faces[0].identify[0].candidate[0].reserve_field.
        callback("faceComparison", "131659", "{\"channelName\":\"南门人脸\",\"alarmResult\":[{\"targetAttrs\":{\"bkgUrl\":\"" + image
                + "\"},\"faces\":[{\"identify\":[{\"candidate\":[{\"reserve_field\":{\"certificateNumber\":\"" + idCard
                + "\",\"name\":\"张三\"}}]}]}]}]}");

        SmartFaceDiscern face = smartFaceDiscernService.getOne(new QueryWrapper<SmartFaceDiscern>().eq("image", image));
        // The certificate number equals the idCard given to the user above, which is how the
        // stored match gets its user id.
        assertEquals(student.getId(), face.getUserId());
        assertEquals("张三", face.getName());
        assertEquals("南门人脸", face.getLocation());
        assertEquals("人脸比对", face.getType());
        // happenTime is stored unchanged as the record's dateTime text.
        assertEquals("2024-03-28T10:15:00.000+08:00", face.getDateTime());
    }

    @Test
    void emphasisFaceStoresWarningAndPushes() throws Exception {
        String openId = "oGzh" + System.nanoTime();
        SmartUser pushed = user(1, openId, null);
        String image = "http://hik/snap/" + System.nanoTime() + ".jpg";
        // Location comes from resInfo[0].cn, image from snap.bkgUrl and the warning name from
        // faceMatch[0].faceInfoName.
        callback("emphasisFace", "1644175361", "{\"resInfo\":[{\"cn\":\"西门\"}],\"faceRecognitionResult\":{\"snap\":{\"bkgUrl\":\""
                + image + "\"},\"faceMatch\":[{\"faceInfoName\":\"李四\",\"certificate\":\"110\"}]}}");

        SmartWarning warning = smartWarningService.getOne(new QueryWrapper<SmartWarning>().eq("image", image));
        assertEquals("重点人员识别", warning.getType());
        assertEquals("西门", warning.getLocation());
        assertEquals("李四", warning.getWarningName());
        List<SmartNotification> rows = notifications(pushed);
        assertEquals(1, rows.size());
        // The notification's type name differs from the warning's type for this event.
        assertEquals("危险人员", rows.get(0).getTypeName());
        assertEquals("李四", rows.get(0).getUserName());
        assertEquals("西门", messagesTo(openId).get(0).getJSONObject("data").getJSONObject("keyword2").getString("value"));
    }

    @Test
    void playbackGivesTheCamerasStreamAddress() throws Exception {
        JSONObject reply = perform(get("/api/hikvision/playback"));
        assertEquals("0", reply.getString("code"));
        // Only the fixed prefix is compared, because the rest of the address varies between calls.
        assertTrue(reply.getJSONObject("data").getString("url").startsWith("rtsp://127.0.0.1:655/openUrl/ff2a2978a71c4ba0ac43a1a6be97a1a1/"));
    }

    @Test
    void generalForwardsPathAndBody() throws Exception {
        // The endpoint reads the target path from url and the request body from the jsonBoxdy key;
        // the reply echoes both back under data.
        JSONObject body = JSONObject.parseObject("{\"url\":\"/api/resource/v1/cameras\",\"jsonBoxdy\":{\"pageNo\":1,\"pageSize\":20}}");
        JSONObject reply = postJson("/api/hikvision/general", body);
        assertEquals("0", reply.getString("code"));
        assertEquals("/api/resource/v1/cameras", reply.getJSONObject("data").getString("path"));
        assertEquals(20, reply.getJSONObject("data").getJSONObject("params").getIntValue("pageSize"));
    }

    @Test
    void generalForwardsNoPathOutsideTheCameraApis() throws Exception {
        JSONObject body = JSONObject.parseObject("{\"url\":\"/api/acs/v1/door/doControl\",\"jsonBoxdy\":{\"doorIndexCodes\":[\"d1\"],\"controlType\":2}}");
        // For a path outside the camera APIs the reply is expected to be null.
        assertNull(postJson("/api/hikvision/general", body));
    }
}
