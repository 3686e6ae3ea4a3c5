package com.telrania.jeweller.utils;

import android.graphics.PointF;

public class Vector2D extends PointF {

    public Vector2D() {
        super();
    }

    public Vector2D(float x, float y) {
        super(x, y);
    }

    /**
     * The angle in degrees that turns v1 onto v2, within -180..180 (positive is clockwise on
     * screen, as View rotation is).
     */
    public static float getAngle(Vector2D v1, Vector2D v2) {
        double degrees = Math.toDegrees(Math.atan2(v2.y, v2.x) - Math.atan2(v1.y, v1.x));
        if (degrees > 180) {
            degrees -= 360;
        } else if (degrees < -180) {
            degrees += 360;
        }
        return (float) degrees;
    }
}
