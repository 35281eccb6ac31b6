package com.fenlavan.video.maker.adapters;

/**
 * Empty implementation of the progress view's listener ({@link com.github.rahatarmanahmed.cpv.CircularProgressViewListener}).
 */

public class NoOpListener extends com.github.rahatarmanahmed.cpv.CircularProgressViewAdapter {
    /**
     * It holds no state, so one instance can serve wherever a listener is required.
     */
    public NoOpListener() {}
}
