/**
 * Stand-in for the Flurry analytics SDK (not served here in a version with
 * onStartSession(Context, String)): keeps sessions and events and logs them.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    /** Contexts that started the session and have not ended it, with the key each gave. */
    private static final WeakHashMap<Context, String> openContexts = new WeakHashMap<Context, String>();

    /** Events logged since the current session started. */
    private static final List<String> sessionEvents = new ArrayList<String>();

    private static int sessionCount = 0;

    private FlurryAgent() {
    }

    /**
     * Starts the analytics session, or joins the running one: the session lasts while at least
     * one context that started it has not ended it. A context starting twice counts once.
     */
    public static synchronized void onStartSession(Context context, String apiKey) {
        if (openContexts.isEmpty()) {
            sessionCount++;
            sessionEvents.clear();
            Log.i(TAG, "session " + sessionCount + " started (key " + apiKey + ")");
        }
        if (openContexts.put(context, apiKey) != null) {
            Log.w(TAG, "onStartSession: context already registered: " + context);
        }
    }

    /** Ends the context's part of the session; the session ends with the last context. */
    public static synchronized void onEndSession(Context context) {
        if (openContexts.remove(context) == null) {
            Log.w(TAG, "onEndSession: context was not started: " + context);
            return;
        }
        if (openContexts.isEmpty()) {
            Log.i(TAG, "session " + sessionCount + " ended, " + sessionEvents.size() + " events: "
                    + sessionEvents);
        }
    }

    /** Records an event in the current session. */
    public static synchronized void logEvent(String eventId) {
        sessionEvents.add(eventId);
        Log.i(TAG, "event: " + eventId + (openContexts.isEmpty() ? " (no session open)" : ""));
    }
}
