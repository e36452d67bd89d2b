/*
 * Builds a collapsible bottom menu with three tabs: watermark sources, recently saved images and
 * saved templates. The menu's height is animated through CommonMethods.animateHeightTo and can
 * also be dragged by touch. Source buttons, the back and export buttons and activity results are
 * all forwarded to an AddWatermarkMenuListener, so setListener must be called before the user can
 * tap anything or a result arrives. Recent thumbnails and templates are loaded by a background
 * AsyncTask, which copies its results into this view's lists and then builds or refreshes both
 * RecyclerView adapters on the main thread. The field lastHeight is shared state: tab clicks set
 * it, and showMenu, the drag handler and startingAnimation all treat it as the open height.
 */
package com.evtalor.ezywatermarklite.NewDesign2021.Views;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.adapters.HorizontalTemplatesListAdapter;
import com.evtalor.ezywatermarklite.NewDesign2021.adapters.RecentListAdapter;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.Utils.PermissionCheckListener;
import com.evtalor.ezywatermarklite.Utils.PermissionHandler;
import com.evtalor.ezywatermarklite.Utils.TemplateGenerator;
import com.evtalor.ezywatermarklite.enums.FirebaseEvents;
import com.evtalor.ezywatermarklite.enums.SelectedTab;
import com.evtalor.ezywatermarklite.interfaces.AnimationInterface;
import com.evtalor.ezywatermarklite.newdesign.BaseActivity;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.ezywatermarklite.newdesign.gallery.multiphotopicker.photopicker.utils.FileUtils;
import com.evtalor.ezywatermarklite.templates.TempBean;
import com.evtalor.ezywatermarklite.templates.TemplateUtils;
import com.evtalor.utils.Events;

import eightbitlab.com.blurview.BlurView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventListener;

import needle.Needle;
import needle.UiRelatedTask;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Also serves as the click listener for the ten watermark-source buttons and for the
 * empty-templates placeholder; onClick picks the action by view id.
 */
public class MenuView extends LinearLayout implements View.OnClickListener {

    /**
     * Launches the camera and gallery intents and handles permission requests. Results reach the
     * listener only when the activity passes them on to handleOnActivityResult.
     */
    private final BaseActivity activity;
    private AutographBottomSheet autographBottomSheet = null;
    private DatePickerBottomSheet datePickerBottomSheet = null;
    private AddWatermarkMenuListener addWatermarkMenuListener = null;
    boolean isResummedFromPermissionSetting = false;
    private HorizontalTemplatesListAdapter templatesListAdapter = null;
    /**
     * Declared final and refilled in place, so the template adapter, which is created once with
     * this list, keeps seeing the current contents.
     */
    private final ArrayList<TempBean> templatesArrayList = new ArrayList<>();
    /**
     * Replaced by the loader task on its background thread; it holds the template files sorted
     * oldest first.
     */
    private ArrayList<File> templateFilesList = new ArrayList<>();
    /**
     * Shared with RecentListAdapter in the same way as the template list, so it is cleared and
     * refilled rather than reassigned.
     */
    private final ArrayList<String> recentImagesThumbnailPathsList = new ArrayList<>();
    private RecentListAdapter recentListAdapter = null;
    /**
     * Image path handed to the listener after a gallery or Google Drive pick. The gallery branch
     * writes it on a background thread.
     */
    private String strLogoImagePath = "";
    /**
     * Set by startCaptureWatermarkFromCamera before the camera is launched, and read back in the
     * camera branch of handleOnActivityResult.
     */
    private String sCameraImagePath = "";
    private RecyclerView recyclerMenuRecentsList, recyclerMenuTemplatesList;
    private View layoutNoRecentFound, layoutNoTemplateFound;
    private ProgressBar progressBarMenuRecentList, progressBarMenuTemplatesList;
    View menu, menubar, tabsLayout, viewsLayout, btnAdd, btnRecent, btnTemplate, layoutRecent, layoutTemplates, btnBack, tabBackgroundView, dragView, btnAddWatermarkMenu, menu_new_design_2022;
    TextView btnExport;
    ObjectAnimator animX;
    BlurView blurView;
    LinearLayout rootView;
    HorizontalScrollView layoutMenuItems;
    /**
     * Open height of the menu: baseHeight plus the minimum height of the selected tab's content.
     * It stays 0 until a tab is tapped or showMenu first computes it.
     */
    int lastHeight = 0;
    /**
     * Tab whose content is showing. The tab handlers read it to decide where the sliding tab
     * background starts from.
     */
    SelectedTab selectedTab = SelectedTab.ADD;
    /**
     * Height added on top of each tab's content height. It comes from the tab strip's minimum
     * height, or is fixed at 20 when getScreenSize returns 3 or 4.
     */
    int baseHeight = 0;

    private View view = null;

    /**
     * The activity is stored before init runs, because init starts the loader whose onPostExecute
     * builds the adapters with this activity.
     */
    public MenuView(Context context, BaseActivity activity) {
        super(context);
        this.activity = activity;
        init(this, context);
    }

    /**
     * fragmentView is this view. Inflates the layout, wires every listener, starts loading recents
     * and templates, then opens the menu.
     */
    private void init(MenuView fragmentView, Context context) {

        // Because View.inflate attaches the layout to the non-null root it is given, the returned
        // view is this MenuView itself.
        view = inflate(fragmentView.getContext(), R.layout.menu_add_watermark_new_2022, this);

        menu_new_design_2022 = view.findViewById(R.id.menu_new_design_2022);
        btnAddWatermarkMenu = view.findViewById(R.id.openMenu);
        menu = view.findViewById(R.id.menu);
        menubar = view.findViewById(R.id.menubar);
        tabsLayout = view.findViewById(R.id.tabsLayout);
        rootView =  view.findViewById(R.id.root);
        viewsLayout = view.findViewById(R.id.viewsLayout);
        btnAdd = view.findViewById(R.id.btnAdd);
        btnRecent = view.findViewById(R.id.btnRecent);
        btnTemplate = view.findViewById(R.id.btnTemplate);
        layoutMenuItems = view.findViewById(R.id.layoutMenuItems);
        layoutRecent = view.findViewById(R.id.layoutRecent);
        layoutTemplates = view.findViewById(R.id.layoutTemplates);
        btnBack = view.findViewById(R.id.btnBack);
        btnExport = view.findViewById(R.id.btnExport);
        tabBackgroundView = view.findViewById(R.id.tabBackgroundView);
        dragView = view.findViewById(R.id.dragView);

        recyclerMenuTemplatesList = view.findViewById(R.id.recyclerMenuTemplatesList);
        recyclerMenuRecentsList = view.findViewById(R.id.recyclerMenuRecentsList);
        progressBarMenuRecentList = view.findViewById(R.id.progressBarMenuRecentList);
        layoutNoTemplateFound = view.findViewById(R.id.layoutNoTemplateFound);
        layoutNoRecentFound = view.findViewById(R.id.layoutNoRecentFound);
        progressBarMenuTemplatesList = view.findViewById(R.id.progressBarMenuTemplatesList);

        //To set button events
        View btnSignature = view.findViewById(R.id.btnSignature);
        View btnGallery = view.findViewById(R.id.btnGallery);
        View btnFacebook = view.findViewById(R.id.btnFacebook);
        View btnCamera = view.findViewById(R.id.btnCamera);
        View btnText = view.findViewById(R.id.btnText);
        View btnSticker = view.findViewById(R.id.btnSticker);
        View btnQrCode = view.findViewById(R.id.btnQrCode);
        View btnInstagram = view.findViewById(R.id.btnInstagram);
        View btnDate = view.findViewById(R.id.btnDate);
        View btnDrive = view.findViewById(R.id.btnDrive);

        // All ten source buttons share onClick below, which dispatches on their ids.
        btnSignature.setOnClickListener(this);
        btnGallery.setOnClickListener(this);
        btnFacebook.setOnClickListener(this);
        btnCamera.setOnClickListener(this);
        btnText.setOnClickListener(this);
        btnSticker.setOnClickListener(this);
        btnQrCode.setOnClickListener(this);
        btnInstagram.setOnClickListener(this);
        btnDate.setOnClickListener(this);
        btnDrive.setOnClickListener(this);

        // Loading starts before the view has been laid out. The adapters are created later, in the
        // task's onPostExecute.
        getTemplatesListForMenu();

        setDragViewTouchListener();

        // Back and export go straight to the listener, so it must already be set when the user
        // taps either button.
        btnBack.setOnClickListener(view1 -> addWatermarkMenuListener.back());

        btnExport.setOnClickListener(view1 -> addWatermarkMenuListener.export());

        // getMinimumHeight reads the declared minimum height rather than a measured one, so it is
        // already usable here, before any layout pass.
        baseHeight = tabsLayout.getMinimumHeight();

        // For screen-size results 3 and 4, the base height is a constant and the tab highlight
        // gets a rounded background.
        if(CommonMethods.getScreenSize(context) == 3 || CommonMethods.getScreenSize(context) == 4){
            baseHeight = 20;
            tabBackgroundView.setBackgroundResource(R.drawable.round_corner_bg);
        }


        // Each tab click recomputes lastHeight and animates the menu to it. The highlight slides
        // from the previously selected tab's position, using offsets in multiples of one button
        // width, so the three tabs are expected to be equally wide.
        btnAdd.setOnClickListener(v -> {
            // Example: baseHeight 40 and a layoutMenuItems minimum height of 200 give lastHeight
            // 240.
            lastHeight = baseHeight + layoutMenuItems.getMinimumHeight();
            Log.d("ABCD", "btnAdd: " +  lastHeight);
            Log.d("ABCD", "baseHeight: " +  baseHeight);
            CommonMethods.animateHeightTo(menu, lastHeight,new AnimationInterface() {
                @Override
                public void animationStart() {
                    tabBackgroundView.setVisibility(VISIBLE);
                    if (selectedTab == SelectedTab.RECENTS){
                        // Coming from Recents, the highlight slides from one button width to 0. If
                        // Add is already selected, no slide is started.
                        animX = ObjectAnimator.ofFloat(tabBackgroundView, TRANSLATION_X, btnAdd.getWidth(), 0);
                        animX.setDuration(300);
                        animX.start();
                    } else if (selectedTab == SelectedTab.TEMPLATES){
                        animX = ObjectAnimator.ofFloat(tabBackgroundView, TRANSLATION_X, btnAdd.getWidth() * 2, 0);
                        animX.setDuration(300);
                        animX.start();
                    }
                }

                @Override
                public void animationEnd() {
                    // selectedTab changes only once the height animation has ended, so a second
                    // tap made mid-animation still slides from the old tab.
                    resetViews();
                    layoutMenuItems.setVisibility(VISIBLE);
                    selectedTab = SelectedTab.ADD;
                }
            });
        });
        // The Recents highlight ends at one button width from the left edge.
        btnRecent.setOnClickListener(v -> {
            lastHeight = baseHeight + layoutRecent.getMinimumHeight();
            Log.d("ABCD", "btnRecent: " +  lastHeight);
            Log.d("ABCD", "baseHeight: " +  baseHeight);
            CommonMethods.animateHeightTo(menu, lastHeight,new AnimationInterface() {
                @Override
                public void animationStart() {
                    tabBackgroundView.setVisibility(VISIBLE);
                    if (selectedTab == SelectedTab.ADD){
                        animX = ObjectAnimator.ofFloat(tabBackgroundView, TRANSLATION_X, 0, btnRecent.getWidth());
                        animX.setDuration(300);
                        animX.start();
                    } else if (selectedTab == SelectedTab.TEMPLATES){
                        // Coming from Templates, the highlight moves back from two widths to one.
                        animX = ObjectAnimator.ofFloat(tabBackgroundView, TRANSLATION_X, btnRecent.getWidth() * 2, btnRecent.getWidth());
                        animX.setDuration(300);
                        animX.start();
                    }
                }

                @Override
                public void animationEnd() {
                    resetViews();
                    selectedTab = SelectedTab.RECENTS;
                    layoutRecent.setVisibility(VISIBLE);
                }
            });

        });
        // The Templates highlight ends at two button widths. For example, with 120-pixel buttons
        // it slides from 0 or 120 to 240.
        btnTemplate.setOnClickListener(v -> {
            lastHeight = baseHeight + layoutTemplates.getMinimumHeight();
            Log.d("ABCD", "btnTemplate: " +  lastHeight);
            Log.d("ABCD", "baseHeight: " +  baseHeight);
            CommonMethods.animateHeightTo(menu, lastHeight,new AnimationInterface() {
                @Override
                public void animationStart() {
                    tabBackgroundView.setVisibility(VISIBLE);
                    if (selectedTab == SelectedTab.RECENTS){
                        animX = ObjectAnimator.ofFloat(tabBackgroundView, TRANSLATION_X, btnTemplate.getWidth(), btnTemplate.getWidth() * 2);
                        animX.setDuration(300);
                        animX.start();
                    } else if (selectedTab == SelectedTab.ADD){
                        animX = ObjectAnimator.ofFloat(tabBackgroundView, TRANSLATION_X, 0, btnTemplate.getWidth() * 2);
                        animX.setDuration(300);
                        animX.start();
                    }
                }

                @Override
                public void animationEnd() {
                    resetViews();
                    layoutTemplates.setVisibility(VISIBLE);
                    selectedTab = SelectedTab.TEMPLATES;

                }
            });
        });

        // The toggle button is wired only for screen-size results other than 3 and 4. A layout
        // height of 0 marks the menu as collapsed.
        if(CommonMethods.getScreenSize(context) != 3 && CommonMethods.getScreenSize(context) != 4){
            btnAddWatermarkMenu.setOnClickListener(v -> {
                if (menu.getLayoutParams().height == 0)
                    showMenu();
                else hideMenu();
            });
        }

        // At this point lastHeight is still 0, so showMenu opens the menu to the Add tab's height.
        showMenu();
    }

    /**
     * btnName is a string resource id; TextView.setText(int) resolves it to text.
     */
    public void setBtnExportText(int btnName) {
        btnExport.setText(btnName);
    }

    /**
     * One listener serves both the drag handle and the root. The event's y is relative to the
     * touched view's top. A positive y shrinks the menu by y, and a negative y grows it, within 0
     * and lastHeight. Example: at height 240, y = 30 gives 210; then y = -50 would give 260, which
     * exceeds a lastHeight of 240, so that move is ignored.
     */
    private void setDragViewTouchListener() {
        View.OnTouchListener listener = (view, event) -> {
            int y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Records the latest move so that the release can decide between snapping open
                    // and snapping closed.
                    lastY = y;
                    if (y > 0) {
                        // A move that would push the height below 0 is dropped entirely rather
                        // than clamped.
                        if (menu.getLayoutParams().height - y >= 0) {
                            menu.getLayoutParams().height -= y;
                            menu.requestLayout();
                            Log.d("ABCD", "onTouch_move y: " + y);
                            Log.d("ABCD", "onTouch_move height: " + menu.getLayoutParams().height);
                        }
                    } else if (y < 0) {
                        if (menu.getLayoutParams().height - y <= lastHeight) {
                            menu.getLayoutParams().height -= y;
                            menu.requestLayout();
                            Log.d("ABCD", "onTouch_move y: " + y);
                            Log.d("ABCD", "onTouch_move height: " + menu.getLayoutParams().height);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A final move at or above the view's top reopens the menu fully, and one
                    // below it collapses the menu. lastY is kept between gestures, so a release
                    // with no move in between uses the previous gesture's value.
                    if (lastY <= 0) showMenu();
                    else if (lastY > 0) hideMenu();
                    break;
            }
            // Returning true consumes every event, so the touched view keeps receiving the MOVE
            // and UP events of the gesture.
            return true;
        };

        dragView.setOnTouchListener(listener);
        rootView.setOnTouchListener(listener);
    }

    /**
     * Last y seen in an ACTION_MOVE; it starts at 0, which means a release reopens the menu.
     */
    int lastY = 0;

    /**
     * Clears all three tab button backgrounds and hides all three content layouts. Callers then
     * make the selected layout visible.
     */
    private void resetViews() {
        btnTemplate.setBackgroundColor(getResources().getColor(R.color.transparent));
        btnAdd.setBackgroundColor(getResources().getColor(R.color.transparent));
        btnRecent.setBackgroundColor(getResources().getColor(R.color.transparent));
        layoutMenuItems.setVisibility(View.GONE);
        layoutRecent.setVisibility(View.GONE);
        layoutTemplates.setVisibility(View.GONE);
    }

    /**
     * Bounces the menu around lastHeight, then wiggles the source strip's width. Passing 0 starts
     * the sequence, and each animationEnd picks the next step by matching finalH. Example:
     * lastHeight 240 gives heights 261, 220, 260, then 240, followed by four width changes of +80,
     * -80, +80 and -80 pixels.
     */
    public void startingAnimation(int height) {
        int restHeight = lastHeight;
        // The up step is 21 instead of 20 so that it differs from midHeight. If the two were
        // equal, the first branch would always match and the sequence would never reach the rest
        // height.
        int upHeight = restHeight + 21;
        int downHeight = restHeight - 20;
        int midHeight = restHeight + 20;

        // A height of 0 is the entry signal and starts the first, upward step.
        if (height == 0) height = upHeight;

        int finalH = height;

        CommonMethods.animateHeightTo(menu, height, new AnimationInterface() {

            @Override
            public void animationStart() {

            }

            @Override
            public void animationEnd() {

                // Each step calls this method again, which rederives the heights from lastHeight
                // before animating to the next target.
                if (finalH == upHeight) {
                    startingAnimation(downHeight);
                    Log.d("ABCD", "animationEnd: 1");
                } else if (finalH == downHeight) {
                    startingAnimation(midHeight);
                    Log.d("ABCD", "animationEnd: 2");

                } else if (finalH == midHeight) {
                    startingAnimation(restHeight);
                    Log.d("ABCD", "animationEnd: 3");

                } else {
                    // Each width step starts from the current width once the previous step has
                    // finished, so the four steps cancel out when every animation reaches its
                    // target.
                    CommonMethods.animateWidthTo(layoutMenuItems, layoutMenuItems.getWidth() + 80, new AnimationInterface() {
                        @Override
                        public void animationStart() {

                        }

                        @Override
                        public void animationEnd() {
                            CommonMethods.animateWidthTo(layoutMenuItems, layoutMenuItems.getWidth() - 80, new AnimationInterface() {
                                @Override
                                public void animationStart() {

                                }

                                @Override
                                public void animationEnd() {
                                    CommonMethods.animateWidthTo(layoutMenuItems, layoutMenuItems.getWidth() + 80, new AnimationInterface() {
                                        @Override
                                        public void animationStart() {

                                        }

                                        @Override
                                        public void animationEnd() {
                                            CommonMethods.animateWidthTo(layoutMenuItems, layoutMenuItems.getWidth() - 80, new AnimationInterface() {
                                                @Override
                                                public void animationStart() {

                                                }

                                                @Override
                                                public void animationEnd() {

                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    });
                }

            }
        });
    }

    /**
     * Rotates the toggle arrow 180 degrees on screen sizes where the toggle is wired, then
     * animates the menu to lastHeight. The menu and the tab highlight become visible as the
     * animation starts.
     */
    public void showMenu() {
        if(CommonMethods.getScreenSize(getContext()) != 3 && CommonMethods.getScreenSize(getContext()) != 4){
            btnAddWatermarkMenu.setRotation(180);
        }

        // Before any tab has been chosen, the open height defaults to the Add tab's content
        // height.
        if (lastHeight == 0) {
            lastHeight = baseHeight + layoutMenuItems.getMinimumHeight();
            Log.d("ABCD", "showMenu: " +  lastHeight);
        }

        CommonMethods.animateHeightTo(menu, lastHeight, new AnimationInterface() {
            @Override
            public void animationStart() {
                menu.setVisibility(VISIBLE);
                tabBackgroundView.setVisibility(VISIBLE);
            }

            @Override
            public void animationEnd() {
            }
        });
    }

    /**
     * Animates the height to 0, the value that isShowing and the toggle button test for. The tab
     * highlight is hidden only once the animation has ended.
     */
    public void hideMenu() {
        if(CommonMethods.getScreenSize(getContext()) != 3 && CommonMethods.getScreenSize(getContext()) != 4){
            btnAddWatermarkMenu.setRotation(0);
        }

        CommonMethods.animateHeightTo(menu, 0, new AnimationInterface() {
            @Override
            public void animationStart() {
            }

            @Override
            public void animationEnd() {
                tabBackgroundView.setVisibility(GONE);
            }
        });
    }


    /**
     * The dialog cannot be cancelled, so only its buttons close it, and only Yes starts clearing.
     */
    private void showClearAllConfirmationPopup(Context context) {
        new AlertDialog.Builder(context, R.style.Theme_EzyWatermark_AlertDialogCustom)
                .setTitle(context.getString(R.string.id_clear_recent))
                .setMessage(R.string.id_clear_recent_confirmation_message)
                .setNegativeButton(R.string.id_No, (dialog1, which) -> dialog1.dismiss())
                .setPositiveButton(R.string.id_Yes, (dialog12, which) -> {
                    clearRecentInBackground(context);
                })
                .setCancelable(false)
                .create().show();
    }

    /**
     * Deletes the recent thumbnail and full-image directories on a background thread while a
     * non-cancellable progress dialog blocks the screen. The list and its adapter are emptied on
     * the UI thread only when both directories are gone.
     */
    private void clearRecentInBackground(Context context) {
        final ProgressDialog pDialog = new ProgressDialog(context);
        Logger.errorLog("ezyWM", "MainActivity:Starting Activity:OnCreate", true);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        pDialog.setMessage(context.getString(R.string.LOAD));
        pDialog.show();

        Needle.onBackgroundThread().execute(new UiRelatedTask<Boolean>() {
            @Override
            protected Boolean doWork() {
                final File t_RecentySavedWatermarkImages_Thumbnails = Common.getT_RecentySavedWatermarkImages_Thumbnail(context);
                final File t_RecentySavedWatermarkImages = Common.getT_RecentySavedWatermarkImages(context);
                if (t_RecentySavedWatermarkImages_Thumbnails.exists()) {
                    CommonMethods.deleteDirectory(t_RecentySavedWatermarkImages_Thumbnails);
                }
                if (t_RecentySavedWatermarkImages.exists()) {
                    CommonMethods.deleteDirectory(t_RecentySavedWatermarkImages);
                }

                // True when neither directory exists afterwards, which includes the case where
                // neither existed to begin with.
                return !t_RecentySavedWatermarkImages_Thumbnails.exists() && !t_RecentySavedWatermarkImages.exists();
            }

            @Override
            protected void thenDoUiRelatedWork(Boolean result) {
                pDialog.dismiss();
                if (result) {
                    recentImagesThumbnailPathsList.clear();
                    recentListAdapter.notifyDataSetChanged();
                    Toast.makeText(context, R.string.id_recents_cleared, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    /**
     * Most sources log an analytics event before calling the listener; text, sticker and date call
     * the listener without logging.
     */
    @Override
    public void onClick(View view) {
        final int btnId = view.getId();
        if (btnId == R.id.layoutNoTemplateFound) {
            // After a template is generated, the recents and templates are both reloaded so that
            // the new template shows up.
            addWatermarkMenuListener.onCreateTemplateClicked(new TemplateGenerator.TemplateGeneratorListener() {
                @Override
                public void onTemplateGenerated() {
                    getTemplatesListForMenu();
                }

                @Override
                public void onTemplateGeneratedFail() {
                    Toast.makeText(getContext(), R.string.somthing_went_wrong_in_template, Toast.LENGTH_SHORT).show();
                }
            });
        } else if (btnId == R.id.btnSignature) {
            Events.get().eventClick(FirebaseEvents.SelectingWatermarksFromCanvasMenu.label, FirebaseEvents.Selection_Option.label, FirebaseEvents.Autograph.label);
            addWatermarkMenuListener.onAutographClicked();
        } else if (btnId == R.id.btnGallery) {
            Events.get().eventClick(FirebaseEvents.SelectingWatermarksFromCanvasMenu.label, FirebaseEvents.Selection_Option.label, FirebaseEvents.Gallery.label);
            addWatermarkMenuListener.onGalleryClicked();
        } else if (btnId == R.id.btnFacebook) {
            Events.get().eventClick(FirebaseEvents.SelectingWatermarksFromCanvasMenu.label, FirebaseEvents.Selection_Option.label, FirebaseEvents.Facebook.label);
            addWatermarkMenuListener.onFacebookClicked();
        } else if (btnId == R.id.btnCamera) {
            Events.get().eventClick(FirebaseEvents.SelectingWatermarksFromCanvasMenu.label, FirebaseEvents.Selection_Option.label, FirebaseEvents.Camera.label);
            addWatermarkMenuListener.onCameraClicked();
        } else if (btnId == R.id.btnText) {
            addWatermarkMenuListener.onAddTextWatermark();
        } else if (btnId == R.id.btnSticker) {
            addWatermarkMenuListener.onStickerClicked();
        } else if (btnId == R.id.btnQrCode) {
            Events.get().eventClick(FirebaseEvents.SelectingWatermarksFromCanvasMenu.label, FirebaseEvents.Selection_Option.label, FirebaseEvents.QR_Code.label);
            addWatermarkMenuListener.onAddQrCode();
        } else if (btnId == R.id.btnInstagram) {
            Events.get().eventClick(FirebaseEvents.SelectingWatermarksFromCanvasMenu.label, FirebaseEvents.Selection_Option.label, FirebaseEvents.Instagram.label);
            addWatermarkMenuListener.onInstagramClicked();
        } else if (btnId == R.id.btnDate) {
            addWatermarkMenuListener.onAddDateWatermarkClicked();
        } else if (btnId == R.id.btnDrive) {
            Events.get().eventClick(FirebaseEvents.SelectingWatermarksFromCanvasMenu.label, FirebaseEvents.Selection_Option.label, FirebaseEvents.Google_Drive.label);
            addWatermarkMenuListener.onGoogleDriveClicked();
        }
    }

    /**
     * Only RESULT_OK results are handled. Codes 123 and 177 match the gallery and camera requests
     * started in this class, and the other branches read a path from an extra of the returned
     * intent.
     */
    public void handleOnActivityResult(int requestCode, int resultCode, final Intent data) {

        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            if (data == null)
                return;
            Uri imageUri = data.getData();
            // A URI that cannot be resolved to a file path ends the flow without a callback.
            String picturePath = CommonMethods.getRealPathFromURI(getClass(), activity, imageUri);
            if (picturePath == null)
                return;

            // The method returns false for unsupported files, and the flow stops there.
            if (!CommonMethods.showFileNotSupportedDialogIfNecessaryOtherwiseReturnTrue(activity, picturePath, true, true))
                return;

            // Progress is shown before the background work, and the listener then receives the
            // path on the UI thread.
            addWatermarkMenuListener.onShowLoadingProgress();
            Needle.onBackgroundThread().execute(new UiRelatedTask<String>() {
                @Override
                protected String doWork() {
                    try {
                        boolean imageResized = false;
                        // Only when the image's orientation is nonzero and
                        // CommonMethods.isImageWatermark holds is the picture loaded scaled and
                        // rewritten into a new timestamped cache file. Otherwise the picked file
                        // is used as it is.
                        int angle_rotated = CommonMethods.getOrientationOfImage(picturePath);
                        if (angle_rotated != 0 && CommonMethods.isImageWatermark(getContext())) {
                            Mat src;
                            String extension = FileUtils.getExtension(picturePath);
                            File LogoImage = new File(com.evtalor.utils.FileUtils.getDefaultCachePath(activity), "Logo." + System.currentTimeMillis() + extension);
                            if (!LogoImage.exists())
                                LogoImage.createNewFile();
                            Bitmap original = CommonMethods.loadScaledImageUsingImageLoaderSynchronously(getContext(), picturePath);
                            src = new Mat();
                            // The bitmap is converted to an OpenCV Mat, so the image can be saved
                            // with Imgcodecs.imwrite, which picks the output format from the file
                            // extension.
                            Utils.bitmapToMat(original, src);
                            Imgproc.cvtColor(src, src, Imgproc.COLOR_BGR2RGBA);
                            Logger.errorLog("ezyWM", "Image Resize:File Created For resized Image", true);
                            Imgcodecs.imwrite(LogoImage.getAbsolutePath(), src);
                            // A Mat's memory is held natively, so it is freed explicitly here.
                            src.release();
                            imageResized = true;
                            strLogoImagePath = LogoImage.getAbsolutePath();
                        }
                        // If neither case applies, or an exception is thrown, strLogoImagePath
                        // keeps its previous value, which starts as an empty string.
                        if (new File(picturePath).exists() && !imageResized) {
                            strLogoImagePath = picturePath;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return strLogoImagePath;
                }

                @Override
                protected void thenDoUiRelatedWork(String result) {
                    // The field is passed, and it holds the same value as result.
                    addWatermarkMenuListener.onAddWatermarkFromGallery(strLogoImagePath);
                }
            });
        } else if (requestCode == 177 && resultCode == Activity.RESULT_OK) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Decodes the image the camera wrote to the path chosen in
            // startCaptureWatermarkFromCamera.
            Bitmap bmp = CommonMethods.decodeImageFile(sCameraImagePath);

            // The captured file is deleted and rewritten at the same path as a JPEG at quality 90
            // from the decoded bitmap, so the listener receives the original path. When the
            // decode fails, the camera's file is passed on as it is.
            if (bmp != null) {
                File imgFile = new File(sCameraImagePath);
                imgFile.delete();
                try (FileOutputStream out = new FileOutputStream(imgFile)) {
                    // If compression fails or the write throws, the method returns without
                    // notifying the listener.
                    if (!bmp.compress(Bitmap.CompressFormat.JPEG, 90, out))
                        return;
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            addWatermarkMenuListener.onAddWatermarkFromCamera(sCameraImagePath);
        } else if (requestCode == 179 && resultCode == Activity.RESULT_OK) {
            // The sticker result carries the chosen image's path in the "imagePath" extra.
            String imagePath = data.getStringExtra("imagePath");
            addWatermarkMenuListener.onAddStickerWatermark(imagePath);
        } else if (requestCode == 332 && resultCode == Activity.RESULT_OK) {
            String imagePath = data.getStringExtra("imagePath");
            addWatermarkMenuListener.onAddWatermarkFromFacebook(imagePath);
        } else if (requestCode == 29814 && resultCode == Activity.RESULT_OK) {
            // The Drive result goes through the same supported-file check as the gallery branch
            // before it is stored and forwarded.
            final String imagePath = data.getStringExtra("GOOGLE_DRIVE_DOWNLOADED_FILE");
            if (!CommonMethods.showFileNotSupportedDialogIfNecessaryOtherwiseReturnTrue(activity, imagePath, true, true))
                return;
            strLogoImagePath = imagePath;
            addWatermarkMenuListener.onAddWatermarkFromGoogleDrive(imagePath);
        } else if (requestCode == 330 && resultCode == Activity.RESULT_OK) {
            // The Instagram result uses the same "imagePath" extra as the sticker and Facebook
            // branches.
            String imagePath = data.getStringExtra("imagePath");
            addWatermarkMenuListener.onAddWatermarkFromInstagram(imagePath);
        }
    }

    /**
     * Picks the first unused name of the form EzyWatermarkCameraImages<i>.jpg, starting at 1. For
     * example, if names 1 and 2 exist, it uses 3. The path is stored in sCameraImagePath and the
     * camera is launched with request code 177. If the directory cannot be created, no intent is
     * sent.
     */
    public void startCaptureWatermarkFromCamera() {
        final File cameraImgDir;
        File imgFile = null;
        cameraImgDir = Common.getT_EzyWaterMarCameraImages(activity);

        // The result of mkdirs is ignored; the exists check that follows decides whether to
        // continue.
        if (!cameraImgDir.exists())
            //noinspection ResultOfMethodCallIgnored
            cameraImgDir.mkdirs();
        int i = 1;
        if (cameraImgDir.exists()) {

            imgFile = new File(cameraImgDir, "EzyWatermark" + "CameraImages" + i + ".jpg");
            while (imgFile.exists()) //uniquify if file already exists
                imgFile = new File(cameraImgDir, "EzyWatermark" + "CameraImages" + ++i + ".jpg");

            sCameraImagePath = imgFile.getPath();
        }
        final Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (imgFile != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri photoURI = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".FileProvider", imgFile);
                camIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                camIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            } else {
                camIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
            }

            activity.startActivityForResult(camIntent, 177);
        }
    }

    /**
     * Requests storage read and write through the activity's permission handler, passing this same
     * method as codeToExecuteOnResume. Once permission is granted, the system picker is opened
     * with request code 123, which handleOnActivityResult matches.
     */
    public void getWatermarkImageFromGallery() {
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        PermissionHandler permissionHandler = new PermissionHandler();
        permissionHandler.permissions = permissions;
        permissionHandler.codeToExecuteOnResume = this::getWatermarkImageFromGallery;
        permissionHandler.shouldShowPermanentlyDeniedDialog = false;
        activity.requestPermission(permissionHandler, new PermissionCheckListener() {
            @Override
            public void onPermissionGranted() {
                final Intent galleryImgIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(galleryImgIntent, 123);
            }

            @Override
            public void onPermissionDenied() {
                Toast.makeText(activity, R.string.ID_PERMISSION_DENIED, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Empties the template list and notifies any existing adapter so no stale rows remain while a
     * fresh load runs. Each call starts a new loader task.
     */
    private void getTemplatesListForMenu() {
        templatesArrayList.clear();
        if (templatesListAdapter != null){
            templatesListAdapter.notifyDataSetChanged();
            progressBarMenuTemplatesList.setVisibility(View.VISIBLE);
        }
        new LoadRecentAndTemplates(this).execute();
    }

    /**
     * Holds the view through a WeakReference so the task does not keep it alive. doInBackground
     * fills the task's own lists off the main thread, and onPostExecute copies them into the
     * view's lists. Adapters are notified only in onPostExecute, which runs on the main thread.
     */
    private static class LoadRecentAndTemplates extends AsyncTask<Void, Void, Void> {

        /**
         * The loader reads this view only through get().
         */
        private final WeakReference<MenuView> menuView;
        /**
         * The task's own result lists are filled off the main thread and copied into the view's
         * lists only in onPostExecute.
         */
        private final ArrayList<String> recents = new ArrayList<>();
        private final ArrayList<TempBean> templates = new ArrayList<>();

        public LoadRecentAndTemplates(MenuView bottomSheet) {
            menuView = new WeakReference<>(bottomSheet);
        }

        /**
         * Reads each template's JSON. The "folderpath" and "date" keys are required: a file
         * missing either one throws JSONException, which is logged, and that template is skipped.
         * A missing "templateName" becomes the ID_TEMPLATE string plus a counter that counts only
         * unnamed templates, oldest first. Example: oldest unnamed, middle named, newest unnamed
         * gives 1 and 2, shown as 2, the named one, then 1.
         */
        private void getAllSavedTemplateFiles(Context context) {
            // Runs on the background thread and replaces the view's file list.
            menuView.get().templateFilesList = TemplateUtils.listFile_Folder(context);
            File[] files = menuView.get().templateFilesList.toArray(new File[menuView.get().templateFilesList.size()]);
            // Files are sorted newest first and then reversed, so they are parsed oldest first.
            // The final reverse of the loaded templates then puts the newest template first.
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            menuView.get().templateFilesList = new ArrayList<>(Arrays.asList(files));
            Collections.reverse(menuView.get().templateFilesList);
            // With no template files, the templates list stays empty and onPostExecute shows the
            // placeholder.
            if (menuView.get().templateFilesList.isEmpty()) {
                return;
            }
            String sjsonString, strFolderPath, strTemplateName, strDate;
            int count = 0;
            for (int i = 0; i < menuView.get().templateFilesList.size(); i++) {
                try {
                    sjsonString = TemplateUtils.readJSONTemplate(menuView.get().templateFilesList.get(i));
                    JSONObject obj;
                    obj = new JSONObject(sjsonString);
                    strFolderPath = obj.getString("folderpath");
                    strDate = obj.getString("date");
                    if (obj.has("templateName")) {
                        strTemplateName = obj.getString("templateName");
                    } else {
                        strTemplateName = menuView.get().getContext().getString(R.string.ID_TEMPLATE) + " " + (++count);
                    }
                    TempBean tempBean = new TempBean(strTemplateName, strFolderPath, strDate);
                    templates.add(tempBean);
                } catch (JSONException e) {
                    Logger.writeExceptionLog(MenuView.class.getName(), "LoadTemplatesAsync::doInBackground()", "JSON Exception", e, true);
                }
            }
            Collections.reverse(templates);
        }

        /**
         * Collects up to 20 of the newest thumbnail paths. maxLimitToDisplay is the last index
         * included: 25 files give 19, so 20 paths; 7 files give 6, so 7 paths.
         */
        private void getAllRecentlySavedImages() {
            recents.clear();
            final File dir = Common.getT_RecentySavedWatermarkImages_Thumbnail(menuView.get().getContext());
            if (!dir.exists())
                return;

            File[] RecentImages = dir.listFiles();
            // File.listFiles returns null when the path is not a directory or an I/O error occurs.
            if (RecentImages == null)
                return;

            // Sorted newest first, so the limit keeps the most recent thumbnails.
            Arrays.sort(RecentImages, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            if (RecentImages.length <= 0)
                return;
            int maxLimitToDisplay;
            if (RecentImages.length > 20) {
                maxLimitToDisplay = 19;
            } else {
                maxLimitToDisplay = RecentImages.length - 1;
            }


            for (int i = 0; i <= maxLimitToDisplay; i++) {
                String imagePath = RecentImages[i].getAbsolutePath();
                recents.add(imagePath);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            getAllRecentlySavedImages();
            getAllSavedTemplateFiles(menuView.get().getContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            menuView.get().recentImagesThumbnailPathsList.clear();
            menuView.get().recentImagesThumbnailPathsList.addAll(recents);
            menuView.get().templatesArrayList.clear();
            menuView.get().templatesArrayList.addAll(templates);
            menuView.get().setMenuTemplatesListRecycler();
            menuView.get().setRecentsListAdapter();

            menuView.get().progressBarMenuRecentList.setVisibility(View.GONE);
            menuView.get().progressBarMenuTemplatesList.setVisibility(View.GONE);
            super.onPostExecute(aVoid);
        }
    }

    /**
     * A new sheet is created on each call. Adding an autograph dismisses the sheet before the
     * image path is forwarded to the listener.
     */
    public void openAutographSheet() {
        autographBottomSheet = new AutographBottomSheet(activity);
        autographBottomSheet.setListener(new AutographBottomSheet.AutographListener() {
            @Override
            public void onAddAutograph(String csImagePath) {
                autographBottomSheet.dismiss();
                addWatermarkMenuListener.onAddAutographWatermark(csImagePath);
            }

            @Override
            public void onClearAll() {

            }
        });
        autographBottomSheet.show();
    }

    /**
     * Replaces any earlier listener; every button and result handler in this view calls whichever
     * one was set last.
     */
    public void setListener(MenuView.AddWatermarkMenuListener listener) {
        addWatermarkMenuListener = listener;
    }

    /**
     * An empty list shows the placeholder and leaves the adapter as it is. The first non-empty
     * load creates the adapter over the shared list, and later loads only notify it. A click
     * passes the position together with the path at that position.
     */
    private void setRecentsListAdapter() {
        if (recentImagesThumbnailPathsList.size() <= 0) {
            layoutNoRecentFound.setVisibility(View.VISIBLE);
            return;
        }
        layoutNoRecentFound.setVisibility(View.GONE);
        if (recentListAdapter == null) {
            recentListAdapter = new RecentListAdapter(activity, recentImagesThumbnailPathsList);
            recentListAdapter.setListener(position -> addWatermarkMenuListener.onAddWatermarkFromRecent(position, recentImagesThumbnailPathsList.get(position)));
            recyclerMenuRecentsList.setAdapter(recentListAdapter);
        } else {
            recentListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same pattern as the recents. When empty, the placeholder is made clickable so that onClick
     * can start template creation. The blocking flag from isWatermarkLite is applied only when the
     * adapter is first created.
     */
    private void setMenuTemplatesListRecycler() {
        if (templatesArrayList.size() <= 0) {
            layoutNoTemplateFound.setVisibility(View.VISIBLE);
            layoutNoTemplateFound.setOnClickListener(this);
            return;
        }
        layoutNoTemplateFound.setVisibility(View.GONE);
        if (templatesListAdapter == null) {
            templatesListAdapter = new HorizontalTemplatesListAdapter(activity, templatesArrayList, false);
            templatesListAdapter.setBlockEveryItemExceptFirst(CommonMethods.isWatermarkLite(getContext()));
            templatesListAdapter.setListener(position -> addWatermarkMenuListener.onTemplateClicked(position, templatesArrayList.get(position)));
            recyclerMenuTemplatesList.setAdapter(templatesListAdapter);
        } else {
            templatesListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A new sheet is created on each call. Picking a date dismisses the sheet and forwards the
     * date and format to the caller's listener.
     */
    public void showAddDateWatermarkBottomSheet(DatePickerBottomSheet.DateListener dateListener) {
        datePickerBottomSheet = new DatePickerBottomSheet(activity);
        datePickerBottomSheet.setListener((selectedDate, selectedFormat) -> {
            datePickerBottomSheet.dismiss();
            dateListener.onDateSelected(selectedDate, selectedFormat);
        });
        datePickerBottomSheet.show();
    }

    /**
     * Any nonzero height counts as showing, including a partly dragged menu or one still animating
     * open or closed.
     */
    public boolean isShowing() {
        if (menu.getLayoutParams().height == 0)
            return false;
        return true;
    }

    /**
     * Click callbacks tell the host which source was chosen; the onAdd callbacks deliver the
     * resulting image path or text source to place.
     */
    public interface AddWatermarkMenuListener extends EventListener {
        void onAddAutographWatermark(String imagePath);

        void onAutographClicked();

        void onAddDateWatermarkClicked();

        void onGalleryClicked();

        void onAddWatermarkFromGallery(String imagePath);

        void onFacebookClicked();

        void onAddWatermarkFromFacebook(String path);

        void onAddQrCode();

        void onAddWatermarkFromRecent(int pos, String path);

        void onCameraClicked();

        void onAddWatermarkFromCamera(String imagePath);

        void onAddTextWatermark();

        void onStickerClicked();

        void onAddStickerWatermark(String result);

        void onInstagramClicked();

        void onAddWatermarkFromInstagram(String result);

        void onGoogleDriveClicked();

        void onAddWatermarkFromGoogleDrive(String imagePath);

        /**
         * The host calls the given listener's methods when generation succeeds or fails; on
         * success this view reloads its lists.
         */
        void onCreateTemplateClicked(TemplateGenerator.TemplateGeneratorListener templateGeneratorListener);

        void onTemplateClicked(int templatePosition, TempBean tempBean);

        /**
         * Called just before the background processing of a gallery pick begins.
         */
        void onShowLoadingProgress();

        void back();
        void export();
    }
}
