package com.fenlavan.video.maker.adapters;

/**
 * Empty implementation of {@link c.d.a.a.g.a_2}.
 */

public class NoOpListener implements c.d.a.a.g.a_2 {
    /**
     * It holds no state, so one instance can serve wherever a listener is required.
     */
    public NoOpListener() {}
}
