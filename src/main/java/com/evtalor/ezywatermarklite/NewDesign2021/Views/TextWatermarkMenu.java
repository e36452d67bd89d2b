/*
 * Binds the buttons of an inflated text-watermark menu and forwards each user action to a
 * host-supplied TextWatermarkMenuListener. Alignment, resize and rotation panels open and close as
 * sub-panels, and font and colour choices are also saved into Settings for simple or date text,
 * chosen by the TextType given to showMenu. setListener must run before showMenu or any tap,
 * because those paths call the listener with no null check. Rotation is drawn as a wheel bitmap
 * through one shared Matrix, while the angle sent to the host moves one degree per horizontal
 * touch step.
 */
package com.evtalor.ezywatermarklite.NewDesign2021.Views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.AmbilWarnaDialog;
import com.evtalor.ezywatermarklite.FontAdapter;
import com.evtalor.ezywatermarklite.FontDetail;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.dialog.FontBottomSheetDialog;
import com.evtalor.ezywatermarklite.enums.TextType;
import com.evtalor.ezywatermarklite.interfaces.OnRotationAngleChangedListener;
import com.evtalor.ezywatermarklite.newdesign.BaseActivity;

import java.util.EventListener;

public class TextWatermarkMenu implements View.OnClickListener {

    /**
     * Activity that supplies resources, system services, the window decor view for hiding the
     * keyboard, and the owner for every dialog opened here.
     */
    @SuppressLint("StaticFieldLeak")
    private final BaseActivity myContext;
    @SuppressLint("StaticFieldLeak")
    private final View menuView;
    /**
     * The three tool buttons are tinted pink while their panel is open and reset to white by
     * deselectAllSelectableViews; textWatermarkRotateImage shows the rotation wheel.
     */
    @SuppressLint("StaticFieldLeak")
    private ImageView
            btnResizeTextWatermarkMenu, btnRotateTextWatermarkMenu, btnAlignTextWatermarkMenu, textWatermarkRotateImage;
    @SuppressLint("StaticFieldLeak")
    private View layoutResizeTextWatermarkMenu, layoutRotateTextWatermarkMenu;
    /**
     * Most paths hide the alignment panel with INVISIBLE, and hideAllHidableViews uses GONE;
     * hideExpandedAnimationMenu only animates when the panel is VISIBLE, so both states count as
     * closed.
     */
    private View layoutTextWatermarkAlignmentMenuExpanded;
    @SuppressLint("StaticFieldLeak")
    private TextView textOpacityValueTextWatermarkMenu, textResizeTextWatermarkValue, textTextRotationValue;
    private AppCompatSeekBar seekBarResizeTextWatermark;
    /**
     * Loaded once in init and reused; the hide animation gets a fresh listener before each run.
     */
    private Animation hideExpandedMenuAnimation, showExpandedMenuAnimation;
    private TextWatermarkMenuListener textWatermarkMenuListener = null;
    /**
     * The rotation value is the base for every one-degree step in RotateWheelTouchListener, so it
     * must stay in step with the label through setTextWatermarkRotationValue.
     */
    private int nCurrentWatermarkRotationValue = 0, nCurrentWatermarkOpacityValue = 100;
    private FontAdapter objFontAdapter;
    private ListView recyclerFontsList;
    private View llMainTextFont;
    /**
     * Set by showMenu and read when a font or colour is confirmed; a switch on a null enum throws
     * NullPointerException, so showMenu has to run before those dialogs are used.
     */
    private TextType menuFor;
    // wheel stuff
    private int wheelHeight, wheelWidth;
    /**
     * imageOriginal is decoded once and kept; imageScaled is rebuilt each time the wheel is laid
     * out again.
     */
    private Bitmap imageOriginal, imageScaled;
    /**
     * Shared by the layout setup, which adds the centring translation, and by rotateWheel, whose
     * postRotate calls pile up on that translation.
     */
    private Matrix matrix;

    /**
     * Views are looked up at once, so menuView must already hold every id that init reads.
     */
    public TextWatermarkMenu(BaseActivity myContext, View menuView) {
        this.myContext = myContext;
        this.menuView = menuView;
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void init() {
        View backgroundVerticalOpaqueView = menuView.findViewById(R.id.backgroundVerticalOpaqueView);
        View btnTickTextWatermarkMenu = menuView.findViewById(R.id.btnTickTextWatermarkMenu);
        btnAlignTextWatermarkMenu = menuView.findViewById(R.id.btnAlignTextWatermarkMenu);
        layoutTextWatermarkAlignmentMenuExpanded = menuView.findViewById(R.id.layoutTextWatermarkAlignmentMenuExpanded);
        View btnTextWatermarkAlignTopLeft = menuView.findViewById(R.id.btnTextWatermarkAlignTopLeft);
        View btnTextWatermarkAlignCenterVertical = menuView.findViewById(R.id.btnTextWatermarkAlignCenterVertical);
        View btnTextWatermarkAlignTopRight = menuView.findViewById(R.id.btnTextWatermarkAlignTopRight);
        View btnTextWatermarkAlignCenter = menuView.findViewById(R.id.btnTextWatermarkAlignCenter);
        View btnTextWatermarkAlignBottomLeft = menuView.findViewById(R.id.btnTextWatermarkAlignBottomLeft);
        View btnTextWatermarkAlignCenterHorizontal = menuView.findViewById(R.id.btnTextWatermarkAlignCenterHorizontal);
        View btnTextWatermarkAlignBottomRight = menuView.findViewById(R.id.btnTextWatermarkAlignBottomRight);
        View btnColorTextWatermarkMenu = menuView.findViewById(R.id.btnColorTextWatermarkMenu);
        View btnFontTextWatermarkMenu = menuView.findViewById(R.id.btnFontTextWatermarkMenu);
        View btnTextEditTextWatermarkMenu = menuView.findViewById(R.id.btnTextEditTextWatermarkMenu);
        btnResizeTextWatermarkMenu = menuView.findViewById(R.id.btnResizeTextWatermarkMenu);
        btnRotateTextWatermarkMenu = menuView.findViewById(R.id.btnRotateTextWatermarkMenu);
        View btnPlusOpacityTextWatermarkMenu = menuView.findViewById(R.id.btnPlusOpacityTextWatermarkMenu);
        textOpacityValueTextWatermarkMenu = menuView.findViewById(R.id.textOpacityValueTextWatermarkMenu);
        View btnMinusOpacityTextWatermarkMenu = menuView.findViewById(R.id.btnMinusOpacityTextWatermarkMenu);
        View btnDeleteTextWatermark = menuView.findViewById(R.id.btnDeleteTextWatermark);
        layoutResizeTextWatermarkMenu = menuView.findViewById(R.id.layoutResizeTextWatermarkMenu);
        layoutRotateTextWatermarkMenu = menuView.findViewById(R.id.layoutRotateTextWatermarkMenu);
        seekBarResizeTextWatermark = menuView.findViewById(R.id.seekBarResizeTextWatermark);
        textResizeTextWatermarkValue = menuView.findViewById(R.id.textResizeTextWatermarkValue);
        textWatermarkRotateImage = menuView.findViewById(R.id.textWatermarkRotateImage);
        textTextRotationValue = menuView.findViewById(R.id.textTextRotationValue);
        recyclerFontsList = menuView.findViewById(R.id.recyclerFontsList);
        View btnMainTextFontCancel = menuView.findViewById(R.id.btnMainTextFontCancel);
        View btnTextShadowMenu = menuView.findViewById(R.id.btnTextShadowMenu);
        llMainTextFont = menuView.findViewById(R.id.llMainTextFont);

        // setting listeners
        btnTickTextWatermarkMenu.setOnClickListener(this);
        btnAlignTextWatermarkMenu.setOnClickListener(this);
        btnTextWatermarkAlignTopLeft.setOnClickListener(this);
        btnTextWatermarkAlignCenterVertical.setOnClickListener(this);
        btnTextWatermarkAlignTopRight.setOnClickListener(this);
        btnTextWatermarkAlignCenter.setOnClickListener(this);
        btnTextWatermarkAlignBottomLeft.setOnClickListener(this);
        btnTextShadowMenu.setOnClickListener(this);
        btnTextWatermarkAlignCenterHorizontal.setOnClickListener(this);
        btnTextWatermarkAlignBottomRight.setOnClickListener(this);
        btnColorTextWatermarkMenu.setOnClickListener(this);
        btnFontTextWatermarkMenu.setOnClickListener(this);
        btnTextEditTextWatermarkMenu.setOnClickListener(this);
        btnResizeTextWatermarkMenu.setOnClickListener(this);
        btnRotateTextWatermarkMenu.setOnClickListener(this);
        btnPlusOpacityTextWatermarkMenu.setOnClickListener(this);
        btnMinusOpacityTextWatermarkMenu.setOnClickListener(this);
        btnDeleteTextWatermark.setOnClickListener(this);
        btnMainTextFontCancel.setOnClickListener(this);
        // The background view also routes to onClick, but no branch there matches its id, so a tap
        // on it does nothing; the rotation value text opens the host's angle entry.
        backgroundVerticalOpaqueView.setOnClickListener(this);
        textTextRotationValue.setOnClickListener(this);

        // setting up animations and listeners
        hideExpandedMenuAnimation = AnimationUtils.loadAnimation(myContext, R.anim.slide_from_screen_left_outside);
        showExpandedMenuAnimation = AnimationUtils.loadAnimation(myContext, R.anim.slide_from_screen_left_outside_to_right);
        // Runs last because it needs seekBarResizeTextWatermark, which is looked up above.
        setResizeWatermarkListener();
    }

    private void hideExpandedAnimationMenu() {
        // Skipping the slide-out when the panel is already INVISIBLE or GONE stops a closed panel
        // from flashing back on screen during the animation.
        if (layoutTextWatermarkAlignmentMenuExpanded.getVisibility() != View.VISIBLE)
            return;
        // The panel only becomes INVISIBLE after the slide-out finishes, so it stays drawn while
        // it animates away.
        hideExpandedMenuAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                layoutTextWatermarkAlignmentMenuExpanded.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        layoutTextWatermarkAlignmentMenuExpanded.startAnimation(hideExpandedMenuAnimation);
    }

    private void showExpandedAlignmentMenu() {
        // Made VISIBLE before the animation starts so the slide-in has a view to draw.
        layoutTextWatermarkAlignmentMenuExpanded.setVisibility(View.VISIBLE);
        layoutTextWatermarkAlignmentMenuExpanded.startAnimation(showExpandedMenuAnimation);
    }

    private void setResizeWatermarkListener() {
        seekBarResizeTextWatermark.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This fires for programmatic changes too: a new maximum from setTextWatermarkSize
                // reports the old progress, so only the user's drags resize the text.
                if (fromUser)
                    textWatermarkMenuListener.onTextWatermarkSizeChange(progress);
                // Runs for drags and for programmatic changes alike, so the number label always
                // follows the bar; a drag never exceeds the current maximum, so here it only
                // updates the label.
                setTextWatermarkSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Runs each time the rotate panel opens, so every opening starts the wheel upright even though
     * the shown angle is kept.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initializeRotationWheel() {
        // Decoded only on the first opening; later openings reuse the bitmap.
        if (imageOriginal == null) {
            imageOriginal = BitmapFactory.decodeResource(myContext.getResources(), R.drawable.wheel);
        }

        if (matrix == null) {
            matrix = new Matrix();
        } else {
            // Reset clears the rotations and translation from an earlier opening, since the layout
            // pass below adds its translation again.
            matrix.reset();
        }

        // A new touch listener replaces the old one, so startX and startAngle start fresh for each
        // opening.
        textWatermarkRotateImage.setOnTouchListener(new RotateWheelTouchListener());
        // The panel has only just been made VISIBLE, so the view's size is read once layout has
        // run instead of straight away.
        textWatermarkRotateImage.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        wheelHeight = textWatermarkRotateImage.getHeight();
                        wheelWidth = textWatermarkRotateImage.getWidth();
                        Matrix resize = new Matrix();
                        // Both axes use the same factor, based on the view's shorter side, so the
                        // wheel stays a square that fits; for example a 300x200 view and a 400x400
                        // bitmap give 200/400 = 0.5, a 200x200 image.
                        resize.postScale((float) Math.min(wheelWidth, wheelHeight) / (float) imageOriginal.getWidth(), (float) Math.min(wheelWidth, wheelHeight) / (float) imageOriginal.getHeight());
                        imageScaled = Bitmap.createBitmap(imageOriginal, 0, 0, imageOriginal.getWidth(), imageOriginal.getHeight(), resize, false);
                        // Offsets centre the scaled image: with the 300x200 view and a 200x200
                        // image, px = 150 - 100 = 50 and py = 100 - 100 = 0.
                        float px = wheelWidth / 2f - imageScaled.getWidth() / 2f;
                        float py = wheelHeight / 2f - imageScaled.getHeight() / 2f;
                        matrix.postTranslate(px, py);
                        textWatermarkRotateImage.setImageBitmap(imageScaled);
                        textWatermarkRotateImage.setImageMatrix(matrix);
                        // Removing itself means the translation is added once per opening; if it
                        // stayed, every later layout pass would shift the wheel again.
                        textWatermarkRotateImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    public void showMenu(TextType menuFor) {
        // Stored before the listener is told, so callbacks made from onMenuShown already see the
        // new text type.
        this.menuFor = menuFor;
        // Each showing starts with all three sub-panels closed, whatever was open when the menu
        // was last hidden.
        layoutTextWatermarkAlignmentMenuExpanded.setVisibility(View.INVISIBLE);
        layoutRotateTextWatermarkMenu.setVisibility(View.GONE);
        layoutResizeTextWatermarkMenu.setVisibility(View.GONE);
        menuView.setVisibility(View.VISIBLE);
        textWatermarkMenuListener.onMenuShown();
    }

    public void hideMenu() {
        // Only the root view is hidden; sub-panel states are reset by the next showMenu.
        menuView.setVisibility(View.GONE);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Dispatch is by view id, one branch per clickable view bound in init except the
        // background view.
        if (v.getId() == R.id.btnTickTextWatermarkMenu) {
            // menuFor is passed on so the host knows whether simple or date text was being edited.
            textWatermarkMenuListener.onTextWatermarkMenuTick(menuFor);
        } else if (v.getId() == R.id.btnTextShadowMenu) {
            // false opens the picker in shadow mode; the button stays disabled for 1000 ms on the
            // main looper, so a second tap within that second opens no second dialog.
            showProperDialogForColors(false);
            v.setEnabled(false);
            new Handler(Looper.getMainLooper()).postDelayed(() -> v.setEnabled(true), 1000);
        } else if (v.getId() == R.id.btnAlignTextWatermarkMenu) {
            hideKeyboard(myContext.getWindow().getDecorView());
            // Tints are cleared and the other panels closed first, so when the alignment panel
            // closes its button is left white, and it turns pink only when the panel opens.
            deselectAllSelectableViews();
            layoutRotateTextWatermarkMenu.setVisibility(View.GONE);
            layoutResizeTextWatermarkMenu.setVisibility(View.GONE);
            if (layoutTextWatermarkAlignmentMenuExpanded.getVisibility() == View.VISIBLE) {
                hideExpandedAnimationMenu();
            } else {
                btnAlignTextWatermarkMenu.setColorFilter(ContextCompat.getColor(myContext, R.color.new_design_pink), android.graphics.PorterDuff.Mode.MULTIPLY);
                showExpandedAlignmentMenu();
            }
        } else if (v.getId() == R.id.btnTextWatermarkAlignTopLeft) {
            textWatermarkMenuListener.onAlignTextTopLeft();
        } else if (v.getId() == R.id.btnTextWatermarkAlignCenterVertical) {
            // By id, the CenterVertical button triggers the top-centre callback and the
            // CenterHorizontal button triggers the bottom-centre callback.
            textWatermarkMenuListener.onAlignTextTopCenter();
        } else if (v.getId() == R.id.btnTextWatermarkAlignTopRight) {
            textWatermarkMenuListener.onAlignTextTopRight();
        } else if (v.getId() == R.id.btnTextWatermarkAlignCenter) {
            textWatermarkMenuListener.onAlignTextCenter();
        } else if (v.getId() == R.id.btnTextWatermarkAlignBottomLeft) {
            textWatermarkMenuListener.onAlignTextBottomLeft();
        } else if (v.getId() == R.id.btnTextWatermarkAlignCenterHorizontal) {
            textWatermarkMenuListener.onAlignTextBottomCenter();
        } else if (v.getId() == R.id.btnTextWatermarkAlignBottomRight) {
            textWatermarkMenuListener.onAlignTextBottomRight();
        } else if (v.getId() == R.id.btnColorTextWatermarkMenu) {
            showProperDialogForColors(true);
            v.setEnabled(false);
            new Handler(Looper.getMainLooper()).postDelayed(() -> v.setEnabled(true), 1000);
        } else if (v.getId() == R.id.btnFontTextWatermarkMenu) {
            hideKeyboard(myContext.getWindow().getDecorView());
            String currentFont;
            // The sheet opens with the saved font for this text type preselected; any type other
            // than SIMPLE reads the date font.
            if (menuFor == TextType.SIMPLE) {
                currentFont = Settings.get().getSaveTextFont();
            } else {
                currentFont = Settings.get().getSaveDateFont();
            }
            FontBottomSheetDialog dialog = new FontBottomSheetDialog(myContext, currentFont, fontDetail -> {
                String font = fontDetail.getsFontPaths();
                String type = fontDetail.getsFontType();
                // Only SIMPLE and DATE write to Settings; any other type skips saving, but the
                // host is still told of the new font.
                switch (menuFor) {
                    case SIMPLE:
                        Settings.get().setSaveTextFont(font);
                        Settings.get().setSaveTextFontType(type);
                        break;
                    case DATE:
                        Settings.get().setSaveDateFont(font);
                        Settings.get().setSaveDateFontType(type);
                        break;
                }
                textWatermarkMenuListener.onTextWatermarkFontChange(fontDetail);
            });
            dialog.show();
        } else if (v.getId() == R.id.btnTextEditTextWatermarkMenu) {
            textWatermarkMenuListener.onTextWatermarkTextChange();
        } else if (v.getId() == R.id.btnResizeTextWatermarkMenu) {
            hideKeyboard(myContext.getWindow().getDecorView());
            // Same toggle pattern as alignment: close the other panels and clear tints, then open
            // with a pink tint or close.
            deselectAllSelectableViews();
            layoutTextWatermarkAlignmentMenuExpanded.setVisibility(View.INVISIBLE);
            layoutRotateTextWatermarkMenu.setVisibility(View.GONE);
            if (layoutResizeTextWatermarkMenu.getVisibility() == View.GONE) {
                layoutResizeTextWatermarkMenu.setVisibility(View.VISIBLE);
                btnResizeTextWatermarkMenu.setColorFilter(ContextCompat.getColor(myContext, R.color.new_design_pink), android.graphics.PorterDuff.Mode.MULTIPLY);
            } else {
                layoutResizeTextWatermarkMenu.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.btnRotateTextWatermarkMenu) {
            hideKeyboard(myContext.getWindow().getDecorView());
            deselectAllSelectableViews();
            layoutResizeTextWatermarkMenu.setVisibility(View.GONE);
            layoutTextWatermarkAlignmentMenuExpanded.setVisibility(View.INVISIBLE);
            if (layoutRotateTextWatermarkMenu.getVisibility() == View.GONE) {
                layoutRotateTextWatermarkMenu.setVisibility(View.VISIBLE);
                // The wheel is set up after the panel turns VISIBLE, so the layout listener it
                // registers gets a real size.
                initializeRotationWheel();
                btnRotateTextWatermarkMenu.setColorFilter(ContextCompat.getColor(myContext, R.color.new_design_pink), android.graphics.PorterDuff.Mode.MULTIPLY);
            } else {
                layoutRotateTextWatermarkMenu.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.btnPlusOpacityTextWatermarkMenu) {
            hideKeyboard(myContext.getWindow().getDecorView());
            // The opacity label is handed over so the host both changes the opacity and writes the
            // new number into it.
            textWatermarkMenuListener.onTextWatermarkOpacityIncrease(textOpacityValueTextWatermarkMenu);
        } else if (v.getId() == R.id.btnMinusOpacityTextWatermarkMenu) {
            hideKeyboard(myContext.getWindow().getDecorView());
            textWatermarkMenuListener.onTextWatermarkOpacityDecrease(textOpacityValueTextWatermarkMenu);
        } else if (v.getId() == R.id.btnDeleteTextWatermark) {
            hideKeyboard(myContext.getWindow().getDecorView());
            textWatermarkMenuListener.onTextWatermarkDelete();
        } else if (v.getId() == R.id.btnMainTextFontCancel) {
            llMainTextFont.setVisibility(View.GONE);
            recyclerFontsList.setVisibility(View.GONE);
        } else if (v.getId() == R.id.textTextRotationValue) {
            hideKeyboard(myContext.getWindow().getDecorView());
            // The host returns an angle through the callback; the label stores it, and the wheel
            // turns by that many degrees on top of its current rotation, because rotateWheel uses
            // postRotate.
            textWatermarkMenuListener.onTextImageRotationClicked(angle -> {
                setTextWatermarkRotationValue(angle);
                rotateWheel(angle);
            });
        }
    }

    /**
     * Multiplying by white leaves each icon's colours as they are, which removes the pink
     * highlight.
     */
    public void deselectAllSelectableViews() {
        btnAlignTextWatermarkMenu.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        btnResizeTextWatermarkMenu.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        btnRotateTextWatermarkMenu.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Closes all three sub-panels at once with no animation and without touching button tints.
     */
    public void hideAllHidableViews() {
        layoutTextWatermarkAlignmentMenuExpanded.setVisibility(View.GONE);
        layoutResizeTextWatermarkMenu.setVisibility(View.GONE);
        layoutRotateTextWatermarkMenu.setVisibility(View.GONE);
    }

    // The degree between the positive horizontal line(x axis) and a line formed by the touched point to the center is calculated to rotate the wheel
    private double getAngle(double xTouch, double yTouch) {
        // x is measured from the wheel's centre, and y is flipped so that up is positive, as on a
        // math graph.
        double x = xTouch - (wheelWidth / 2d);
        double y = wheelHeight - yTouch - (wheelHeight / 2d);

        // Results fall in 0 to 360 degrees, counter-clockwise from the right. In a 200x200 wheel,
        // a touch at (100,0) gives x=0, y=100, which is 90; a touch at (0,100) gives 180; a touch
        // at (100,200) gives x=0, y=-100, quadrant 4, so 360 - 90 = 270.
        switch (getQuadrant(x, y)) {
            case 1:
                return Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;

            case 2:
            case 3:
                // In quadrants 2 and 3, asin only reaches -90 to 90, so subtracting from 180 moves
                // the result to the left half; at y=0 this gives 180.
                return 180 - (Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);

            case 4:
                return 360 + Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;

            default:
                return 0;
        }
    }

    // Rotate the wheel by a given angle
    private void rotateWheel(final float angle) {
        // Pivoting on the view's centre keeps the wheel centred, since the earlier translation
        // placed it there.
        matrix.postRotate(angle, (float) wheelWidth / 2, (float) wheelHeight / 2);
        textWatermarkRotateImage.setImageMatrix(matrix);
    }

    public void setListener(TextWatermarkMenuListener listener) {
        textWatermarkMenuListener = listener;
    }

    public void setTextWatermarkSize(int nSize) {
        // Only raises the maximum, so a size beyond the slider's range still fits; for example a
        // max of 100 and a size of 150 make the max 150 and the label "150". The progress itself
        // is not moved here.
        if (nSize > seekBarResizeTextWatermark.getMax()) {
            seekBarResizeTextWatermark.setMax(nSize);
        }
        textResizeTextWatermarkValue.setText(String.valueOf(nSize));
    }

    public void setTextWatermarkRotationValue(int nRotation) {
        // The signed value is kept for the next touch step while the label shows its absolute
        // value; for example -45 shows "45", and a rightward step from -45 jumps to 360 and
        // becomes 359.
        this.nCurrentWatermarkRotationValue = nRotation;
        textTextRotationValue.setText(String.valueOf(Math.abs(nRotation)));
    }

    public void setCurrentWatermarkOpacityAndRotationValues(int nOpacity, int nRotation) {
        // Lets the host push the selected watermark's current values into the menu; opacity is
        // kept here and only shown, and the rotation goes through the same path as the wheel.
        nCurrentWatermarkOpacityValue = nOpacity;
        textOpacityValueTextWatermarkMenu.setText(String.valueOf(Math.abs(nOpacity)));

        setTextWatermarkRotationValue(nRotation);
    }

    private static int getQuadrant(double x, double y) {
        // Points on an axis go to quadrants 1 to 4 by these tests: y = 0 falls in 1 or 2, and x =
        // 0 with y below zero falls in 4, so every input maps to one of 1 to 4.
        if (x >= 0) {
            return y >= 0 ? 1 : 4;
        } else {
            return y >= 0 ? 2 : 3;
        }
    }

    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) myContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // The window token of the decor view hides any open soft keyboard, with no flags.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * One dialog serves both the text colour (true) and the shadow colour (false); the chosen
     * colour is read from AmbilWarnaDialog when Done is tapped, and the picker's own ok and cancel
     * callbacks do nothing.
     */
    private void showProperDialogForColors(final boolean isTextColor) {
        hideKeyboard(myContext.getWindow().getDecorView());
        // inflate the view
        LayoutInflater inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = inflater.inflate(R.layout.color_dialog, null);

        // view elements
        RelativeLayout rlChangeColorLayout = inflatedView.findViewById(R.id.rlChangeColorLayout);
        View tvDone = inflatedView.findViewById(R.id.tvDone);
        inflatedView.findViewById(R.id.vTransparentForColorDialog);
        View tvDisableShadow = inflatedView.findViewById(R.id.tvDisableShadow);

        // configure the main dialog
        final Dialog dialog = new Dialog(myContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(inflatedView);

        if (CommonMethods.isTablet(myContext)) {
            // Tablets get a fixed 330x400 dp window, converted to pixels.
            dialog.getWindow().setLayout((int) Common.convertDpToPixel(330, myContext), (int) Common.convertDpToPixel(400, myContext));
        } else {
            // set dialog size same as display size.
            Display display = myContext.getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            dialog.getWindow().setLayout(width, height);
        }

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        Common.genericSelector(tvDone);

        tvDone.setOnClickListener(v -> {
            // The colour is read statically from AmbilWarnaDialog at the moment of the tap, so it
            // is whatever the picker shows then.
            final int nSelectedColor = AmbilWarnaDialog.getColors();
            if (isTextColor) {
                // For text colour the host hears first, then Settings is updated; SIMPLE also
                // saves the hue view colour, and DATE saves only the colour.
                textWatermarkMenuListener.onTextWatermarkMenuColorChange(nSelectedColor);
                switch (menuFor) {
                    case SIMPLE:
                        Settings.get().setTextColor(nSelectedColor);
                        Settings.get().setHueViewSavedColorText(nSelectedColor);
                        break;
                    case DATE:
                        Settings.get().setDateColor(nSelectedColor);
                        break;
                    default:
                        break;
                }
            } else {
                switch (menuFor) {
                    case SIMPLE:
                        // Choosing a shadow colour also turns the shadow on for that text type
                        // before the host is told.
                        Settings.get().setShadowEnabled(true);
                        Settings.get().setShadowTextColor(nSelectedColor);
                        Settings.get().setHueViewColorShadow(AmbilWarnaDialog.getHueViewColor());
                        break;
                    case DATE:
                        Settings.get().setDateShadowEnabled(true);
                        Settings.get().setDateShadowColor(nSelectedColor);
                        break;
                }

                textWatermarkMenuListener.onTextWatermarkShadowColorChange(nSelectedColor, menuFor);
            }
            dialog.dismiss();
        });

        if (!isTextColor) {
            tvDisableShadow.setVisibility(View.VISIBLE);
            // Disabling is only offered in shadow mode; it saves the shadow as off, yet still
            // sends the picker's current colour to the host with the same callback used for
            // setting a colour.
            tvDisableShadow.setOnClickListener(view -> {
                switch (menuFor) {
                    case SIMPLE:
                        Settings.get().setShadowEnabled(false);
                        break;
                    case DATE:
                        Settings.get().setDateShadowEnabled(false);
                        break;
                }
                textWatermarkMenuListener.onTextWatermarkShadowColorChange(AmbilWarnaDialog.getColors(), menuFor);
                dialog.dismiss();
            });
        }

        // The tablet size is applied again after the listeners are attached, with the same 330x400
        // dp values.
        if (CommonMethods.isTablet(myContext)) {
            dialog.getWindow().setLayout((int) Common.convertDpToPixel(330, myContext), (int) Common.convertDpToPixel(400, myContext));
        }

        // The starting colour comes from the text or shadow settings of the text that menuFor
        // names. A stored 0 counts as unset and falls back to green.
        int nColor = Color.GREEN;
        if (isTextColor) {
            // Any type other than DATE reads the simple-text colours, the same fallback as the
            // font branch.
            nColor = menuFor == TextType.DATE ? Settings.get().getDateColor() : Settings.get().getTextColor();
            if (nColor == 0) {
                nColor = Color.GREEN;
            }
        } else {
            nColor = menuFor == TextType.DATE ? Settings.get().getDateShadowColor() : Settings.get().getShadowTextColor();
            if (nColor == 0) {
                nColor = Color.GREEN;
            }
        }
        // The picker gets only the starting colour here; its callbacks are empty because the Done
        // button above handles the result.
        AmbilWarnaDialog dialogPicker = new AmbilWarnaDialog(myContext, nColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
            }
        });
        dialogPicker.show(rlChangeColorLayout);

        dialog.show();
    }

    /**
     * The wheel and the reported angle move separately: the wheel image turns by the real change
     * in touch angle, while the angle sent to the host steps by one degree per move event in which
     * X changed, however far the finger moved.
     */
    private class RotateWheelTouchListener implements View.OnTouchListener {
        /**
         * startX is set on down and move events, so the first move of a gesture is compared with
         * the X where that gesture began.
         */
        private float startX = 0;
        /**
         * Angle from getAngle at the previous event; it is updated on every handled move so each
         * rotation is only the change since then.
         */
        private double startAngle;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startAngle = getAngle((double) event.getX(), (double) event.getY());
                    startX = event.getX();
                    break;

                case MotionEvent.ACTION_MOVE:
                    int angleInDegrees = nCurrentWatermarkRotationValue;
                    // Moves with no change in X are skipped entirely, so a purely vertical drag
                    // turns neither the wheel nor the value.
                    if (event.getX() == startX) {
                        return true;
                    }

                    // Left adds one and right subtracts one, with wrapping: 360 moving left resets
                    // to 0 and becomes 1, and 0 moving right jumps to 360 and becomes 359.
                    if (event.getX() < startX) {
                        if (angleInDegrees >= 360) {
                            angleInDegrees = 0;
                        }
                        angleInDegrees = angleInDegrees + 1;
                    } else {
                        if (angleInDegrees <= 0) {
                            angleInDegrees = 360;
                        }
                        angleInDegrees = angleInDegrees - 1;
                    }

                    double currentAngle = getAngle((double) event.getX(), (double) event.getY());
                    // getAngle grows counter-clockwise while postRotate turns clockwise on screen,
                    // so start minus current makes the wheel follow the finger; from 90 to 80 it
                    // turns 10 degrees clockwise, and from 5 to 355 the -350 looks the same as
                    // +10.
                    rotateWheel((float) (startAngle - currentAngle));
                    startAngle = currentAngle;

                    textWatermarkMenuListener.onRotateWatermark(angleInDegrees);
                    // Storing the new value makes it the base for the next step, so steps add up
                    // across move events.
                    setTextWatermarkRotationValue(angleInDegrees);
                    startX = event.getX();
                    break;
            }

            // Returning true, including for ACTION_DOWN and any other action, keeps this view
            // receiving the rest of the gesture.
            return true;
        }
    }

    /**
     * Callbacks the host implements; this menu only reports user actions through them and does not
     * change the watermark itself.
     */
    public interface TextWatermarkMenuListener extends EventListener {
        void onTextWatermarkMenuTick(TextType menuFor);

        void onTextWatermarkTextChange();

        void onTextWatermarkFontChange(FontDetail detail);

        /**
         * The host gets the opacity label so it can write the new value after changing it; the
         * decrease callback works the same way.
         */
        void onTextWatermarkOpacityIncrease(TextView textOpacityValueTextWatermarkMenu);

        void onTextWatermarkOpacityDecrease(TextView textOpacityValueTextWatermarkMenu);

        void onTextWatermarkSizeChange(int nSize);

        void onTextWatermarkMenuColorChange(int nColor);

        void onTextWatermarkDelete();

        /**
         * Receives the one-degree step value from the wheel, in the range 0 to 360, not the
         * wheel's drawn angle.
         */
        void onRotateWatermark(int nAngleInDegree);

        void onAlignTextTopLeft();

        void onAlignTextTopCenter();

        void onAlignTextTopRight();

        void onAlignTextCenter();

        void onAlignTextBottomLeft();

        void onAlignTextBottomCenter();

        void onAlignTextBottomRight();

        void onMenuShown();

        void onColorDialogOpened();

        /**
         * Also called when the shadow is turned off, with the picker's current colour; the host
         * should check the saved shadow-enabled setting for that type.
         */
        void onTextWatermarkShadowColorChange(int nColorRGBA, TextType menu);

        /**
         * The host gets a callback to report the angle it chooses; the menu then updates the label
         * and turns the wheel.
         */
        void onTextImageRotationClicked(OnRotationAngleChangedListener listener);
    }
}
