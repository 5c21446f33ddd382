package com.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dordelin.cma.R;
import com.dordelin.model.GridItem;

import org.askerov.dynamicgrid.DynamicGridView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeGridDragTest {

    @Test
    public void draggingATileInEditModeReordersTheGridAndDropsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<GridItem> items = new GridItem().initialOrderItems(activity);
        final DynamicGridView grid = new DynamicGridView(activity);
        HomeGridAdapter adapter = new HomeGridAdapter(activity, items, 3);
        grid.setAdapter(adapter);
        final ArrayList<String> events = new ArrayList<>();
        grid.setOnDragListener(new DynamicGridView.OnDragListener() {
            public void onDragStarted(int position) { events.add("start " + position); }
            public void onDragPositionsChanged(int o, int n) { events.add(o + "->" + n); }
        });
        grid.setOnDropListener(new DynamicGridView.OnDropListener() {
            public void onActionDrop() { events.add("drop"); grid.stopEditMode(); }
        });
        activity.setContentView(grid);
        // Runs the pending layout so the grid has child views for getChildAt.
        shadowOf(Looper.getMainLooper()).idle();

        // Edit mode starts on tile 0, making it the dragged tile for the moves below, which come
        // without an ACTION_DOWN.
        grid.startEditMode(0);
        touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(1));
        touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(4));
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(4));
        shadowOf(Looper.getMainLooper()).idle();

        // Each move over a new cell reports old->new; the drop listener also leaves edit mode.
        assertEquals("[start 0, 0->1, 1->4, drop]", events.toString());
        // Moving tile 0 to cell 4 shifts cells 1 to 4 back by one: order 0,1,2,3,4 becomes
        // 1,2,3,4,0.
        assertEquals(items.get(0).getId(), ((GridItem) adapter.getItem(4)).getId());
        assertEquals(items.get(1).getId(), ((GridItem) adapter.getItem(0)).getId());
        assertEquals(items.get(4).getId(), ((GridItem) adapter.getItem(3)).getId());
        // The view at position 4 is rebound after the drop and shows item 0's title.
        TextView shown = grid.getChildAt(4).findViewById(R.id.categoryname);
        assertEquals(items.get(0).getTitle(), shown.getText().toString());
    }

    private static void touch(DynamicGridView grid, int action, View cell) {
        long now = SystemClock.uptimeMillis();
        // getLeft and getTop are relative to the grid, which matches events dispatched to the grid
        // itself.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0));
    }
}
