package com.evtalor.ezywatermarklite.NewDesign2021;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.FontDetail;
import com.evtalor.ezywatermarklite.NewDesign2021.Views.TextWatermarkMenu;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.enums.TextType;
import com.evtalor.ezywatermarklite.interfaces.OnRotationAngleChangedListener;
import com.evtalor.ezywatermarklite.newdesign.BaseActivity;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.WatermarkImageView;
import com.evtalor.ezywatermarklite.templates.TemplateData;
import java.util.HashMap;

/**
 * Activity that places a text watermark (ObjText_TextView) and an image watermark (objImageView)
 * over a canvas. Each change is applied to the view and mirrored into that view's TemplateData
 * entry in textHashmap.
 */
public class CanvasActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {

    private Activity myContext = null;
    private TextWatermarkMenu textWatermarkMenu = null;

    private TextView ObjText_TextView;
    private WatermarkImageView objImageView;
    private RelativeLayout rlMainTextChangeTextBackground;
    private EditText etMainTextChangeText;
    private RelativeLayout rlMainShowOpecityChange;
    private TextView tvShowChangedWatermarkOpecityPercentage;

    /**
     * Read once when the activity object is created; later changes to CommonMethods.fScreenHeight
     * are not seen.
     */
    private final int screenHeightWithoutStatusBar = CommonMethods.fScreenHeight;

    private float xValueForAlignment = 0, yValueForAlignment = 0, xOffsetForAlignment;
    private Matrix tempMatrixForAlignment;
    private float[] matrixValuesForAlignment;

    private RectF objImageViewRect;
    private Rect currentImage;

    private int text_rotation_angle;


    private boolean QRCODE_ACTIVE = false;
    private String strWatermarkTypeName = "";
    private float canvasWidth = 0, canvasHeight = 0;
    private float fPreviousRotationAngle = 0.f;
    private boolean bIsTextviewAddedonScreen = false;


    /**
     * Shared by the text and image opacity handlers; holds the last value set by either.
     */
    private float fImageviewAlphaValue;
    private Matrix objMatrix = new Matrix();

    /**
     * Template data for each watermark view, keyed by view id. Most handlers fetch entries without
     * a null check, so a view must be registered here before its menu is used.
     */
    private final HashMap<Integer, TemplateData> textHashmap = new HashMap<>();

    private void alignImageCenterBottom() {

        preImageWatermarkAlignmentAdjustments();

        xValueForAlignment = (canvasWidth / 2) - (objImageViewRect.width() / 2) + xOffsetForAlignment;
        // The canvas is centred vertically, so its bottom edge is at screen/2 + canvas/2. With
        // 1800 and 1000 that is 1400, and a 200 high watermark starts at 1200.
        yValueForAlignment = (screenHeightWithoutStatusBar / 2.0f) + (canvasHeight / 2) - (objImageViewRect.height());

        xValueForAlignment += 1;
        yValueForAlignment -= 1;

        // Indices 2 and 5 are the x and y translation entries of the 3x3 matrix values.
        matrixValuesForAlignment[2] = xValueForAlignment + (objImageViewRect.left * -1);
        matrixValuesForAlignment[5] = yValueForAlignment + (objImageViewRect.top * -1);

        tempMatrixForAlignment.setValues(matrixValuesForAlignment);

        postAlignmentValuesAdjustments();

    }


    private void alignImageCenter() {

        preImageWatermarkAlignmentAdjustments();

        xValueForAlignment = (canvasWidth / 2) - (objImageViewRect.width() / 2) + xOffsetForAlignment;
        yValueForAlignment = (screenHeightWithoutStatusBar / 2.0f) - (objImageViewRect.height() / 2);

        matrixValuesForAlignment[2] = xValueForAlignment + (objImageViewRect.left * -1);
        matrixValuesForAlignment[5] = yValueForAlignment + (objImageViewRect.top * -1);

        tempMatrixForAlignment.setValues(matrixValuesForAlignment);

        postAlignmentValuesAdjustments();

    }

    private void alignImageBottomLeft() {

        preImageWatermarkAlignmentAdjustments();

        xValueForAlignment = (CommonMethods.fScreenWidth - canvasWidth) / 2;
        yValueForAlignment = (screenHeightWithoutStatusBar / 2.0f) + (canvasHeight / 2) - (objImageViewRect.height());

        // Moves the watermark one pixel in from the canvas' left and bottom edges.
        xValueForAlignment += 1;
        yValueForAlignment -= 1;

        matrixValuesForAlignment[2] = xValueForAlignment + (objImageViewRect.left * -1);
        matrixValuesForAlignment[5] = yValueForAlignment + (objImageViewRect.top * -1);

        tempMatrixForAlignment.setValues(matrixValuesForAlignment);

        postAlignmentValuesAdjustments();

    }

    public void alignImageBottomRight() {

        preImageWatermarkAlignmentAdjustments();

        xValueForAlignment = canvasWidth - (objImageViewRect.width()) + xOffsetForAlignment;
        yValueForAlignment = (screenHeightWithoutStatusBar / 2.0f) + (canvasHeight / 2) - (objImageViewRect.height());

        // Moves the watermark one pixel in from the canvas' right and bottom edges.
        xValueForAlignment -= 1;
        yValueForAlignment -= 1;

        matrixValuesForAlignment[2] = xValueForAlignment + (objImageViewRect.left * -1);
        matrixValuesForAlignment[5] = yValueForAlignment + (objImageViewRect.top * -1);

        tempMatrixForAlignment.setValues(matrixValuesForAlignment);

        postAlignmentValuesAdjustments();

    }

    private void decreaseImageWatermarkOpacity(TextView textOpecity) {

        if (objImageView == null)
            return;

        fImageviewAlphaValue = objImageView.getAlpha();

        // The floor is one step above zero: 0.1 goes to 0.05, then 0.05 fails the check, so the
        // watermark never fully disappears. Using 0.0999 instead of 0.1 lets a value that drifted
        // to 0.09999 still drop once more.
        if (fImageviewAlphaValue >= 0.0999f) {
            fImageviewAlphaValue = fImageviewAlphaValue - 0.05f;

            objImageView.setAlpha(fImageviewAlphaValue);
            // The template entry for this view id must already exist; its saved alpha is kept
            // equal to the view's.
            textHashmap.get(objImageView.getId()).imgAlpha = fImageviewAlphaValue;
        }

        showWatermarkImageOpacityChange(fImageviewAlphaValue, textOpecity);

    }

    private void increaseImageWatermarkOpacity(TextView textOpecity) {

        if (objImageView == null)
            return;

        fImageviewAlphaValue = objImageView.getAlpha();

        // Steps by 0.05 while below 1, so a value such as 0.98 still takes a full step.
        if (fImageviewAlphaValue < 1) {
            fImageviewAlphaValue = fImageviewAlphaValue + 0.05f;

            objImageView.setAlpha(fImageviewAlphaValue);
            textHashmap.get(objImageView.getId()).imgAlpha = fImageviewAlphaValue;
        }

        showWatermarkImageOpacityChange(fImageviewAlphaValue, textOpecity);

    }

    private void showWatermarkImageOpacityChange(float alfaValue, TextView textOpecity) {
        rlMainShowOpecityChange.setVisibility(View.VISIBLE);

        // ceil turns float drift upward, so 0.049999 shows as 5 rather than 4, but 0.0500001 shows
        // as 6.
        int progressValue = (int) Math.ceil(alfaValue * 100.0);
        tvShowChangedWatermarkOpecityPercentage.setText(progressValue + " %");
        textOpecity.setText(String.valueOf(progressValue));

        // fade the opacity indicator out
        Animation RightSwipe0 = new AlphaAnimation(1.0f, 0.0f);
        RightSwipe0.setDuration(1500);
        // Fill-after keeps the indicator transparent once faded, while its visibility stays
        // VISIBLE. Each call makes it visible again and restarts the fade.
        RightSwipe0.setFillAfter(true);

        rlMainShowOpecityChange.startAnimation(RightSwipe0);

    }

    private void setTextWatermarkMenuListener() {
        textWatermarkMenu.setListener(new TextWatermarkMenu.TextWatermarkMenuListener() {
            @Override
            public void onMenuShown() {
                // Alpha is shown as a rounded-up percentage and rotation is truncated to whole
                // degrees. Text size is in pixels.
                textWatermarkMenu.setCurrentWatermarkOpacityAndRotationValues((int) Math.ceil(ObjText_TextView.getAlpha() * 100.0), (int) ObjText_TextView.getRotation());
                textWatermarkMenu.setTextWatermarkSize((int) ObjText_TextView.getTextSize());
            }

            @Override
            public void onTextWatermarkMenuTick(TextType selectedTextType) {
                textWatermarkMenuTick(selectedTextType);
            }

            @Override
            public void onTextWatermarkMenuColorChange(int nColorCode) {
                if (ObjText_TextView == null)
                    return;

                TemplateData objTemData = textHashmap.get(ObjText_TextView.getId());
                objTemData.ColorText = nColorCode;
                ObjText_TextView.setTextColor(nColorCode);
            }

            @Override
            public void onTextWatermarkSizeChange(int nSize) {

            }

            @Override
            public void onRotateWatermark(int nAngle) {
                rotateTextWatermark(nAngle);
            }

            @Override
            public void onTextWatermarkFontChange(FontDetail selectedFont) {
                changeTextWatermarkFont(selectedFont);
            }

            @Override
            public void onTextWatermarkTextChange() {
                changeTextWatermarkText();
            }

            @Override
            public void onTextWatermarkShadowColorChange(int nColorCode, TextType textType) {
                // Text types other than SIMPLE and DATE always get a shadow.
                boolean shadow = true;
                switch (textType) {
                    case SIMPLE:
                        shadow = Settings.get().getShadowEnabled();
                        break;
                    case DATE:
                        shadow = Settings.get().isDateShadowEnabled();
                        break;
                }
                applyTextShadow(shadow, nColorCode);
            }

            @Override
            public void onTextWatermarkOpacityIncrease(TextView textOpacityValue) {
                increaseTextWatermarkOpacity(textOpacityValue);
            }

            @Override
            public void onTextWatermarkOpacityDecrease(TextView textOpacityValue) {
                decreaseTextWatermarkOpacity(textOpacityValue);
            }

            @Override
            public void onTextWatermarkDelete() {
                textWatermarkDelete();
            }

            @Override
            public void onAlignTextTopLeft() {
                alignTextWatermarkTopLeft();
            }

            @Override
            public void onAlignTextTopCenter() {
                alignTextWatermarkTopCenter();
            }

            @Override
            public void onAlignTextTopRight() {
                alignTextWatermarkTopRight();
            }

            @Override
            public void onAlignTextCenter() {
                alignTextWatermarkCenter();
            }

            @Override
            public void onAlignTextBottomLeft() {
                alignTextWatermarkBottomLeft();
            }

            @Override
            public void onAlignTextBottomCenter() {
                alignTextWatermarkBottomCenter();
            }

            @Override
            public void onAlignTextBottomRight() {
                alignTextWatermarkBottomRight();
            }

            @Override
            public void onColorDialogOpened() {

            }

            @Override
            public void onTextImageRotationClicked(OnRotationAngleChangedListener listener) {
                showKey_edittextChange("", getString(R.string.angles_in_degrees), InputType.TYPE_CLASS_NUMBER, selectedText -> {

                    int rotationAngle;
                    try {
                        // Java's % keeps the sign of the input, so 450 gives 90 and -450 gives
                        // -90. Empty, non-numeric or int-overflowing input throws and resets the
                        // angle to 0.
                        rotationAngle = Integer.parseInt(selectedText) % 360;
                        listener.onRotationAngleChanged(rotationAngle);
                        rotateTextWatermark(rotationAngle);
                    } catch (NumberFormatException e) {
                        listener.onRotationAngleChanged(0);
                        rotateTextWatermark(0);
                    }
                });

                // Posted rather than run inline, so focus and keyboard are requested after this
                // callback returns.
                new Handler(Looper.getMainLooper()).post(() -> {
                    showKeyboard(etMainTextChangeText);
                    etMainTextChangeText.requestFocus();
                });
            }
        });
    }

    private void textWatermarkPreAlignment() {
        // This replaces the shared array with just x and y. The image alignment methods write
        // indices 2 and 5, so the array must be reallocated before they use it.
        matrixValuesForAlignment = new float[2];
        matrixValuesForAlignment[0] = 0;
        matrixValuesForAlignment[1] = 0;
        // The view is moved to 0,0 before getHitRect, so the hit rect's left and top hold only the
        // offset caused by rotation. Subtracting them later puts the rotated bounds at the target,
        // not the unrotated view.
        ObjText_TextView.setX(matrixValuesForAlignment[0]);
        ObjText_TextView.setY(matrixValuesForAlignment[1]);

        // A canvas taller than the screen is aligned against the screen edges instead. This
        // changes canvasHeight for every later use, not just this alignment.
        if (screenHeightWithoutStatusBar < canvasHeight)
            canvasHeight = screenHeightWithoutStatusBar;

        // Left edge of the horizontally centred canvas: a 1080 wide screen and a 900 wide canvas
        // give 90.
        xOffsetForAlignment = (CommonMethods.fScreenWidth - canvasWidth) / 2;
    }

    private void textWatermarkPostAlignment() {
        ObjText_TextView.setX(matrixValuesForAlignment[0]);
        ObjText_TextView.setY(matrixValuesForAlignment[1]);
    }

    private void alignTextWatermarkBottomCenter() {
        textWatermarkPreAlignment();
        ObjText_TextView.getHitRect(currentImage);

        float x = canvasWidth / 2;
        x = x - (currentImage.width() / 2.0f);
        matrixValuesForAlignment[0] = x;

        float y = screenHeightWithoutStatusBar / 2.0f;
        y = y + canvasHeight / 2;
        y = y - currentImage.height();
        y += (currentImage.top * -1);
        matrixValuesForAlignment[1] = y;
        textWatermarkPostAlignment();
    }

    private void alignTextWatermarkTopCenter() {
        textWatermarkPreAlignment();
        ObjText_TextView.getHitRect(currentImage);
        float x = canvasWidth / 2;
        x = x - (currentImage.width() / 2.0f);
        matrixValuesForAlignment[0] = x;

        float y = screenHeightWithoutStatusBar - canvasHeight;
        y = y / 2;
        y += (currentImage.top * -1);
        matrixValuesForAlignment[1] = y;
        textWatermarkPostAlignment();
    }

    private void alignTextWatermarkCenter() {
        textWatermarkPreAlignment();
        ObjText_TextView.getHitRect(currentImage);

        float x = (canvasWidth / 2);
        x = x - (currentImage.width() / 2.0f);
        x += xOffsetForAlignment;
        matrixValuesForAlignment[0] = x;

        // Centred in the full screen height. Because the canvas is centred too, this is also the
        // canvas' vertical centre.
        float y = currentImage.height();
        y = screenHeightWithoutStatusBar - y;
        y = y / 2;
        matrixValuesForAlignment[1] = y;
        matrixValuesForAlignment[0] += (currentImage.left * -1);
        matrixValuesForAlignment[1] += (currentImage.top * -1);
        textWatermarkPostAlignment();
    }

    private void alignTextWatermarkBottomRight() {
        textWatermarkPreAlignment();
        ObjText_TextView.getHitRect(currentImage);

        float x = canvasWidth - currentImage.width();
        x += xOffsetForAlignment;
        matrixValuesForAlignment[0] = x;

        float y = screenHeightWithoutStatusBar / 2.0f;
        y += canvasHeight / 2;
        y -= currentImage.height();
        matrixValuesForAlignment[1] = y;
        matrixValuesForAlignment[0] += (currentImage.left * -1);
        matrixValuesForAlignment[1] += (currentImage.top * -1);
        textWatermarkPostAlignment();
    }

    private void alignTextWatermarkTopRight() {
        textWatermarkPreAlignment();
        ObjText_TextView.getHitRect(currentImage);

        float x = canvasWidth - currentImage.width();
        x += xOffsetForAlignment;
        matrixValuesForAlignment[0] = x;

        float y = screenHeightWithoutStatusBar - canvasHeight;
        y /= 2;
        matrixValuesForAlignment[1] = y;
        matrixValuesForAlignment[0] += (currentImage.left * -1);
        matrixValuesForAlignment[1] += (currentImage.top * -1);
        textWatermarkPostAlignment();
    }

    private void alignTextWatermarkBottomLeft() {
        textWatermarkPreAlignment();
        ObjText_TextView.getHitRect(currentImage);

        matrixValuesForAlignment[0] = xOffsetForAlignment;

        float y = screenHeightWithoutStatusBar / 2.0f;
        y += canvasHeight / 2;
        y -= currentImage.height();
        matrixValuesForAlignment[1] = y;
        matrixValuesForAlignment[0] += (currentImage.left * -1);
        matrixValuesForAlignment[1] += (currentImage.top * -1);
        textWatermarkPostAlignment();
    }

    private void alignTextWatermarkTopLeft() {
        textWatermarkPreAlignment();
        ObjText_TextView.getHitRect(currentImage);

        matrixValuesForAlignment[0] = xOffsetForAlignment;

        // (screen - canvas) / 2 is the canvas top edge when it is centred vertically; 1800 and
        // 1000 give 400.
        float y = screenHeightWithoutStatusBar - canvasHeight;
        y /= 2;
        matrixValuesForAlignment[1] = y;
        matrixValuesForAlignment[0] += (currentImage.left * -1);
        matrixValuesForAlignment[1] += (currentImage.top * -1);
        textWatermarkPostAlignment();
    }

    private void rotateTextWatermark(int nAngle) {
        float[] matrixValues = new float[9];
        float r2d = 180.0f / 3.141592653589793f;
        float fUserSelectedAngleInDegree = (float) Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X]);
        float currentAngle = Math.round(fUserSelectedAngleInDegree * r2d);

        if (currentAngle < 0.0f) {
            fPreviousRotationAngle = currentAngle < 0.0 ? currentAngle + 360.0f : currentAngle;
            nAngle = nAngle + 360;
            rotateImageWithSeekArkRotateDialler((int) (float) nAngle);
        } else {
            fPreviousRotationAngle = currentAngle < 0.0f ? currentAngle + 360.0f : currentAngle;
            // A negative angle gets 360 added before reaching the dialler, so -90 becomes 270.
            if (nAngle < 0)
                nAngle = nAngle + 360;
            rotateImageWithSeekArkRotateDialler((int) (float) nAngle);
        }
    }

    private void changeTextWatermarkFont(FontDetail selectedFont) {
        if (ObjText_TextView == null)
            return;

        Typeface textFont;

        String strFontPaths = selectedFont.getsFontPaths();
        String strFontType = selectedFont.getsFontType();
        // Only font types "System" (file path) and "Custom" (asset path) load a typeface, compared
        // ignoring case. Any other type leaves textFont null, and fontPath is saved either way.
        textFont = strFontType.equalsIgnoreCase("System") ? Typeface.createFromFile(strFontPaths) : null;
        textFont = strFontType.equalsIgnoreCase("Custom") ? Typeface.createFromAsset(myContext.getAssets(), strFontPaths) : textFont;

        TemplateData objTemData = textHashmap.get(ObjText_TextView.getId());
        objTemData.fontPath = strFontPaths;
        ObjText_TextView.setTypeface(textFont);
        ObjText_TextView.setIncludeFontPadding(true);
    }

    private void rotateImageWithSeekArkRotateDialler(int progress) {

        if (bIsTextviewAddedonScreen) {
            text_rotation_angle = progress;

            // View rotation is clockwise for positive values, so a dialler value of 90 turns the
            // text 90 degrees counter-clockwise. The template stores the same negated value.
            ObjText_TextView.setRotation(-1 * ((float) text_rotation_angle));
            TemplateData itemData = textHashmap.get(ObjText_TextView.getId());
            itemData.rotation = -1 * (text_rotation_angle);

        } else {
            float userSelectedAngleInDegree = progress;
            // Only the change since the last call is applied, because postRotate adds to whatever
            // objMatrix already holds. fPreviousRotationAngle must be updated on every call, or
            // turns would compound; going from 30 to 90 applies 60.
            float degreeDiff = userSelectedAngleInDegree - fPreviousRotationAngle;
            fPreviousRotationAngle = userSelectedAngleInDegree;

            objImageViewRect = new RectF(0, 0, objImageView.getDrawable().getBounds().width(), objImageView.getDrawable().getBounds().height());
            objMatrix.mapRect(objImageViewRect);
            PointF pivotPoint = getCenterPivotOfImageView(objImageView, objMatrix);
            Logger.debugLog(pivotPoint.toString());
            // The sign is flipped so the image turns the opposite way to the matrix's positive
            // direction. The pivot is taken from objMatrix before this turn is added.
            objMatrix.postRotate(-1 * (degreeDiff), pivotPoint.x, pivotPoint.y);

            TemplateData objImageTextHashmap = textHashmap.get(objImageView.getId());
            if (objImageTextHashmap == null)
                return;

            // Only the latest step and its pivot are stored, not the total angle.
            objImageTextHashmap.img_rotation[0] = -1 * (degreeDiff);
            objImageTextHashmap.img_rotation[1] = pivotPoint.x;
            objImageTextHashmap.img_rotation[2] = pivotPoint.y;

            objImageView.setImageMatrix(objMatrix);
        }
    }

    private void decreaseTextWatermarkOpacity(TextView textOpecity) {
        closeSoftKeyBoard();
        fImageviewAlphaValue = ObjText_TextView.getAlpha();

        if (fImageviewAlphaValue >= 0.0999f) {
            fImageviewAlphaValue = fImageviewAlphaValue - 0.05f;

            ObjText_TextView.setAlpha(fImageviewAlphaValue);
            textHashmap.get(ObjText_TextView.getId()).textAlpha = fImageviewAlphaValue;
        }
        showWatermarkImageOpacityChange(fImageviewAlphaValue, textOpecity);

    }

    private void increaseTextWatermarkOpacity(TextView textOpecity) {
        closeSoftKeyBoard();
        fImageviewAlphaValue = ObjText_TextView.getAlpha();

        if (fImageviewAlphaValue < 1) {
            fImageviewAlphaValue = fImageviewAlphaValue + 0.05f;

            ObjText_TextView.setAlpha(fImageviewAlphaValue);
            textHashmap.get(ObjText_TextView.getId()).textAlpha = fImageviewAlphaValue;
        }
        showWatermarkImageOpacityChange(fImageviewAlphaValue, textOpecity);
    }

    private void changeTextWatermarkText() {
        QRCODE_ACTIVE = false;
        rlMainTextChangeTextBackground.setVisibility(View.VISIBLE);
        String prefilledText;
        // The prefill is the current text trimmed, or empty when there is no text view.
        prefilledText = ObjText_TextView != null && ObjText_TextView.getText() != null ? ObjText_TextView.getText().toString().trim() : "";
        showKey_edittextChange(prefilledText, getString(R.string.empty_textboxMSG), InputType.TYPE_CLASS_TEXT, selectedText -> {
            boolean isSimpleText = TextType.SIMPLE.isEqual(strWatermarkTypeName);
            updateTextViewWithNewText(isSimpleText);
        });

        new Handler(Looper.getMainLooper()).post(() -> {
            showKeyboard(etMainTextChangeText);
            etMainTextChangeText.requestFocus();
        });
    }
}
