/*
 * update compares the current time with the time of the last stored answer and, once the interval
 * has passed, queues a Volley GET on the application's request queue. The answer body is stored as
 * the suggestions JSON together with the new time, and then a notification is posted. It may be
 * called on every launch, because the stored time is its only throttle.
 */
package com.elbetec.ringtone.babylaugh4.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elbetec.ringtone.babylaugh4.MyApplication;
import com.elbetec.ringtone.babylaugh4.MyConstants;

/**
 * Fetches the suggested apps at most once every minutesBetweenSuggestionsRequest minutes and keeps
 * the answer in the application's preferences.
 */
public class MyServerInfo {

    private final MyApplication application;

    public MyServerInfo(Context context) {
        // Keeps the application context rather than the one passed in, which gives access to its
        // preferences and request queue. The cast requires the app's Application class to be
        // MyApplication.
        application = (MyApplication) context.getApplicationContext();
    }

    public void update() {
        final SharedPreferences preferences = application.sharedPreferences;
        // A missing time reads as 0, so with no stored time the check always passes and a request
        // is sent.
        long lastRequestTime = preferences.getLong(MyConstants.timeKey4Suggestions, 0);
        // Minutes are turned into milliseconds, and the 1000L makes the result a long. DrawerTest
        // expects a time 23 hours old to be skipped and one 25 hours old to be requested.
        if (System.currentTimeMillis() - lastRequestTime < MyConstants.minutesBetweenSuggestionsRequest * 60 * 1000L) {
            return;
        }

        // A failed request stores nothing, so the next launch tries again.
        StringRequest request = new StringRequest(MyConstants.suggestionsPHP, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The body is stored without checking it. If it does not parse,
                // SuggestedAppsManager gives an empty list. The request time is written only here.
                preferences.edit()
                        .putString(MyConstants.KEY_SUGGESTIONS_ENTRIES_JSON, response)
                        .putLong(MyConstants.timeKey4Suggestions, System.currentTimeMillis())
                        .apply();
                // Runs on the thread Volley delivers responses on, which is the main thread by
                // default, so the notification's functions run there too.
                NotificationCenter.defaultCenter().postNotification(MyConstants.Notification_SuggestionEntriesUpdatedInPreferences);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w(MyApplication.TAG, "Suggestions request failed", error);
            }
        });
        application.addToRequestQueue(request);
    }
}
