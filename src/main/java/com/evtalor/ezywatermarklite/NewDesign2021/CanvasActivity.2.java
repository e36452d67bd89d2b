package com.evtalor.ezywatermarklite.NewDesign2021;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.evtalor.ezywatermarklite.NewDesign2021.Views.ImageWatermarkMenu;
import com.evtalor.ezywatermarklite.NewDesign2021.Views.TextWatermarkMenu;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.WatermarkImage;
import com.evtalor.ezywatermarklite.WatermarkImageText;
import com.evtalor.ezywatermarklite.WatermarkText;
import com.evtalor.ezywatermarklite.enums.TextType;
import com.evtalor.ezywatermarklite.newdesign.BaseActivity;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.WatermarkImageView;
import com.evtalor.ezywatermarklite.templates.TemplateData;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Canvas screen where image and text watermarks are placed on a runtime layout. A single touch
 * listener handles selecting, dragging, pinch-scaling and rotating whichever watermark is under
 * the finger.
 */
public class CanvasActivity extends BaseActivity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {

    private WatermarkImageView objImageView;
    private Matrix objMatrix = new Matrix(), objSavedMatrix = new Matrix();
    private RectF objImageViewRect;
    private PointF objStart;
    private int iOutOfImageSelectedCount;
    private TextView ObjText_TextView;
    private int ObjTextTextViewTemporaryWidth, ObjTextTextViewTemporaryHeight;
    private PointF ObjTextStart = new PointF();
    private int iOutOfTextSelectedCount;
    private LinearLayout objTextParentLayout;
    private boolean bShadowColor = false;
    private RelativeLayout layoutForAddingWatermarksOnRuntime;
    /**
     * Watermarks on the canvas. The most recently selected one is kept at index 0, so it is
     * hit-tested first.
     */
    private final ArrayList<WatermarkImageText> listWatermarkImageText = new ArrayList<>();
    private boolean bIsTextviewAddedonScreen = false;
    private boolean isImageAligned = false;
    private boolean isImageFirstRotation = true;
    private boolean QRCODE_ACTIVE = false;
    private ImageWatermarkMenu imageWatermarkMenu = null;
    private TextWatermarkMenu textWatermarkMenu = null;

    /**
     * Finger spacing at the second finger down; pinch scale is measured against it.
     */
    private float oldDist = 1.0f;
    /**
     * Finger angle at the second finger down; image rotation is measured from it.
     */
    private float fingersDownRot;

    // 0 = none, 1 = drag, 2 = zoom/rotate
    private int mode = 0;
    /**
     * Either "image" or a text type's value, compared case-insensitively. It is empty until the
     * first selection.
     */
    private String sSelectedWatermarkType = "";
    private final Matrix savedMatrix = new Matrix();
    private double dTextViewSizeOffset = 5.0;
    /**
     * Text rotation baselines: the finger angle when rotation began, and the view rotation at that
     * moment.
     */
    private int startTouchFrom;
    private int lastRotationPoint;
    private int text_rotation_angle;

    private final View.OnTouchListener watermarkViewTouchListener = new View.OnTouchListener() {

        // Pivot for scaling and rotating, kept across touch events
        private final Point pivotXY = new Point();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Hit tests accept a match in either raw screen or view-local coordinates.
            float fTouchRawX = event.getRawX();
            float fTouchRawY = event.getRawY();
            float fTouchX = event.getX();
            float fTouchY = event.getY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    hideBackgroundTint();
                    // Every watermark is first drawn as unselected. The scan then stops at the
                    // first hit or at the first outside-touch while a selection exists.
                    for (int index = 0; index < listWatermarkImageText.size(); index++) {

                        WatermarkImageText objWatermarkImageText = listWatermarkImageText.get(index);

                        if (objWatermarkImageText.getObjWatermarkImage() != null) {

                            WatermarkImage objWatermarkImage = listWatermarkImageText.get(index).getObjWatermarkImage();

                            showViewAsSelected(objWatermarkImageText.getObjWatermarkImage().getWatermarkImageView(), false);

                            // Ensures at most one watermark is picked per press.
                            if (!SelectedImgCheck
                                    &&
                                    ((fTouchRawX >= objWatermarkImageText.getObjRectFImaveView().left && fTouchRawX <= objWatermarkImageText.getObjRectFImaveView().right && fTouchRawY >= objWatermarkImageText.getObjRectFImaveView().top && fTouchRawY <= objWatermarkImageText.getObjRectFImaveView().bottom)
                                            || (fTouchX >= objWatermarkImageText.getObjRectFImaveView().left && fTouchX <= objWatermarkImageText.getObjRectFImaveView().right && fTouchY >= objWatermarkImageText.getObjRectFImaveView().top && fTouchY <= objWatermarkImageText.getObjRectFImaveView().bottom))) {

                                indexPos = index;
                                objImageView = objWatermarkImage.getWatermarkImageView();
                                showViewAsSelected(objImageView, true);

                                bringChildViewToFrontWithBackgroundTint(objWatermarkImage.getWatermarkImageView());
                                isViewAllowToMove = true;
                                bOutOfTextSelected = false;
                                SelectedImgCheck = true;
                                bOutOfImageSelected = false;
                                sSelectedWatermarkType = "image";
                                layoutForAddingWatermarksOnRuntime.invalidate();

                                // Only the first hit in a gesture loads that watermark's state
                                // into the working fields and moves it to the front. The flag is
                                // cleared on ACTION_UP, so the next press can select again.
                                if (!bWatermarkImageTextSelectedOnEachOther) {

                                    bWatermarkImageTextSelectedOnEachOther = true;
                                    objMatrix = objWatermarkImage.getMatrix();
                                    objImageViewRect = objWatermarkImage.getImageViewRect();
                                    objStart = objWatermarkImage.getStart();
                                    objSavedMatrix = objWatermarkImage.getSavedMatrix();
                                    // Moving the hit entry to index 0 makes it the first one
                                    // tested on the next press. Shifting indices mid-loop does no
                                    // harm because the loop breaks right after.
                                    listWatermarkImageText.remove(index);
                                    listWatermarkImageText.add(0, objWatermarkImageText);
                                }

                                imageWatermarkMenu.showMenu();
                                textWatermarkMenu.hideMenu();
                                hideBottomBarWithSlideAnimation();

                                break;
                            } else if (isViewAllowToMove) {
                                bOutOfImageSelected = true;
                                SelectedImgCheck = false;
                                break;
                            } else {
                                SelectedImgCheck = false;
                            }
                        }
                        if (objWatermarkImageText.getObjWatermarkText() != null) {
                            WatermarkText objWatermarkText = listWatermarkImageText.get(index).getObjWatermarkText();

                            showViewAsSelected(objWatermarkImageText.getObjWatermarkText().getObjTextView(), false);

                            int[] iaLocation=new int[2];
                            objWatermarkText.getObjTextView().getLocationOnScreen(iaLocation);

                            if (!SelectedImgCheck &&
                                    (objWatermarkText.isPointOnTextView(new PointF(fTouchRawX, fTouchRawY))
                                            || objWatermarkText.isPointOnTextView(new PointF(fTouchX, fTouchY)))) {
                                SelectedImgCheck = true;
                                indexPos = index;

                                // An image already picked up in this gesture wins. A text hit then
                                // only records its index and stops, without loading any text
                                // state.
                                if (bWatermarkImageTextSelectedOnEachOther) {
                                    break;
                                }

                                ObjTextStart = objWatermarkText.getStart();
                                ObjTextSaveTextViewSizeOnce = objWatermarkText.isbSaveTextViewSizeOnce();
                                ObjText_TextView = objWatermarkText.getObjTextView();
                                showViewAsSelected(ObjText_TextView, true);
                                ObjTextTextViewTemporaryWidth = objWatermarkText.getiTextViewTemporaryWidth();
                                ObjTextTextViewTemporaryHeight = objWatermarkText.getiTextViewTemporaryHeight();
                                objTextParentLayout = objWatermarkText.getParentLayout();
                                bShadowColor = objWatermarkText.isbShadowColor();

                                bringChildViewToFrontWithBackgroundTint(objWatermarkText.getParentLayout());

                                objTextParentLayout.bringChildToFront(objWatermarkText.getObjTextView());

                                textWatermarkMenu.showMenu(objWatermarkText.getSelectedTextType());
                                imageWatermarkMenu.hideMenu();

                                hideBottomBarWithSlideAnimation();

                                isViewAllowToMove = true;
                                bOutOfTextSelected = false;
                                sSelectedWatermarkType = objWatermarkText.getSelectedTextType().getTextValue();

                                bWatermarkImageTextSelectedOnEachOther = true;

                                layoutForAddingWatermarksOnRuntime.invalidate();
                                listWatermarkImageText.remove(index);
                                listWatermarkImageText.add(0, objWatermarkImageText);
                                break;
                            } else if (isViewAllowToMove) {
                                objWatermarkText.getObjTextView().setBackgroundColor(Color.TRANSPARENT);
                                bOutOfTextSelected = true;
                                SelectedImgCheck = false;
                                break;
                            } else {
                                SelectedImgCheck = false;
                            }
                        }
                    }

                    // With no watermarks left, QR mode ends and the keyboard is closed.
                    if (QRCODE_ACTIVE && listWatermarkImageText.size() == 0) {
                        QRCODE_ACTIVE = false;
                        closeSoftKeyBoard();
                    }

                    if (sSelectedWatermarkType.equalsIgnoreCase("image")) {
                        closeSoftKeyBoard();
                        // Re-anchors the drag by copying the live matrix as the saved one,
                        // recomputing the on-screen rect from the drawable bounds, and taking the
                        // raw touch point as the start.
                        if (isViewAllowToMove && objMatrix != null) {
                            showViewAsSelected(objImageView, true);
                            bIsTextviewAddedonScreen = false;
                            objSavedMatrix.set(objMatrix);
                            objImageViewRect = new RectF(0, 0, objImageView.getDrawable().getBounds().width(), objImageView.getDrawable().getBounds().height());
                            objMatrix.mapRect(objImageViewRect);
                            objStart.set(new PointF(event.getRawX(), event.getRawY()));
                        }
                    }

                    if (isTextType(sSelectedWatermarkType)) {
                        closeSoftKeyBoard();
                        if (isViewAllowToMove) {
                            showViewAsSelected(ObjText_TextView, true);
                            bIsTextviewAddedonScreen = true;

                            // Keeps the offset between the finger and the view origin, so the text
                            // does not jump under the finger. Example: view x 100 and raw touch
                            // 150 give 50; moving the finger to 200 puts the view at 150.
                            float fTouchCompareValX = event.getRawX() - ObjText_TextView.getX();
                            float fTouchCompareValY = event.getRawY() - ObjText_TextView.getY();

                            ObjTextStart.set(new PointF(fTouchCompareValX, fTouchCompareValY));
                            // Fixes the layout size to the currently measured size, giving pinch
                            // scaling a base to multiply.
                            if (ObjTextSaveTextViewSizeOnce) {
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ObjText_TextView.getLayoutParams();
                                layoutParams.width = ObjText_TextView.getWidth();
                                layoutParams.height = ObjText_TextView.getHeight();
                                ObjTextTextViewTemporaryWidth = layoutParams.width;
                                ObjTextTextViewTemporaryHeight = layoutParams.height;
                            }
                        }
                    }
                    mode = 1;

                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (isViewAllowToMove) {
                        if (isTextType(sSelectedWatermarkType)) {
                            // Width and height at the second finger down are the base for pinch
                            // scaling.
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ObjText_TextView.getLayoutParams();
                            ObjTextTextViewTemporaryWidth = layoutParams.width;
                            ObjTextTextViewTemporaryHeight = layoutParams.height;
                        }
                        oldDist = CommonMethods.spacing(event);
                        // A finger spacing of 10 px or less is ignored and mode stays 1. Otherwise
                        // scale = newDist / oldDist would divide by a tiny distance and blow up.
                        if (oldDist <= 10f) {
                            break;
                        }
                        if (sSelectedWatermarkType.equalsIgnoreCase("image")) {
                            // Base matrix that every scale and rotate step in this gesture
                            // restarts from.
                            savedMatrix.set(objMatrix);
                        }
                        mode = 2;
                        fingersDownRot = CommonMethods.rotation(event);

                        if (isTextType(sSelectedWatermarkType)) {
                            // Base text size and pivot for this two-finger gesture.
                            fTextViewSize = ObjText_TextView.getTextSize();
                            pivotXY.x = (int) event.getRawX();
                            pivotXY.y = (int) event.getRawY();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // When the image was just aligned, this release only clears that flag.
                    if (!isImageAligned) {
                        if (isViewAllowToMove) {

                            if (sSelectedWatermarkType.equalsIgnoreCase("image") && mode == 1) {
                                // This counter tells a tap apart from a drag. ACTION_MOVE sets it
                                // to 5 when the finger stayed within 12 px and to 20 beyond that.
                                // A touch outside the selection that ends at 0 or 5 deselects the
                                // image, while a real drag (20) keeps it selected. The counter is
                                // reset to 0 afterwards either way.
                                if (bOutOfImageSelected && iOutOfImageSelectedCount >= 0 && iOutOfImageSelectedCount <= 5) {
                                    showViewAsSelected(objImageView, false);
                                    imageWatermarkMenu.hideMenu();
                                    showBottomBarWithSlideAnimation();
                                    for (int index = 0; index < listWatermarkImageText.size(); index++) {
                                        if (listWatermarkImageText.get(index).getObjWatermarkImage() != null) {
                                            if (objImageView.getId() ==
                                                    listWatermarkImageText.get(index).getObjWatermarkImage().getWatermarkImageView().getId()) {

                                                listWatermarkImageText.get(index).getObjWatermarkImage().setImageviewWater(objImageView);
                                                listWatermarkImageText.get(index).getObjWatermarkImage().setImageViewRect(objImageViewRect);
                                                listWatermarkImageText.get(index).getObjWatermarkImage().setMatrix(objMatrix);
                                                listWatermarkImageText.get(index).getObjWatermarkImage().setStart(objStart);
                                                listWatermarkImageText.get(index).getObjWatermarkImage().setSavedMatrix(objSavedMatrix);
                                                listWatermarkImageText.get(index).setObjRectFImaveView(objImageViewRect);
                                                // The textHashmap entry for this view id receives
                                                // the start point and the mapped rect, in the order
                                                // left, right, top, bottom.
                                                textHashmap.get(objImageView.getId()).img_PointXY[0] = objStart.x;
                                                textHashmap.get(objImageView.getId()).img_PointXY[1] = objStart.y;

                                                textHashmap.get(objImageView.getId()).img_rect_map2[0] = objImageViewRect.left;
                                                textHashmap.get(objImageView.getId()).img_rect_map2[1] = objImageViewRect.right;
                                                textHashmap.get(objImageView.getId()).img_rect_map2[2] = objImageViewRect.top;
                                                textHashmap.get(objImageView.getId()).img_rect_map2[3] = objImageViewRect.bottom;

                                                WatermarkImageText objWatermarkImageText = listWatermarkImageText.get(index);
                                                listWatermarkImageText.remove(index);
                                                listWatermarkImageText.add(0, objWatermarkImageText);
                                                break;
                                            }
                                        }
                                    }
                                    // Drops the working selection. Clearing isViewAllowToMove
                                    // makes further moves do nothing until a new selection.
                                    objImageView = null;
                                    objMatrix = null;
                                    objImageViewRect = null;
                                    objStart = null;
                                    objSavedMatrix = null;
                                    isViewAllowToMove = false;
                                    indexPos = -1;
                                }
                                iOutOfImageSelectedCount = 0;

                            }
                            // Positions of simple and date text are saved to Settings on every
                            // release, whether or not the text stays selected.
                            if (isTextType(sSelectedWatermarkType)) {
                                if (TextType.SIMPLE.isEqual(sSelectedWatermarkType)){
                                    Settings.get().setTextPositionX(ObjText_TextView.getX());
                                    Settings.get().setTextPositionY(ObjText_TextView.getY());
                                }else if (TextType.DATE.isEqual(sSelectedWatermarkType)){
                                    Settings.get().setDatePositionX(ObjText_TextView.getX());
                                    Settings.get().setDatePositionY(ObjText_TextView.getY());
                                }

                                if (mode == 1) {
                                    if (bOutOfTextSelected) {
                                        // Unlike the image counter, this one grows by one on every
                                        // move event regardless of distance. A touch outside that
                                        // ends after fewer than 15 move events counts as a tap and
                                        // deselects the text.
                                        if (iOutOfTextSelectedCount >= 0 && iOutOfTextSelectedCount < 15) {
                                            showViewAsSelected(ObjText_TextView, false);
                                            isViewAllowToMove = false;
                                            textWatermarkMenu.hideMenu();
                                            showBottomBarWithSlideAnimation();
                                            closeSoftKeyBoard();
                                            for (int index = 0; index < listWatermarkImageText.size(); index++) {
                                                if (listWatermarkImageText.get(index).getObjWatermarkText() != null) {
                                                    if (ObjText_TextView.getId() ==
                                                            listWatermarkImageText.get(index).getObjWatermarkText().getObjTextView().getId()) {

                                                        WatermarkText objWatermarkText = listWatermarkImageText.get(index).getObjWatermarkText();

                                                        objWatermarkText.setStart(ObjTextStart);
                                                        objWatermarkText.setbSaveTextViewSizeOnce(ObjTextSaveTextViewSizeOnce);
                                                        objWatermarkText.setObjTextView(ObjText_TextView);
                                                        objWatermarkText.setiTextViewTemporaryWidth(ObjTextTextViewTemporaryWidth);
                                                        objWatermarkText.setiTextViewTemporaryHeight(ObjTextTextViewTemporaryHeight);
                                                        objWatermarkText.setParentLayout(objTextParentLayout);
                                                        objWatermarkText.setbShadowColor(bShadowColor);
                                                        listWatermarkImageText.get(index).setObjPointTextView(new PointF(ObjText_TextView.getX(), ObjText_TextView.getY()));


                                                        WatermarkImageText objWatermarkImageText = listWatermarkImageText.get(index);
                                                        listWatermarkImageText.remove(index);
                                                        listWatermarkImageText.add(0, objWatermarkImageText);

                                                        String savedText = ObjText_TextView.getText().toString().trim();
                                                        // Text that trims to empty is removed from both the
                                                        // list (now at index 0) and the layout. Only simple
                                                        // text stores its string in Settings.
                                                        if (savedText.isEmpty()) {
                                                            // An empty text watermark is removed
                                                            listWatermarkImageText.remove(0);
                                                            layoutForAddingWatermarksOnRuntime.removeView(objTextParentLayout);
                                                        } else if (objWatermarkText.getSelectedTextType() == TextType.SIMPLE){
                                                            Settings.get().setSavedText(savedText);
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                            ObjTextStart = null;
                                            ObjTextSaveTextViewSizeOnce = false;
                                            ObjText_TextView = null;
                                            ObjTextTextViewTemporaryWidth = 0;
                                            ObjTextTextViewTemporaryHeight = 0;
                                            objTextParentLayout = null;
                                            indexPos = -1;
                                        }
                                    } else {

                                        // The selected text was pressed again, so its current
                                        // layout size becomes the new base for scaling.
                                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ObjText_TextView.getLayoutParams();
                                        ObjTextTextViewTemporaryWidth = layoutParams.width;
                                        ObjTextTextViewTemporaryHeight = layoutParams.height;

                                    }
                                    iOutOfTextSelectedCount = 0;
                                }
                            }

                            // Allows the next press to load a watermark's state again.
                            bWatermarkImageTextSelectedOnEachOther = false;
                        }
                    } else {
                        isImageAligned = false;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Makes the next two-finger move capture fresh text rotation baselines.
                    FirstRotation = true;
                    if (isViewAllowToMove) {
                        // After one finger lifts, mode is 0, so the remaining finger neither drags
                        // nor scales until the next press.
                        mode = 0;
                        if (sSelectedWatermarkType.equalsIgnoreCase("image")) {
                            postResizeImage();
                        }
                        if (isTextType(sSelectedWatermarkType)) {
                            int ObjTextView_ID = ObjText_TextView.getId();

                            for (int k = 0; k < listWatermarkImageText.size(); k++) {
                                if (listWatermarkImageText.get(k).getObjWatermarkText() != null) {

                                    if (listWatermarkImageText.get(k).getObjWatermarkText().getObjTextView().getId()
                                            == ObjTextView_ID) {
                                        WatermarkText objWatermarkText = listWatermarkImageText.get(k).getObjWatermarkText();
                                        objWatermarkText.setStart(ObjTextStart);
                                        objWatermarkText.setbSaveTextViewSizeOnce(ObjTextSaveTextViewSizeOnce);
                                        objWatermarkText.setObjTextView(ObjText_TextView);
                                        objWatermarkText.setiTextViewTemporaryWidth(ObjTextTextViewTemporaryWidth);
                                        objWatermarkText.setiTextViewTemporaryHeight(ObjTextTextViewTemporaryHeight);
                                        objWatermarkText.setParentLayout(objTextParentLayout);
                                        objWatermarkText.setbShadowColor(bShadowColor);
                                        listWatermarkImageText.get(k).setObjPointTextView(new PointF(ObjText_TextView.getX(), ObjText_TextView.getY()));
                                    }
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    isWatermarkImageDrage = true;

                    if (isViewAllowToMove) {
                        if (mode == 1) {
                            if (sSelectedWatermarkType.equalsIgnoreCase("image")) {
                                iOutOfImageSelectedCount += 1;
                                // Translation is likewise re-applied from the saved matrix, using
                                // the total offset since ACTION_DOWN. Example: start (100,100) and
                                // finger at (130,90) translate by (30,-10).
                                objMatrix.set(objSavedMatrix);

                                float dx = event.getRawX() - objStart.x;
                                float dy = event.getRawY() - objStart.y;

                                // Moves under 12 px on both axes leave the image where it is, so
                                // small jitter during a tap does not shift it.
                                if (Math.abs(dx) >= 12 || Math.abs(dy) >= 12) {
                                    iOutOfImageSelectedCount = 20;
                                } else {
                                    iOutOfImageSelectedCount = 5;
                                }
                                if (iOutOfImageSelectedCount != 5) {
                                    if (indexPos != -1 && objImageView != null ) {
                                        // Transformations[5] and [6] keep the drag start point,
                                        // and [10] is set to 1. This path expects a textHashmap
                                        // entry for the view id.
                                        textHashmap.get(objImageView.getId()).Transformations[5] = objStart.x;
                                        textHashmap.get(objImageView.getId()).Transformations[6] = objStart.y;
                                        textHashmap.get(objImageView.getId()).Transformations[10] = 1;
                                    }
                                    objMatrix.postTranslate(dx, dy);

                                    int width=objImageView.getDrawable().getBounds().width();
                                    int height=objImageView.getDrawable().getBounds().height();

                                    objImageViewRect = new RectF(0, 0,width , height);

                                    objMatrix.mapRect(objImageViewRect);

                                    if (textHashmap.get(objImageView.getId()) != null)

                                        textHashmap.get(objImageView.getId()).Transformations[10] = 1;


                                }
                            }


                            if (isTextType(sSelectedWatermarkType)) {
                                iOutOfTextSelectedCount++;

                                int fTouchCompareValX = (int) (event.getRawX() - ObjTextStart.x);
                                int fTouchCompareValY = (int) (event.getRawY() - ObjTextStart.y);


                                // With two fingers down, the text position is derived from
                                // view-local pointer coordinates instead of the drag offset.
                                if (event.getPointerCount() == 2) {
                                    double Touchdistance = (event.getX(0) - event.getX(1));
                                    double Touchyy = (event.getY(0) - event.getY(1));
                                    fTouchCompareValX = (int) (Touchdistance / 2 + event.getX(0));
                                    fTouchCompareValY = (int) (Touchyy / 2 + event.getY(0));
                                }

                                ObjText_TextView.setX(fTouchCompareValX);
                                ObjText_TextView.setY(fTouchCompareValY);

                                if (ObjText_TextView != null && textHashmap.containsKey(ObjText_TextView.getId())) {
                                    textHashmap.get(ObjText_TextView.getId()).X_pos = fTouchCompareValX;
                                    textHashmap.get(ObjText_TextView.getId()).Y_pos = fTouchCompareValY;
                                }

                            }
                        } else if (mode == 2) {
                            if (event.getPointerCount() == 2) {
                                float newDist = CommonMethods.spacing(event);
                                if (newDist > 10f) {
                                    // Scale is measured against the spacing at the second finger
                                    // down and applied to the saved base size, so it never
                                    // compounds. Example: fingers 150 -> 225 px give scale 1.5; a
                                    // 40 px text becomes 60 px, and a base width of 200 becomes
                                    // 300 + 5.
                                    float scale = newDist / oldDist;

                                    if (isTextType(sSelectedWatermarkType)) {
                                        double TextwidthVal = (ObjTextTextViewTemporaryWidth * scale);
                                        double TextHeightVal = (ObjTextTextViewTemporaryHeight * scale);

                                        // Once a negative scaled width is seen, the offset
                                        // switches to -5. Nothing here sets it back to 5.
                                        if (TextwidthVal < 0) {
                                            dTextViewSizeOffset = -5;
                                        }
                                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ObjText_TextView.getLayoutParams();
                                        layoutParams.width = (int) (TextwidthVal + dTextViewSizeOffset);
                                        layoutParams.height = (int) (TextHeightVal + dTextViewSizeOffset);
                                        ObjText_TextView.setLayoutParams(layoutParams);
                                        ObjText_TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextViewSize * scale);
                                        textWatermarkMenu.setTextWatermarkSize((int) (fTextViewSize * scale));

                                        if (ObjText_TextView != null) {
                                            float fdValue = (fTextViewSize * scale);
                                            if (TextType.SIMPLE.isEqual(sSelectedWatermarkType))
                                                Settings.get().setTextSize(fdValue);
                                            else if (TextType.DATE.isEqual(sSelectedWatermarkType))
                                                Settings.get().setDateSize(fdValue);
                                            if (textHashmap.containsKey(ObjText_TextView.getId())) {
                                                textHashmap.get(ObjText_TextView.getId()).textSize = fdValue;
                                            }
                                        }
                                    }

                                    if (sSelectedWatermarkType.equalsIgnoreCase("image")) {
                                        // Each move restarts from the matrix saved at the second
                                        // finger down. Scale and rotation are therefore absolute
                                        // for the gesture, not added up per event.
                                        objMatrix.set(savedMatrix);
                                        Rect temprect = objImageView.getDrawable().getBounds();

                                        objImageViewRect = new RectF(0, 0, temprect.width(), temprect.height());

                                        objMatrix.mapRect(objImageViewRect);

                                        // Scale around the image centre
                                        pivotXY.x = (int) (objImageViewRect.width() / 2 + objImageViewRect.left);
                                        pivotXY.y = (int) (objImageViewRect.height() / 2 + objImageViewRect.top);

                                        objMatrix.postScale(scale, scale, pivotXY.x, pivotXY.y);

                                        if (indexPos != -1) {
                                            // Transformations[0] to [4] hold the pivot, the scale
                                            // and the drawable width and height, and [10] is set
                                            // to 1.
                                            textHashmap.get(objImageView.getId()).Transformations[0] = pivotXY.x;
                                            textHashmap.get(objImageView.getId()).Transformations[1] = pivotXY.y;
                                            textHashmap.get(objImageView.getId()).Transformations[2] = scale;
                                            textHashmap.get(objImageView.getId()).Transformations[3] = objImageView.getDrawable().getBounds().width();
                                            textHashmap.get(objImageView.getId()).Transformations[4] = objImageView.getDrawable().getBounds().height();
                                            textHashmap.get(objImageView.getId()).Transformations[10] = 1;

                                        }

                                        // The rect is recomputed after scaling so that hit tests
                                        // and saved state match what is drawn.
                                        objImageViewRect = new RectF(0, 0, objImageView.getDrawable().getBounds().width(), objImageView.getDrawable().getBounds().height());
                                        objMatrix.mapRect(objImageViewRect);

                                        objImageView.setImageMatrix(objMatrix);
                                    }
                                }

                                if (isTextType(sSelectedWatermarkType)) {
                                    // The first move after a second finger goes down captures the
                                    // baselines. The rotation shown is then lastRotationPoint -
                                    // (startTouchFrom - current). Example: a view at 30 with the
                                    // gesture starting at 100 and now at 120 gives 50.
                                    if (FirstRotation) {
                                        startTouchFrom = (int) CommonMethods.rotation(event);
                                        lastRotationPoint = (int) ObjText_TextView.getRotation();
                                        FirstRotation = false;
                                    }
                                    text_rotation_angle = (int) CommonMethods.rotation(event);
                                    if (ObjText_TextView != null && textHashmap.containsKey(ObjText_TextView.getId())) {
                                        // The entry stores the finger angle, not the resulting
                                        // view rotation.
                                        textHashmap.get(ObjText_TextView.getId()).rotation = text_rotation_angle;
                                    }
                                    ObjText_TextView.setRotation(lastRotationPoint - (startTouchFrom - text_rotation_angle));
                                    textWatermarkMenu.setTextWatermarkRotationValue((int) ObjText_TextView.getRotation());
                                }


                                if (sSelectedWatermarkType.equalsIgnoreCase("image")) {
                                    // Image rotation is the finger angle minus the angle at the
                                    // second finger down. It is applied about the same pivot used
                                    // for scaling, on top of the scale.
                                    float fTouchAngle = CommonMethods.rotation(event);
                                    float fRotationAngle = fTouchAngle - fingersDownRot;

                                    if (isImageFirstRotation) {
                                        startTouchFrom = (int) fTouchAngle;
                                        lastRotationPoint = (int) objImageView.getRotation();

                                        isImageFirstRotation = false;
                                    }

                                    objMatrix.postRotate(fRotationAngle, pivotXY.x, pivotXY.y);

                                    if (indexPos != -1) {
                                        // Transformations[7] to [9] hold the rotation angle and
                                        // its pivot.
                                        textHashmap.get(objImageView.getId()).Transformations[7] = fRotationAngle;
                                        textHashmap.get(objImageView.getId()).Transformations[8] = pivotXY.x;
                                        textHashmap.get(objImageView.getId()).Transformations[9] = pivotXY.y;
                                    }

                                    float[] mValues = new float[9];
                                    objMatrix.getValues(mValues);

                                    // Reads the matrix angle in degrees, rounded. atan2 returns
                                    // -180..180, so negative values get 360 added; for example,
                                    // -45 becomes 315.
                                    float angle = Math.round(Math.atan2(mValues[1], mValues[0]) * (180 / Math.PI));

                                    if (angle < 0) {
                                        fPreviousRotationAngle = angle + 360f;
                                    } else {
                                        fPreviousRotationAngle = angle;
                                    }
                                    if (angle < 0 || angle < 0) {
                                        angle = angle + 360f;
                                    }

                                    imageWatermarkMenu.setImageWatermarkRotation((int) angle);

                                }
                            }
                        }

                        // Writes the live working state back into the matching list entry after
                        // each move, so the entry matches what is on screen.
                        if (sSelectedWatermarkType.equalsIgnoreCase("image")) {

                            int ObjImageView_ID = objImageView.getId();
                            for (int k = 0; k < listWatermarkImageText.size(); k++) {
                                WatermarkImage objWatermarkImage = listWatermarkImageText.get(k).getObjWatermarkImage();

                                if (objWatermarkImage != null) {
                                    if (objWatermarkImage.getWatermarkImageView().getId() == ObjImageView_ID) {
                                        objWatermarkImage.setImageviewWater(objImageView);
                                        objWatermarkImage.setImageViewRect(objImageViewRect);
                                        objWatermarkImage.setMatrix(objMatrix);
                                        objWatermarkImage.setStart(objStart);
                                        objWatermarkImage.setSavedMatrix(objSavedMatrix);
                                        listWatermarkImageText.get(k).setObjRectFImaveView(objImageViewRect);
                                    }
                                }
                            }
                        }
                        if (isTextType(sSelectedWatermarkType)) {
                            int temp_ObjTextView_ID = ObjText_TextView.getId();

                            for (int k = 0; k < listWatermarkImageText.size(); k++) {
                                WatermarkImageText objWatermarkImageText = listWatermarkImageText.get(k);
                                WatermarkText objWatermarkText = objWatermarkImageText.getObjWatermarkText();

                                if (objWatermarkText != null) {
                                    if (objWatermarkText.getObjTextView().getId() ==
                                            temp_ObjTextView_ID) {

                                        objWatermarkText.setStart(ObjTextStart);
                                        objWatermarkText.setbSaveTextViewSizeOnce(ObjTextSaveTextViewSizeOnce);
                                        objWatermarkText.setObjTextView(ObjText_TextView);
                                        objWatermarkText.setiTextViewTemporaryWidth(ObjTextTextViewTemporaryWidth);
                                        objWatermarkText.setiTextViewTemporaryHeight(ObjTextTextViewTemporaryHeight);
                                        objWatermarkText.setParentLayout(objTextParentLayout);
                                        objWatermarkText.setbShadowColor(bShadowColor);
                                        objWatermarkImageText.setObjPointTextView(new PointF(ObjText_TextView.getX(), ObjText_TextView.getY()));
                                    }
                                }
                            }
                        }
                    }
                    break;
            }

            // Applies the working matrix after every event so the image view shows the current
            // transform.
            if (isViewAllowToMove && sSelectedWatermarkType.equalsIgnoreCase("image")) {
                if (objImageView != null) {
                    objImageView.setImageMatrix(objMatrix);
                }
            }

            // Returning true keeps this view receiving the rest of the gesture after ACTION_DOWN.
            return true;
        }

    };

    private float fTextViewSize;
    /**
     * Template data keyed by watermark view id, updated with position, size and rotation as the
     * user edits.
     */
    private final HashMap<Integer, TemplateData> textHashmap = new HashMap<>();
    /**
     * Index of the selected entry, or -1 when nothing is selected.
     */
    private int indexPos = -1;
    /**
     * True while a watermark is selected and follows the fingers.
     */
    private boolean isViewAllowToMove = false;
    private boolean bWatermarkImageTextSelectedOnEachOther = false;
    public boolean isWatermarkImageDrage = false;
    private boolean bOutOfTextSelected = false, bOutOfImageSelected = false, ObjTextSaveTextViewSizeOnce = false;

    /**
     * Last image rotation read from the matrix, kept in the 0..360 range.
     */
    private float fPreviousRotationAngle = 0f;
    private boolean SelectedImgCheck = false;

    private boolean FirstRotation = true;
}
