/*
 * Each call to getView refills all four child views of one row, either a newly inflated row or one
 * the list hands back for reuse.
 */
package com.evtalor.ezywatermarklite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.ezywatermark.R;

import java.util.List;

/**
 * Binds CatalogsData rows to list_row_catalog: icon, name, status and arrow. The list is held by
 * reference, so the row position indexes the caller's list directly.
 */
public class CatalogsAdapter extends BaseAdapter {

    private final Context context;
    private final List<CatalogsData> lCatalogList;

    public CatalogsAdapter(Context context, List<CatalogsData> lCatalogList) {
        this.context = context;
        this.lCatalogList = lCatalogList;
    }

    @Override
    public int getCount() {
        return lCatalogList.size();
    }

    @Override
    public Object getItem(int position) {
        return lCatalogList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids move when rows are inserted or removed; the
        // catalog's own id is not used here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // convertView is null when there is no row to reuse. inflate is given parent but
        // attachToRoot false, so the layout params come from parent and the list adds the view
        // itself.
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.list_row_catalog, parent, false);
        }
        // Every field is set on each call, because a reused row still shows the previous catalog's
        // icon, texts and arrow.
        CatalogsData objCatalogsData = lCatalogList.get(position);
        ((ImageView) rowView.findViewById(R.id.ivCatalogIcon)).setImageResource(objCatalogsData.getCatalog_icon());
        ((TextView) rowView.findViewById(R.id.tvCatalogName)).setText(objCatalogsData.getCatalog_name());
        ((TextView) rowView.findViewById(R.id.tvCatalogStatus)).setText(objCatalogsData.getCatalog_status());
        ((ImageView) rowView.findViewById(R.id.ivCatalogArrow)).setImageResource(objCatalogsData.getCatalog_arrow());
        return rowView;
    }
}
