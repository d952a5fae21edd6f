/**
 * Stand-in for the Twitter Kit TweetComposer (not served here): the Builder's show() hands the
 * tweet to whatever app shares text, as the composer does when the Twitter app is not installed.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {

    /** Collects the tweet's text, link and image, then starts the share. */
    public static class Builder {

        private final Context context;
        private String text;
        private URL url;
        private Uri imageUri;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        /** A content or file Uri of the image to attach. */
        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        /**
         * Starts an ACTION_SEND with the text followed by the link as EXTRA_TEXT, and the image,
         * when one was given, as EXTRA_STREAM.
         *
         * @throws android.content.ActivityNotFoundException when no app takes the share
         */
        public void show() {
            StringBuilder tweet = new StringBuilder();
            if (text != null && text.length() > 0) {
                tweet.append(text);
            }
            if (url != null) {
                if (tweet.length() > 0) {
                    tweet.append(' ');
                }
                tweet.append(url.toString());
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, tweet.toString());
            if (imageUri != null) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            } else {
                intent.setType("text/plain");
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
