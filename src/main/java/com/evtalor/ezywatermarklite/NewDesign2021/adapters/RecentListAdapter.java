/*
 * Lists recent images in a RecyclerView, loading each file path with Glide and reporting taps by
 * position through RecentClickListener, which must be set with setListener before any tap. When
 * CommonMethods reports either lite build, every item after the first is covered by a
 * semi-transparent lock icon; in other builds no lock is shown. Neither memory nor disk caching is
 * used, so each bind reads the image file again, and a changed file at the same path shows its new
 * content.
 */
package com.evtalor.ezywatermarklite.NewDesign2021.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;

import java.util.EventListener;
import java.util.List;

public class RecentListAdapter extends RecyclerView.Adapter<RecentListAdapter.MyViewHolder>
{
    private List<String> item_list;
    private RecentClickListener recentClickListener;
    private Context context;


    public interface RecentClickListener extends EventListener
    {
        void onRecentClicked(int position);

    }

    public RecentListAdapter(Context templateActivity, List<String> item_list)
    {
        this.item_list = item_list;
        // The context is kept for the resources and Glide requests made in onBindViewHolder.
        context = templateActivity;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_list_item_2021, parent, false);



        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String imagePath = item_list.get(position);


        // Lite builds lock every recent item except the first
        if(CommonMethods.isImageWatermarkLite(holder.itemView.getContext()) || CommonMethods.isVideoWatermarkLite(holder.itemView.getContext())){
            if (position > 0) {
                Drawable lock = context.getResources().getDrawable(R.drawable.main_recent_lock_icon);
                // setAlpha takes 0 to 255, so 200 leaves the lock icon about 78 percent opaque
                // over the thumbnail.
                lock.setAlpha(200);
                holder.imageBlock.setImageDrawable(lock);
                holder.imageBlock.setVisibility(View.VISIBLE);
            } else {
                // The lock is hidden explicitly in both else branches, because a recycled holder
                // would otherwise keep the lock from an earlier position.
                holder.imageBlock.setVisibility(View.GONE);
            }
        } else {
            holder.imageBlock.setVisibility(View.GONE);
        }

        // The lambda captures the position at bind time, and a tap before setListener dereferences
        // a null listener.
        holder.rootView.setOnClickListener(view -> recentClickListener.onRecentClicked(position));

        // With disk caching off and the memory cache skipped, the path is decoded from storage on
        // every bind.
        Glide.with(context).setDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)).load(imagePath).into(holder.imageRecent);
    }

    @Override
    public int getItemCount() {
        return item_list.size();
    }

    public void setListener(RecentClickListener eventListener) {
        this.recentClickListener = eventListener;

    }

    class MyViewHolder extends RecyclerView.ViewHolder
    {
        public View rootView;
        public ImageView imageRecent;
        public ImageView imageBlock;
        MyViewHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.rootView);
            imageRecent = view.findViewById(R.id.imageRecent);
            imageBlock = view.findViewById(R.id.imageBlock);
        }
    }
}
