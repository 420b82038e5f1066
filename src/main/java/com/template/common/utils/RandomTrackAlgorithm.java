/*
 * Produces a 20-point random walk from a fixed longitude and latitude; each step moves each
 * coordinate by an independent random amount in [-0.0005, 0.0005).
 */
package com.template.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * 随机轨迹: 从校园中心点出发的经纬度点列(大屏演示)
 */
public class RandomTrackAlgorithm {

    private static final double START_LNG = 114.4450;
    private static final double START_LAT = 28.1060;
    private static final int POINTS = 20;
    /** 每步最大偏移(度) */
    private static final double STEP = 0.0005;

    /** @return [[经度, 纬度], ...] */
    public static List<List<BigDecimal>> getPosition() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        List<List<BigDecimal>> track = new ArrayList<>();
        double lng = START_LNG;
        double lat = START_LAT;
        for (int i = 0; i < POINTS; i++) {
            List<BigDecimal> point = new ArrayList<>();
            // Coordinates are rounded HALF_UP to six decimals, so the first point is [114.445000,
            // 28.106000]. The offset is added after the point is recorded, so the last step's move
            // is never stored.
            point.add(BigDecimal.valueOf(lng).setScale(6, RoundingMode.HALF_UP));
            point.add(BigDecimal.valueOf(lat).setScale(6, RoundingMode.HALF_UP));
            track.add(point);
            lng += random.nextDouble(-STEP, STEP);
            lat += random.nextDouble(-STEP, STEP);
        }
        return track;
    }
}
