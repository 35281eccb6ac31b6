package com.fenlavan.video.maker.helpers;

/**
 * One touch sample of a brush stroke.
 */
public class FloatPoint {
    public float xCoord, yCoord;

    public FloatPoint(float x, float y) {
        xCoord = x;
        yCoord = y;
    }
}
