/*
 * Backs a list of other apps with one row per OurMoreAppsData entry, showing its cover bitmap and
 * name in a typeface loaded from the app's assets. Each getView call inflates a fresh row rather
 * than reusing convertView, and the status text is always set empty.
 */
package com.evtalor.ezywatermarklite;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.ezywatermark.R;

import java.util.List;

//Pupose : Adapter for Our more apps
public class OurMoreAppsAdapter extends BaseAdapter {

    Context context;
    List<OurMoreAppsData> lOurMoreAppsList;

    public OurMoreAppsAdapter(Context context, List<OurMoreAppsData> lOurMoreAppsList) {
        this.context = context;
        this.lOurMoreAppsList = lOurMoreAppsList;
    }

    @Override
    public int getCount() {
        return lOurMoreAppsList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id stays tied to an app only while the list
        // order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = LayoutInflater.from(context).inflate(R.layout.list_row_our_more_apps, parent, false);

        ImageView ivOurMoreAppsCoverPhoto = v.findViewById(R.id.ivOurMoreAppsCoverPhoto);
        TextView tvOurMoreAppsName = v.findViewById(R.id.tvOurMoreAppsName);
        TextView tvOurMoreAppsStatus = v.findViewById(R.id.tvOurMoreAppsStatus);

        OurMoreAppsData data = lOurMoreAppsList.get(position);

        ivOurMoreAppsCoverPhoto.setImageBitmap(data.getOurmoreapps_cover_photo());
        tvOurMoreAppsName.setText(data.getOurmoreapps_name());
        tvOurMoreAppsName.setTextColor(context.getResources().getColor(R.color.white));
        tvOurMoreAppsStatus.setText("");
        tvOurMoreAppsName.setTextColor(context.getResources().getColor(R.color.white));
        // The typeface is loaded again from assets on every getView call, and the named asset must
        // be present in the app for the load to succeed.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTPro-ThEx.otf");
        tvOurMoreAppsName.setTypeface(tf);
        tvOurMoreAppsStatus.setTypeface(tf);

        return v;
    }


}
