/*
 * Data holders for a store list response, where each Store carries its address, coordinates,
 * phones, brand and business hours. Store adds helpers that turn its two flat phone fields into a
 * list or a comma-separated string, and its business hours into display lines kept in hourList.
 */
package com.welrelia.mauread.promoking.server.publication.data;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * StoreInfoReponse.
 */

public class StoreInfoResponse {

    public List<Store> data;

    public static class Store {
        public int id;
        public int storeId;
        public String storeName;
        public String street;
        public String town;
        public String phone1;
        public String phone2;
        public String fax;
        public double locationLatitude;
        public double locationLongitude;

        public List<PhoneNumber> storePhones;
        public Brand brand;
        public List<BusinessHours> storeBusinessHours;

        ArrayList<String> hourList;

        /**
         * Collects phone1 and then phone2, skipping nulls. When both are null it returns null
         * rather than an empty list. The storePhones list is not consulted.
         */
        public List<String> getPhoneList() {
            List<String> phoneList = new ArrayList<>();
            if (phone1 != null)
                phoneList.add(phone1);
            if (phone2 != null)
                phoneList.add(phone2);
            if (phoneList.size() < 1)
                phoneList = null;
            return phoneList;
        }

        /**
         * Joins the phones with ", ". For example, phone1 "111" and phone2 "222" give "111, 222";
         * only phone1 gives "111"; and neither gives "".
         */
        public String getPhoneString() {
            List<String> ph = getPhoneList();
            String number = "";
            // getPhoneList returns null when the store has no phone numbers
            if (ph != null && ph.size() > 0) {
                for (int i = 0; i < ph.size(); i++) {
                    number += ph.get(i);
                    if (i < ph.size() - 1)
                        number += ", ";
                }
            }
            return number;
        }

        /**
         * Rebuilds hourList on each call, one line per entry, such as "Mon : 09:00  -  17:00".
         * storeBusinessHours must be non-null, or the iterator call throws.
         */
        public ArrayList<String> setOpeningHours() {
            hourList = new ArrayList<String>();

            for (Iterator<BusinessHours> it = storeBusinessHours.iterator(); it.hasNext();) {
                BusinessHours busines = it.next();

                hourList.add(String.format("%s : %s  -  %s", busines.businessDay, busines.startTime , busines.endTime));
            }
            return hourList;
        }


    }

    public static class PhoneNumber {
        public String phoneNumber;
    }

    public static class Brand {
        public int id;
        public int brandId;
        public int listingOrder;
        public String code;
        public String name;
    }

    public static class BusinessHours {
        public String businessDay;
        public String startTime;
        public String endTime;


        /**
         * Renders the entry as JSON with a new Gson instance on each call.
         */
        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }

}
