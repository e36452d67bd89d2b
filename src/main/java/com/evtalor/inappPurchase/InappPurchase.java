/*
 * Wraps one AppBillingClient, created and started in the constructor, and passes its purchase
 * results on to an OnInAppPurchaseListener and its price lookups on to an
 * OnInAppPurchaseInfoListener. The batch popup and the title-based alert dialog both end in
 * startInAppPurchase, which reports an item the user already owns instead of opening the billing
 * flow. initBatchPurchasePopup and getPurchaseDetail both install a detail listener on the shared
 * client, so the latest call takes over the callback. The purchase callbacks call
 * onInAppPurchaseListener without a null check, so setListener(OnInAppPurchaseListener) has to be
 * called before any purchase starts.
 */
package com.evtalor.inappPurchase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.SkuDetails;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.dialog.PurchaseBatchDialog;
import com.evtalor.ezywatermarklite.dialog.PurchaseBatchListener;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;

import java.util.ArrayList;

public class InappPurchase {

    /**
     * Callbacks the host gets when the user picks the ad reward, when a purchase completes, and
     * when the item is already owned.
     */
    public interface OnInAppPurchaseListener {
        void onItemWatchAd();
        void onItemPurchased(String csSKUId);
        void onItemAlreadyPurchased(String csSKUId);
    }

    /**
     * Results of getPurchaseDetail; onFail gets back the requested SKU id because no SkuDetails
     * exists on failure.
     */
    public interface OnInAppPurchaseInfoListener {
        void onPurchaseDetail(SkuDetails purchaseDetail);
        void onFail(String csSKUId);
    }


    /**
     * The same client serves every method, and it holds a single purchase-detail listener, so each
     * detail request replaces the previous one's callback.
     */
    AppBillingClient appBillingClient = null;

    OnInAppPurchaseListener onInAppPurchaseListener = null;

    OnInAppPurchaseInfoListener onInAppPurchaseInfoListener = null;

    Context context = null;


    public InappPurchase(Context myContext){
        context = myContext;
        initAppBillingClient();
    }

    /**
     * The two setListener overloads are chosen by argument type, so a bare null literal would not
     * compile without a cast.
     */
    public void setListener(OnInAppPurchaseListener onMyInAppPurchaseListener){
        onInAppPurchaseListener = onMyInAppPurchaseListener;
    }

    public void setListener(OnInAppPurchaseInfoListener onMyInAppPurchaseInfoListener){
        onInAppPurchaseInfoListener = onMyInAppPurchaseInfoListener;
    }

    /**
     * Builds the dialog but shows it only when the price lookup answers, either with the store
     * price or with the generic buy label; if there is no billing client, the method returns
     * before the dialog is ever shown.
     */
    public void initBatchPurchasePopup(){
        boolean isLiteVersion = CommonMethods.isImageWatermarkLite(context);
        final PurchaseBatchDialog dialog = new PurchaseBatchDialog(context, isLiteVersion);
        dialog.setPurchaseListener(new PurchaseBatchListener() {
            @Override
            public void onWatchVideo() {
                Logger.errorLog("ezyWM", "BatchWatermark:OnPurchaseBatch", true);
                //For Video Rewards
                onInAppPurchaseListener.onItemWatchAd();
                dialog.dismiss();
            }

            @Override
            public void onPurchase() {
                // Going through startInAppPurchase means an already owned batch SKU triggers
                // onItemAlreadyPurchased rather than a new billing flow.
                startInAppPurchase("com.evtalor.ezywatermark.purchasebatch");
                Logger.errorLog("ezyWM", "BatchWatermark:OnRestorePurchase", true);
                dialog.dismiss();
            }

            @Override
            public void onNotNow() {
                Logger.errorLog("ezyWM", "BatchWatermark:OnPurchaseNotNow", true);
                dialog.dismiss();
            }
        });

        if (appBillingClient == null) {
            return;
        }

        appBillingClient.setPurchaseListener(new AppBillingClient.OnPurchaseDetailListener() {
            @Override
            public void onPurchaseDetail(SkuDetails purchaseDetail) {
                // The label is the localized buy word, a space, and the store's formatted price
                // string.
                dialog.setPrice(context.getString(R.string.id_buy) + " " + purchaseDetail.getPrice());

                // Posting to the main looper runs show() on the UI thread, whatever thread
                // delivers this callback.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    dialog.show();
                }, 0);
            }

            @Override
            public void onPurchaseDetailFail() {
                //Without purchase details, show the generic buy label
                dialog.setPrice(context.getString(R.string.ID_BUY_NOW));
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    dialog.show();
                }, 0);
            }
        });

        //Get the Purchase details such as Price etc.
        appBillingClient.getPurchaseDetail("com.evtalor.ezywatermark.purchasebatch");
    }

    /**
     * Chooses the title, message and SKU by comparing csTitle, ignoring case, with localized
     * strings. Only the stamp branch uses csSKUId. If nothing matches, the dialog still opens with
     * no title and only a Cancel button.
     */
    public void showPurchaseDialog(String csTitle, String csSKUId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_EzyWatermark_AlertDialogCustom);
        if (csTitle.equalsIgnoreCase(context.getString(R.string.Purchase_Font))) {
            builder.setTitle(context.getString(R.string.ID_INAPP_PURCHASE_FONTS));
            builder.setMessage(context.getString(R.string.ID_INAPP_PURCHASE_FONTS_MSG));
            builder.setPositiveButton("Purchase", (dialogInterface, i) -> {
                startInAppPurchase("com.evtalor.ezywatermarklite.purchasefont.test");
                dialogInterface.dismiss();
            });
        } else if (csTitle.equalsIgnoreCase(context.getString(R.string.Disable_Ads))) {
            builder.setTitle(context.getString(R.string.DIS_ADS_ERROR));
            builder.setMessage(context.getString(R.string.DIS_ADS_MSG));
            builder.setPositiveButton("Purchase", (dialogInterface, i) -> {
                startInAppPurchase("com.evtalor.ezywatermarklite.disableads.test");
                dialogInterface.dismiss();
            });

        } else if (csTitle.equalsIgnoreCase(context.getString(R.string.Remove_Logo))) {
            builder.setTitle(context.getString(R.string.REMOVE_LOGO));
            builder.setMessage(context.getString(R.string.REMOVE_LOGO_MSG));
            builder.setPositiveButton("Purchase", (dialogInterface, i) -> {
                startInAppPurchase("com.evtalor.ezywatermark.removelogo");
                dialogInterface.dismiss();
            });
        } else if (csTitle.equalsIgnoreCase(context.getString(R.string.Purchase_Stamp))) {
            builder.setTitle(context.getString(R.string.ID_INAPP_PURCHASE_STAMPS));
            builder.setMessage(context.getString(R.string.ID_INAPP_PURCHASE_STAMPS_MSG));
            builder.setPositiveButton("Purchase", (dialogInterface, i) -> {
                startInAppPurchase(csSKUId);
                dialogInterface.dismiss();
            });
        }
        builder.setNegativeButton("Cancel", (dialogInterface, i) -> dialogInterface.dismiss());
        builder.create().show();

    }

    /**
     * The listener is registered before startBillingClient, so callbacks from setup and purchases
     * always have a receiver.
     */
    private void initAppBillingClient() {
        appBillingClient = new AppBillingClient(context);
        appBillingClient.setListener(new AppBillingClient.OnAppBillingClientListener() {
            @Override
            public void onSetUpFinished(boolean bIsConnected) {
            }

            @Override
            public void onItemPurchased(String csSKUId) {
                onInAppPurchaseListener.onItemPurchased(csSKUId);
            }

            @Override
            public void onItemAlreadyPurchased(String csSKUId) {
                onInAppPurchaseListener.onItemAlreadyPurchased(csSKUId);
            }
        });
        appBillingClient.startBillingClient();
    }

    /**
     * Ownership is checked as non-consumable (false). For example, if removelogo is owned, the
     * listener gets onItemAlreadyPurchased and no billing flow starts.
     */
    private void startInAppPurchase(String csSkuId) {
        if (appBillingClient.isPurchased(csSkuId, false)) {
            onInAppPurchaseListener.onItemAlreadyPurchased(csSkuId);
        } else {
            appBillingClient.startInAppPurchased(csSkuId);
        }
    }

    /**
     * isConsumeItem is passed through unchanged, unlike startInAppPurchase, which always passes
     * false.
     */
    public boolean isPurchase(String csSkuId, boolean isConsumeItem) {
        return appBillingClient.isPurchased(csSkuId, isConsumeItem);
    }

    public ArrayList<String> getPurchaseList() {
        return appBillingClient.getPurchaseList();
    }

    /**
     * Acts as a one-shot request: the listener removes itself on either outcome, so later detail
     * results never reach it. The info listener may be null, and then the result is dropped.
     */
    public void getPurchaseDetail(String csSKUId) {
        appBillingClient.setPurchaseListener(new AppBillingClient.OnPurchaseDetailListener() {
            @Override
            public void onPurchaseDetail(SkuDetails purchaseDetail) {
                // The listener is cleared before forwarding, so a new request made inside the
                // callback keeps its own listener.
                appBillingClient.setPurchaseListener(null);
                if (onInAppPurchaseInfoListener != null) {
                    onInAppPurchaseInfoListener.onPurchaseDetail(purchaseDetail);
                }
            }

            @Override
            public void onPurchaseDetailFail() {
                appBillingClient.setPurchaseListener(null);
                if (onInAppPurchaseInfoListener != null) {
                    onInAppPurchaseInfoListener.onFail(csSKUId);
                }
            }
        });
        appBillingClient.getPurchaseDetail(csSKUId);
    }

}
