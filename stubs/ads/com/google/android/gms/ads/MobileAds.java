/*
 * Stand-in for Google Mobile Ads (stubs/ads): only the members the app calls. It loads and shows
 * nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
