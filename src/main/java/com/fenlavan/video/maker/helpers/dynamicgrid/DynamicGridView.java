package com.fenlavan.video.maker.helpers.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A grid whose cells are reordered by dragging. startEditing(position), called from a long press,
 * picks that cell; while the finger moves the cell follows it through the adapter's list, and on
 * release the listener hears the start and end positions once. Edit mode lasts until
 * stopEditing().
 */
public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int position);

        void onItemMoved(int originalPosition, int newPosition);
    }

    private OnDragListener dragListener;
    private boolean editing;
    private int startPosition = INVALID_POSITION;
    private int dragPosition = INVALID_POSITION;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDragListener(OnDragListener listener) {
        this.dragListener = listener;
    }

    public void startEditing(int position) {
        editing = true;
        startPosition = position;
        dragPosition = position;
        if (dragListener != null) {
            dragListener.onDragStarted(position);
        }
    }

    public void stopEditing() {
        editing = false;
        startPosition = INVALID_POSITION;
        dragPosition = INVALID_POSITION;
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * While a cell is picked, moves take it to the cell under the finger and the release reports
     * the move; otherwise the grid handles touches as usual.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (startPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            if (position != INVALID_POSITION && position != dragPosition) {
                ((BaseDynamicGridAdapter) getAdapter()).reorderItems(dragPosition, position);
                dragPosition = position;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int from = startPosition;
            startPosition = INVALID_POSITION;
            if (dragListener != null) {
                dragListener.onItemMoved(from, dragPosition);
            }
        }
        return true;
    }
}
