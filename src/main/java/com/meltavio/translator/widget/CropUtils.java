/*
 * Gives the Euclidean distance between two Points via Math.hypot of their coordinate differences.
 */
package com.meltavio.translator.widget;

import android.graphics.Point;

public class CropUtils {

    /**
     * 两点之间的距离
     */
    public static double getPointsDistance(Point p1, Point p2) {
        return Math.hypot(p1.x - p2.x, p1.y - p2.y);
    }
}
