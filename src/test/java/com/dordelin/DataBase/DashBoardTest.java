package com.dordelin.DataBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dordelin.model.GridItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DashBoardTest {

    @Test
    public void dashboardOrderComesBackAsWrittenAndDeleteEmptiesIt() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<GridItem> items = new GridItem().initialOrderItems(context);
        // Reversed so that a fetch returning the initial order instead of the stored one fails the
        // loop.
        Collections.reverse(items);

        Service.iDashBoard.insertItems(context, items);
        ArrayList<GridItem> stored = Service.iDashBoard.fetchItems(context);

        assertEquals(12, stored.size());
        for (int i = 0; i < 12; i++) {
            assertEquals(items.get(i).getId(), stored.get(i).getId());
            assertEquals(items.get(i).getTitle(), stored.get(i).getTitle());
        }
        // After reversal the first item is the initial order's last, whose id is 13000.
        assertEquals(13000, stored.get(0).getId());

        Service.iDashBoard.deleteRecords(context);
        assertTrue(Service.iDashBoard.fetchItems(context).isEmpty());
    }
}
