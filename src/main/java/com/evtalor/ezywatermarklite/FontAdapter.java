/*
 * Feeds a RecyclerView with a font list in which any FontDetail whose name is empty becomes a
 * purchase header row and every other entry becomes a selectable font row. getItemViewType picks
 * the row kind, onCreateViewHolder inflates the matching layout, and onBindViewHolder wires the
 * clicks. Header taps either show a toast or go to the purchase interface, and font row taps go to
 * the item click listener. Each font row previews itself in its own typeface, loaded from a file
 * for "System" entries or from app assets for "Custom" entries. A row gets a tick when its path
 * equals the path given to the constructor.
 */
package com.evtalor.ezywatermarklite;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.interfaces.InterfaceForFontPurchase;

import java.util.ArrayList;
import java.util.EventListener;

/**
 * Acts as an adapter between the view and the model which
 * is used for holding the name and location of each font
 * installed in the device so as to set the name in the view
 */
public class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds returned by getItemViewType and checked again in onCreateViewHolder; the two
     * values only need to differ.
     */
    private static final int HEADER_TYPE = 1;
    private static final int ITEM_TYPE = 2;
    private final Context context;
    private final ArrayList<FontDetail> arrFontDetails;
    private final InterfaceForFontPurchase interfaceForFontPurchase;
    private final OnItemClickListener onItemClickListener;
    /**
     * Path compared against each row's path to decide the tick; the field is final with no setter,
     * so changing the ticked font means building a new adapter.
     */
    private final String selectedFontPath;


    public interface OnItemClickListener {
        void onItemClicked(FontDetail fontDetail);
    }

    public interface FontListener extends EventListener {
        void onScrollTo(int Position);

    }

    public FontAdapter(Context context, ArrayList<FontDetail> arrFontDetails, String selectedFontPath, InterfaceForFontPurchase objInterfaceForFontPurchase, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.arrFontDetails = arrFontDetails;
        this.interfaceForFontPurchase = objInterfaceForFontPurchase;
        this.onItemClickListener = onItemClickListener;
        this.selectedFontPath = selectedFontPath;
    }

    @Override
    public int getItemViewType(int position) {
        // An empty name marks the header entry, so a list like ["", "Arial", "Lobster.ttf"] shows
        // the header first and two font rows after it.
        if (arrFontDetails.get(position).getsFontNames().isEmpty()) {
            return HEADER_TYPE;
        }
        return ITEM_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == HEADER_TYPE) {
            return new HeaderViewHolder(inflater.inflate(R.layout.list_row_first_item_font, parent, false));
        }
        return new FontViewHolder(inflater.inflate(R.layout.list_row_font, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).btnPurchaseFonts.setOnClickListener(v -> {
                // In pro mode the header acts as a download button and the downloaded flag is
                // checked; otherwise the purchased flag is checked. In both cases a set flag only
                // shows a toast, and the purchase flow starts only while the flag is unset.
                if (CommonMethods.isWatermarkPro(context)) {
                    if (Settings.get().hasProUserDownloadedFonts()) {
                        Toast.makeText(context, R.string.already_downloaded_fonts, Toast.LENGTH_SHORT).show();
                    } else {
                        interfaceForFontPurchase.startFontsPurchaseProcess();
                    }
                } else {
                    if (Settings.get().areFontsPurchased()) {
                        Toast.makeText(context, R.string.already_purchased_fonts, Toast.LENGTH_SHORT).show();
                    } else {
                        interfaceForFontPurchase.startFontsPurchaseProcess();
                    }
                }
            });
        } else {
            FontDetail detail = arrFontDetails.get(position);
            String sFontName = detail.getsFontNames();
            String sFontPath = detail.getsFontPaths();
            String sFontType = detail.getsFontType();
            FontViewHolder fontViewHolder = (FontViewHolder) holder;
            // The listener is set again on every bind, so a recycled holder always reports the
            // detail at its current position; the null check lets callers pass no listener.
            fontViewHolder.itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClicked(detail);
                }
            });
            // Custom names carry a file extension that is cut off at the first dot, so
            // "Lobster.ttf" is shown as "Lobster".
            if (sFontType.equalsIgnoreCase("Custom")) {
                sFontName = sFontName.substring(0, sFontName.indexOf("."));
            }
            fontViewHolder.tvMainTextApplyFont.setText(sFontName);
            // Holders are recycled, so every bind resets visibility that an earlier bind may have
            // changed: the row may have been hidden, or the tick shown.
            fontViewHolder.ivFontPurchased.setVisibility(View.VISIBLE);
            fontViewHolder.imageTick.setVisibility(View.GONE);
            fontViewHolder.itemView.setVisibility(View.VISIBLE);
            // System fonts load from their file path and hide the purchased indicator. If the file
            // cannot be loaded, the row is hidden and binding returns before the tick check.
            if (sFontType.equalsIgnoreCase("System")) {
                try {
                    Typeface typeface = Typeface.createFromFile(sFontPath);
                    fontViewHolder.tvMainTextApplyFont.setTypeface(typeface);
                    fontViewHolder.ivFontPurchased.setVisibility(View.GONE);
                } catch (RuntimeException e) {
                    fontViewHolder.itemView.setVisibility(View.GONE);
                    return;
                }
            }
            // Custom fonts are read from the app's assets, and their purchased indicator stays
            // visible.
            if (sFontType.equalsIgnoreCase("Custom")) {
                fontViewHolder.tvMainTextApplyFont.setTypeface(Typeface.createFromAsset(context.getAssets(), sFontPath));
            }

            // The tick compares full paths rather than names, so two fonts with the same name but
            // different files are told apart.
            if (detail.getsFontPaths().equals(selectedFontPath)) {
                fontViewHolder.imageTick.setVisibility(View.VISIBLE);
            } else {
                fontViewHolder.imageTick.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public int getItemCount() {
        return arrFontDetails.size();
    }

    /**
     * Caches the three views that each font row bind updates, so they are looked up only once per
     * holder.
     */
    public static class FontViewHolder extends RecyclerView.ViewHolder {

        final TextView tvMainTextApplyFont;
        final View ivFontPurchased;
        final View imageTick;

        public FontViewHolder(View itemView) {
            super(itemView);
            tvMainTextApplyFont = itemView.findViewById(R.id.tvMainTextApplyFont);
            ivFontPurchased = itemView.findViewById(R.id.ivFontPruchased);
            imageTick = itemView.findViewById(R.id.imageTick);
        }
    }


    /**
     * Header row holder; in pro mode it swaps the purchase button image for a download icon once
     * at creation, while click handling is attached later in onBindViewHolder.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        final ImageView btnPurchaseFonts;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            btnPurchaseFonts = itemView.findViewById(R.id.btnPurchaseFonts);
            if (CommonMethods.isWatermarkPro(itemView.getContext())) {
                btnPurchaseFonts.setImageResource(R.drawable.ic_download_font);
            }
        }
    }
}
