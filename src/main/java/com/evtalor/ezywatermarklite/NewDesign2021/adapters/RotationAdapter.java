/*
 * Draws the tick marks of a rotation ruler in a RecyclerView, one item per entry in the given
 * list. Only the list's size is used; the Integer values are never read. Every fifth position
 * shows a thick line and the rest show a thin one, and the double thin line is hidden in both
 * cases.
 */
package com.evtalor.ezywatermarklite.NewDesign2021.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evtalor.ezywatermark.R;

import java.util.ArrayList;

public class RotationAdapter extends RecyclerView.Adapter<RotationAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<Integer> rotationItems;

    class MyViewHolder extends RecyclerView.ViewHolder {
        public View thickLine;
        public View thinLine;
        public View doubleThinLine;
        MyViewHolder(View view) {
            super(view);
            thickLine        = view.findViewById(R.id.thickLine);
            thinLine        =  view.findViewById(R.id.thinLine);
            doubleThinLine        = view.findViewById(R.id.doubleThinLine);
        }
    }


    public RotationAdapter(Context myContext, ArrayList<Integer> rotationItems) {
        context = myContext;
        this.rotationItems = rotationItems;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_canvaswatermark_rotation_small_line_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Every fifth tick is drawn as a thick line
        if(position%5 == 0) {
            holder.thinLine.setVisibility(View.GONE);
            holder.doubleThinLine.setVisibility(View.GONE);
            holder.thickLine.setVisibility(View.VISIBLE);

        } else {
            // Positions such as 23 land here because 23 % 5 is 3; all three views are set on every
            // bind because holders are reused.
            holder.thinLine.setVisibility(View.VISIBLE);
            holder.thickLine.setVisibility(View.GONE);
            holder.doubleThinLine.setVisibility(View.GONE);
        }

    }



    @Override
    public int getItemCount() {
        // The tick count is the list size, so a list of 360 entries gives 360 ticks, 72 of them
        // thick (positions 0, 5, through 355).
        return rotationItems.size();
    }



}
