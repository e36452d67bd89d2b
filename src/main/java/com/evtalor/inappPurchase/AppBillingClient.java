/*
 * Wraps the Play Billing client for one-time (INAPP) products and reports results through two
 * listener interfaces. startBillingClient must run first, since mBillingClient stays null until it
 * does. It connects with this object as both the purchase listener and the connection listener,
 * and the setup outcome goes to onBillingSetupFinished. startInAppPurchased fetches product
 * details and hands them to onSkuDetailsResponse, which launches the purchase screen through
 * PurchaseItem; finished purchases return through onPurchasesUpdated, where they are acknowledged
 * and reported. inAppPurchaseId is shared state holding the most recently requested product id,
 * and it is read by the asynchronous callbacks and by ShowError.
 */
package com.evtalor.inappPurchase;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;

import java.util.ArrayList;
import java.util.List;

public class AppBillingClient implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener {

    /**
     * onItemPurchased receives the first SKU of a purchase once its acknowledgement returns OK,
     * onItemAlreadyPurchased is raised from ShowError for ITEM_ALREADY_OWNED, and onSetUpFinished
     * gets true only for an OK setup response.
     */
    public interface OnAppBillingClientListener {
        void onItemPurchased(String csSkuId);
        void onItemAlreadyPurchased(String csSkuId);
        void onSetUpFinished(boolean bErrorNothing);
    }

    /**
     * Receives the outcome of getPurchaseDetail: onPurchaseDetail with the matching SkuDetails, or
     * onPurchaseDetailFail when the query fails or nothing matches.
     */
    public interface  OnPurchaseDetailListener{
        void onPurchaseDetail(SkuDetails skuDetails);
        void onPurchaseDetailFail();
    }

    public void setListener(OnAppBillingClientListener mListener) {
        this.mListener = mListener;
    }

    public void setPurchaseListener(OnPurchaseDetailListener onPurchaseDetailListener) {
        this.onPurchaseDetailListener = onPurchaseDetailListener;
    }

    /**
     * Only stores the context; no connection is made here. The context later shows toasts and
     * launches the billing flow, so it must be an Activity or a ContextWrapper whose base context
     * is an Activity.
     */
    public AppBillingClient(Context context) {
        this.context = context;

    }

    Context context;
    OnAppBillingClientListener mListener = null;
    /**
     * Null until startBillingClient builds it; every query, consume and launch method dereferences
     * it.
     */
    BillingClient mBillingClient;
    OnPurchaseDetailListener onPurchaseDetailListener = null;

    //Purchase Detail
    String inAppPurchaseId = "";
    /**
     * startConnection is asynchronous; the connection result arrives later in
     * onBillingSetupFinished, and setListener(this) sends purchase results to onPurchasesUpdated.
     */
    public void startBillingClient(){
        mBillingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
        mBillingClient.startConnection(this);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Only OK results are processed, so a cancelled or failed purchase flow produces no
        // callback here, and a null list is skipped.
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
            if(list !=null){
                for(Purchase purchase : list){
                    handlePurchase(purchase);
                }
            }
        }
    }

    private void handlePurchase(Purchase purchase){
        // Only PURCHASED state is handled, so pending purchases are ignored here, and a purchase
        // that is already acknowledged triggers no callback.
        if(purchase.getPurchaseState() ==  Purchase.PurchaseState.PURCHASED){
            if(!purchase.isAcknowledged()){
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                            // Reached only when the acknowledgement succeeds; a failed
                            // acknowledgement is silently dropped, so the caller is never told
                            // about that purchase.
                            mListener.onItemPurchased(purchase.getSkus().get(0));
                        }
                }     });
            }
        }

    }

    /**
     * No reconnection is attempted; startBillingClient would have to be called again to build and
     * connect a new client.
     */
    @Override
    public void onBillingServiceDisconnected() {

    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // setListener must be called before the connection completes, otherwise the setup result
        // is discarded.
        if(mListener ==null) return;
        if(billingResult.getResponseCode() ==BillingClient.BillingResponseCode.OK){
            mListener.onSetUpFinished(true);
        }else{
            mListener.onSetUpFinished(false);
        }
    }

    /**
     * Runs synchronously and matches csSkuId case-insensitively against the first SKU of each
     * owned INAPP purchase, stopping at the first match. For example, "pro" matches a purchase
     * whose SKUs are ["PRO"] and returns true. When isConsume is set, consumption is only started,
     * so true is returned before the consume completes.
     */
    public boolean isPurchased(String csSkuId, boolean isConsume){
        boolean retVal =false;
        Purchase.PurchasesResult queryPurchaseResult =mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchaseList = queryPurchaseResult .getPurchasesList();
        if(purchaseList!=null) {
            for (Purchase purchase : purchaseList) {
                if(csSkuId.equalsIgnoreCase(purchase.getSkus().get(0))){
                    retVal = true;
                    if(isConsume) {
                        consumePurchase(purchase);
                    }
                    break;
                }
            }
        }
        return retVal;
    }

    /**
     * Consumption is asynchronous and the response listener is empty, so neither success nor
     * failure is reported to the caller.
     */
    public void consumePurchase(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            }
        };

        mBillingClient.consumeAsync(consumeParams, listener);
    }


    /**
     * Collects the first SKU of each owned INAPP purchase in the order the query returns them; the
     * result is empty when there are no purchases or the list is null.
     */
    public ArrayList<String> getPurchaseList(){
        ArrayList<String> retVal = new ArrayList<>();
        Purchase.PurchasesResult queryPurchaseResult =mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchaseList = queryPurchaseResult .getPurchasesList();
        if(purchaseList!=null) {
            for (Purchase purchase : purchaseList) {
               retVal.add(purchase.getSkus().get(0));
            }
        }
        return retVal;
    }

    /**
     * The id is stored in the shared field and the callback reads that field when the response
     * arrives. A call to this method or to startInAppPurchased before then changes which SKU is
     * matched.
     */
    public void getPurchaseDetail(String csInAppPurchaseId){
        this.inAppPurchaseId  = csInAppPurchaseId;
        List<String> csPurchaseIdList = new ArrayList<>();
        csPurchaseIdList.add(inAppPurchaseId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(csPurchaseIdList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    // Tracks whether the success callback fired. The failure callback then covers
                    // a non-OK response, a null list, or no matching SKU. A match also requires a
                    // listener, so with none set nothing is reported.
                    boolean isPurchaseValid =false;
                    // Process the result.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && skuDetailsList != null) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            Logger.errorLog("Sku Title = " + skuDetails.getTitle());
                            Logger.errorLog("Sku Description = " + skuDetails.getDescription());
                            Logger.errorLog("Sku ID = " + skuDetails.getSku());
                            Logger.errorLog("Sku Price = " + skuDetails.getPrice());

                            if(skuDetails.getSku().equalsIgnoreCase(inAppPurchaseId) && onPurchaseDetailListener !=null){
                                onPurchaseDetailListener.onPurchaseDetail(skuDetails);
                                isPurchaseValid = true;
                                break;

                            }
                        }
                    }

                    if(!isPurchaseValid && onPurchaseDetailListener !=null){
                        onPurchaseDetailListener.onPurchaseDetailFail();
                    }

                });

    }

    /**
     * Performs the same single-SKU query as getPurchaseDetail, but passes this object as the
     * listener, so the response goes to onSkuDetailsResponse and may start a purchase.
     */
    public void startInAppPurchased(String csInAppPurchaseId){
        inAppPurchaseId = csInAppPurchaseId;
        List<String> csPurchaseIdList = new ArrayList<>();
        csPurchaseIdList.add(inAppPurchaseId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(csPurchaseIdList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(), this);
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        // Process the result.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && list != null) {
                for (SkuDetails skuDetails : list) {
                    Logger.errorLog("Sku Title = " + skuDetails.getTitle());
                    Logger.errorLog("Sku Description = " + skuDetails.getDescription());
                    Logger.errorLog("Sku ID = " + skuDetails.getSku());
                    Logger.errorLog("Sku Price = " + skuDetails.getPrice());

                    // The first case-insensitive match launches the purchase flow. If the response
                    // is OK but nothing matches, nothing is launched and nothing is logged.
                    if(skuDetails.getSku().equalsIgnoreCase(inAppPurchaseId)){
                        PurchaseItem(skuDetails);
                        break;
                    }
                }
            }else{
                Logger.errorLog("No Purchase available");
            }
    }

    /**
     * First tries the ContextWrapper's base context as the Activity. If that cast or the launch
     * throws, it retries with the context itself cast to Activity. The immediate response code
     * goes to ShowError; the actual purchase outcome arrives later in onPurchasesUpdated.
     */
    public void PurchaseItem(SkuDetails skuDetails){
        BillingFlowParams flowPurcchageParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        int responseCode = Integer.MIN_VALUE;
        try {
            BillingResult result = mBillingClient.launchBillingFlow(
                    ((Activity) ((ContextWrapper) context).getBaseContext()), flowPurcchageParams);
            responseCode = result.getResponseCode();
            ShowError(responseCode);
        } catch (Exception e) {
            e.printStackTrace();
            BillingResult result = mBillingClient.launchBillingFlow((Activity) context, flowPurcchageParams);
            responseCode = result.getResponseCode();
            ShowError(responseCode);
            System.out.println(e.getMessage());
        }

    }

    /**
     * Maps a response code to a toast message, where an empty string means no toast. For example,
     * USER_CANCELED and OK (through the default branch) show nothing, while DEVELOPER_ERROR keeps
     * "Internal Application Error".
     */
    public void ShowError(int nErrorCode) {
        String ErrorMsg = "Internal Application Error";
        switch (nErrorCode)  {
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                // Network connection is down.
                ErrorMsg = "Network connection is down" ;
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                //Billing API version is not supported for the type requested.
                ErrorMsg = "Billing API version is not supported for the type requested";
                break;
            case BillingClient.BillingResponseCode.ERROR:
                //Fatal error during the API action.
                ErrorMsg = "Fatal error during the API action";
                break;

            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // Already-owned items are reported through the listener using the last requested
                // id instead of a toast; mListener must be set or this dereference fails.
                mListener.onItemAlreadyPurchased(inAppPurchaseId);
                ErrorMsg = "";
                break;

            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                //Requested product is not available for purchase.
                ErrorMsg = "Requested product is not available for purchase";
                break;

            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                // keep the generic internal error message
                break;

            case BillingClient.BillingResponseCode.USER_CANCELED:
                ErrorMsg = "";
                break;

            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                //Play Store service is not connected now - potentially transient state.
                ErrorMsg = "Play Store service is not connected now - potentially transient state";
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                //Requested feature is not supported by Play Store on the current device.
                ErrorMsg = "Requested feature is not supported by Play Store on the current device.";
                break;

            default:
                // no message for success or other codes
                ErrorMsg = "";
                break;
        }

        // Codes mapped to an empty message end here without showing a toast.
        if(ErrorMsg.length() >0) {
            showToast(ErrorMsg);
        }
    }

    /**
     * A long toast on the stored context; this must run on a thread that can show toasts.
     */
    public void showToast(String csMessage) {
        Toast.makeText(context, csMessage, Toast.LENGTH_LONG).show();
    }
}
