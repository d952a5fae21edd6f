/*
 * A panel offering up to two store phone numbers and a cancel button, inflated from
 * layout_store_phone_number into this view. setPhoneList fills the number buttons. Clicks go
 * through onClick: cancel hides the panel, and a number button hands its displayed text to the
 * listener's numebr method.
 */
package com.welrelia.mauread.promoking.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.welrelia.mauread.promoking.R;

import java.util.List;

public class StorePhones extends RelativeLayout implements View.OnClickListener {


    RelativeLayout mainLayout;
    CustomTextView phone1;
    CustomTextView phone2;
    View btnCancel;
    List<String> phoneList;

    StorePhonesClickListener storePhonesClickListener;
    Context context;

    public StorePhones(Context context) {
        super(context);
        initView(context);
    }

    public StorePhones(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StorePhones(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    void initView(Context context) {
        this.context = context;
        mainLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_store_phone_number, this, true);
        phone1 = (CustomTextView) mainLayout.findViewById(R.id.btn_phone1);
        phone2 = (CustomTextView) mainLayout.findViewById(R.id.btn_phone2);
        btnCancel = mainLayout.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        phone1.setOnClickListener(this);
        phone2.setOnClickListener(this);
    }


    public void setStorePhonesClickListener(StorePhonesClickListener storePhonesClickListener){
        this.storePhonesClickListener = storePhonesClickListener;
    }

    public void setPhoneList(List<String> phoneList) {
        this.phoneList = phoneList;

        // Only lists of one or two numbers change the buttons. With one number the second button
        // is hidden; any other size leaves both buttons as they were.
        if(phoneList.size() == 1) {
            phone2.setVisibility(GONE);
            phone1.setText(phoneList.get(0));

        }else if(phoneList.size() == 2){
            phone2.setVisibility(VISIBLE);
            phone1.setText(phoneList.get(0));
            phone2.setText(phoneList.get(1));
        }
    }

    @Override
    public void onClick(View view) {

        // No click, not even cancel, has any effect until a listener is set.
        if(storePhonesClickListener != null) {

            if(view == btnCancel){
                setVisibility(GONE);
            }

            if(  view == phone1 || view == phone2){

                // The number passed on is the text shown on the tapped button, as set earlier by
                // setPhoneList.
                String number = "";
                if(view == phone1)
                    number = phone1.getText().toString();
                if(view == phone2)
                    number = phone2.getText().toString();

                storePhonesClickListener.numebr(number);
            }
        }
    }

    /**
     * Callbacks for the panel; onClick in this class calls only numebr, passing the chosen number.
     */
    public static interface StorePhonesClickListener{
        void numebr(String number);
        void cancel();

    }
}
