// Stand-in for the Google Mobile Ads SDK (AdMob): a request for an ad; this stand-in has no ads to give for it.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
