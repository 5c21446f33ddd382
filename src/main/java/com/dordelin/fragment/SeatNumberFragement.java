package com.dordelin.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dordelin.cma.R;
import com.dordelin.custom.fonts.FontSettings;

/**
 * The seat number field of the higher education screen.
 */
public class SeatNumberFragement extends Fragment {

    /**
     * Raised by ChooseFavOptions while a contact is picked for any field of the screen; the host
     * clears it on return.
     */
    public static Boolean mFavouitePick = false;

    /**
     * The host must implement OnSeatFragmentInteractionListener; it is reached through
     * getActivity() once the fragment is attached.
     */
    public static SeatNumberFragement newInstance(Context host) {
        return new SeatNumberFragement();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be the EditText itself; the cast fails otherwise, and the field
        // is returned as the whole view.
        EditText seatEdit = (EditText) inflater.inflate(R.layout.fragment_seat_number, container, false);
        seatEdit.setTypeface(new FontSettings().setFonts(getActivity(), "Light"));
        ((OnSeatFragmentInteractionListener) getActivity()).attachView(seatEdit);
        return seatEdit;
    }

    public interface OnSeatFragmentInteractionListener {
        void attachView(EditText seat);
    }
}
