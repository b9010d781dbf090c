// Stand-in for the ad service's listener (not served here): no ad ever calls it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLeftApplication() { }
}
