// Stand-in for Google's ad SDK, which is not served here: an ad service is not rebuilt.
package com.google.android.gms.ads;

/** A request for an ad; the stand-in fills every one. */
public class AdRequest {

    public static class Builder {

        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
