/*
 * Builds the pages of a swipeable help walkthrough for a ViewPager, inflating one page for each
 * HelpScreenData entry in the list given to the constructor. The list size sets the page count,
 * and each entry supplies its page's header, description, image and background. The pager calls
 * instantiateItem to create and attach a page and destroyItem to detach it, and isViewFromObject
 * pairs the two because the page view itself serves as the key. The back, next and skip buttons
 * only forward to the HelpPagerInterface, so the listener decides how the pager moves.
 */
package com.evtalor.ezywatermarklite.NewDesign2021.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.newdesign.Model.HelpScreenData;

import java.util.ArrayList;
import java.util.Objects;

public class HelpAdapter extends PagerAdapter {
    Context context;
    ArrayList<HelpScreenData> helpScreenDataList;
    LayoutInflater mLayoutInflater;
    HelpPagerInterface helpPagerInterface;
    /**
     * Click callbacks for the page buttons; the adapter forwards clicks here and never changes the
     * current page itself.
     */
    public interface HelpPagerInterface {
        void onNext();
        void onBack();
        void onSkip();
    }

    @Override
    public int getCount() {
        return helpScreenDataList.size();
    }

    public HelpAdapter(Context context, ArrayList<HelpScreenData> helpScreenDataList, HelpPagerInterface helpPagerInterface) {
        this.context = context;
        this.helpScreenDataList = helpScreenDataList;
        this.helpPagerInterface = helpPagerInterface;
        // The inflater is fetched once from the context and reused for every page the pager asks
        // for.
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This identity check works because instantiateItem returns the inflated view itself as
        // the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // attachToRoot is false so that the view is attached explicitly by addView at the end of
        // this method.
        View itemView = mLayoutInflater.inflate(R.layout.help_layout, container, false);

        ImageView rootImage = itemView.findViewById(R.id.rootImage);
        View btnBack = itemView.findViewById(R.id.btnBack);
        TextView helpHeader = itemView.findViewById(R.id.help_header);
        TextView helpDescription = itemView.findViewById(R.id.help_description);
        ImageView helpImage = itemView.findViewById(R.id.help_image);
        View btnNext = itemView.findViewById(R.id.btnNext);
        TextView count = itemView.findViewById(R.id.count);
        TextView btnSkip = itemView.findViewById(R.id.btnSkip);

        helpHeader.setText(helpScreenDataList.get(position).getHelp_header());
        helpDescription.setText(helpScreenDataList.get(position).getHelp_desc());
        helpImage.setImageDrawable(helpScreenDataList.get(position).getHelp_image());
        // Pages are numbered from 1 for display, so position 2 shows "3".
        count.setText(String.valueOf(position+1));
        rootImage.setImageDrawable(helpScreenDataList.get(position).getHelp_background());

        // The first page has no earlier page, so its back button is hidden and never gets a
        // listener.
        if(position == 0) {
            btnBack.setVisibility(View.GONE);
        } else {
            btnBack.setVisibility(View.VISIBLE);
            btnBack.setOnClickListener(v -> helpPagerInterface.onBack());
        }

        // The last help page replaces "next" with a "done" label on the skip button
        if(position == 5) {
            // The check uses the fixed index 5, so the sixth page is the one treated as last, and
            // there the skip button's onSkip serves as finishing.
            btnNext.setVisibility(View.GONE);
            btnSkip.setText(R.string.ucrop_id_done);
        } else {
            btnNext.setVisibility(View.VISIBLE);
            btnNext.setOnClickListener(v -> helpPagerInterface.onNext());
        }

        // Skip is wired on every page, including the last where it reads as done, so onSkip is the
        // only exit callback the listener receives.
        btnSkip.setOnClickListener(v -> helpPagerInterface.onSkip());

        // The page must be added to the container before it is returned, because the pager expects
        // instantiateItem to attach what it creates.
        Objects.requireNonNull(container).addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem returned as this page's key.
        container.removeView((ConstraintLayout) object);
    }

}
