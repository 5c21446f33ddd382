package com.dordelin.cma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordelin.DataBase.Service;
import com.dordelin.values.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /** The database helper is one per process, so the stored order would outlive this test. */
    @After
    public void clearDashboard() {
        Service.iDashBoard.deleteRecords(RuntimeEnvironment.getApplication());
    }

    @Test
    public void arabicReloadsHighlightedThenStartSeedsDashboardAndOpensLogin() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The button of the current language is not clickable; before any choice that is English.
        assertFalse(start.findViewById(R.id.eng_button).isClickable());
        // Choosing Arabic stores "ar", finishes the screen and starts it again.
        start.findViewById(R.id.arab_button).performClick();

        assertTrue(start.isFinishing());
        assertEquals("ar", new AppUtils(start).getLanguage());
        Intent reload = shadowOf(start).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), reload.getComponent().getClassName());
        // The reloaded screen disables and highlights the Arabic button and enables the English
        // one.
        StartActivity again = Robolectric.buildActivity(StartActivity.class, reload).setup().get();
        assertFalse(again.findViewById(R.id.arab_button).isClickable());
        assertTrue(again.findViewById(R.id.eng_button).isClickable());
        assertEquals(R.drawable.lang_ar_highlight, shadowOf(again.findViewById(R.id.arab_button).getBackground()).getCreatedFromResId());

        again.findViewById(R.id.contact_us_imageButton).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(again.getString(R.string.phone_text),
                ((TextView) popup.getContentView().findViewById(R.id.contact_us_popup_phone_number)).getText().toString());

        // Cleared so the start button has to seed the dashboard itself.
        Service.iDashBoard.deleteRecords(again);
        again.findViewById(R.id.start_button).performClick();
        // Start seeds twelve dashboard items before it opens login.
        assertEquals(12, Service.iDashBoard.fetchItems(again).size());
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
