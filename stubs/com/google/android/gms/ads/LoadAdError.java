// Stand-in for the Google Mobile Ads SDK (AdMob): why an ad did not load. The stand-in only ever answers "no fill".
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    /** The request was fine but there was no ad to show. */
    static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** The answer this stand-in gives to every ad request. */
    public static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }
}
