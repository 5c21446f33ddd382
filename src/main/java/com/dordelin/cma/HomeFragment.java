package com.dordelin.cma;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adapter.HomeGridAdapter;
import com.dordelin.DataBase.Service;
import com.dordelin.custom.fonts.FontSettings;
import com.dordelin.model.GridItem;
import com.dordelin.values.AppUtils;

import java.util.ArrayList;

import org.askerov.dynamicgrid.DynamicGridView;

/**
 * Dashboard screen showing a reorderable grid of service tiles. The tile order is loaded from and
 * saved back to Service.iDashBoard, so a drag-and-drop rearrangement persists.
 */
public class HomeFragment extends Fragment {


    private DynamicGridView mDynamicGridView;
    private TextView mName,mWelcome;
    /**
     * newInstance sets it, and onCreateView then overwrites it with the hosting activity, which is
     * the value the click and layout code casts to Activity. Held by this fragment only, so a
     * destroyed activity is not kept reachable.
     */
    private Context mContext;
    private ArrayList<GridItem> mGridItems=new ArrayList<>();
    private HomeGridAdapter mHomeGridAdapter;
    private String mCurrentLang;
    private GridItem mMovedItem,mItemInMovedPosition;
    private AppUtils mAppUtils;


    /**
     * The context passed here is replaced as soon as the view is created, so only code running
     * before onCreateView sees it.
     */
    public static Fragment newInstance(Context context) {
        HomeFragment homeFragment = new HomeFragment();
        homeFragment.mContext = context;
        return homeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        mContext = getActivity();
        mAppUtils = new AppUtils(mContext);
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        mDynamicGridView = (DynamicGridView) view.findViewById(R.id.home_grid);
        mName = (TextView)view.findViewById(R.id.name_text);
        mWelcome = (TextView)view.findViewById(R.id.welcome_text);
        mCurrentLang = mAppUtils.getLanguage();
        // Must run after mDynamicGridView and mName are bound, because it reads mName's id for the
        // BELOW rule and sets the grid's column width.
        setGridSize();
        mMovedItem = new GridItem();
        mItemInMovedPosition = new GridItem();

        // mGridItems must be the same list the adapter receives. The drag listener reorders it in
        // place, and the drop listener writes that list back to storage.
        mGridItems = Service.iDashBoard.fetchItems(mContext);
        mHomeGridAdapter = new HomeGridAdapter(mContext, mGridItems, 3);
        mDynamicGridView.setAdapter(mHomeGridAdapter);

        mDynamicGridView.setOnDragListener(new DynamicGridView.OnDragListener() {

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {

                // mItemInMovedPosition is read before the list shifts, so it holds the tile that
                // occupied newPosition before the move.
                mMovedItem = mGridItems.get(oldPosition);
                mItemInMovedPosition = mGridItems.get(newPosition);

                // Removing and then inserting at newPosition shifts every tile in between by one
                // slot. For example, moving from 1 to 4 on [A,B,C,D,E] gives [A,C,D,E,B]. This
                // keeps the list in the same order as the grid after each step of a drag.
                mGridItems.remove(oldPosition);
                mGridItems.add(newPosition,mMovedItem);
            }

            @Override
            public void onDragStarted(int position) {

            }
        });

        mDynamicGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {

                mDynamicGridView.startEditMode(position);
                return true;
            }
        });

        mDynamicGridView.setOnDropListener(new DynamicGridView.OnDropListener() {

            @Override
            public void onActionDrop() {

                // The stored order is replaced wholesale: all records are deleted, then the
                // current list is inserted in its current order. Reversing the two calls would
                // wipe the freshly saved order.
                Service.iDashBoard.deleteRecords(mContext);
                Service.iDashBoard.insertItems(mContext, mGridItems);
                mDynamicGridView.stopEditMode();

            }
        });

        mDynamicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

                // id 1000 is the "add" tile and opens nothing
                if (mGridItems.get(position).getId()!= 1000){

                    // Tile ids are fixed multiples of 1000, each mapped to a screen. Ids 10000 and
                    // 11000 open their activities directly without the FROM_CLASS extra, and an
                    // unmatched id opens nothing.
                    if (mGridItems.get(position).getId()== 2000)
                        gotoClass(mContext.getResources().getString(R.string.class_label_bill_payment));

                    else if (mGridItems.get(position).getId()==3000)
                        gotoClass(mContext.getResources().getString(R.string.class_label_mobile_top_up));

                    else if (mGridItems.get(position).getId()==4000)
                        gotoClass(mContext.getResources().getString(R.string.class_label_electricity_purchase));

                    else if (mGridItems.get(position).getId()== 5000)
                        gotoClass(mContext.getResources().getString(R.string.class_label_card_transfer));

                    else if (mGridItems.get(position).getId()==6000)
                        gotoClass(mContext.getResources().getString(R.string.class_label_ministatement));

                    else if (mGridItems.get(position).getId()==7000)
                        gotoClass(mContext.getResources().getString(R.string.class_label_generate_voucher));

                    else if (mGridItems.get(position).getId()==8000)
                        gotoClass(mContext.getResources().getString(R.string.class_label_corporate_transaction));

                    else if (mGridItems.get(position).getId()==9000)
                        gotoClass(mContext.getResources().getString(R.string.class_label_available_balance));

                    else if (mGridItems.get(position).getId()==10000){
                        Intent intent = new Intent(mContext,ChangeIPINActivity.class);
                        startActivity(intent);
                        // Slide direction follows reading direction: "en" slides in from the
                        // right, and any other language slides in from the left.
                        if (mCurrentLang.equals("en"))
                            ((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
                        else
                            ((Activity)mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);

                    }
                    else if (mGridItems.get(position).getId()==11000){
                        Intent intent = new Intent(mContext,IpinWebViewActivity.class);
                        startActivity(intent);
                        if (mCurrentLang.equals("en"))
                            ((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
                        else
                            ((Activity)mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);

                    }
                    else if (mGridItems.get(position).getId()==12000){
                        gotoClass(mContext.getResources().getString(R.string.class_label_fetch_contact));
                    }
                    else if (mGridItems.get(position).getId()==13000){
                        gotoClass(mContext.getResources().getString(R.string.class_label_sahlh_pay));
                    }



                }



            }
        });


        fontSetting();

        return view;
    }

    private void fontSetting(){

        FontSettings fontSettings = new FontSettings();
        Typeface typeface = fontSettings.setFonts(mContext, "Light");
        mName.setTypeface(typeface);
        mWelcome.setTypeface(typeface);
        // The user name is shown in the name text view using the same light typeface as the
        // welcome text.
        mName.setText(new AppUtils(mContext).getUserName());
    }

    /**
     * Sizes the grid to the screen width minus a 4px inset and gives each of the 3 columns a third
     * of that. For example, on a 1080px-wide screen, (1080-4)/3 = 358px per column.
     */
    private void setGridSize(){
        try{
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int inset = 4;
            mDynamicGridView.setColumnWidth((width - inset) / 3);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((width - inset), RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, mName.getId());
            // The 4px inset is used as the left, right and bottom margin, with 16px on top below
            // the name text.
            params.setMargins(inset, 16, inset, inset);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
            mDynamicGridView.setLayoutParams(params);

        }catch (Exception e){
            // the grid keeps its layout defaults
        }

    }

    /**
     * The label string selects the target activity and is also passed as the FROM_CLASS extra.
     * That lets a shared activity, such as the one used for both bill payment and top up, tell
     * which tile launched it.
     */
    private void gotoClass(String className){

        Intent intent = new Intent(mContext,getActivityClass(className));
        Bundle bundle = new Bundle();
        bundle.putString("FROM_CLASS",className);
        intent.putExtras(bundle);
        startActivity(intent);

        if (mCurrentLang.equals("en"))
            ((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
        else
            ((Activity)mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
    }
    /**
     * Compares the label against the localized string resources, so labels must come from the same
     * resources. Any label not matched falls through to EtranPaymentActivity (the Sahlh Pay screen).
     */
    private Class<?> getActivityClass(String className){

        if (className.equals(getResources().getString(R.string.class_label_bill_inquiry)))
            return BillInquiryActivity.class;
        else if (className.equals(getResources().getString(R.string.class_label_bill_payment)))
            return BillPaymentAndTopUpActivity.class;
        else if (className.equals(getResources().getString(R.string.class_label_mobile_top_up)))
            return BillPaymentAndTopUpActivity.class;
        else if (className.equals(getResources().getString(R.string.class_label_electricity_purchase)))
            return ElectricityPurchaseActivity.class;
        else if (className.equals(getResources().getString(R.string.class_label_card_transfer)))
            return CardTransferActivity.class;
        else if (className.equals(getResources().getString(R.string.class_label_generate_voucher)))
            return GenerateVoucherActivity.class;
        else if (className.equals(getResources().getString(R.string.class_label_ministatement)))
            return MinistatementPinEnteringActivity.class;
        else if (className.equals(getResources().getString(R.string.class_label_corporate_transaction)))
            return CorporateTransactionActivity.class;
        else if (className.equals(getResources().getString(R.string.class_label_available_balance)))
            return AvailableBalanceActivity.class;
        else if (className.equals(mContext.getResources().getString(R.string.class_label_fetch_contact)))
            return FetchContacts.class;

        return EtranPaymentActivity.class;
    }


}
