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
 * The meter number field of the electricity purchase screen, with the favourites and contacts
 * picker.
 */
public class MeterNumberFragement extends Fragment implements IOnFocusListenable {

    /**
     * True while the user picks a number, possibly away from the app; the host clears it on return.
     */
    public static Boolean mFavouitePick = false;
    /**
     * Counts the seconds since the pick began into mTimePassed; the host cancels it on return.
     */
    public static Timer timer;
    /**
     * These statics are shared by every instance and are kept apart from CardNumberFragement's.
     * They are written on the Timer's thread.
     */
    public static int mTimePassed = 0;
    private EditText mMeterEdit;

    /**
     * The host must implement OnMeterFragmentInteractionListener; it is reached through
     * getActivity() once the fragment is attached.
     */
    public static MeterNumberFragement newInstance(Context host) {
        return new MeterNumberFragement();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meter_number, container, false);
        mMeterEdit = (EditText) view.findViewById(R.id.meter_number_edit);
        mMeterEdit.setTypeface(new FontSettings().setFonts(getActivity(), "Light"));
        ((OnMeterFragmentInteractionListener) getActivity()).attachView(mMeterEdit);
        view.findViewById(R.id.meter_fav_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's on-screen top-left corner becomes the picker's anchor.
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                startPickTimer();
                // The meter has no confirm field, so null goes in its place. Favourites are
                // fetched fresh on each click.
                new ChooseFavOptions(getActivity(), "meter", new Point(location[0], location[1]), mMeterEdit,
                        null, Service.IFavourite.fetchItems(getActivity(), "meter"));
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
        // Without this cancel, a repeat click would leave an older timer counting.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first tick comes after one second, so 2.5 s after the click mTimePassed is 2.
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

    /**
     * Hands the host the meter field each time the view is created.
     */
    public interface OnMeterFragmentInteractionListener {
        void attachView(EditText meter);
    }
}
