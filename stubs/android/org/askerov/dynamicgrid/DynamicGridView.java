// Stand-in for org.askerov.dynamicgrid.DynamicGridView (the "DynamicGrid" library, not served by
// any registry): a GridView whose tiles can be reordered. In edit mode the held tile, dragged over
// another cell, moves there (one onDragPositionsChanged per step); releasing it calls onActionDrop.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnDropListener {
        void onActionDrop();
    }

    private OnDragListener mDragListener;
    private OnDropListener mDropListener;
    private boolean mEditMode;
    private int mHeldPosition = INVALID_POSITION;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof BaseDynamicGridAdapter) {
            setNumColumns(((BaseDynamicGridAdapter) adapter).getColumnCount());
        }
    }

    public void setOnDragListener(OnDragListener listener) {
        mDragListener = listener;
    }

    public void setOnDropListener(OnDropListener listener) {
        mDropListener = listener;
    }

    public void startEditMode(int position) {
        mEditMode = true;
        startDrag(position);
    }

    public void stopEditMode() {
        mEditMode = false;
        mHeldPosition = INVALID_POSITION;
    }

    private void startDrag(int position) {
        mHeldPosition = position;
        if (position == INVALID_POSITION) {
            return;
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (mDragListener != null) {
            mDragListener.onDragStarted(position);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEditMode) {
            return super.onTouchEvent(event);
        }
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(position);
                break;
            // The held tile jumps straight to the touched cell, whereas the library also draws a
            // floating copy and scrolls the grid near its edges.
            case MotionEvent.ACTION_MOVE:
                if (mHeldPosition != INVALID_POSITION && position != INVALID_POSITION
                        && position != mHeldPosition) {
                    int oldPosition = mHeldPosition;
                    mHeldPosition = position;
                    ((BaseDynamicGridAdapter) getAdapter()).reorderItems(oldPosition, position);
                    if (mDragListener != null) {
                        mDragListener.onDragPositionsChanged(oldPosition, position);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mHeldPosition != INVALID_POSITION) {
                    mHeldPosition = INVALID_POSITION;
                    if (mDropListener != null) {
                        mDropListener.onActionDrop();
                    }
                }
                break;
        }
        return true;
    }
}
