/*
 * Loads one banner ad view on request and hands it out once created, doing nothing for pro users
 * or when settings disable ads. loadBannerAd picks an ad unit from the build mode and app variant,
 * builds the AdView, and calls back when the ad loads. The adView field is the shared state; it is
 * set when the view is created. A failed load or a closed ad detaches the view from its parent and
 * clears the field, so a later load call starts over. getBannerAd repeats the pro and settings
 * checks and returns null until a view exists.
 */
package com.evtalor.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewManager;
import android.view.ViewParent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.evtalor.App;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;

public class BannerAd {

   private AdView adView;
   private final Context context;

   public BannerAd(Context context) {
      this.context = context;
   }

   /**
    * True as soon as loadBannerAd creates the view, before the request finishes, so it tracks
    * creation rather than a completed load.
    */
   public boolean isBannerAdLoaded() {
      return adView != null;
   }

   public void loadBannerAd(OnBannerAdLoaded onBannerAdLoaded) {
      if (CommonMethods.isWatermarkPro(context)) {
         return;
      }
      if (Settings.get().areAdsDisabled()) {
         return;
      }
      // An existing view is reused, and the callback runs at once without a new request.
      if (isBannerAdLoaded()) {
         onBannerAdLoaded.onBannerAdLoaded();
         return;
      }

      String adUnitId = null;
      if (App.isInDebugMode()) {
         adUnitId = "ca-app-pub-3940256099942544/6300978111";
      } else {
         if (CommonMethods.isImageWatermarkLite(context))
            adUnitId = context.getString(R.string.photo_banner_add_id);
         else if (CommonMethods.isVideoWatermarkLite(context))
            adUnitId = context.getString(R.string.video_banner_add_id);
      }
      // Stays null in release builds when neither lite variant matches, so no view is created.
      if (adUnitId == null) {
         return;
      }
      adView = new AdView(context);
      adView.setAdUnitId(adUnitId);
      adView.setAdSize(AdSize.BANNER);
      adView.setAdListener(new AdListener() {
         @Override
         public void onAdLoaded() {
            Logger.writeSummaryLog(App.class.getSimpleName(), "loadBannerAd()", "Ad loaded", true);
            // Only a successful load reaches the caller; failures just log and clear the view.
            onBannerAdLoaded.onBannerAdLoaded();
         }

         @Override
         public void onAdFailedToLoad(LoadAdError adError) {
            Logger.writeSummaryLog(App.class.getSimpleName(), "loadBannerAd()",
                    "Ad failed to load with error code: " + adError.getCode(), true);
            removeAdView();
         }

         @Override
         public void onAdOpened() {
            Logger.writeSummaryLog(App.class.getSimpleName(), "loadBannerAd()", "Ad opened", true);
         }

         @Override
         public void onAdClicked() {
            Logger.writeSummaryLog(App.class.getSimpleName(), "loadBannerAd()", "Ad clicked", true);
         }

         @Override
         public void onAdImpression() {
            Logger.writeSummaryLog(App.class.getSimpleName(), "loadBannerAd()", "Ad impression", true);
         }

         @Override
         public void onAdClosed() {
            Logger.writeSummaryLog(App.class.getSimpleName(), "loadBannerAd()", "Ad is closed after being open", true);
            // Clearing here lets the next loadBannerAd call build and request a fresh view.
            removeAdView();
         }
      });
      adView.setVisibility(View.VISIBLE);
      adView.loadAd(new AdRequest.Builder().build());
   }

   public AdView getBannerAd() {
      if (CommonMethods.isWatermarkPro(context)) {
         return null;
      }
      if (Settings.get().areAdsDisabled()) {
         return null;
      }
      if (!isBannerAdLoaded()) {
         return null;
      }
      return adView;
   }

   private void removeAdView() {
      // A view that was never attached has no parent, so only the field is cleared.
      ViewParent parent = adView.getParent();
      if (parent != null) {
         ViewManager viewManager = (ViewManager) parent;
         viewManager.removeView(adView);
      }
      adView = null;
   }

   public interface OnBannerAdLoaded {
      void onBannerAdLoaded();
   }
}
