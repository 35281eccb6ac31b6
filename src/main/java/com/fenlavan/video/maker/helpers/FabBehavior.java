/*
 * Hides a floating action button while a RecyclerView scroll moves content vertically and brings
 * it back when the nested scroll ends. CoordinatorLayout calls the three overrides in the order
 * start, scroll, stop; a scroll is followed only if onStartNestedScroll accepted it.
 */
package com.fenlavan.video.maker.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Accepts nested vertical scrolls from a RecyclerView, calls child.hide() on any consumed vertical
 * scroll and child.show() when the scroll stops.
 */
public class FabBehavior extends FloatingActionButton.Behavior {
    public FabBehavior() {
    }

    /**
     * This constructor lets the behavior be named in an XML layout, where it is built from the
     * context and attributes.
     */
    public FabBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // Math.abs catches scrolling in both directions, and the visibility check keeps hide from
        // being called again on every later scroll event.
        if (Math.abs(dyConsumed) > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide();
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // A vertical scroll from a RecyclerView is accepted even when the base class declines it;
        // a horizontal-only scroll is accepted only if the base class accepts it.
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes) || ((nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0 && target instanceof RecyclerView
        );
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target) {
        super.onStopNestedScroll(coordinatorLayout, child, target);
        child.show();
    }
}
