/*
 * Presents a batch-watermark offer as an AlertDialog with three choices (watch a video, purchase,
 * or decline) and a dismiss area. The caller sets the price and a PurchaseBatchListener before
 * calling show. show inflates the layout, picks the message for video or image mode, and routes
 * every click to onClick. onClick forwards the three choices to the listener and closes the dialog
 * only for the dismiss area.
 */
package com.evtalor.ezywatermarklite.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;

public class PurchaseBatchDialog extends AlertDialog implements View.OnClickListener {
    Context context;
    private PurchaseBatchListener purchaseBatchListener;
    String csPrice;
    boolean isImage;

    public PurchaseBatchDialog(Context context, boolean isImage) {
        // isImage only switches the logo image in show; the message depends on
        // CommonMethods.isVideoWatermark instead.
        super(context, R.style.CustomBottomSheetDialogTheme);
        this.context = context;
        this.isImage = isImage;

    }


    /**
     * Must be called before show, because the price text is copied into the view only while show
     * runs.
     */
    public void setPrice(String csPrice) {
        this.csPrice = csPrice;
    }

    @Override
    public void show() {
        View view = View.inflate(getContext(), R.layout.layout_purchase_batch_dialog, null);
        // super.show runs first, and setContentView then replaces the AlertDialog's content. The
        // view has a parent only after that, which the next line needs in order to clear that
        // container's background.
        super.show();
        setContentView(view);
        ((View)view.getParent()).setBackgroundColor(Color.TRANSPARENT);
        TextView textBatchWatermarkMessage = view.findViewById(R.id.textBatchWatermarkMessage);
        if (CommonMethods.isVideoWatermark(context))
            textBatchWatermarkMessage.setText(context.getString(R.string.id_batch_video_purchase_message));
        else
            textBatchWatermarkMessage.setText(context.getString(R.string.id_batch_purchase_message));
        View watchVideoLayout = view.findViewById(R.id.watchVideoLayout);
        View purchaseLayout = view.findViewById(R.id.purchaseLayout);
        View textNoThanks = view.findViewById(R.id.textNoThanks);
        View dismissView = view.findViewById(R.id.dismissView);
        TextView textPrice = view.findViewById(R.id.textPrice);
        textPrice.setText(csPrice);
        // Image mode swaps in the camera icon; otherwise the layout's own logo stays.
        if (isImage)
            ((ImageView) view.findViewById(R.id.imageLogo)).setImageResource(R.drawable.camera_icon);
        dismissView.setOnClickListener(this);
        watchVideoLayout.setOnClickListener(this);
        purchaseLayout.setOnClickListener(this);
        textNoThanks.setOnClickListener(this);
    }

    public void setPurchaseListener(PurchaseBatchListener purchaseBatchListener) {
        this.purchaseBatchListener = purchaseBatchListener;
    }

    @Override
    public void onClick(View v) {
        // The three choices only notify the listener, which must be set and is left to close the
        // dialog. Only dismissView closes it here.
        if (v.getId() == R.id.watchVideoLayout)
            purchaseBatchListener.onWatchVideo();
        else if (v.getId() == R.id.purchaseLayout) purchaseBatchListener.onPurchase();
        else if (v.getId() == R.id.textNoThanks) purchaseBatchListener.onNotNow();
        else if (v.getId() == R.id.dismissView) dismiss();
    }
}
