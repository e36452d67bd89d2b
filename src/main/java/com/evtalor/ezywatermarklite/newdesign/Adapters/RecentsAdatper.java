/*
 * Shows a list of path strings in a RecyclerView and reports row taps by position. Each row view
 * is inflated once, wrapped in a ViewHolder that builds and initialises a RecentsViewHolder.
 * Binding then hands that helper the position and path and attaches a click handler.
 * setOnAdapterListener must be called before any row can be clicked, because the handler calls the
 * listener directly.
 */
package com.evtalor.ezywatermarklite.newdesign.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.newdesign.Adapters.ViewHolder.RecentsViewHolder;

import java.util.ArrayList;

public class RecentsAdatper extends RecyclerView.Adapter<RecentsAdatper.ViewHolder> {

    OnAdapterListener onAdapterListener = null;

    Context context;
    ArrayList<String> recentsPath = new ArrayList<>();

    public RecentsAdatper(Context context, ArrayList<String> recentsPath) {
        this.context = context;
        // The caller's list is kept by reference, not copied, so later changes the caller makes to
        // it show up here.
        this.recentsPath = recentsPath;
    }

    public void setOnAdapterListener(OnAdapterListener onAdapterListener) {
        this.onAdapterListener = onAdapterListener;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_recentimgaes, parent, false);

        // Returns null only if inflation gives no view; otherwise every created row gets its own
        // holder.
        if (convertView != null) {

            ViewHolder viewHolder = new ViewHolder(convertView);

            return viewHolder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecentsAdatper.ViewHolder holder, int position) {

        String imgUri = recentsPath.get(position);

        // The same holder is reused for other positions, so updateRow must fully redraw the row
        // for this path.
        holder.recentsViewHolder.updateRow(position, imgUri);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time, so the click reports the index the row
                // was last bound with.
                onAdapterListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return recentsPath.size();
    }

    public void updateSearchRow(ArrayList<String> srchList) {
        // Only the list reference changes; getItemCount and binding read the new list from the
        // next layout or notify call onward.
        recentsPath = srchList;
    }

    public interface OnAdapterListener {

        void onItemClick(int position);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RecentsViewHolder recentsViewHolder = null;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // Runs once per created view, not per bind, so the row's one-time setup in
            // RecentRowInit stays out of onBindViewHolder.
            recentsViewHolder = new RecentsViewHolder(itemView, context);
            recentsViewHolder.RecentRowInit();

        }

    }

}
