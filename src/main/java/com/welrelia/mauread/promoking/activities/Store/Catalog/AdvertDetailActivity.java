/*
 * Shows a web page whose address comes from the launching intent's "advert_url" extra, in a
 * WebView under a header with a title and a back button. The WebView client passes some link
 * navigations to other activities through ACTION_VIEW intents and lets the WebView load all others
 * itself. A loading overlay appears when each page starts and is hidden only when a finished
 * page's address matches a set path fragment. The address is kept in a static field so that each
 * resume can load it again.
 */
package com.welrelia.mauread.promoking.activities.Store.Catalog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.views.CustomTextView;

public class AdvertDetailActivity extends Activity {
    /**
     * Static, so one value is shared by every instance and outlives this activity; onResume
     * reloads whatever the last onCreate stored here, even if a later launch had no extra.
     */
    static String advertUrl;
    public static String ADVERT_URL = "advert_url";
    WebView webView;
    Activity activity;
    CustomTextView title;
    View back;
    View loading;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert_detail);
        this.activity = this;
        webView = (WebView) findViewById(R.id.advert_detail_webview);
         back = findViewById(R.id.btnMenuBack);
        title = (CustomTextView) findViewById(R.id.txtMenuTitle);
       loading = findViewById(R.id.layoutLoadingView);


        title.setText("Advert");
        back.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.onBackPressed();
                activity.finish();
            }
        });
        Intent launchIntent = getIntent();
        if(launchIntent != null) {
            Bundle extras = launchIntent.getExtras();
            if (extras != null) {
                extras = launchIntent.getExtras();
                 advertUrl = extras.getString(ADVERT_URL);
                if (advertUrl != null) {
                    webView.loadUrl(advertUrl);
                    // Set only when an address was supplied; without one the WebView keeps its
                    // default client and nothing is loaded.
                    webView.setWebViewClient(new WebViewClient(){
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // contains() matches anywhere in the address, not just as a prefix.
                            // Returning true stops the WebView from loading the link, and
                            // returning false lets it load the link in place.
                            boolean handled = url.contains("promoking://");
                            boolean externalUrl = url.contains("play.google.com/store");
                            if(handled) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }else if(externalUrl){
                                // Play Store links are opened by another activity, and this screen
                                // then finishes, so the user returns to the screen that launched
                                // it.
                                handled = true;
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                                finish();
                            } else {
                                handled = false;
                            }
                            return handled;
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                            loading.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            // Only pages whose address holds this path hide the overlay; any other
                            // finished page leaves it visible.
                            if(url.contains("mauread/promoking/pages"))
                            loading.setVisibility(View.GONE);
                        }
                    });

                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first start the page is requested twice:
        // once there and once here.
        if(advertUrl != null)
        webView.loadUrl(advertUrl);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
