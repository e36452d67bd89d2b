/*
 * Bottom-sheet dialog in which the user draws a signature with a finger onto an off-screen bitmap,
 * with an optional timestamp line, and exports it as a trimmed PNG. Apply writes to a temporary
 * folder and Save writes to a history folder; both report the file path through AutographListener.
 * The inner MyView turns touches into mPath and commits finished strokes into mBitmap through
 * mCanvas. Pen and eraser share one mPaint, whose width, colour and transfer mode are changed by
 * the sliders, the palette dialog and setPenType. Saved signatures are listed newest first in a
 * horizontal list, and tapping one hands its path straight to the listener.
 */
package com.evtalor.ezywatermarklite.NewDesign2021.Views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.evtalor.ads.BannerAd;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.AmbilWarnaDialog;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.NewDesign2021.adapters.RecentListAdapter;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.Utils.PaintPathPair;
import com.evtalor.ezywatermarklite.newdesign.BaseActivity;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EventListener;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.Executors;

import needle.Needle;
import needle.UiRelatedTask;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

/**
 * The dialog is its own click listener, so every toolbar button is dispatched through the single
 * onClick below by view id.
 */
public class AutographBottomSheet extends BottomSheetDialog implements View.OnClickListener {

    private final List<String> recentImagesThumbnailPathsList = new ArrayList<>();
    private RecyclerView savedAutographRecyclerView;
    private BottomSheetBehavior behavior;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath;
    private Paint mBitmapPaint;
    private RelativeLayout rlAutographCanvas, submainlayout, timeStamp;
    private View pbApply, pbSave, savedAutographsContainer;
    private TextView date;
    private Calendar c;
    private SimpleDateFormat df;
    private String formattedDate;
    private View btnSave, btnApply;
    private MyView mView;
    private Paint mPaint;
    /**
     * Last slider value, shared by both the pen and the eraser slider; it is also the base width
     * that touchStart applies to a new stroke.
     */
    private int iProgress = 0;
    /**
     * True until the first stroke has been completed; touchStart and touchUp use it to decide
     * whether the stroke width must be reapplied or padded.
     */
    private Boolean first = true;
    private Boolean isThicknessChaned = false;
    /**
     * Strokes recorded at touch-down; in pen mode onDraw paints them over the bitmap on every
     * frame.
     */
    private Stack<PaintPathPair> paintPathList;
    /**
     * File most recently written by saveImage or picked from the recent list; the listener
     * receives this path.
     */
    private File recentlySavedImage = null;
    private AutographListener autographListener = null;
    private int savedPaletteColor = Color.GREEN;
    /**
     * Starts as PEN; setPenType relies on this default to return early during setup, before mPaint
     * exists.
     */
    PenType penType = PenType.PEN;
    private SeekBar sliderPenThickness, sliderEraserThickness;
    /**
     * The context is cast to BaseActivity in the constructor, so the dialog can only be created
     * from such an activity.
     */
    private final BaseActivity myContext;
    private ImageView imageAutographSeparatorHorizontal;
    private final PorterDuffXfermode eraserMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private View layoutAutographSaved;


    public AutographBottomSheet(@NonNull Context context) {
        super(context, R.style.CustomBottomSheetDialogTheme);
        // Throws ClassCastException for any other kind of context.
        myContext = (BaseActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.autograph_new_design2021_layout);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Registered before the dialog is shown, because the touch handler needs the behavior
        // object that this listener fills in.
        setOnShowListener();
        // Must run after setContentView, because every findViewById in uiInit depends on the
        // inflated layout.
        uiInit();
        loadBannerAdOnLiteApp();
    }

    private void setOnShowListener() {
        // Runs each time the sheet appears. It grabs the Material sheet frame and forces the fully
        // expanded state, so the drawing area is not cut off at peek height.
        setOnShowListener(dialog -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog;
            FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });
    }

    /**
     * methods to initialize views of dialog
     */
    private void uiInit() {

        btnApply = findViewById(R.id.btnApply);
        btnSave = findViewById(R.id.btnSave);
        View btnPencil = findViewById(R.id.btnPencil);
        View btnColor = findViewById(R.id.btnColor);
        View btnEraser = findViewById(R.id.btnEraser);
        View btnDateTime = findViewById(R.id.btnDateTime);
        View btnCancel = findViewById(R.id.btnCancel);

        pbApply = findViewById(R.id.pbApply);
        pbSave = findViewById(R.id.pbSave);

        pbApply.setVisibility(View.GONE);
        pbSave.setVisibility(View.GONE);
        savedAutographsContainer = findViewById(R.id.savedAutographsContainer);
        savedAutographRecyclerView = findViewById(R.id.recyclerView);
        rlAutographCanvas = findViewById(R.id.rlAutographCanvas);
        submainlayout = findViewById(R.id.subMainLayout);
        timeStamp = findViewById(R.id.TimeStampLayout);
        date = findViewById(R.id.date);
        layoutAutographSaved = findViewById(R.id.layoutAutographSaved);
        sliderPenThickness = findViewById(R.id.sliderPenThickness);
        sliderEraserThickness = findViewById(R.id.sliderEraserThickness);

        //seekbar max value is set to 30dp for both sliderPenThickness & sliderEraserThickness
        sliderPenThickness.setMax((int) CommonMethods.convertDipToPixels(30.0f,
                myContext));
        sliderEraserThickness.setMax((int) CommonMethods.convertDipToPixels(30.0f,
                myContext));

        imageAutographSeparatorHorizontal = findViewById(R.id.imageAutographSeparatorHorizontal);
        // Creates mPaint, so it has to come before the slider registration and colour setup below,
        // which both write to mPaint.
        addPaintViewOnLayout();
        registerPenThicknessSeekBar();
        registerEraserThicknessSeekBar();
        setAdapterToSavedAutographRecyclerView();
        // A stored colour of 0 falls back to the theme's autograph colour; otherwise the stored
        // colour is applied to both the pen and the date text so the two stay matched.
        if (Settings.AutographSettings.get().isContainsKeyAutographColor()) {
            int autographColor = Settings.AutographSettings.get().getAutographColor();
            if (autographColor == 0) {
                mPaint.setColor(ContextCompat.getColor(myContext, R.color.autograph_color));
                date.setTextColor(ContextCompat.getColor(myContext, R.color.autograph_color));
            } else {
                mPaint.setColor(autographColor);
                date.setTextColor(autographColor);
            }

        } else {
            mPaint.setColor(ContextCompat.getColor(myContext, R.color.autograph_color));
            date.setTextColor(ContextCompat.getColor(myContext, R.color.autograph_color));
        }

        // In lite builds the timestamp starts hidden; showHideDateTimeOnAutographCanvas also
        // blocks it there behind the upgrade prompt.
        if (CommonMethods.isImageWatermarkLite(myContext) || CommonMethods.isVideoWatermarkLite(myContext)) {
            timeStamp.setVisibility(View.GONE);
        } else {
            timeStamp.setVisibility(View.VISIBLE);
        }

        paintPathList = new Stack<>();

        btnPencil.setOnClickListener(this);
        btnDateTime.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnApply.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnEraser.setOnClickListener(this);
        btnColor.setOnClickListener(this);
        findViewById(R.id.btnReset).setOnClickListener(this);
        findViewById(R.id.textClearAll).setOnClickListener(this);
    }

    private void loadBannerAdOnLiteApp() {
        // A banner is requested only when the app is not the pro variant and ads have not been
        // turned off in settings.
        if (!CommonMethods.isWatermarkPro(getContext()) && !Settings.get().areAdsDisabled()) {
            final LinearLayout adContainer = findViewById(R.id.adContainer);
            if (adContainer == null) return;
            BannerAd bannerAd = new BannerAd(getContext());
            bannerAd.loadBannerAd(() -> {
                final View bannerView = bannerAd.getBannerAd();
                if (bannerView == null) {
                    return;
                }
                // A view can have only one parent, so the banner is detached from any earlier
                // container before it is added here.
                if (bannerView.getParent() != null && bannerView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                }
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                adContainer.removeAllViews();
                adContainer.addView(bannerView, lp);
            });
        }
    }

    /**
     * recyclerview
     */
    private void setAdapterToSavedAutographRecyclerView() {

        // Directory listing and sorting run off the main thread; all view updates are posted back
        // to the UI thread.
        Executors.newSingleThreadExecutor().execute(() -> {

            // getAllSavedAutographs posts its list swap with runOnUiThread before the runnable
            // below is posted. Both come from the same worker thread, so the list is already
            // refilled when the emptiness check runs.
            getAllSavedAutographs();

            myContext.runOnUiThread(() -> {

                if (recentImagesThumbnailPathsList.isEmpty()) {
                    savedAutographsContainer.setVisibility(View.GONE);
                } else {
                    savedAutographsContainer.setVisibility(View.VISIBLE);
                    // A new adapter is built on every refresh; a tap sends the chosen file's path
                    // straight to the listener without writing a new image.
                    RecentListAdapter adapter = new RecentListAdapter(myContext, recentImagesThumbnailPathsList);
                    adapter.setListener(position -> {
                        recentlySavedImage = new File(recentImagesThumbnailPathsList.get(position));
                        applyAutographWatermarkAndSendToCanvas(true);
                    });
                    savedAutographRecyclerView.setAdapter(adapter);
                    savedAutographRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                }
            });
        });

    }

    /**
     * methods to create list of previously used signatures
     */
    private void getAllSavedAutographs() {
        // The list is refilled from scratch on each call, because it is called again after
        // every successful save. Paths are collected here and swapped in on the UI thread.
        List<String> paths = new ArrayList<>();
        try {
            File imageHistoryPath = Common.getT_Autograph(myContext);
            if (imageHistoryPath.exists()) {
                File[] list = imageHistoryPath.listFiles();
                // Sorted newest first, so the cap below keeps the most recent files.
                Arrays.sort(list, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                if (list.length > 0) {
                    int maxSize;
                    // maxSize is an inclusive last index. With 25 files it is 19, so indices 0 to
                    // 19 are taken (20 paths); with 5 files it is 4 (all 5); with exactly 20 files
                    // it is 19 (all 20).
                    maxSize = list.length > 20 ? 19 : list.length - 1;
                    for (int i = 0; i <= maxSize; i++) {
                        String fileName = list[i].getAbsolutePath();
                        paths.add(fileName);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        myContext.runOnUiThread(() -> {
            recentImagesThumbnailPathsList.clear();
            recentImagesThumbnailPathsList.addAll(paths);
            if (savedAutographRecyclerView.getAdapter() != null) {
                savedAutographRecyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * methods to handle pen thickness
     */
    private void registerPenThicknessSeekBar() {
        // Restores the stored pen thickness to both the slider knob and the paint.
        sliderPenThickness.setProgress(Settings.get().getPenThickness());
        mPaint.setStrokeWidth(Settings.get().getPenThickness());
        sliderPenThickness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                // Only remembered here; the paint and the settings are updated once, when the user
                // lifts the finger from the slider.
                iProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
                // A width of 0 would draw nothing visible, so the value is clamped to at least 1
                // before it is stored.
                if (iProgress < 1) {
                    iProgress = 1;
                }
                Settings.get().setPenThickness(iProgress);
                // Raises the flag only on a real change, so the next touchStart reapplies
                // iProgress + 1 as the width.
                if (mPaint.getStrokeWidth() != iProgress) {
                    isThicknessChaned = true;
                }
                mPaint.setStrokeWidth(iProgress);
            }
        });
    }

    /**
     * methods to handle eraser thickness
     */
    private void registerEraserThicknessSeekBar() {
        sliderEraserThickness.setProgress(Settings.get().getEraserThickness());
        // Called after the pen slider registration, so the paint's width ends up at the stored
        // eraser thickness.
        mPaint.setStrokeWidth(Settings.get().getEraserThickness());
        sliderEraserThickness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
                // Same clamp to a minimum of 1 as the pen slider, but the value is stored as the
                // eraser thickness. It writes the same shared iProgress and mPaint that the pen
                // uses.
                if (iProgress < 1) {
                    iProgress = 1;
                }
                Settings.get().setEraserThickness(iProgress);
                if (mPaint.getStrokeWidth() != iProgress) {
                    isThicknessChaned = true;
                }
                mPaint.setStrokeWidth(iProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                iProgress = progress;
            }
        });

    }

    private void addPaintViewOnLayout() {
        // The drawing bitmap is sized to the whole display rather than to the canvas layout, so
        // strokes anywhere inside the view fit within it.
        DisplayMetrics displayMetrics = myContext.getResources().getDisplayMetrics();
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;
        mView = new MyView(myContext, displayWidth, displayHeight);
        mView.setDrawingCacheEnabled(true);
        // penType already equals PEN, so this returns before touching mPaint, which is still null
        // at this point.
        mView.setPenType(PenType.PEN);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // Falls back to 1 when no thickness is stored, and clamps a stored 0 up to 1.
        int penThickness = 1;
        if (Settings.get().isContainsPenThickness()) {
            penThickness = Settings.get().getPenThickness();
        }
        if (penThickness < 1) {
            penThickness = 1;
        }
        iProgress = penThickness;
        mPaint.setStrokeWidth(iProgress);
        rlAutographCanvas.addView(mView);
        final Typeface myTypeface = Typeface.createFromAsset(myContext.getAssets(), "fonts/datefont.ttf");
        date.setTypeface(myTypeface);
        c = Calendar.getInstance();
        // No explicit locale here, unlike showHideDateTimeOnAutographCanvas, so the first
        // timestamp uses the device's default locale for its digits and AM/PM marker.
        df = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
        formattedDate = df.format(c.getTime());
        date.setText(formattedDate);
    }

    public void clear() {
        // Empties only the stroke stack. The pixels already committed to mBitmap stay, and
        // clearAutograph handles those.
        paintPathList.clear();
    }


    /**
     * Minimum movement in pixels on either axis before a move event extends the current path.
     */
    private static final float TOUCH_TOLERANCE = 5;


    /**
     * Inner class so it can write the dialog's shared bitmap, canvas, path and paint fields
     * directly.
     */
    public class MyView extends View {
        private float mX, mY;
        private boolean mDrawPoint;

        public MyView(Context c, int displayWidth, int displayHeight) {
            super(c);
            // These are fields of the outer dialog, set as a side effect of construction, so
            // mBitmap and mCanvas exist only after this view has been created.
            mBitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            mPath = new Path();
            mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Committed strokes in mBitmap are drawn first and anything recorded in paintPathList
            // is layered on top.
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);

            if (PenType.ERASER == penType) {
                // In eraser mode the current path is drawn into the bitmap with the CLEAR transfer
                // mode, punching transparent pixels on every frame; the recorded stroke stack is
                // then dropped.
                mCanvas.drawPath(mPath, mPaint);
                AutographBottomSheet.this.clear();
            } else {
                for (PaintPathPair l : paintPathList) {
                    l.draw(canvas);
                }
            }
        }

        private void touchStart(float x, float y) {
            if (mPaint.getStrokeWidth() == 0) {
                mPaint.setStrokeWidth(1.0f);
            }
            // On the first stroke, or after a slider change, the width becomes iProgress + 1; with
            // a slider value of 10 the stroke is drawn at width 11.
            if (first || isThicknessChaned) {
                mPaint.setStrokeWidth(iProgress + 1);
            }
            // Stays true until the finger moves at least TOUCH_TOLERANCE, so a tap without
            // movement is drawn as a single dot in touchUp.
            mDrawPoint = true;
            mPath.reset();
            mPath.moveTo(x, y);
            mCanvas.drawPath(mPath, mPaint);
            mX = x;
            mY = y;
            // clonePaint returns the same mPaint object it is given, so this entry shares the live
            // paint and path with later strokes.
            paintPathList.add(new PaintPathPair(mPath, clonePaint(mPaint)));
        }

        private void touchMove(float x, float y) {

            if (mPaint.getStrokeWidth() == 0) {
                mPaint.setStrokeWidth(1.0f);
            }

            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);

            Log.e("Width on Move : ", String.valueOf(mPaint.getStrokeWidth()));
            // Example: with the last point at (0,0), a move to (6,2) passes the 5px check on x and
            // adds a curve with control (0,0) ending at the midpoint (3,1). A move to (3,3) is
            // ignored.
            if ((dx >= TOUCH_TOLERANCE) || (dy >= TOUCH_TOLERANCE)) {
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
                mDrawPoint = false;
            }
        }

        private void touchUp(float x, float y) {
            if (mPaint.getStrokeWidth() == 0) {
                mPaint.setStrokeWidth(1.0f);
            }

            Log.e("Width on UP UP : ", String.valueOf(mPaint.getStrokeWidth()));
            // A tap commits a dot at the start point; otherwise the curve is finished to the
            // midpoint of the last segment and committed to mBitmap.
            if (mDrawPoint) {
                mCanvas.drawPoint(mX, mY, mPaint);
            } else {
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                Log.e("Width on UP : ", String.valueOf(mPaint.getStrokeWidth()));
                // After the first stroke, each stroke is committed 0.5px wider and the width is
                // restored right after. For example, width 11 draws at 11.5 and returns to 11.
                if (!first) {
                    mPaint.setStrokeWidth((float) (mPaint.getStrokeWidth() + 0.5));
                }

                mCanvas.drawPath(mPath, mPaint);
                if (!first) {
                    mPaint.setStrokeWidth((float) (mPaint.getStrokeWidth() - 0.5));
                }
                // The flags are reset only after a drawn curve, not after a dot, so a tap leaves
                // the pending width reapplication in place.
                first = false;
                isThicknessChaned = false;
                // The path object is reused for the next stroke, so it must be emptied once its
                // pixels are in the bitmap.
                mPath.reset();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Sheet dragging is turned off while a finger is down, so a downward stroke
                    // draws instead of pulling the dialog. It is turned back on at ACTION_UP. This
                    // needs behavior, which is set only once the dialog has been shown.
                    behavior.setDraggable(false);
                    touchStart(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchMove(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    behavior.setDraggable(true);
                    touchUp(x, y);
                    invalidate();
                    break;
            }
            // Consumes every event, including unhandled actions, so this view keeps receiving the
            // rest of the gesture.
            return true;
        }


        private PenType getPenType() {
            return penType;
        }

        private boolean setPenType(PenType mPenType) {

            // Returns false without changing anything when the mode is unchanged; the true result
            // is not used by the callers in this class.
            if (mPenType == penType) {
                return false;
            }

            penType = mPenType;

            switch (mPenType) {
                case PEN:

                    // Pen mode removes the CLEAR transfer mode and restores full alpha and
                    // anti-aliasing that the eraser may have changed.
                    mPaint.setXfermode(null);
                    mPaint.setAlpha(0xFF);
                    mPaint.setAntiAlias(true);
                    mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    break;
                case ERASER:
                    mPaint.setXfermode(eraserMode);
                    mPaint.setAlpha(0x00);
                    break;
                default:
            }

            // The width is reset to the stored pen thickness even for the eraser. onClick
            // overrides it with the eraser thickness right after this call.
            int penThickness = 1;
            if (Settings.get().isContainsPenThickness()) {
                penThickness = Settings.get().getPenThickness();
            }
            mPaint.setStrokeWidth(penThickness);

            return true;
        }
    }

    public enum PenType {
        PEN, ERASER
    }

    /**
     * applies the saved autograph color to the pen and the date text
     */
    private void setSavedColorInPallete() {

        // Does nothing when no colour is stored, so savedPaletteColor keeps its previous value
        // (green at first) as the palette's starting colour.
        if (Settings.AutographSettings.get().isContainsKeyAutographColor()) {

            savedPaletteColor = Settings.AutographSettings.get().getAutographColor();
            if (savedPaletteColor == 0) {
                mPaint.setColor(ContextCompat.getColor(myContext, R.color.autograph_color));
                date.setTextColor(ContextCompat.getColor(myContext, R.color.autograph_color));
            } else {
                mPaint.setColor(savedPaletteColor);
                date.setTextColor(savedPaletteColor);
            }
        }
    }

    /**
     * Returns the paint that was passed in, after raising a zero stroke width to 1.
     */
    private Paint clonePaint(Paint paints) {
        Paint pathRgbNormal = new Paint();

        pathRgbNormal.setAntiAlias(true);
        pathRgbNormal.setStrokeCap(Paint.Cap.ROUND);
        pathRgbNormal.setStyle(Paint.Style.STROKE);
        pathRgbNormal.setStrokeJoin(Paint.Join.ROUND);
        pathRgbNormal.setShader(paints.getShader());
        pathRgbNormal.setColor(paints.getColor());
        if (paints.getStrokeWidth() == 0.0f) {
            paints.setStrokeWidth(1.0f);
        }

        return paints;
    }

    private void showColorPaletteDialog() {
        try {
            final Dialog dialog = new Dialog(myContext);
            LayoutInflater li = (LayoutInflater)
                    myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = li.inflate(R.layout.color_dialog, null);

            RelativeLayout layoutColors = layout.findViewById(R.id.rlChangeColorLayout);
            layoutColors.setVisibility(View.VISIBLE);

            final View btnColorPickerDone = layout.findViewById(R.id.tvDone);
            Common.genericSelector(btnColorPickerDone);
            // The chosen colour is read from AmbilWarnaDialog's static state when Done is pressed.
            // It is applied to the pen and date text and saved together with the hue position.
            btnColorPickerDone.setOnClickListener(v -> {
                int selectedColor = AmbilWarnaDialog.getColors();
                mPaint.setColor(selectedColor);
                date.setTextColor(selectedColor);
                Settings.AutographSettings.get().setAutographColor(selectedColor);
                Settings.AutographSettings.get().setHueViewSavedColorAutograph(AmbilWarnaDialog.getHueViewColor());
                dialog.dismiss();
            });
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);

            // Tablets get a fixed 330x420dp window; phones get a window as large as the display's
            // pixel metrics.
            if (CommonMethods.isTablet(myContext)) {
                dialog.getWindow().setLayout((int) Common.convertDpToPixel(330, myContext), (int) Common.convertDpToPixel(420, myContext)); // Set Custom Dialog layout size
            } else {
                DisplayMetrics metrics = new DisplayMetrics();
                myContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;
                dialog.getWindow().setLayout((int) (width), (int) (height)); // Set Custom Dialog layout size
            }
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            // Must run before the picker is built below, so savedPaletteColor holds the stored
            // colour to preselect.
            setSavedColorInPallete();

            // The picker is shown inside layoutColors of the custom dialog; its own OK and cancel
            // callbacks are empty because the Done button above handles the result.
            new AmbilWarnaDialog(myContext, savedPaletteColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                }

                @Override
                public void onCancel(AmbilWarnaDialog dialog) {
                    //currently, there is nothing to be done here
                }
            }).show(layoutColors);

            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception ex) {
            Logger.writeExceptionLog(getClass().getSimpleName(), "showColorPaletteDialog()", "Exception", ex, true);
        }
    }

    private void applyAutographWatermarkAndSendToCanvas(boolean isRecentUsed) {

        // Hides the "saved" notice in case its fade is still running.
        layoutAutographSaved.setVisibility(View.GONE);

        // A fresh drawing is first saved to the temporary folder, and the listener gets the new
        // file only on success. A recent item already has a file, so its path is passed on
        // directly.
        if (!isRecentUsed) {

            saveImage(true, new SuccessListener() {
                @Override
                public void onSuccess() {
                    pbApply.setVisibility(View.GONE);
                    btnApply.setVisibility(View.VISIBLE);
                    btnSave.setClickable(true);
                    // Both success and failure undo the progress state that the Apply click set
                    // up.
                    if (autographListener != null && recentlySavedImage != null) {
                        autographListener.onAddAutograph(recentlySavedImage.getAbsolutePath());
                    }
                }

                @Override
                public void onFailure() {
                    pbApply.setVisibility(View.GONE);
                    btnApply.setVisibility(View.VISIBLE);
                    btnSave.setClickable(true);
                    CommonMethods.showAlertDialog(myContext, myContext.getString(R.string.ERROR), myContext.getString(R.string.ID_DONE_AUTOGRAPH_ERROR));
                }
            });
        } else {
            if (autographListener != null && recentlySavedImage != null) {
                autographListener.onAddAutograph(recentlySavedImage.getAbsolutePath());
            }

        }

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.textClearAll){
            // Opens a confirmation before the history folders are deleted.
            showClearAllConfirmationPopup(getContext());
        }
        else if (v.getId() == R.id.btnColor) { //new design : change pen color using color palette
            showColorPaletteDialog();

        } else if (v.getId() == R.id.btnCancel) {   //new design: click to cancel autograph

            dismiss();

        } else if (v.getId() == R.id.btnReset) {   //new design : erase whole canvas

            // Wipes the committed pixels; strokes still in paintPathList are not removed.
            clearAutograph();

        } else if (v.getId() == R.id.btnPencil) {   //new design : use pen for autograph marking
            mView.setPenType(AutographBottomSheet.PenType.PEN);
            // Pen and eraser keep separate stored widths; the one for the chosen tool is applied
            // after setPenType resets the width.
            mPaint.setStrokeWidth(Settings.get().getPenThickness());
            setThicknessSlider(v.getId());

        } else if (v.getId() == R.id.btnEraser) {   //new design : use eraser to rectify autograph marking

            mView.setPenType(AutographBottomSheet.PenType.ERASER);
            mPaint.setStrokeWidth(Settings.get().getEraserThickness());
            setThicknessSlider(v.getId());

        } else if (v.getId() == R.id.btnDateTime) { //new design : show or hide date-time on canvas
            showHideDateTimeOnAutographCanvas();

        } else if (v.getId() == R.id.btnApply) {

            //show a progressbar here
            pbApply.setVisibility(View.VISIBLE);
            // Apply is hidden and Save disabled until saveImage reports back, so both cannot run
            // at once.
            btnApply.setVisibility(View.INVISIBLE);
            btnSave.setClickable(false);
            applyAutographWatermarkAndSendToCanvas(false);

        } else if (v.getId() == R.id.btnSave) { //save signature in pro version of app
            saveAutographWatermarkForProApps();
        }
    }

    public void setThicknessSlider(int id) {
        // Works as a toggle. Tapping the eraser while its slider is hidden shows it and hides the
        // pen slider; tapping it again while it is visible falls to the last branch and hides
        // both. The pen button behaves the same way.
        if (id == R.id.btnEraser && sliderEraserThickness.getVisibility() == View.GONE) {
            sliderPenThickness.setVisibility(View.GONE);
            sliderEraserThickness.setVisibility(View.VISIBLE);
            sliderEraserThickness.setProgress(Settings.get().getEraserThickness());

        } else if (id == R.id.btnPencil && sliderPenThickness.getVisibility() == View.GONE) {
            sliderPenThickness.setVisibility(View.VISIBLE);
            sliderEraserThickness.setVisibility(View.GONE);
            sliderPenThickness.setProgress(Settings.get().getPenThickness());
        } else {
            sliderPenThickness.setVisibility(View.GONE);
            sliderEraserThickness.setVisibility(View.GONE);
        }
    }

    private void clearAutograph() {
        // Clears the backing bitmap to fully transparent, which is also the state that
        // isCanvasEmpty counts as empty.
        mBitmap.eraseColor(Color.TRANSPARENT);
        mPath.reset();
        mView.invalidate();
    }

    private void showHideDateTimeOnAutographCanvas() {
        sliderPenThickness.setVisibility(View.GONE);
        sliderEraserThickness.setVisibility(View.GONE);
        if (CommonMethods.isWatermarkLite(myContext)) {
            showUpgradeDialogue(myContext.getString(R.string.ID_DATE_TIME_TITLE));
        } else {
            // isShown also checks the ancestors, so the timestamp is treated as hidden when any
            // parent is hidden and this toggles it visible.
            if (timeStamp.isShown())
                timeStamp.setVisibility(View.GONE);
            else
                timeStamp.setVisibility(View.VISIBLE);

            final Typeface myTypeface = Typeface.createFromAsset(myContext.getAssets(), "fonts/datefont.ttf");
            date.setTypeface(myTypeface);
            c = Calendar.getInstance();
            // Refreshes the time on each toggle; Locale.US keeps the digits and AM/PM marker in a
            // fixed format.
            df = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US);
            formattedDate = df.format(c.getTime());
            date.setText(formattedDate);
        }
    }

    private void saveAutographWatermarkForProApps() {
        if (CommonMethods.isWatermarkLite(myContext)) {
            showUpgradeDialogue(myContext.getString(R.string.ID_SAVE_AUTOGRAPH_TITLE));
        } else {
            // Save is swapped for its progress bar and Apply is disabled until the write finishes,
            // then both are restored.
            btnSave.setVisibility(View.GONE);
            pbSave.setVisibility(View.VISIBLE);
            btnApply.setClickable(false);

            saveImage(false, new SuccessListener() {
                @Override
                public void onSuccess() {
                    btnSave.setVisibility(View.VISIBLE);
                    pbSave.setVisibility(View.GONE);
                    btnApply.setClickable(true);
                    showAutographSavedDialog();
                    // Reloads the recent list so the newly saved file appears first.
                    setAdapterToSavedAutographRecyclerView();
                }

                @Override
                public void onFailure() {
                    btnSave.setVisibility(View.VISIBLE);
                    pbSave.setVisibility(View.GONE);
                    btnApply.setClickable(true);
                    CommonMethods.showAlertDialog(myContext, myContext.getString(R.string.ERROR), myContext.getString(R.string.ID_SAVED_AUTOGRAPH_ERROR));
                }
            });
        }
    }

    private void showAutographSavedDialog() {
        // Save stays disabled for the 3000ms fade and is re-enabled when the notice disappears.
        btnSave.setClickable(false);
        layoutAutographSaved.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(layoutAutographSaved, "alpha", 1f, 0f);
        objectAnimator.setDuration(3000L);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                layoutAutographSaved.setVisibility(View.GONE);
                btnSave.setClickable(true);
            }
        });
        objectAnimator.start();
    }

    private void showUpgradeDialogue(String sInputString) {
        AlertDialog.Builder alert_dialog_builder11 = new AlertDialog.Builder(myContext, R.style.Theme_EzyWatermark_AlertDialogCustom);
        alert_dialog_builder11.setTitle(sInputString);
        alert_dialog_builder11.setMessage(myContext.getString(R.string.ID_BUY_PRO_VERSION));
        alert_dialog_builder11.setPositiveButton(myContext.getString(R.string.ID_BUY_NOW),
                (dialog, which) -> {
                    if (Common.isConnectedWithInternet(myContext)) {
                        String appPackageName;
                        if (!CommonMethods.isVideoWatermark(myContext)) {
                            appPackageName = "com.evtalor.ezywatermarkpro";
                        } else {
                            appPackageName = "com.evtalor.ezyvideowatermarkpro";
                        }
                        // Opens the store app's market URI first; if no app can handle it, the
                        // same listing is opened as a web URL.
                        try {
                            myContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                    + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            myContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                                    + appPackageName)));
                        }
                    } else {
                        Common.showNetworkToast(myContext);
                        dialog.dismiss();
                    }
                });
        alert_dialog_builder11.setNegativeButton(myContext.getString(R.string.ID_LATER), null);
        AlertDialog alert11 = alert_dialog_builder11.create();
        alert11.show();
    }

    public Bitmap drawCanvas() {
        submainlayout.invalidate();
        mView.invalidate();
        // Renders the whole sub layout, including the timestamp when visible, at its current size.
        // The layout must already be measured, because Bitmap.createBitmap throws on a width or
        // height of 0.
        Bitmap bitmap = Bitmap.createBitmap(submainlayout.getWidth(), submainlayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        submainlayout.draw(canvas);
        return bitmap;
    }

    private interface SuccessListener extends EventListener {
        void onSuccess();

        void onFailure();
    }

    private interface CanvasListener extends EventListener {
        void onIsCanvasEmpty();

        void onIsCanvasNotEmpty();
    }

    /**
     * Scans column by column on a worker thread and stops at the first pixel that is not fully
     * transparent; the result is posted back to the UI thread.
     */
    private void isCanvasEmpty(BaseActivity myContext, Bitmap bitmap, CanvasListener listener) {
        Executors.newSingleThreadExecutor().execute(() -> {
            boolean isEmpty = true;
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    // Only exact transparent black counts as empty, so any drawn or partly erased
                    // pixel marks the canvas as non-empty.
                    if (bitmap.getPixel(i, j) != Color.TRANSPARENT) {
                        isEmpty = false;
                        break;
                    }
                }
                if (!isEmpty) {
                    break;
                }
            }
            boolean finalIsEmpty = isEmpty;
            myContext.runOnUiThread(() -> {
                if (finalIsEmpty) {
                    listener.onIsCanvasEmpty();
                } else {
                    listener.onIsCanvasNotEmpty();
                }
            });
        });

    }

    protected void saveImage(boolean isTempImage, SuccessListener listener) {

        // The separator line and the timestamp are hidden before the emptiness capture, so a date
        // alone or the guide line does not count as a signature.
        imageAutographSeparatorHorizontal.setVisibility(View.GONE);

        // Remembered so the user's timestamp choice can be restored after the capture.
        int timeStampState = timeStamp.getVisibility();
        // for timestamp
        timeStamp.setVisibility(View.GONE);
        Bitmap bitmap = drawCanvas();
        isCanvasEmpty(myContext, bitmap, new CanvasListener() {
            @Override
            public void onIsCanvasEmpty() {
                imageAutographSeparatorHorizontal.setVisibility(View.VISIBLE);
                timeStamp.setVisibility(timeStampState);
                listener.onFailure();
            }

            @Override
            public void onIsCanvasNotEmpty() {
                // The timestamp is restored before the second capture, so the saved PNG includes
                // it when the user had it showing.
                timeStamp.setVisibility(timeStampState);
                Bitmap b = Common.TrimBitmap(drawCanvas());
                File imagePath;
                if (isTempImage) {
                    imagePath = Common.getT_AutographTemprory(myContext);
                } else {
                    imagePath = Common.getT_Autograph(myContext);
                }
                imagePath.mkdirs();
                // Names use whole seconds; two saves into the same folder within one second get
                // the same name, and FileOutputStream overwrites the earlier file.
                String timeStamp = Long.toString(System.currentTimeMillis() / 1000);
                if (isTempImage) {
                    recentlySavedImage = new File(imagePath, "SignatureTemp" + timeStamp + ".png");
                } else {
                    recentlySavedImage = new File(imagePath, "Signature" + timeStamp + ".png");
                }
                // The listener is called from inside the try, after the data is flushed, so
                // onSuccess runs only after the PNG has been written.
                try (FileOutputStream outStream = new FileOutputStream(recentlySavedImage)) {
                    b.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                    outStream.flush();
                    outStream.close();
                    listener.onSuccess();
                } catch (IOException e) {
                    Logger.writeExceptionLog(getClass().getSimpleName(), "saveImage()", "IOException occurred", e, true);
                    listener.onFailure();
                }
                imageAutographSeparatorHorizontal.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * method to clear history for signatures
     */
    private void showClearAllConfirmationPopup(Context myContext) {

        // The positive button is labelled No and only dismisses; the negative button, labelled
        // Yes, starts the deletion.
        new AlertDialog.Builder(new ContextThemeWrapper(myContext, R.style.myPopupMenuText), R.style.Theme_EzyWatermark_AlertDialogCustom)
                .setTitle(myContext.getString(R.string.id_clear_recent))
                .setMessage(R.string.id_clear_recent_confirmation_message)
                .setPositiveButton(R.string.id_No, (dialog, which) -> dialog.dismiss())
                .setNegativeButton(R.string.id_Yes, (dialog, which) -> clearRecentInBackground(myContext))
                .setCancelable(false)
                .create()
                .show();
    }

    private void clearRecentInBackground(Context context) {

        ProgressDialog progDailog = new ProgressDialog(context);
        Logger.errorLog("ezyWM", "MainActivity:Starting Activity:OnCreate", true);
        progDailog.setCanceledOnTouchOutside(false);
        progDailog.setCancelable(false);
        progDailog.setMessage(context.getString(R.string.LOAD));
        progDailog.show();


        // Needle runs doWork on a background thread and passes its result to thenDoUiRelatedWork
        // on the UI thread.
        Needle.onBackgroundThread().execute(new UiRelatedTask<Boolean>() {
            @Override
            protected Boolean doWork() {
                try {

                    File thumbnailDir = Common.getT_RecentySavedWatermarkImages_Thumbnail(context);
                    File imageDir = Common.getT_RecentySavedWatermarkImages(context);
                    File autographDir = Common.getT_Autograph(context);
                    if (thumbnailDir.exists())
                        CommonMethods.deleteDirectory(thumbnailDir);
                    if (imageDir.exists())
                        CommonMethods.deleteDirectory(imageDir);
                    if (autographDir.exists())
                        CommonMethods.deleteDirectory(autographDir);
                    // Reports true only if all three folders are gone afterwards, whether or not
                    // they existed before.
                    if (!thumbnailDir.exists() && !imageDir.exists() && !autographDir.exists()) {
                        return true;
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return false;
            }

            @Override
            protected void thenDoUiRelatedWork(Boolean result) {
                try {
                    // On success the in-memory list, its adapter, the recent section and the
                    // listener are all updated. Any exception here, for example from an unset
                    // listener, is caught, which can skip the dismissal of the progress dialog.
                    if (result) {
                        recentImagesThumbnailPathsList.clear();
                        savedAutographRecyclerView.getAdapter().notifyDataSetChanged();
                        Toast.makeText(context, R.string.id_recents_cleared, Toast.LENGTH_SHORT).show();
                        savedAutographsContainer.setVisibility(View.GONE);
                        autographListener.onClearAll();
                    }
                    progDailog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }


    //region Handling Listener

    public void setListener(AutographListener listener) {
        // Replaces any earlier listener; with none set, Apply still saves the file, but no path is
        // delivered.
        autographListener = listener;
    }

    /**
     * onAddAutograph receives the absolute path of a PNG to place; onClearAll signals that the
     * saved history has been deleted.
     */
    public interface AutographListener extends EventListener {
        void onAddAutograph(String autographPath);

        void onClearAll();
    }

    //endregion Handling Listener

}
