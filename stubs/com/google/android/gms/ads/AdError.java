// Stand-in for the Google Mobile Ads SDK (AdMob): an error with a code, a message and the domain it came from.
package com.google.android.gms.ads;

public class AdError {

    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return domain + " error " + code + ": " + message;
    }
}
