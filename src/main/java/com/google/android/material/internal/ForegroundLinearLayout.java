/*
 * A LinearLayoutCompat that paints one extra drawable over its children. Size changes and layout
 * passes raise a dirty flag, and draw recomputes the drawable's bounds only when that flag is set,
 * then clears it. Setting a foreground wires the drawable's callback to this view, and
 * verifyDrawable accepts it, so the drawable's invalidations redraw the layout. State, hotspot and
 * jump-to-state events are forwarded to the drawable.
 */
package com.google.android.material.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.R;

public class ForegroundLinearLayout extends LinearLayoutCompat {
  private Drawable foreground;
  
  /**
   * Container rect for Gravity.apply, either the full view or the view inset by its padding; it is
   * reused on each recompute.
   */
  private final Rect selfBounds = new Rect();
  
  /**
   * Output of Gravity.apply, which becomes the drawable's bounds.
   */
  private final Rect overlayBounds = new Rect();
  
  /**
   * By default the foreground is stretched over the whole frame.
   */
  private int foregroundGravity = Gravity.FILL;
  
  /**
   * When true the foreground also covers the padding area; when false it is kept inside the
   * padding.
   */
  protected boolean foregroundInPadding = true;
  
  /**
   * Raised by onSizeChanged and onLayout, and cleared by draw once the bounds are recomputed.
   */
  boolean foregroundBoundsChanged = false;
  
  public ForegroundLinearLayout(Context context) {
    this(context, null);
  }
  
  public ForegroundLinearLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }
  
  public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    TypedArray typedArray = ThemeEnforcement.obtainStyledAttributes(context, attrs, R.styleable.ForegroundLinearLayout, defStyleAttr, 0);
    this.foregroundGravity = typedArray.getInt(R.styleable.ForegroundLinearLayout_android_foregroundGravity, this.foregroundGravity);
    Drawable drawable = typedArray.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
    if (drawable != null)
      setForeground(drawable); 
    // Defaults to covering the padding when the attribute is absent.
    this.foregroundInPadding = typedArray.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);
    typedArray.recycle();
  }
  
  @Override
  public void draw(Canvas canvas) {
    // Children are drawn first, so the foreground appears on top of them.
    super.draw(canvas);
    Drawable drawable = this.foreground;
    if (drawable != null) {
      if (this.foregroundBoundsChanged) {
        this.foregroundBoundsChanged = false;
        // Uses right minus left so the rect is in the view's own coordinates, starting at 0.
        int width = getRight() - getLeft();
        int height = getBottom() - getTop();
        if (this.foregroundInPadding) {
          this.selfBounds.set(0, 0, width, height);
        } else {
          // Example: a 200x100 view with 10 px padding on every side gives 10,10,190,90.
          this.selfBounds.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
        } 
        // Example: with Gravity.FILL, a 40x40 drawable in a 200x100 frame gets bounds 0,0,200,100.
        Gravity.apply(this.foregroundGravity, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), this.selfBounds, this.overlayBounds);
        drawable.setBounds(this.overlayBounds);
      } 
      drawable.draw(canvas);
    } 
  }
  
  @Override
  @TargetApi(21)
  public void drawableHotspotChanged(float x, float y) {
    // Lets a ripple-style foreground follow the touch point; setHotspot exists only from API 21.
    super.drawableHotspotChanged(x, y);
    Drawable drawable = this.foreground;
    if (drawable != null)
      drawable.setHotspot(x, y); 
  }
  
  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    Drawable drawable = this.foreground;
    // Pushing the view state lets pressed or focused variants of the foreground show.
    if (drawable != null && drawable.isStateful())
      this.foreground.setState(getDrawableState()); 
  }
  
  @Override
  public Drawable getForeground() {
    return this.foreground;
  }
  
  @Override
  public int getForegroundGravity() {
    return this.foregroundGravity;
  }
  
  @Override
  public void jumpDrawablesToCurrentState() {
    super.jumpDrawablesToCurrentState();
    Drawable drawable = this.foreground;
    if (drawable != null)
      drawable.jumpToCurrentState(); 
  }
  
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    boolean dirty = this.foregroundBoundsChanged;
    // OR-ing in the pending flag keeps a recompute requested by onSizeChanged alive through a
    // layout pass that reports no change.
    if (changed | dirty)
      changed = true; 
    this.foregroundBoundsChanged = changed;
  }
  
  @Override
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    super.onSizeChanged(width, height, oldWidth, oldHeight);
    this.foregroundBoundsChanged = true;
  }
  
  @Override
  public void setForeground(Drawable foreground) {
    // The old drawable's callback is cleared and its scheduled work unscheduled, so it can no
    // longer invalidate or animate this view.
    Drawable drawable = this.foreground;
    if (drawable != foreground) {
      if (drawable != null) {
        drawable.setCallback(null);
        unscheduleDrawable(this.foreground);
      } 
      this.foreground = foreground;
      if (foreground != null) {
        // setWillNotDraw(false) makes sure draw runs for this layout while a foreground exists; it
        // is set back to true when the foreground is removed.
        setWillNotDraw(false);
        foreground.setCallback(this);
        if (foreground.isStateful())
          foreground.setState(getDrawableState()); 
        if (this.foregroundGravity == Gravity.FILL) {
          Rect rect = new Rect();
          foreground.getPadding(rect);
        } 
      } else {
        setWillNotDraw(true);
      } 
      requestLayout();
      invalidate();
    } 
  }
  
  @Override
  public void setForegroundGravity(int gravity) {
    if (this.foregroundGravity != gravity) {
      // Example: CENTER_VERTICAL has no horizontal bits, so it becomes START | CENTER_VERTICAL.
      int i = gravity;
      // Fall back to start and top when no horizontal or vertical gravity is given
      if ((Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK & gravity) == 0)
        i = gravity | Gravity.START; 
      gravity = i;
      if ((i & Gravity.VERTICAL_GRAVITY_MASK) == 0)
        gravity = i | Gravity.TOP; 
      this.foregroundGravity = gravity;
      if (gravity == Gravity.FILL) {
        Drawable drawable = this.foreground;
        if (drawable != null) {
          Rect rect = new Rect();
          drawable.getPadding(rect);
        } 
      } 
      requestLayout();
    } 
  }
  
  @Override
  protected boolean verifyDrawable(Drawable drawable) {
    // Accepting the foreground here lets its invalidate and schedule requests through to this
    // view.
    return (super.verifyDrawable(drawable) || drawable == this.foreground);
  }
}
