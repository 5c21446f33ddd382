package com.dordelin.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.dordelin.DataBase.Service;
import com.dordelin.cma.CardTransferActivity;
import com.dordelin.cma.R;
import com.dordelin.model.Favourite;
import com.dordelin.model.PanDetails;
import com.dordelin.values.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The card screen's fragments: a saved card and a favourite picked fill the host's fields.
 */
@RunWith(RobolectricTestRunner.class)
public class CardFieldPickTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Opens the card transfer screen and idles the main looper so its fragments have filled the
     * fields.
     */
    private Activity startCardTransfer() {
        Intent intent = new Intent(context, CardTransferActivity.class).putExtra("FROM_CLASS", "Card Transfer");
        Activity activity = Robolectric.buildActivity(CardTransferActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void savedCardPickFillsPanAndExpiry() {
        // The signed-in card, whose number and expiry fill the screen as it opens.
        new AppUtils(context).setUserPan("6391750000000009");
        new AppUtils(context).setUserExpiryDate("2901");
        PanDetails card = new PanDetails();
        card.mPanName = "Salary";
        card.mNumber = "6391750000000001";
        card.mPanType = "atm";
        card.mPanExpDate = "2709";
        // The only saved card, so it becomes row 0 in the picker.
        Service.IPanCard.insertItems(context, new PanDetails[]{card});
        Activity activity = startCardTransfer();
        assertEquals("6391750000000009", text(activity, R.id.pan_confirm_edit));
        // The expiry is stored as year then month and shown as month/year: "2901" becomes "01/29".
        assertEquals("01/29", text(activity, R.id.expiry_date_edit));

        activity.findViewById(R.id.pan_list_button).performClick();
        // The picker dialog is read from a static field on the fragment.
        ListView cards = PanListFragment.pickerDialog.getListView();
        cards.performItemClick(null, 0, 0);

        // Picking a card fills both number fields and its expiry: "2709" becomes "09/27".
        assertEquals("6391750000000001", text(activity, R.id.pan_number_edit));
        assertEquals("6391750000000001", text(activity, R.id.pan_confirm_edit));
        assertEquals("09/27", text(activity, R.id.expiry_date_edit));
    }

    @Test
    public void favouritePickFillsToCardFields() {
        Favourite card = new Favourite();
        card.mName = "Ali";
        card.mNumber = "6391750000000002";
        card.mType = "card";
        Favourite phone = new Favourite();
        phone.mName = "Home";
        phone.mNumber = "0912345678";
        phone.mType = "phone";
        // One phone favourite and one card favourite, inserted phone first.
        Service.IFavourite.insertItems(context, new ArrayList<>(Arrays.asList(phone, card)));
        Activity activity = startCardTransfer();

        activity.findViewById(R.id.card_fav_button).performClick();
        // Tapping the list entry in the popup opens the list of favourites.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.fav_list_text).performClick();
        ListView favourites = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.fav_list);
        // Only the card favourite is listed; the phone one is left out.
        assertEquals(1, favourites.getCount());
        favourites.performItemClick(null, 0, 0);

        // Picking the favourite fills both the to-card field and its confirmation.
        assertEquals("6391750000000002", text(activity, R.id.to_card_edit));
        assertEquals("6391750000000002", text(activity, R.id.confirm_to_card_edit));
    }
}
