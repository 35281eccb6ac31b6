package com.fenlavan.video.maker.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Accepts nested vertical scrolls from a RecyclerView, calls child.b() on any consumed vertical
 * scroll and child.d() when the scroll stops.
 */
public class FabBehavior extends FloatingActionButton.Behavior {
    public FabBehavior() {
    }

    public FabBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void a(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.a(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // Both scroll directions count. The visibility check stops repeated calls once the button
        // is no longer visible.
        if (Math.abs(dyConsumed) > 0 && child.getVisibility() == View.VISIBLE) {
            child.b();
        }
    }

    @Override
    public boolean b(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Accepts whatever the superclass accepts, plus any scroll with the vertical axis bit set
        // whose target is a RecyclerView.
        return super.b(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes) || ((nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0 && target instanceof RecyclerView
        );
    }

    @Override
    public void d(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target) {
        super.d(coordinatorLayout, child, target);
        child.d();
    }
}
