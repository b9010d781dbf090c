// Stand-in for the ad service's entry point (not served here): nothing to start.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) { }

    public static void setRequestConfiguration(RequestConfiguration configuration) { }
}
