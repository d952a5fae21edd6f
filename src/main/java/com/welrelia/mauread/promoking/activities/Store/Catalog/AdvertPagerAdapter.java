/*
 * Supplies one view-pager page per advertisement, each a fragment built from that advertisement
 * serialized to JSON with Gson. The framework calls getItem on demand and reads the page count
 * from the list, which is held by reference.
 */
package com.welrelia.mauread.promoking.activities.Store.Catalog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.google.gson.Gson;
import com.welrelia.mauread.promoking.server.advertisement.data.Advertisement;

import java.util.List;

public class AdvertPagerAdapter extends FragmentStatePagerAdapter {

    List<Advertisement> advertisements;

    public AdvertPagerAdapter(List<Advertisement> advertisementList, FragmentManager fm) {
        super(fm);
        this.advertisements = advertisementList;
    }

    @Override
    public Fragment getItem(int position) {
        AdvertPagerFragment advertisementFragment = null;
        try {
            // Turned into a JSON string so it fits the fragment's argument Bundle; the fragment
            // parses it back in onCreate. Any exception is logged and null is returned for that
            // page.
            String advertJson = new Gson().toJson(advertisements.get(position));
            advertisementFragment = AdvertPagerFragment.newInstance(advertJson);
        } catch (Exception e) {
            Log.e("advert_error", "error",e);
            e.printStackTrace();
        }
        return advertisementFragment;
    }

    @Override
    public int getCount() {
        return  advertisements.size();
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes the full pager width, so one advertisement shows at a time.
        return 1f;
    }
}
