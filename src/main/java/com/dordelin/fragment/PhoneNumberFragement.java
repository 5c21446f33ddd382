package com.dordelin.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dordelin.DataBase.Service;
import com.dordelin.cma.ChooseFavOptions;
import com.dordelin.cma.R;
import com.dordelin.custom.fonts.FontSettings;
import com.dordelin.fragment.interfaceHelper.IOnFocusListenable;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The phone number field of the bill payment, top-up and voucher screens, with the favourites and
 * contacts picker.
 */
public class PhoneNumberFragement extends Fragment implements IOnFocusListenable {

    /**
     * True while the user picks a number, possibly away from the app; the host clears it on return.
     */
    public static Boolean mFavouitePick = false;
    /**
     * Counts the seconds since the pick began into mTimePassed; the host cancels it on return.
     */
    public static Timer timer;
    /**
     * Whole seconds since startPickTimer: 0 within the first second, 3 after 3.5 s. It is written
     * from the Timer's own thread.
     */
    public static int mTimePassed = 0;
    private EditText mPhoneEdit;

    /**
     * The host must implement OnPhoneFragmentInteractionListener; it is reached through
     * getActivity() once the fragment is attached.
     */
    public static PhoneNumberFragement newInstance(Context host) {
        return new PhoneNumberFragement();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_number, container, false);
        mPhoneEdit = (EditText) view.findViewById(R.id.phone_number_edit);
        mPhoneEdit.setTypeface(new FontSettings().setFonts(getActivity(), "Light"));
        ((OnPhoneFragmentInteractionListener) getActivity()).attachView(mPhoneEdit);
        view.findViewById(R.id.phone_fav_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Screen coordinates of the button's top-left corner, where the picker is placed.
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // Raised before the picker opens, so the pick counts from the click.
                startPickTimer();
                // Only favourites stored under "phone" are offered.
                new ChooseFavOptions(getActivity(), "phone", new Point(location[0], location[1]), mPhoneEdit,
                        null, Service.IFavourite.fetchItems(getActivity(), "phone"));
            }
        });
        return view;
    }

    /**
     * Marks a pick as begun and restarts the count of seconds it takes.
     */
    static void startPickTimer() {
        mFavouitePick = true;
        mTimePassed = 0;
        // A running timer is cancelled first so two counts never run at once; a cancelled Timer
        // cannot be scheduled again, hence the new one.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // First tick after one second, then one per second.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mTimePassed++;
            }
        }, 1000, 1000);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Nothing here depends on window focus; the picker is placed where its button is when
        // clicked.
    }

    public interface OnPhoneFragmentInteractionListener {
        void attachView(EditText phone);
    }
}
