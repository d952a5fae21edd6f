/*
 * Shows one store's details in an inflated map info panel and turns taps into calls on a
 * ContentMapListener. setStore fills the name, street and town, phone text and map location. It
 * also stores the phone list, builds the opening-hour rows, and shows the call button only when a
 * phone list exists. A call tap checks for telephony and a SIM, then shows the StorePhones
 * chooser, and setStorePhones forwards the chosen number to the listener's call. A direction tap
 * passes the stored location to getDirection, and no tap does anything until setContentMapListener
 * has been called.
 */
package com.welrelia.mauread.promoking.views;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.callbacks.ContentMapListener;
import com.welrelia.mauread.promoking.database.entities.Store;

import java.util.ArrayList;
import java.util.List;

public class MarkerInfo extends RelativeLayout implements View.OnClickListener {

    RelativeLayout mainLayout;
    TextView txtStoreName;
    TextView txtAddress;
    TextView txtdirection;
    TextView txtPhonenum;
    String address;
    View btnCall;
    View btnDirection;
    LinearLayout layout_opening_hours;
    List<String> openingHours=new ArrayList<String>();
    /**
     * Starts empty and setStore resets it to a new empty list before returning, so the size check
     * in setStore passes on every call and the hours are rebuilt each time.
     */
    List<String> tempArray=new ArrayList<String>();
    LatLng location;
    List<String> phoneList;
    StorePhones storePhones;
    LinearLayout layout_phone;
    LinearLayout layout_tablet;
    Store store;
    Context context;
    String storeName;
    ListView listViewOpeningHours;
    ContentMapListener contentMapListener;
    ArrayList<String> phoneNumbers=new ArrayList<String>();

    public MarkerInfo(Context context) {
        super(context);
        initView(context);
    }

    public MarkerInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MarkerInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates marker_info with this view as root, so every lookup finds its children; only the
     * call and direction buttons are wired to onClick.
     */
    void initView(Context context) {
        this.context=context;
        mainLayout=(RelativeLayout)LayoutInflater.from(context).inflate(R.layout.marker_info, this, true);
        txtStoreName=(TextView)mainLayout.findViewById(R.id.txt_store_name);
        txtAddress=(TextView)mainLayout.findViewById(R.id.txt_address);
        txtPhonenum=(TextView)mainLayout.findViewById(R.id.txt_phonenum);
        txtdirection=(TextView)mainLayout.findViewById(R.id.txt_direction);
        layout_opening_hours=(LinearLayout)mainLayout.findViewById(R.id.layout_opening_hours);
        btnCall = mainLayout.findViewById(R.id.btn_call);
        btnDirection= mainLayout.findViewById(R.id.btn_direection);
        listViewOpeningHours=(ListView) mainLayout.findViewById(R.id.listview_opening_hours);

        btnCall.setOnClickListener(this);
        layout_phone=(LinearLayout)mainLayout.findViewById(R.id.phone);
        layout_tablet=(LinearLayout)mainLayout.findViewById(R.id.tablet_call);
        btnDirection.setOnClickListener(this);
    }

    /**
     * Only stores the value read back by getStoreName; it does not change the shown name, and
     * setStore does not set this field.
     */
    public void setStoreName(String storeName) {
        this.storeName = storeName;

    }

    public Store getStore() {
        return store;
    }

    /**
     * store must be non-null, as must its opening-hours list, which setOpeningHours iterates. A
     * second call replaces every shown field.
     */
    public void setStore(Store store) {
        this.store = store;
        setTxtStoreName(store.getStoreName());
        // Joins street and town with a bare comma, e.g. "A" and "B" give "A,B"; a null part is
        // printed as "null".
        setTxtAddress(store.getStreet()+","+store.getTown());
        setTxtPhonenum(store.getPhoneString());
        setLocation(new LatLng(store.getLocationLat(), store.getLocationLong()));
        phoneList=this.store.getPhoneList();

        // Visibility depends only on null, so an empty phone list still shows the call button.
        if(phoneList==null){
            btnCall.setVisibility(GONE);
        }
        else{

            btnCall.setVisibility(VISIBLE);

        }

        if(tempArray.size()==0)
        {
            tempArray=store.getOpeningHours();
            setOpeningHours(tempArray);
        }

        tempArray=new ArrayList<String>();


    }

    public void setOpeningHours(List<String> openingHours){
        this.openingHours =openingHours;
        // Clearing first makes repeated calls replace the rows instead of appending; each string
        // then becomes one plain TextView, in list order.
        layout_opening_hours.removeAllViews();


        for(String s:this.openingHours){

            TextView t =new TextView(context);
            t.setText(s);
            layout_opening_hours.addView(t);
        }

    }

    /**
     * A null StorePhones is stored without a callback. For a non-null one, a picked number reaches
     * contentMapListener only if that listener is set when the pick happens, and cancel does
     * nothing.
     */
    public void setStorePhones(StorePhones storePhones) {
        this.storePhones = storePhones;
        if(storePhones!=null){
            this.storePhones.setStorePhonesClickListener(new StorePhones.StorePhonesClickListener() {
                @Override
                public void numebr(String number) {
                    if(contentMapListener!=null){
                        contentMapListener.call(number);
                    }

                }

                @Override
                public void cancel() {

                }
            });


        }


    }

    public void setTxtPhonenum(String phonenum) {
        this.txtPhonenum.setText(phonenum);
    }

    public void setLocation(LatLng location){
        this.location=location;
    }

    public void setTxtStoreName(String txtStoreName) {
        this.txtStoreName.setText(txtStoreName);
    }

    public void setPhoneNumbers(ArrayList<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public void setTxtAddress(String txtAddress) {
        this.address = txtAddress;
        this.txtAddress.setText(txtAddress);
    }

    public void setContentMapListener(ContentMapListener contentMapListener) {
        this.contentMapListener = contentMapListener;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public void onClick(View v) {

        // While no ContentMapListener is set, taps on both buttons are ignored.
        if(contentMapListener!=null){
            if(v==btnCall){
                // Without the telephony feature the user gets a toast. With it, an absent SIM gets
                // a toast, and every other SIM state, including unknown or locked, opens the
                // chooser.
                if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                    TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    int simState = telMgr.getSimState();
                    switch (simState) {
                        case TelephonyManager.SIM_STATE_ABSENT:
                            Toast.makeText(context, "No SIM card found.", Toast.LENGTH_LONG).show();
                            break;
                        default:
                            // Show the list of store phone numbers to choose from
                            if(phoneList!=null){
                                // storePhones is used without a null check, so setStorePhones must
                                // be called before a call tap whenever the phone list is non-null.
                                storePhones.setPhoneList(phoneList);
                                storePhones.setVisibility(VISIBLE);
                            }
                            break;
                    }
                } else {
                    Toast.makeText(context, "Your device does not support telephony capabilities.", Toast.LENGTH_LONG).show();
                }

            }

            if(v==btnDirection){

                // location is null until setStore runs and is then passed on as stored.
                contentMapListener.getDirection(location);

            }

        }

    }

}
