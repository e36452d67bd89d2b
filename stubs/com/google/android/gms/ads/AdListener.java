// Stand-in for the Google Mobile Ads SDK (AdMob): hears what happens to a banner. With this stand-in only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public abstract void onAdLoaded();

    public abstract void onAdFailedToLoad(LoadAdError adError);

    public abstract void onAdOpened();

    public abstract void onAdClicked();

    public abstract void onAdImpression();

    public abstract void onAdClosed();
}
