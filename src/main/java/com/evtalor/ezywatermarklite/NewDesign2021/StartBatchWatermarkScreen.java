/*
 * Lists the saved watermark templates in two horizontal pickers, one for portrait and one for
 * landscape, and lets the user choose at most one template in each before batch watermarking.
 * Loading starts from onCreate through uiInit: LoadTemplatesAsync reads the template files in the
 * background, then fills both lists and their adapters on the main thread. Next opens the photo
 * picker. Its result carries the chosen attachments, which go through a purchase check and then
 * into the preview screen along with both selected templates. The isTemplate flag tells the shared
 * request code 1 whether a result came from the picker or from creating a template.
 */
package com.evtalor.ezywatermarklite.NewDesign2021;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.adapters.HorizontalTemplatesListAdapter;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.newdesign.BulkWaterMark.WaterMarkImagePreviewSlide;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.ezywatermarklite.newdesign.gallery.multiphotopicker.photopicker.Attachment;
import com.evtalor.ezywatermarklite.newdesign.gallery.multiplephotopicker_v2.PickImageActivityV3;
import com.evtalor.ezywatermarklite.templates.TempBean;
import com.evtalor.ezywatermarklite.templates.TemplateTimeComparator;
import com.evtalor.ezywatermarklite.templates.TemplateUtils;
import com.evtalor.inappPurchase.InappPurchase;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.json.JSONException;
import org.json.JSONObject;

public class StartBatchWatermarkScreen extends CreateTemplateActivity implements View.OnClickListener {
    private View btnNext;
    private View textNoPortraitTemplateFound;
    private View textNoLandscapeTemplateFound;
    private RecyclerView recyclerPortraitTemplates;
    private RecyclerView recyclerLandscapeTemplates;
    private ProgressBar progressBarPortraitTemplates;
    private ProgressBar progressBarLandscapeTemplates;
    /**
     * Set to true before template creation and false before opening the picker, so
     * onActivityResult can route a request-code-1 result to the right handler.
     */
    private boolean isTemplate;
    private Context myContext = null;
    /**
     * Either may be null when Next is pressed, because only one of the two must be chosen; both
     * are passed on to the preview screen as they are.
     */
    private TempBean selectedPortraitTemplate = null;
    private TempBean selectedLandScapeTemplate = null;
    /**
     * Filled on the background thread by LoadTemplatesAsync and then handed by reference to the
     * adapters, which is why these fields are final and only cleared, never replaced.
     */
    private final ArrayList<TempBean> portraitTemplatesList = new ArrayList<>();
    private final ArrayList<TempBean> landscapeTemplatesList = new ArrayList<>();
    private ArrayList<File> templateFilesList = new ArrayList<>();
    private HorizontalTemplatesListAdapter portraitTemplatesListAdapter = null;
    private HorizontalTemplatesListAdapter landscapeTemplateListAdapter = null;
    /**
     * Remembers the position last turned on in each list, with -1 meaning none yet, so the next
     * tap on a different item can turn the old one off.
     */
    private int nCurrentPortraitSelectedIndex = -1;
    private int nCurrentLandscapeTemplateSelectedIndex = -1;
    /**
     * Kept in a field so the purchase callbacks, which may run later, can still reach the picked
     * items.
     */
    private ArrayList<Attachment> attachmentArrayList = new ArrayList<>();

    private InappPurchase inappPurchase = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so everything inflated afterwards is
        // created after the language update.
        CommonMethods.updateAppLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_batch_watermark_screen);
        setTitle(R.string.batch_watermark);
        // Must be set before uiInit, because uiInit starts the loader, and both the loader and the
        // adapters read myContext.
        myContext = this;
        uiInit();

        if (CommonMethods.isWatermarkLite(this)) {
            inappPurchase = new InappPurchase(this);
        }

        showThatTemplatePreviewIssueDialogIfRequired();
    }

    /**
     * Shows the warning dialog only while the stored setting asks for it, and clears that setting
     * as soon as the dialog is shown, so the dialog appears once.
     */
    private void showThatTemplatePreviewIssueDialogIfRequired() {
        if (!Settings.get().shouldShowTemplatePreviewIssueDialog()) return;

        TextView tv = new TextView(getActivity());
        tv.setText(R.string.warning);
        tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        tv.setBackgroundResource(R.color.new_design_pink);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        // setPadding takes raw pixels, so the 20 here does not scale with screen density, unlike
        // the 20 dip text size above.
        tv.setPadding(0, 20, 0, 20);
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        tv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        new AlertDialog.Builder(getActivity(), R.style.Theme_EzyWatermark_PreviewIssueDialog)
                .setCustomTitle(tv)
                .setMessage(R.string.templatePreviewIssueMessage)
                .setPositiveButton(R.string.OK, null)
                .show();

        Settings.get().setShouldShowTemplatePreviewIssueDialog(false);
    }

    private void uiInit() {
        btnNext = findViewById(R.id.btnNext);
        textNoPortraitTemplateFound = findViewById(R.id.textNoPortraitTemplateFound);
        textNoLandscapeTemplateFound = findViewById(R.id.textNoLandscapeTemplateFound);
        recyclerPortraitTemplates = findViewById(R.id.recyclerPortraitTemplatesList);
        recyclerLandscapeTemplates = findViewById(R.id.recyclerLandscapeTemplatesList);
        progressBarPortraitTemplates = findViewById(R.id.progressBarPortraitTemplates);
        progressBarLandscapeTemplates = findViewById(R.id.progressBarLandscapeTemplates);
        // Loading starts here, before any listener is attached; the adapters and their selection
        // listeners are only set up once the load finishes.
        populateTemplatesLists();
        btnNext.setOnClickListener(this);
        Common.genericSelector(btnNext);
        textNoPortraitTemplateFound.setOnClickListener(this);
        textNoLandscapeTemplateFound.setOnClickListener(this);

        // The toolbar plus button runs the same click path as the no-template text, so it also
        // starts template creation with isTemplate set.
        addButtonToEnd(createImageButtonForToolbar(R.drawable.image_plus_grey_new, 30.0F, false, () -> {
            textNoPortraitTemplateFound.callOnClick();
            return null;
        }));
    }

    private void populateTemplatesLists() {
        portraitTemplatesList.clear();
        landscapeTemplatesList.clear();
        // Both lists are cleared before the task starts, because the task only appends.
        new LoadTemplatesAsync().execute();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Next needs at least one selected template. It then opens the picker for video or image,
        // depending on which watermark flavor the app is.
        if (id == R.id.btnNext) {
            isTemplate = false;
            if (selectedPortraitTemplate == null && selectedLandScapeTemplate == null) {
                Toast.makeText(myContext, R.string.select_template_to_continue, Toast.LENGTH_SHORT).show();
                return;
            }

            // Both flavors open the picker with the limits 1 and 1, which it only checks against
            // each other; any number of items can be picked. ShowGallery is 2 for video and 1 for
            // image. If neither flavor matches, nothing happens.
            if (CommonMethods.isVideoWatermark(this)) {
                Intent intent = new Intent(this, PickImageActivityV3.class);
                intent.putExtra("KEY_LIMIT_MAX_IMAGE", 1);
                intent.putExtra("KEY_LIMIT_MIN_IMAGE", 1);
                intent.putExtra("ShowGallery", 2);
                startActivityForResult(intent, 1);
            } else if (CommonMethods.isImageWatermark(this)) {
                Intent intent = new Intent(this, PickImageActivityV3.class);
                intent.putExtra("KEY_LIMIT_MAX_IMAGE", 1);
                intent.putExtra("KEY_LIMIT_MIN_IMAGE", 1);
                intent.putExtra("ShowGallery", 1);
                startActivityForResult(intent, 1);
            }

        } else if (id == R.id.textNoPortraitTemplateFound || id == R.id.textNoLandscapeTemplateFound) {
            // Set before takeImageOrBrowse so that the result, if it comes back with request code
            // 1, is passed to the superclass instead of being read as a gallery pick.
            isTemplate = true;
            takeImageOrBrowse(true);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled here; every other code, including 789 from the preview
        // screen, goes straight to the superclass. A request-code-1 result that is not RESULT_OK
        // is dropped.
        if (requestCode != 1) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (resultCode == RESULT_OK) {
            if (isTemplate) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                onSelectFromGalleryResult(data);
            }
        }
    }

    private void onSelectFromGalleryResult(final Intent data) {
        if (data == null) return;

        // The picker returns the selection as a Serializable under "attachments"; a missing value
        // ends the flow quietly without a message.
        final Serializable attachmentsObject = data.getExtras().getSerializable("attachments");
        if (attachmentsObject == null) return;

        @SuppressWarnings("unchecked")
        final ArrayList<Attachment> attachments = (ArrayList<Attachment>) attachmentsObject;
        Logger.errorLog("ezyWM", "BatchWatermark:TotalImagesSelected " + attachments.size(), true);
        // The two flags default to false when the picker does not set them.
        applyWaterMark(attachments,
                data.getBooleanExtra("canProceedToBatchWatermarking", false),
                data.getBooleanExtra("wannaBuyBatchWatermark", false));
    }

    private void applyWaterMark(ArrayList<Attachment> attachments,
                                boolean isBatchWatermarkAllowed,
                                boolean wannaBuyBatchWatermark) {
        attachmentArrayList = attachments;

        Logger.errorLog("ezyWM", "BatchWatermark:isBatchWatermarkAllowed " + isBatchWatermarkAllowed, true);

        boolean batchPurchaseStatus = Settings.get().getBatchPurchaseStatus();

        // The purchase step applies only when more than 5 items are picked, the app is not the pro
        // flavor and no batch purchase is stored. For example, 6 images in the lite flavor without
        // a purchase go through the purchase check, while 5 images go straight to the preview.
        if (attachmentArrayList.size() > 5 &&
                !CommonMethods.isWatermarkPro(this) &&
                !batchPurchaseStatus) {

            // The listener must be set before the popup can be opened. A purchase, or a report
            // that the item was already bought, opens the preview and stores the purchase, so
            // later batches skip this branch. Watching an ad does nothing.
            inappPurchase.setListener(new InappPurchase.OnInAppPurchaseListener() {
                @Override
                public void onItemWatchAd() {

                }

                @Override
                public void onItemPurchased(String status) {
                    startBatchImagesPreviewActivity(attachmentArrayList);
                    Settings.get().setBatchPurchaseStatus(true);
                }

                @Override
                public void onItemAlreadyPurchased(String status) {
                    startBatchImagesPreviewActivity(attachmentArrayList);
                    Settings.get().setBatchPurchaseStatus(true);
                }
            });

            // If the batch product is already owned, the stored status is set and the preview
            // opens right away without the popup.
            if (inappPurchase.isPurchase("com.evtalor.ezywatermark.purchasebatch", false)) {
                Settings.get().setBatchPurchaseStatus(true);
                startBatchImagesPreviewActivity(attachmentArrayList);
            } else {
                inappPurchase.initBatchPurchasePopup();
            }
        } else {
            startBatchImagesPreviewActivity(attachmentArrayList);
        }
    }

    private void startBatchImagesPreviewActivity(ArrayList<Attachment> attachmentArrayList) {

        Logger.errorLog("ezyWM", "BatchWatermark:startBatchImagesPreviewActivity()", true);

        // Sends the picked attachments and both templates, either of which may be null, to the
        // preview screen.
        Intent intent = new Intent(this, WaterMarkImagePreviewSlide.class);
        intent.putExtra("Attachments", attachmentArrayList);//Selected files Array
        intent.putExtra("PortraitTemp", selectedPortraitTemplate);
        intent.putExtra("LandScapeTemp", selectedLandScapeTemplate);
        startActivityForResult(intent, 789);
    }

    // Sorted newest first, then reversed so the oldest file comes first
    private void getAllSavedTemplateFiles(Context context) {
        templateFilesList = TemplateUtils.listFile_Folder(context);
        // Arrays.sort works on arrays, so the list is copied into one, sorted, and wrapped back
        // into a new list that can be reversed.
        File[] files = new File[templateFilesList.size()];
        files = templateFilesList.toArray(files);
        Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        templateFilesList = new ArrayList<>(Arrays.asList(files));
        Collections.reverse(templateFilesList);
    }

    private class LoadTemplatesAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            getAllSavedTemplateFiles(myContext);
            // With no template files, both lists stay empty, and onPostExecute shows the
            // no-template texts and hides Next.
            if (templateFilesList.size() <= 0) {
                return null;
            }
            int noNameTillNow = 0;
            // The list is oldest first, so walking it from the end handles the newest file first.
            // Unnamed templates are numbered in that order: with files A (oldest), B and C
            // (newest), none of them named, C gets the ID_TEMPLATE text followed by 1, B gets 2
            // and A gets 3.
            for (int i = templateFilesList.size() - 1; i >= 0; i--) {
                File tempFile = templateFilesList.get(i);
                try {
                    String json = TemplateUtils.readJSONTemplate(tempFile);
                    JSONObject jsonObject = new JSONObject(json);

                    // getString throws JSONException when a key is missing, so a file without
                    // "folderpath" or "date" is skipped by the catch below.
                    String tempFilePath = jsonObject.getString("folderpath");
                    String saveTempDate = jsonObject.getString("date");
                    String name;
                    if (jsonObject.has("templateName")) {
                        name = jsonObject.getString("templateName");
                    } else {
                        name = getResources().getString(R.string.ID_TEMPLATE) + " " + ++noNameTillNow;
                    }

                    // Each template gets two separate TempBean objects, so selecting it in one
                    // list does not change its isSelected flag in the other.
                    TempBean tempBeanPort = new TempBean(name, tempFilePath, saveTempDate);
                    portraitTemplatesList.add(tempBeanPort);
                    TempBean tempBeanLand = new TempBean(name, tempFilePath, saveTempDate);
                    landscapeTemplatesList.add(tempBeanLand);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after loading, so it is the place where the lists are shown
            // in views and the progress bars are hidden.
            setAndRefreshTemplatesAdapter();
            progressBarLandscapeTemplates.setVisibility(View.GONE);
            progressBarPortraitTemplates.setVisibility(View.GONE);
        }

        private void setAndRefreshTemplatesAdapter() {

            if (portraitTemplatesList.isEmpty()) {
                textNoPortraitTemplateFound.setVisibility(View.VISIBLE);
                recyclerPortraitTemplates.setVisibility(View.GONE);
            } else {
                textNoPortraitTemplateFound.setVisibility(View.GONE);
                recyclerPortraitTemplates.setVisibility(View.VISIBLE);
                // Both lists are sorted with TemplateTimeComparator before being shown. The
                // selection indices stored later refer to positions in this sorted order.
                Collections.sort(portraitTemplatesList, new TemplateTimeComparator());
                // The adapter and its listener are created only the first time a list has items;
                // on later loads only a refresh is requested.
                if (portraitTemplatesListAdapter == null) {
                    portraitTemplatesListAdapter = new HorizontalTemplatesListAdapter(myContext, portraitTemplatesList, true);
                    setPortraitTemplatesListListener();
                    recyclerPortraitTemplates.setAdapter(portraitTemplatesListAdapter);
                } else {
                    portraitTemplatesListAdapter.notifyDataSetChanged();
                }
            }

            if (landscapeTemplatesList.isEmpty()) {
                textNoLandscapeTemplateFound.setVisibility(View.VISIBLE);
                recyclerLandscapeTemplates.setVisibility(View.GONE);
            } else {
                textNoLandscapeTemplateFound.setVisibility(View.GONE);
                recyclerLandscapeTemplates.setVisibility(View.VISIBLE);
                Collections.sort(landscapeTemplatesList, new TemplateTimeComparator());
                if (landscapeTemplateListAdapter == null) {
                    landscapeTemplateListAdapter = new HorizontalTemplatesListAdapter(myContext, landscapeTemplatesList, true);
                    setLandscapeTemplatesListListener();
                    recyclerLandscapeTemplates.setAdapter(landscapeTemplateListAdapter);
                } else {
                    landscapeTemplateListAdapter.notifyDataSetChanged();
                }
            }

            // Next is hidden when both lists are empty, because it cannot proceed without a
            // template.
            if (portraitTemplatesList.isEmpty() && landscapeTemplatesList.isEmpty()) {
                btnNext.setVisibility(View.GONE);
            } else {
                btnNext.setVisibility(View.VISIBLE);
            }

        }

    }


    private void setPortraitTemplatesListListener() {
        // Keeps at most one item selected. A tap on a different item turns the old one off, and a
        // tap on the selected item turns it off. For example, tap 0: item 0 turns on and the index
        // becomes 0. Tap 2: item 0 turns off, item 2 turns on and the index becomes 2. Tap 2
        // again: item 2 turns off and the template becomes null, but the index stays at 2.
        portraitTemplatesListAdapter.setListener(position -> {
            if (nCurrentPortraitSelectedIndex != -1) {
                if (nCurrentPortraitSelectedIndex != position) {
                    if (portraitTemplatesList.get(nCurrentPortraitSelectedIndex).isSelected) {
                        portraitTemplatesList.get(nCurrentPortraitSelectedIndex).isSelected = false;
                    }
                }
            }

            //Turning ON/OFF the selected item
            portraitTemplatesList.get(position).isSelected = !portraitTemplatesList.get(position).isSelected;

            if (portraitTemplatesList.get(position).isSelected) {
                selectedPortraitTemplate = portraitTemplatesList.get(position);
                nCurrentPortraitSelectedIndex = position;
            } else {
                selectedPortraitTemplate = null;
            }
            portraitTemplatesListAdapter.notifyDataSetChanged();
        });
    }

    private void setLandscapeTemplatesListListener() {
        // Same single-selection rule as the portrait listener, applied to the landscape list, its
        // index and its selected template.
        landscapeTemplateListAdapter.setListener(position -> {
            if (nCurrentLandscapeTemplateSelectedIndex != -1) {
                if (nCurrentLandscapeTemplateSelectedIndex != position) {
                    if (landscapeTemplatesList.get(nCurrentLandscapeTemplateSelectedIndex).isSelected) {
                        landscapeTemplatesList.get(nCurrentLandscapeTemplateSelectedIndex).isSelected = false;
                    }
                }
            }

            //Turning ON/OFF the selected item
            landscapeTemplatesList.get(position).isSelected = !landscapeTemplatesList.get(position).isSelected;

            if (landscapeTemplatesList.get(position).isSelected) {
                selectedLandScapeTemplate = landscapeTemplatesList.get(position);
                nCurrentLandscapeTemplateSelectedIndex = position;
            } else {
                selectedLandScapeTemplate = null;
            }
            landscapeTemplateListAdapter.notifyDataSetChanged();
        });
    }

}
