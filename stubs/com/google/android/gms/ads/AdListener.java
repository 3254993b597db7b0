// Stand-in for Google's ad SDK, which is not served here: an ad service is not rebuilt.
package com.google.android.gms.ads;

/** Receives the close of an interstitial. */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
