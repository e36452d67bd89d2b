// Stand-in for the Google Mobile Ads SDK (AdMob): hears what happens to a full-screen ad while it shows. No ad loads with this stand-in, so none shows.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public abstract void onAdDismissedFullScreenContent();

    public abstract void onAdFailedToShowFullScreenContent(AdError adError);

    public abstract void onAdShowedFullScreenContent();

    public abstract void onAdImpression();
}
