/*
 * Serves WeChat QR-code login and binding plus meter and dashboard statistics. wechatLoginUrl or
 * wechatBindUrl creates a random state, stores it in the current HTTP session and returns the
 * qrconnect URL. The callback then passes its state to checkState, exchanges the code through
 * getAccessToken and finds the account with selectByOpenid. That session attribute is the only
 * state shared between these calls, so they must run in the same browser session. The statistics
 * methods mostly pass through to WechatScanLoginMapper, using meter type 0 for water and 1 for
 * electricity.
 */
package com.template.services.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.github.pagehelper.PageInfo;
import com.template.common.utils.HttpClientUtils;
import com.template.config.WechatConfig;
import com.template.mapper.WechatScanLoginMapper;
import com.template.model.pojo.SmartUser;
import com.template.model.tongji.All;
import com.template.model.tongji.DAll;
import com.template.model.tongji.MeterMonthData;
import com.template.model.tongji.MonthMeterDetail;
import com.template.model.tongji.Tj;
import com.template.model.weixin.AccessToken;
import com.template.services.SmartUserService;
import com.template.services.WechatScanLoginService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Service
public class WechatScanLoginServiceImpl implements WechatScanLoginService {

    private static final Logger logger = LoggerFactory.getLogger(WechatScanLoginServiceImpl.class);
    /** 扫码 state 存在 session 中的属性名; 回调(WechatScanLoginController)时与本 session 的比较 */
    private static final String STATE = "wechatState";

    @Autowired
    private WechatConfig wechatConfig;
    @Autowired
    private WechatScanLoginMapper wechatScanLoginMapper;
    /**
     * User lookups and updates go through SmartUserService, not through a mapper held here.
     */
    @Autowired
    private SmartUserService smartUserService;

    @Override
    public Map<String, String> wechatLoginUrl() throws UnsupportedEncodingException {
        return qrconnectUrl(wechatConfig.getRedirectUri());
    }

    @Override
    public Map<String, String> wechatBindUrl(String phone, String messageCode) throws UnsupportedEncodingException {
        // phone and messageCode must be non-null, or URLEncoder.encode throws. qrconnectUrl
        // encodes the whole redirect URI again, so these values end up encoded twice in the final
        // URL. For example, phone "+86 1" becomes "%2B86+1" here and "%252B86%2B1" in the returned
        // URL.
        return qrconnectUrl(wechatConfig.getBindRedirectUri() + "?phone=" + URLEncoder.encode(phone, "UTF-8")
                + "&messageCode=" + URLEncoder.encode(messageCode, "UTF-8"));
    }

    private Map<String, String> qrconnectUrl(String redirectUri) throws UnsupportedEncodingException {
        // 32 hex characters are URL-safe, so the state is appended below without encoding.
        String state = UUID.randomUUID().toString().replace("-", "");
        // Overwrites any earlier state in this session, so only the most recently issued URL
        // passes checkState. A login URL issued after a bind URL invalidates the bind URL's state.
        session().setAttribute(STATE, state);
        Map<String, String> map = new HashMap<>();
        // wechatConfig.getOpen() must end with a slash, since the path is appended directly.
        // #wechat_redirect is a fragment and is not sent to any server.
        map.put("url", wechatConfig.getOpen() + "connect/qrconnect?appid=" + wechatConfig.getAppId()
                + "&redirect_uri=" + URLEncoder.encode(redirectUri, "UTF-8")
                + "&response_type=code&scope=snsapi_login&state=" + state + "#wechat_redirect");
        return map;
    }

    @Override
    public boolean checkState(String state) {
        // state must not be null, or this throws NullPointerException, and a session without the
        // attribute gives false. The attribute is not removed after a match, so the same state
        // keeps passing until a new URL is issued.
        return state.equals(session().getAttribute(STATE));
    }

    private static HttpSession session() {
        // Works only on a thread handling a request: currentRequestAttributes throws
        // IllegalStateException otherwise, and getSession() creates a session when none exists.
        return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest().getSession();
    }

    @Override
    public AccessToken getAccessToken(String code) {
        // The app secret and the raw code travel in the query string of this server-side GET.
        String json = HttpClientUtils.getInstance().sendHttpGet(wechatConfig.getApi() + "sns/oauth2/access_token?appid="
                + wechatConfig.getAppId() + "&secret=" + wechatConfig.getAppSecret() + "&code=" + code
                + "&grant_type=authorization_code");
        AccessToken accessToken = JSONObject.parseObject(json, AccessToken.class);
        // fastjson returns null for an empty reply, and an error reply parses into an object
        // without openid. Both count as failure: the raw reply is logged and null is returned.
        if (accessToken == null || accessToken.getOpenid() == null) {
            logger.warn("微信 access_token 获取失败: {}", json);
            return null;
        }
        return accessToken;
    }

    @Override
    public SmartUser selectByOpenid(String openid) {
        QueryWrapper<SmartUser> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("deleted", 0);
        queryWrapper.eq("open_id", openid);
        List<SmartUser> users = smartUserService.list(queryWrapper);
        // When several users match, the first row of an unordered query wins.
        return users.isEmpty() ? null : users.get(0);
    }

    @Override
    public int updateSmartUser(SmartUser smartUser) {
        return smartUserService.updateSmartUser(smartUser);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public int insertMonthMeter(String month) {
        // Deleting first makes a rerun for the same month replace its rows instead of duplicating
        // them. The transaction restores the deleted rows if the insert throws, checked exceptions
        // included, and only the insert count is returned.
        wechatScanLoginMapper.deleteMonthMeter(month);
        return wechatScanLoginMapper.insertMonthMeter(month);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public int insertDayMeter(String day) {
        // Same replace-then-insert as the monthly version, keyed by a single day.
        wechatScanLoginMapper.deleteDayMeter(day);
        return wechatScanLoginMapper.insertDayMeter(day);
    }

    @Override
    public List<Tj> getUserIdTj() {
        return wechatScanLoginMapper.getUserIdTj();
    }

    @Override
    public All getUserIdTjt() {
        return wechatScanLoginMapper.getUserIdTjt();
    }

    @Override
    public DAll getWaterTj() {
        // 0 selects water meters, matching the meterType code in MeterMonthData.
        return wechatScanLoginMapper.getMeterTj(0);
    }

    @Override
    public DAll getElcTj() {
        // 1 selects electricity meters.
        return wechatScanLoginMapper.getMeterTj(1);
    }

    @Override
    public List<MonthMeterDetail> getMonWater() {
        return lastFourMonths(0);
    }

    @Override
    public List<MonthMeterDetail> getMonElc() {
        return lastFourMonths(1);
    }

    /** 近四月(含本月)用量, 无数据的月为 0 */
    private List<MonthMeterDetail> lastFourMonths(int meterType) {
        // The window starts three months back, so the current month is the fourth. In March the
        // months are December, January, February and March, and the query gets the first day of
        // December in yyyy-MM-dd form as its lower bound.
        YearMonth first = YearMonth.now().minusMonths(3);
        List<MonthMeterDetail> rows = wechatScanLoginMapper.getMonMeter(meterType, first.atDay(1).toString());
        List<MonthMeterDetail> result = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // YearMonth.toString gives yyyy-MM, which must equal the month text in the mapper
            // rows; any other format leaves every month at zero.
            String month = first.plusMonths(i).toString();
            // Months without a row get a zero placeholder, so the result always has four entries
            // in ascending order. If rows repeat a month the first one wins, and rows outside the
            // window are ignored.
            MonthMeterDetail detail = rows.stream().filter(e -> month.equals(e.getMonth())).findFirst().orElseGet(() -> {
                MonthMeterDetail empty = new MonthMeterDetail();
                empty.setMonth(month);
                empty.setNum(0.0);
                return empty;
            });
            result.add(detail);
        }
        return result;
    }

    @Override
    public PageInfo<MeterMonthData> getMeterMonthPage(MeterMonthData meterMonthData) {
        // PageInfo reports paging only when PageHelper.startPage ran on this thread just before
        // the mapper query; otherwise the full list comes back as one page.
        return new PageInfo<>(wechatScanLoginMapper.getMeterMonthPage(meterMonthData));
    }

    @Override
    public PageInfo<MeterMonthData> getMeterDayPage(MeterMonthData meterMonthData) {
        // Same paging rule as getMeterMonthPage, applied to daily rows.
        return new PageInfo<>(wechatScanLoginMapper.getMeterDayPage(meterMonthData));
    }
}
