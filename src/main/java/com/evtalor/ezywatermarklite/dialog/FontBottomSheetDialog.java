/*
 * Shows a bottom sheet that lists fonts: every font from FontManager.enumerateFonts, plus the
 * asset fonts under fonts/TextWatermarkFonts once they are unlocked. The list is built on a
 * one-shot worker thread, and then handed to a FontAdapter on the main thread through a
 * main-looper Handler while a progress bar stands in for it. The adapter receives purchaseFonts as
 * a callback. For pro users that callback waits 2500 ms behind a progress dialog and then sets the
 * downloaded flag; for other users it runs an AppBillingClient connect-then-purchase flow. Both
 * paths end in onFontPurchase, which rebuilds the list the same way and refreshes the adapter.
 */
package com.evtalor.ezywatermarklite.dialog;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.FontAdapter;
import com.evtalor.ezywatermarklite.FontDetail;
import com.evtalor.ezywatermarklite.NameComparator;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.newdesign.BaseActivity;
import com.evtalor.fonts.FontManager;
import com.evtalor.iab.AppBillingClient;
import com.evtalor.iab.SkuItem;
import com.evtalor.iab.enums.OneTimePurchaseSku;
import com.evtalor.iab.interfaces.ConnectResponse;
import com.evtalor.iab.interfaces.PurchaseResponse;
import com.evtalor.iab.onetime.OneTimePurchaseItem;
import com.evtalor.iab.subscription.SubscriptionItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FontBottomSheetDialog extends BottomSheetDialog {
    private final BaseActivity activity;
    /**
     * Filled by loadSystemFontsToListView on a worker thread and shown by the adapter, which is
     * given this same list instance. Each load clears it and refills it from scratch.
     */
    private final ArrayList<FontDetail> arrLstFontDetail = new ArrayList<>();
    /**
     * Replaced by a new client on every purchase attempt; the billing callbacks read this field to
     * start the purchase or end the connection.
     */
    private AppBillingClient appBillingClient;
    private final RecyclerView recyclerView;
    private final ProgressBar fontProgressBar;

    /**
     * selectedFontPath goes to the adapter unchanged. onItemClickListener is only called after the
     * sheet has been dismissed.
     */
    public FontBottomSheetDialog(BaseActivity context, final String selectedFontPath, final FontAdapter.OnItemClickListener onItemClickListener) {
        super(context);

        View view = View.inflate(context, R.layout.dialog_font_bottom_sheet, null);

        view.findViewById(R.id.btnMainTextFontCancel).setOnClickListener(view1 -> dismiss());
        fontProgressBar = view.findViewById(R.id.fontProgressBar);
        recyclerView = view.findViewById(R.id.recyclerFontsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        activity = context;
        setContentView(view);
        // Tied to the main looper, so the adapter and visibility changes posted below run on the
        // UI thread even though the list is built on the executor thread.
        Handler handler = new Handler(Looper.getMainLooper());
        // The list stays hidden behind the spinner until the background load posts back.
        fontProgressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // A fresh executor is made for each load. shutdown below only refuses new tasks, so the
        // task already submitted still runs to the end.
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        singleThreadExecutor.execute(() -> {
            loadSystemFontsToListView();
            handler.post(() -> {
                // A font click dismisses the sheet first and then forwards the item. The purchase
                // row action goes to purchaseFonts.
                recyclerView.setAdapter(new FontAdapter(context, arrLstFontDetail, selectedFontPath, this::purchaseFonts, item -> {
                    dismiss();
                    onItemClickListener.onItemClicked(item);
                }));
                fontProgressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            });
        });
        singleThreadExecutor.shutdown();

    }

    /**
     * Custom fonts are added unless a pro user has not downloaded them or a lite user has not
     * purchased them. A user who is neither pro nor lite gets them too. Example: a lite user with
     * no purchase gets the system fonts plus one blank FontDetail and no asset fonts.
     */
    private void loadSystemFontsToListView() {
        arrLstFontDetail.clear();
        Map<String, String> systemFonts = FontManager.enumerateFonts();
        for (Map.Entry<String, String> entry : systemFonts.entrySet()) {
            // Each entry is built with the map value as the first argument and the map key as the
            // second, tagged "System".
            arrLstFontDetail.add(new FontDetail(entry.getValue(), entry.getKey(), "System"));
        }
        boolean watermarkPro = CommonMethods.isWatermarkPro(activity);
        boolean proFontsNotDownloaded = watermarkPro && !Settings.get().hasProUserDownloadedFonts();
        boolean liteFontsNotPurchased = CommonMethods.isWatermarkLite(activity) && !Settings.get().areFontsPurchased();
        if (!(proFontsNotDownloaded || liteFontsNotPurchased)) {
            try {
                // If listing the assets fails, the IOException is only logged, and the list keeps
                // just the system fonts.
                String[] listFontsFile = getContext().getResources().getAssets().list("fonts/TextWatermarkFonts");
                if (listFontsFile != null) {
                    for (String eachFont : listFontsFile) {
                        // The stored path joins the asset folder and the file name, for example
                        // fonts/TextWatermarkFonts/ plus each listed name.
                        arrLstFontDetail.add(new FontDetail(eachFont, "fonts/TextWatermarkFonts/" + eachFont, "Custom"));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else arrLstFontDetail.add(0, new FontDetail("", "", ""));
        // Sorting runs after every addition, the blank entry included, so where that entry ends up
        // depends on NameComparator.
        Collections.sort(arrLstFontDetail, new NameComparator());
    }

    /**
     * Passed to the adapter as its purchase callback. The pro/lite check picks between the
     * download path and the billing path.
     */
    private void purchaseFonts() {
        if (CommonMethods.isWatermarkPro(getContext())) {
            ProgressDialog pd = new ProgressDialog(activity);
            pd.setCancelable(false);
            AlertDialog.Builder b = new AlertDialog.Builder(getContext(), R.style.Theme_EzyWatermark_AlertDialogCustom);
            b.setTitle(getContext().getString(R.string.ID_GET_FONTS));
            b.setMessage(getContext().getString(R.string.ID_DOWNLOAD_FONT_MSG_FOR_PRO));
            b.setPositiveButton(getContext().getString(R.string.ID_DOWNLOAD), (dialogInterface, i) -> {
                pd.setMessage(getContext().getString(R.string.ID_DOWNLOADING));
                pd.show();
                // Created inside a click callback on the main thread, so it posts to the main
                // looper. After 2500 ms it closes the progress dialog, sets the downloaded flag
                // and reloads the list.
                new Handler().postDelayed(() -> {
                    pd.dismiss();
                    Settings.get().setHasProUserDownloadFonts(true);
                    onFontPurchase();
                }, 2500);
            });
            b.setNegativeButton(activity.getString(R.string.ID_CANCEL), null);
            AlertDialog alert = b.create();
            alert.show();
        } else {
            AlertDialog.Builder b = new AlertDialog.Builder(getContext(), R.style.Theme_EzyWatermark_AlertDialogCustom);
            b.setTitle(activity.getString(R.string.ID_INAPP_PURCHASE_FONTS));
            b.setMessage(activity.getString(R.string.ID_INAPP_PURCHASE_FONTS_MSG));
            b.setPositiveButton(activity.getString(R.string.ID_PURCHASE), (dialogInterface, i) -> {
                // With no connection, a toast is shown and the alert stays open; no progress
                // dialog or billing client is created.
                if (!Common.isConnectedWithInternet(getContext())) {
                    Common.showNetworkToast(getContext());
                    return;
                }
                // This progress dialog is closed by whichever billing callback ends the flow. It
                // stays up through the purchase screen if connect reports the item as not yet
                // bought.
                ProgressDialog pd = ProgressDialog.show(activity, null, activity.getString(R.string.ID_PROCESSING));
                startFontPurchase(pd);
                dialogInterface.dismiss();
            });
            b.setNegativeButton(activity.getString(R.string.ID_CANCEL), null);
            AlertDialog alertDialog = b.create();
            alertDialog.show();
        }
    }

    /**
     * Connects a new client for the fonts SKU. ConnectResponse reports the connection and the item
     * state; PurchaseResponse reports how the launched purchase turned out.
     */
    private void startFontPurchase(ProgressDialog pd) {
        appBillingClient = new AppBillingClient();
        appBillingClient.connect(activity, OneTimePurchaseSku.FontsPurchase.getSku(), new ConnectResponse() {
            @Override
            public void ok(List<OneTimePurchaseItem> list, List<SubscriptionItem> list2) {
                // Runs on the UI thread because purchaseSkuItem is given the activity to launch
                // the purchase. Only the first returned item is used. If it already has a
                // purchased item, only the progress dialog is closed.
                activity.runOnUiThread(() -> {
                    OneTimePurchaseItem item = list.get(0);
                    if (item.getPurchasedItem() == null) {
                        appBillingClient.purchaseSkuItem(activity, item);
                    } else {
                        pd.dismiss();
                    }
                });
            }

            @Override
            public void serviceDisconnected() {
                new AlertDialog.Builder(getContext(), R.style.Theme_EzyWatermark_AlertDialogCustom)
                        .setMessage(activity.getString(R.string.ID_SERVICE_DISCONNECTED))
                        .setTitle(activity.getString(R.string.ID_DISCONNECTED))
                        .setPositiveButton(activity.getString(R.string.OK), null)
                        .show();
                pd.dismiss();
            }

            @Override
            public void serviceUnavailable() {
                new AlertDialog.Builder(getContext(), R.style.Theme_EzyWatermark_AlertDialogCustom)
                        .setMessage(activity.getString(R.string.ID_UNAVAILABLE))
                        .setTitle(activity.getString(R.string.ERROR))
                        .setPositiveButton(activity.getString(R.string.OK), null)
                        .show();
                pd.dismiss();
                pd.dismiss();
            }

            // This and the failure callbacks after it follow one pattern: show an error alert,
            // close the progress dialog and end the billing connection.
            @Override
            public void error() {
                new AlertDialog.Builder(getContext(), R.style.Theme_EzyWatermark_AlertDialogCustom)
                        .setMessage(activity.getString(R.string.ERROR))
                        .setTitle(activity.getString(R.string.ERROR))
                        .setPositiveButton(activity.getString(R.string.OK), null)
                        .show();
                pd.dismiss();
                appBillingClient.endConnection();
            }

            @Override
            public void developerError() {
                new AlertDialog.Builder(getContext(), R.style.Theme_EzyWatermark_AlertDialogCustom)
                        .setMessage(activity.getString(R.string.ID_DEV_ERROR))
                        .setTitle(activity.getString(R.string.ERROR))
                        .setPositiveButton(activity.getString(R.string.OK), null)
                        .show();
                pd.dismiss();
                appBillingClient.endConnection();
            }

            @Override
            public void billingUnavailable() {
                new AlertDialog.Builder(getContext(), R.style.Theme_EzyWatermark_AlertDialogCustom)
                        .setMessage(activity.getString(R.string.ID_ITEM_NOT_AVAILABLE))
                        .setTitle(activity.getString(R.string.ERROR))
                        .setPositiveButton(activity.getString(R.string.OK), null)
                        .show();
                pd.dismiss();
                appBillingClient.endConnection();
            }

            @Override
            public void disconnected() {
                new AlertDialog.Builder(getContext(), R.style.Theme_EzyWatermark_AlertDialogCustom)
                        .setMessage(activity.getString(R.string.ID_DISCONNECTED_MSG))
                        .setTitle(activity.getString(R.string.ERROR))
                        .setPositiveButton(activity.getString(R.string.OK), null)
                        .show();
                pd.dismiss();
                appBillingClient.endConnection();
            }

            @Override
            public void featureNotSupported() {
                new AlertDialog.Builder(getContext(), R.style.Theme_EzyWatermark_AlertDialogCustom)
                        .setMessage(activity.getString(R.string.ID_NOT_SUPPORTED))
                        .setTitle(activity.getString(R.string.ERROR))
                        .setPositiveButton(activity.getString(R.string.OK), null)
                        .show();
                pd.dismiss();
                appBillingClient.endConnection();
            }

            @Override
            public void itemUnavailable() {
                new AlertDialog.Builder(getContext(), R.style.Theme_EzyWatermark_AlertDialogCustom)
                        .setMessage(activity.getString(R.string.ID_UNAVAILABLE))
                        .setTitle(activity.getString(R.string.ERROR))
                        .setPositiveButton(activity.getString(R.string.OK), null)
                        .show();
                pd.dismiss();
                appBillingClient.endConnection();
            }
        }, new PurchaseResponse() {
            @Override
            public void ok(SkuItem skuItem) {
                new AlertDialog.Builder(getContext(), R.style.Theme_EzyWatermark_AlertDialogCustom)
                        .setMessage(activity.getString(R.string.ID_ENOY_FONTS))
                        .setTitle(activity.getString(R.string.DONE))
                        .setPositiveButton(activity.getString(R.string.OK), null)
                        .show();
                Settings.get().setPurchaseFont(true);
                onFontPurchase();
                appBillingClient.endConnection();
                pd.dismiss();
            }

            @Override
            public void isAlreadyOwned() {
                appBillingClient.endConnection();
                pd.dismiss();

            }

            @Override
            public void error(String message) {
                new AlertDialog.Builder(getContext(), R.style.Theme_EzyWatermark_AlertDialogCustom)
                        .setMessage(activity.getString(R.string.ID_ERROR_IN_PURCHASING))
                        .setTitle(activity.getString(R.string.ERROR))
                        .setPositiveButton(activity.getString(R.string.id_ok), null)
                        .show();
                appBillingClient.endConnection();
                pd.dismiss();

            }

            @Override
            public void userCancelled() {
                new AlertDialog.Builder(getContext(), R.style.Theme_EzyWatermark_AlertDialogCustom)
                        .setMessage(activity.getString(R.string.ID_CANCELLED_PURCHASE))
                        .setTitle(activity.getString(R.string.ID_CANCELLED))
                        .setPositiveButton(activity.getString(R.string.OK), null)
                        .show();
                appBillingClient.endConnection();
                pd.dismiss();
            }
        });
    }

    /**
     * Called after the download flag or purchase flag is set. It shows the spinner, rebuilds the
     * list on a new single-thread executor and refreshes the existing adapter on the main thread
     * instead of creating a new one.
     */
    private void onFontPurchase() {
        arrLstFontDetail.remove(0);
        Handler handler = new Handler(Looper.getMainLooper());
        fontProgressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        singleThreadExecutor.execute(() -> {
            loadSystemFontsToListView();
            handler.post(() -> {
                fontProgressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // The adapter is null only if the first load has not posted yet. That post will
                // attach the same list later anyway.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            });
        });
        singleThreadExecutor.shutdown();
    }

}
