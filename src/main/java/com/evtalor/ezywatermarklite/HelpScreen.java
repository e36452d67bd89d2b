/*
 * Shows a six-page help tour in a ViewPager. onCreate inflates the layout and finds the pager
 * before setupHelpPageData builds the pages, because the callbacks in helpPagerInterface move that
 * same pager. Pages one, two, five and six have video and image variants chosen by
 * CommonMethods.isVideoWatermark, while pages three and four are shared. Skipping stores a false
 * help-screen flag in Settings and then leaves the screen.
 */
package com.evtalor.ezywatermarklite;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.viewpager.widget.ViewPager;

import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.NewDesign2021.adapters.HelpAdapter;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.newdesign.Model.HelpScreenData;

import java.util.ArrayList;

public class HelpScreen extends AppCompatActivity {

    ViewPager helpPager;
    /**
     * This is built with the activity, before onCreate runs, but it reads helpPager only when a
     * callback fires, and by then onCreate has set it.
     */
    HelpAdapter.HelpPagerInterface helpPagerInterface = new HelpAdapter.HelpPagerInterface() {
        @Override
        public void onSkip() {
            // Only Skip clears the flag; paging with next and back leaves it as it was.
            Settings.get().setShouldShowHelpScreen(false);
            onBackPressed();
        }

        @Override
        public void onNext() {
            // ViewPager clamps the target to the valid page range, so Next on the last page or
            // Back on the first leaves the pager where it is.
            helpPager.setCurrentItem(helpPager.getCurrentItem() + 1, true);
        }

        @Override
        public void onBack() {
            helpPager.setCurrentItem(helpPager.getCurrentItem() - 1, true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_screen);
        helpPager = findViewById(R.id.help_pager);
        setupHelpPageData();
    }

    private void setupHelpPageData() {
        // The order of this list is the order the pager shows the pages; each entry pairs a
        // header, a description, a screenshot drawable and a background drawable.
        ArrayList<HelpScreenData> list = new ArrayList<>();
        // Every page that varies has an if and an else that each add one page, so the list holds
        // six pages in either mode.
        if (CommonMethods.isVideoWatermark(this)) {
            list.add(new HelpScreenData(getString(R.string.screen1_header_video), getString(R.string.screen1_desc), AppCompatResources.getDrawable(this, R.drawable.screen1_menu_video)
                    , AppCompatResources.getDrawable(this, R.drawable.help_bg_1)));
        } else {
            list.add(new HelpScreenData(getString(R.string.screen1_header), getString(R.string.screen1_desc), AppCompatResources.getDrawable(this, R.drawable.screen1_menu)
                    , AppCompatResources.getDrawable(this, R.drawable.help_bg_1)));
        }
        if (CommonMethods.isVideoWatermark(this)) {
            list.add(new HelpScreenData(getString(R.string.screen2_header_video), getString(R.string.screen2_desc_video), AppCompatResources.getDrawable(this, R.drawable.screen2_canvas_menu)
                    , AppCompatResources.getDrawable(this, R.drawable.help_bg_2)));
        } else {
            list.add(new HelpScreenData(getString(R.string.screen2_header), getString(R.string.screen2_desc), AppCompatResources.getDrawable(this, R.drawable.screen2_canvas_menu)
                    , AppCompatResources.getDrawable(this, R.drawable.help_bg_2)));
        }
        list.add(new HelpScreenData(getString(R.string.screen3_header), getString(R.string.screen3_desc), AppCompatResources.getDrawable(this, R.drawable.screen3_watermark_menu)
                , AppCompatResources.getDrawable(this, R.drawable.help_bg_3)));
        list.add(new HelpScreenData(getString(R.string.screen4_header), getString(R.string.screen4_desc), AppCompatResources.getDrawable(this, R.drawable.screen4_watermark_tap)
                , AppCompatResources.getDrawable(this, R.drawable.help_bg_4)));
        if (CommonMethods.isVideoWatermark(this)) {
            list.add(new HelpScreenData(getString(R.string.screen5_header_video), getString(R.string.screen5_desc_video), AppCompatResources.getDrawable(this, R.drawable.screen5_bulk_select_video)
                    , AppCompatResources.getDrawable(this, R.drawable.help_bg_5)));
        } else {
            list.add(new HelpScreenData(getString(R.string.screen5_header), getString(R.string.screen5_desc), AppCompatResources.getDrawable(this, R.drawable.screen5_bulk_select)
                    , AppCompatResources.getDrawable(this, R.drawable.help_bg_5)));
        }
        if (CommonMethods.isVideoWatermark(this)) {
            list.add(new HelpScreenData(getString(R.string.screen6_header_video), getString(R.string.screen6_desc_video), AppCompatResources.getDrawable(this, R.drawable.screen6_export)
                    , AppCompatResources.getDrawable(this, R.drawable.help_bg_6)));
        } else {
            list.add(new HelpScreenData(getString(R.string.screen6_header), getString(R.string.screen6_desc), AppCompatResources.getDrawable(this, R.drawable.screen6_export)
                    , AppCompatResources.getDrawable(this, R.drawable.help_bg_6)));
        }
        // The adapter receives helpPagerInterface, so the skip, next and back actions it triggers
        // reach this activity's pager.
        HelpAdapter adapter = new HelpAdapter(this, list, helpPagerInterface);
        helpPager.setAdapter(adapter);
    }
}
