/*
 * Receives event callbacks posted as JSON by an external video platform, turns them into stored
 * records, and forwards camera API calls to that platform. Each callback handler reads the whole
 * request body, parses it with fastjson and uses only the first entry of params.events. Alarm
 * events become SmartWarning rows. Users from getListPush who have a gzhOpenId then get a message
 * through Message2.send and a SmartNotification row. Matched faces become SmartFaceDiscern rows.
 * Any exception in a handler, such as a missing JSON field, is printed and swallowed, so the
 * caller never sees an error.
 */
package com.template.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.ObjectUtils;
import com.template.annotation.DESRespondSecret;
import com.template.api.HikvisionAPI;
import com.template.common.utils.GetCameraPreviewURL;
import com.template.common.utils.Message2;
import com.template.model.pojo.SmartFaceDiscern;
import com.template.model.pojo.SmartNotification;
import com.template.model.pojo.SmartUser;
import com.template.model.pojo.SmartWarning;
import com.template.services.SmartFaceDiscernService;
import com.template.services.SmartNotificationService;
import com.template.services.SmartUserService;
import com.template.services.SmartWarningService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

@RestController
@DESRespondSecret
public class HikvisionController implements HikvisionAPI {

    /**
     * Stores the alarm records built by subscription and emphasisFace.
     */
    @Autowired
    SmartWarningService smartWarningService;

    /**
     * Stores the face match records built by faceComparison.
     */
    @Autowired
    SmartFaceDiscernService smartFaceDiscernService;

    /**
     * Supplies the push recipient list through getListPush and the lookup by certificate number
     * through getCard.
     */
    @Autowired
    SmartUserService smartUserService;

    /**
     * Stores one notification row per user who was sent a message.
     */
    @Autowired
    SmartNotificationService smartNotificationService;

    @Override
    public void subscription(HttpServletRequest request) {
        try {
            // Joins the body's lines without separators; JSON does not need the line breaks
            // between tokens, so parsing is unaffected.
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8"));
            StringBuilder responseStrBuilder = new StringBuilder();
            String inputStr;
            while ((inputStr = streamReader.readLine()) != null) {
                responseStrBuilder.append(inputStr);
            }
            JSONObject jsonObject = JSONObject.parseObject(responseStrBuilder.toString());
            JSONObject params = jsonObject.getJSONObject("params");
            JSONArray events = params.getJSONArray("events");
            // Only the first event is handled; later events in the same callback are ignored, and
            // an empty array throws into the catch block.
            JSONObject jsonObject1 = events.getJSONObject(0);
            String eventType = jsonObject1.getString("eventType");
            String happenTime = jsonObject1.getString("happenTime");
            /**
             * 总告警
             */
            SmartWarning smartWarning = new SmartWarning();
            smartWarning.setDateTime(happenTime);
            // New warnings are stored with statu 0.
            smartWarning.setStatu(0);
            JSONObject data = jsonObject1.getJSONObject("data");
            // Location comes from the event's srcName, while faceComparison reads data.channelName
            // and emphasisFace reads the first resInfo entry's cn.
            String srcName = jsonObject1.getString("srcName");
            smartWarning.setLocation(srcName);
            // Stays empty for an eventType outside the four codes below, and that empty text is
            // what gets pushed.
            String pushType = "";
            // Each branch reads the data array named for its event kind and takes the imageUrl of
            // its first element. The stored type and the pushed text can differ: for 131586 the
            // warning stores 进入区域 while users receive 进入危险区域.
            if ("131588".equals(eventType)) {
                pushType = "区域入侵";
                smartWarning.setType("区域入侵");
                JSONArray fielddetection = data.getJSONArray("fielddetection");
                JSONObject jsonObject2 = fielddetection.getJSONObject(0);
                String imageUrl = jsonObject2.getString("imageUrl");
                smartWarning.setImage(imageUrl);
            } else if ("131586".equals(eventType)) {
                pushType = "进入危险区域";
                smartWarning.setType("进入区域");
                JSONArray regionEntrance = data.getJSONArray("regionEntrance");
                JSONObject jsonObject2 = regionEntrance.getJSONObject(0);
                String imageUrl = jsonObject2.getString("imageUrl");
                smartWarning.setImage(imageUrl);
            } else if ("131587".equals(eventType)) {
                pushType = "离开安全区域";
                smartWarning.setType("离开区域");
                JSONArray regionExiting = data.getJSONArray("regionExiting");
                JSONObject jsonObject2 = regionExiting.getJSONObject(0);
                String imageUrl = jsonObject2.getString("imageUrl");
                smartWarning.setImage(imageUrl);
            } else if ("131605".equals(eventType)) {
                pushType = "人员倒地";
                smartWarning.setType("倒地");
                JSONArray fallDown = data.getJSONArray("fallDown");
                JSONObject jsonObject2 = fallDown.getJSONObject(0);
                String imageUrl = jsonObject2.getString("imageUrl");
                smartWarning.setImage(imageUrl);
            }
            // The warning is saved before any message goes out, so it stays stored even if sending
            // fails.
            smartWarningService.save(smartWarning);
            //群发消息给微信
            List<SmartUser> smartUserList = smartUserService.getListPush();
            // isNotEmpty already rejects an empty list, so the size check adds nothing.
            if (ObjectUtils.isNotEmpty(smartUserList) && smartUserList.size() > 0) {
                for (SmartUser smartUser : smartUserList) {
                    SmartNotification smartNotification = new SmartNotification();
                    smartNotification.setUserId(smartUser.getId());
                    smartNotification.setTypeName(pushType);
                    smartNotification.setLocation(smartWarning.getLocation());
                    smartNotification.setImage(smartWarning.getImage());
                    smartNotification.setDateTime(smartWarning.getDateTime());
                    smartNotification.setType(1);
                    String gzhOpenId = smartUser.getGzhOpenId();
                    if (ObjectUtils.isNotEmpty(gzhOpenId)) {
                        //推送微信
                        DateTimeFormatter dateTimeFormatter1 = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                        LocalDateTime now = LocalDateTime.now();
                        String format = now.format(dateTimeFormatter1);
                        Message2.send(gzhOpenId, pushType, smartWarning.getLocation(), format);
                        // A notification row is saved only for users with a gzhOpenId, and only
                        // after send returns. If send throws, the loop ends and the remaining
                        // users get nothing.
                        smartNotificationService.save(smartNotification);
                    }
                }
            }

        } catch (Exception e) {
            // The exception is only printed; the handler returns normally.
            e.printStackTrace();
        }
    }

    @Override
    public void faceComparison(HttpServletRequest request) {
        try {
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8"));
            StringBuilder responseStrBuilder = new StringBuilder();
            String inputStr;
            while ((inputStr = streamReader.readLine()) != null) {
                responseStrBuilder.append(inputStr);
            }
            JSONObject jsonObject = JSONObject.parseObject(responseStrBuilder.toString());
            JSONObject params = jsonObject.getJSONObject("params");
            JSONArray events = params.getJSONArray("events");
            JSONObject jsonObject1 = events.getJSONObject(0);
            String eventType = jsonObject1.getString("eventType");
            String happenTime = jsonObject1.getString("happenTime");
            /**
             * 人脸识别
             */
            SmartFaceDiscern smartFaceDiscern = new SmartFaceDiscern();
            smartFaceDiscern.setDateTime(happenTime);
            JSONObject data = jsonObject1.getJSONObject("data");
            // The location here is the channel name inside data, not the event's srcName.
            String channelName = data.getString("channelName");
            smartFaceDiscern.setLocation(channelName);
            // Only eventType 131659 produces a record; other types are parsed and then dropped.
            if ("131659".equals(eventType)) {
                smartFaceDiscern.setType("人脸比对");
                JSONArray alarmResult = data.getJSONArray("alarmResult");
                JSONObject jsonObject2 = alarmResult.getJSONObject(0);
                JSONObject targetAttrs = jsonObject2.getJSONObject("targetAttrs");
                String bkgUrl = targetAttrs.getString("bkgUrl");
                smartFaceDiscern.setImage(bkgUrl);
                JSONArray faces = jsonObject2.getJSONArray("faces");
                JSONObject jsonObject3 = faces.getJSONObject(0);
                JSONArray identify = jsonObject3.getJSONArray("identify");
                // A record is saved only when the first face has a non-empty identify array, so
                // captures without a match leave no row.
                if (ObjectUtils.isNotEmpty(identify) && identify.size() > 0) {
                    JSONObject jsonObject4 = identify.getJSONObject(0);
                    JSONArray candidate = jsonObject4.getJSONArray("candidate");
                    // The first candidate is taken as the match, and its reserve_field supplies
                    // the name and certificate number.
                    JSONObject jsonObject5 = candidate.getJSONObject(0);
                    JSONObject reserve_field = jsonObject5.getJSONObject("reserve_field");
                    String certificateNumber = reserve_field.getString("certificateNumber");
                    String name = reserve_field.getString("name");
                    smartFaceDiscern.setName(name);
                    // Links the record to the SmartUser whose card matches certificateNumber. If
                    // none is found, userId stays unset but the record is still saved with the
                    // name.
                    SmartUser one = smartUserService.getCard(certificateNumber);
                    if (ObjectUtils.isNotEmpty(one)) {
                        smartFaceDiscern.setUserId(one.getId());
                    }
                    smartFaceDiscernService.save(smartFaceDiscern);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void emphasisFace(HttpServletRequest request) {
        try {
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8"));
            StringBuilder responseStrBuilder = new StringBuilder();
            String inputStr;
            while ((inputStr = streamReader.readLine()) != null) {
                responseStrBuilder.append(inputStr);
            }
            JSONObject jsonObject = JSONObject.parseObject(responseStrBuilder.toString());
            JSONObject params = jsonObject.getJSONObject("params");
            JSONArray events = params.getJSONArray("events");
            JSONObject jsonObject1 = events.getJSONObject(0);
            String eventType = jsonObject1.getString("eventType");
            String happenTime = jsonObject1.getString("happenTime");
            /**
             * 总告警
             */
            SmartWarning smartWarning = new SmartWarning();
            smartWarning.setDateTime(happenTime);
            smartWarning.setStatu(0);
            JSONObject data = jsonObject1.getJSONObject("data");
            // resInfo is read before eventType is checked, so a body without it fails even when
            // its type would be ignored.
            JSONArray resInfo = data.getJSONArray("resInfo");
            JSONObject jsonObject3 = resInfo.getJSONObject(0);
            String cn = jsonObject3.getString("cn");
            smartWarning.setLocation(cn);
            // Only this eventType stores a warning or notifies anyone.
            if ("1644175361".equals(eventType)) {
                smartWarning.setType("重点人员识别");
                JSONObject faceRecognitionResult = data.getJSONObject("faceRecognitionResult");
                JSONObject snap = faceRecognitionResult.getJSONObject("snap");
                String bkgUrl = snap.getString("bkgUrl");
                smartWarning.setImage(bkgUrl);
                JSONArray faceMatch = faceRecognitionResult.getJSONArray("faceMatch");
                JSONObject jsonObject2 = faceMatch.getJSONObject(0);
                String faceInfoName = jsonObject2.getString("faceInfoName");
                smartWarning.setWarningName(faceInfoName);
                String certificate = jsonObject2.getString("certificate");
                smartWarningService.save(smartWarning);
                // 将需要通知的用户筛选出来
                List<SmartUser> smartUserList = smartUserService.getListPush();
                //群发消息给微信
                String pushType = "危险人员";
                // Each notification is built only for a user with a gzhOpenId, and it also carries
                // the matched person's name as userName.
                for (SmartUser smartUser : smartUserList) {
                    String gzhOpenId = smartUser.getGzhOpenId();
                    if (ObjectUtils.isNotEmpty(gzhOpenId)) {
                        SmartNotification smartNotification = new SmartNotification();
                        smartNotification.setUserId(smartUser.getId());
                        smartNotification.setUserName(faceInfoName);
                        smartNotification.setTypeName(pushType);
                        smartNotification.setLocation(smartWarning.getLocation());
                        smartNotification.setImage(smartWarning.getImage());
                        smartNotification.setDateTime(smartWarning.getDateTime());
                        smartNotification.setType(1);
                        DateTimeFormatter dateTimeFormatter1 = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                        LocalDateTime now = LocalDateTime.now();
                        String format = now.format(dateTimeFormatter1);
                        Message2.send(gzhOpenId, pushType, smartWarning.getLocation(), format);
                        smartNotificationService.save(smartNotification);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject playback() {
        // Asks the platform for a playback URL for one fixed camera index code, using streamType
        // 0, the rtsp protocol and transmode 1, and returns the parsed reply.
        String url = "/api/video/v2/cameras/playbackURLs";
        JSONObject jsonBoxdy = new JSONObject();
        jsonBoxdy.put("cameraIndexCode", "ff2a2978a71c4ba0ac43a1a6be97a1a1");
        jsonBoxdy.put("streamType", 0);
        jsonBoxdy.put("protocol", "rtsp");
        jsonBoxdy.put("transmode", 1);
        String s = GetCameraPreviewURL.CameraPreviewURL(url, jsonBoxdy);
        return JSONObject.parseObject(s);
    }

    @Override
    public JSONObject general(JSONObject jsonObject) {
        String url = jsonObject.getString("url");
        //只转发监控点的视频与资源接口, 路径不得跳出其目录
        if (url == null || !url.matches("/api/(video|resource/v1/cameras)(/[\\w-]+)*")) {
            return null;
        }
        // The body is forwarded as given and may be null if the request has no jsonBoxdy.
        JSONObject jsonBoxdy = jsonObject.getJSONObject("jsonBoxdy");
        String s = GetCameraPreviewURL.CameraPreviewURL(url, jsonBoxdy);
        return JSONObject.parseObject(s);
    }
}
