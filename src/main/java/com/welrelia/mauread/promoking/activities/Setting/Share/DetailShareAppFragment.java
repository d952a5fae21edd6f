/*
 * Builds a share panel for one channel chosen by the "shareApp" argument: facebook, gmail or
 * twitter. onCreate reads the argument, onActivityCreated loads the single UserSettings row into
 * static fields, and then activateLayout sets the title, colour and click handler for that
 * channel. Facebook uses the native share dialog when it can and otherwise the feed dialog in
 * SidePanelFragment. Email hands the settings to Utils.ShareApp. Twitter first downloads a banner
 * image to Downloads and opens the tweet composer with it once the download finishes. Any other
 * value shows an error toast and leaves the panel without a handler.
 */
package com.welrelia.mauread.promoking.activities.Setting.Share;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.widget.FacebookDialog;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.OrmLiteFragment;
import com.welrelia.mauread.promoking.activities.Setting.SidePanelFragment;
import com.welrelia.mauread.promoking.controller.Utils;
import com.welrelia.mauread.promoking.database.entities.UserSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URL;

public class DetailShareAppFragment extends OrmLiteFragment {

    /**
     * Static, so the last loaded settings row is shared by every instance and read later by the
     * email click handler.
     */
    public static UserSettings userSettings;
    public static RuntimeExceptionDao<UserSettings, Integer> userSettingsDao;
    static Activity activity;
    private View layout;
	/**
	 * Channel key from the fragment arguments; activateLayout compares it against "facebook",
	 * "gmail" and "twitter".
	 */
	private String shareApp;

	public DetailShareAppFragment() {
		// Empty constructor required for Fragment subclasses
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_detail_share_app,
                container, false);
		return layout;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments Bundle; without one, getArguments()
        // returns null and this line throws.
        shareApp = getArguments().getString("shareApp");
        Log.i("mauread", "share app bundle"+shareApp);
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        userSettingsDao = this.getHelper().getUserSettingsRuntimeDao();
        // Expects the settings row with SETTINGS_ID; an empty result makes get(0) throw.
        userSettings = userSettingsDao
                .queryForEq("userSettingsId", UserSettings.SETTINGS_ID).get(0);
        activity=getActivity();
        // Runs after userSettings is set, because the email handler captures it.
        activateLayout();
        Log.i("mauread", "share app bundle activity created"+shareApp);

	}

	private void activateLayout() {
        TextView txtShareTitle = (TextView) layout.findViewById(R.id.txtShareTitle);
        TextView txtShareFooterText = (TextView) layout.findViewById(R.id.txtShareFooterText);
        FrameLayout frameShareApp =(FrameLayout) layout.findViewById(R.id.frameShare);
        // A Bundle without the "shareApp" key yields null here, and the equals call then throws
        // instead of reaching the error toast.
        if(shareApp.equals("facebook"))
        {
            txtShareTitle.setText("SHARE THE KING'S BARGAIN VIA FACEBOOK");
            txtShareFooterText.setText("");
            frameShareApp.setBackgroundColor(Color.parseColor("#3B5998"));
            frameShareApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the Facebook app is installed and we can present the share dialog
                    if (FacebookDialog.canPresentShareDialog(getActivity(),
                            FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
                        FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(
                                getActivity())
                                .setName("Promo King")
                                .setLink("http://www.bargainapp.example")
                                .setDescription("Hey guys, I\u2019m using Promo King to find out what the best prices out there are. It saves me time and money when I shop. Check it out.")
                                .setPicture("http://s14.postimg.org/51lcheem9/promoking_banner.png")
                                .build();
                        // The pending dialog call is handed to the helper held by
                        // SidePanelFragment, so that helper must already be set up when the frame
                        // is tapped.
                        SidePanelFragment.uiHelper.trackPendingDialogCall(shareDialog.present());

                        // Otherwise fall back to the web based feed dialog
                    } else {
                        // Fallback when the share dialog cannot be shown.
                        SidePanelFragment.publishFeedDialog(getActivity());
                    }
                }
            }
            );

        }
        else if(shareApp.equals("gmail"))
        {
            txtShareTitle.setText("SHARE THE KING'S BARGAIN VIA EMAIL");
            txtShareFooterText.setText("");
            frameShareApp.setBackgroundColor(Color.parseColor("#3FC380"));
            frameShareApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { Utils.ShareApp.shareAppList(getActivity(), userSettings, "mail"); }
            }
            );
        }
        else if(shareApp.equals("twitter"))
        {
            txtShareTitle.setText("SHARE THE KING'S BARGAIN VIA TWITTER");
            txtShareFooterText.setText("");
            frameShareApp.setBackgroundColor(Color.parseColor("#15A0DF"));
            frameShareApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fixed file name means each share overwrites the previous download in the
                    // public Downloads folder.
                    File fileImage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),"Promo_King_img");
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(fileImage);
                    } catch (FileNotFoundException e1) {
                        // If the file cannot be opened, the toast is shown and the method returns
                        // before any download starts.
                        Toast.makeText(getActivity(), "Twitter share failed.", Toast.LENGTH_SHORT).show();
                        e1.printStackTrace();
                        return;
                    }
                    // The download runs asynchronously; the composer opens only from the callback,
                    // once the banner bytes are in the file.
                    Ion.with(getActivity())
                            .load("http://s14.postimg.org/51lcheem9/promoking_banner.png")
                            .write(fos)
                            .setCallback(new FutureCallback<FileOutputStream>() {
                                @Override
                                public void onCompleted(Exception e, FileOutputStream file) {
                                    // A null exception means the image was written, so the
                                    // composer can attach it from the file path.
                                    if (e==null) {
                                        try {
                                            File myImageFile = new File(fileImage.getAbsolutePath());
                                            TweetComposer.Builder builder = new TweetComposer.Builder(getActivity())
                                                    .url(new URL("http://www.bargainapp.example"))
                                                    .text("Hey guys, I'm using Promo King to find out what the best prices out there are.")
                                                    .image(Uri.fromFile(myImageFile));
                                            // Any failure while building the URL or the composer
                                            // falls through to the same failure toast.
                                            builder.show();
                                        } catch (Exception e1) {
                                            Toast.makeText(getActivity(), "Twitter share failed.", Toast.LENGTH_SHORT).show();
                                            e1.printStackTrace();
                                        }
                                    }
                                    else
                                    {
                                        try {
                                            // The toast is wrapped in its own try, so a failure
                                            // while showing it still lets the download error be
                                            // printed below.
                                            Toast.makeText(getActivity(), "Twitter share failed.", Toast.LENGTH_SHORT).show();
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                        }
                                        e.printStackTrace();
                                    }
                                }
                            });
                }

            }
            );
        }
        else
        {
            // For an unknown channel, the title, footer and frame keep their layout defaults and
            // tapping does nothing.
            Toast.makeText(getActivity(), "Error sharing", Toast.LENGTH_SHORT).show();
        }


    }


   	
}
