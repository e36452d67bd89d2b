/*
 * Static helper that sizes a list or grid view to the full height of its items by measuring each
 * adapter view and writing the sum into its layout params.
 */
package com.evtalor.ezywatermarklite.newdesign.gallery;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

public class ScrollListViewInsideScrollView {
    static int deviderheight = 2;

    public static void getAbsViewSize(AbsListView myListView, boolean islist) {
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null) {
            return;
        }
        int length = 0;

        if(islist){
            length=myListAdapter.getCount();
        }
        else{
            // grid rows: three items per row
            length=(myListAdapter.getCount()+2)/3;
        }
        int totalHeight = 0;

        for (int size = 0; size < length; size++) {

            // Passing null as convertView makes the adapter build a fresh view for measuring; in
            // grid mode only the first row-count items are measured.
            View listItem = myListAdapter.getView(size, null, myListView);

            if (listItem != null) {

                listItem.measure(0, 0);
                totalHeight = totalHeight + listItem.getMeasuredHeight();
            }
        }

        // With an empty adapter length is 0, so height becomes -2, the value of WRAP_CONTENT.
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        // Adds 2 px per gap between rows (items in list mode). For example, 5 rows add 4 × 2 = 8 px.
        params.height = totalHeight + (deviderheight * (length - 1));

        Log.i("height of listItem:", String.valueOf(totalHeight));

        myListView.setLayoutParams(params);
    }
}
