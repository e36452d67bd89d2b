/*
 * Colour picker whose inflated view the caller places into a RelativeLayout with show. It keeps
 * two HSV triples in static arrays: currentColorHsv for the chosen colour and
 * currenColorHueViewHsv for the pointer position on the hue view. Touches on the hue view and the
 * sat/val square, plus the white, black and old-colour swatches, rewrite these triples, repaint
 * the new-colour swatch and move the two pointers. moveTarget and moveTargetShadder turn HSV
 * values into pointer margins and need measured sizes, so they run again once after the first
 * layout. Results are read through static getters, so every instance shares one state, and that
 * state outlives the dialog.
 */
package com.evtalor.ezywatermarklite;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtalor.ezywatermark.R;

public class AmbilWarnaDialog {
    public interface OnAmbilWarnaListener {
        void onCancel(AmbilWarnaDialog dialog);
        void onOk(AmbilWarnaDialog dialog, int color);
    }

    /**
     * Root of the inflated layout; this is what show adds to the caller's layout.
     */
    final View view;
    private final View viewHue;     // for Hue
    private final AmbilWarnaKotak viewSatVal;   // for Sat & Val
    private final ImageView viewTarget;         // for PointerView
    private final ImageView viewTargetShadder;   // For PointerView & ShadderView
    private final ViewGroup viewContainer;
    private final View viewOldColor;
    private final View viewNewColor;
    final OnAmbilWarnaListener listener;
    /**
     * Static and shared by all instances; getColor and getColors read it without needing an
     * instance.
     */
    public static final float[] currentColorHsv = new float[3];
    private static final float[] currenColorHueViewHsv = new float[3];
    private Context myContext;
    /**
     * Both flags are set true in the constructor so that each move method's first call, made
     * before layout, places its pointer at 0,0.
     */
    private boolean bFirstTimeAboveShadderShown = false;
    private boolean bFirstTimeBelowShadderShown = false;
    /**
     * Last pointer position in the sat/val square: x drives value and y drives saturation;
     * hue-view touches read them back to keep the square's sat/val.
     */
    private float colorViewx;
    private float colorViewy;
    /**
     * Holds the constructor's colour and is painted into the old-colour swatch, which restores it
     * on click.
     */
    private int previousColor;
    private int huecolor;
    /**
     * Set by the white and black buttons; getColors returns StandardColorSet once and then clears
     * the flag.
     */
    private static Boolean IsStandardColorSet = false;

    RelativeLayout rl_ambilwarna_viewSatBri_inner;
    RelativeLayout rl_ambilwarna_viewHueOuter;
    private static int StandardColorSet;

    View ambilwarna_warnaWhite, ambilwarna_warnaBlack;

    /**
     * Set by both the white and the black button, and cleared by any touch on either view or by
     * restoring the old color; while set, getHueViewColor returns white.
     */
    private static boolean isWhiteBackSelected = false;

    public AmbilWarnaDialog(Context context, int color, OnAmbilWarnaListener listener) {
        this.listener = listener;
        myContext = context;
        huecolor = color;
        bFirstTimeAboveShadderShown = true;
        bFirstTimeBelowShadderShown = true;

        // hsv is the shared static array itself, so colorToHSV writes straight into the state all
        // instances read.
        final float[] hsv = currentColorHsv;
        Color.colorToHSV(color, hsv);
        setHue(hsv[0]);
        setSat(hsv[1]);
        setVal(hsv[2]);

        // Inflated without a parent; layout params take effect once show adds the view.
        view = LayoutInflater.from(context).inflate(R.layout.ambilwarna_dialog, null);
        viewHue = view.findViewById(R.id.ambilwarna_viewHue);
        viewSatVal = (AmbilWarnaKotak) view.findViewById(R.id.ambilwarna_viewSatBri);
        viewOldColor = view.findViewById(R.id.ambilwarna_warnaLama);
        viewNewColor = view.findViewById(R.id.ambilwarna_warnaBaru);
        viewTarget = (ImageView) view.findViewById(R.id.ambilwarna_target);
        viewTargetShadder = (ImageView) view.findViewById(R.id.ambilwarna_target_shadder);
        viewContainer = (ViewGroup) view.findViewById(R.id.ambilwarna_viewContainer);

        rl_ambilwarna_viewSatBri_inner = (RelativeLayout) view
                .findViewById(R.id.rl_ambilwarna_viewSatBri_inner);
        rl_ambilwarna_viewHueOuter = (RelativeLayout) view.findViewById(R.id.rl_ambilwarna_viewHueOuter);

        ambilwarna_warnaWhite = view.findViewById(R.id.ambilwarna_warnaWhite);
        ambilwarna_warnaWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // White converts to hue 0, sat 0, val 1, so both triples are set and the hue
                // pointer moves to the hue view's top-left corner.
                viewNewColor.setBackgroundColor(Color.parseColor("#FFFFFF"));

                StandardColorSet = Color.parseColor("#FFFFFF");
                Color.colorToHSV(StandardColorSet, currentColorHsv);
                setHue(currentColorHsv[0]);
                setSat(currentColorHsv[1]);
                setVal(currentColorHsv[2]);

                setHueForHueView(currentColorHsv[0]);
                setSatForHueView(currentColorHsv[1]);
                setValForHueView(currentColorHsv[2]);

                // Update view
                moveTargetShadder();
                moveTarget();

                isWhiteBackSelected = true;
                IsStandardColorSet = true;
            }
        });

        ambilwarna_warnaBlack = view.findViewById(R.id.ambilwarna_warnaBlack);
        ambilwarna_warnaBlack.setBackgroundColor(Color.parseColor("#000000"));
        ambilwarna_warnaBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Black updates only the selected-colour triple and the square's pointer; the
                // hue-view triple keeps its old values.
                viewNewColor.setBackgroundColor(Color.parseColor("#000000"));

                StandardColorSet = Color.parseColor("#000000");
                Color.colorToHSV(StandardColorSet, currentColorHsv);
                setHue(currentColorHsv[0]);
                setSat(currentColorHsv[1]);
                setVal(currentColorHsv[2]);

                // Update view
                moveTargetShadder();

                isWhiteBackSelected = true;
                IsStandardColorSet = true;
            }
        });

        viewOldColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // restore old color
                viewNewColor.setBackgroundColor(previousColor);

                /*
                 * Set hue view
                 */
                int selectedColor = previousColor;
                // previousColor and huecolor hold the same constructor colour, so both triples
                // return to the starting colour.
                Color.colorToHSV(selectedColor, currentColorHsv);
                setHue(currentColorHsv[0]);
                setSat(currentColorHsv[1]);
                setVal(currentColorHsv[2]);

                // For Hue View
                selectedColor = huecolor;
                Color.colorToHSV(selectedColor, currenColorHueViewHsv);
                setHueForHueView(currenColorHueViewHsv[0]);
                setSatForHueView(currenColorHueViewHsv[1]);
                setValForHueView(currenColorHueViewHsv[2]);

                // Update view
                moveTarget();
                moveTargetShadder();
                // Repaints the square's gradient for the restored hue.
                viewSatVal.setHue(getHue());
                isWhiteBackSelected = false;
                IsStandardColorSet = false;

            }
        });

        // Set Up Values
        setPreviousColor(huecolor);
        viewSatVal.setHue(getHue());
        viewNewColor.setBackgroundColor(huecolor);
        moveTarget();
        moveTargetShadder();

        // These values are replaced on the next moveTargetShadder call or the next touch on the
        // square.
        colorViewy = 1f / (getSat() * viewSatVal.getMeasuredHeight());
        colorViewx = (1.f * 1.f - getVal() * 1.f * viewSatVal.getMeasuredWidth())
                / 1.f;

        viewHue.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE
                        || event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    // UPdate the standard color set to false
                    IsStandardColorSet = false;

                    // x sets the hue right to left: with width 300, x 75 gives 360 - 1.2 * 75 =
                    // 270; x 0 gives 360, which wraps to 0 below.
                    float y = event.getY();
                    float x = event.getX();

                    // Calculate current Hue
                    if (x > viewHue.getMeasuredWidth()) {
                        x = viewHue.getMeasuredWidth() - 0.001f; // to avoid
                        // looping from
                    }

                    // end to start
                    float hue = 360f - 360f / viewHue.getMeasuredWidth() * x;
                    if (hue == 360f)
                        hue = 0f;
                    setHue(hue);
                    setHueForHueView(hue);

                    // Change view
                    if (y < 0f) {
                        y = 0f;
                    }
                    if (y > viewHue.getMeasuredHeight()) {
                        y = viewHue.getMeasuredHeight();
                    }
                    // These first sat/val values place the hue-view pointer (x across, y down) and
                    // are copied into the hue-view triple before being overwritten.
                    setSat(1f / viewHue.getMeasuredWidth() * x);
                    setVal(1f - 1f / viewHue.getMeasuredHeight() * y);

                    setSatForHueView(getSat());
                    setValForHueView(getVal());

                    // Hue is pushed to the square before sat/val are recomputed, so the gradient
                    // follows the new hue at once.
                    viewSatVal.setHue(getHue()); // <-- this code will update
                    // satVal view

                    // Update Target
                    moveTarget();

                    // Update View of real new color view from the last sat/val position
                    setSat((1f / viewSatVal.getMeasuredHeight()) * colorViewy);
                    // Restores the square's sat/val from its last pointer: with a 200x200 square,
                    // colorViewy 50 and colorViewx 40 give sat 0.25 and val 0.8, so only the hue
                    // of the chosen colour changes.
                    setVal(1f - (1f / viewSatVal.getMeasuredWidth()) * colorViewx);

                    viewNewColor.setBackgroundColor(getColor());
                    // Cleared so getHueViewColor reports the hue-view triple again instead of
                    // white.
                    isWhiteBackSelected = false;

                    // Consuming DOWN is what makes the view keep receiving MOVE and UP for this
                    // gesture.
                    return true;
                }
                return false;
            }
        });

        viewSatVal.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE
                        || event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_UP) {

                    // Raw coordinates are stored first; moveTargetShadder below replaces them with
                    // positions derived from the clamped sat/val.
                    float x1 = event.getX();
                    float y1 = event.getY();

                    // Update class var
                    colorViewx = x1;
                    colorViewy = y1;

                    if (x1 < 0f) {
                        x1 = 0f;
                    }
                    if (x1 > viewSatVal.getMeasuredWidth()) {
                        x1 = viewSatVal.getMeasuredWidth();
                    }
                    if (y1 < 0f) {
                        y1 = 0f;
                    }
                    if (y1 > viewSatVal.getMeasuredHeight()) {
                        y1 = viewSatVal.getMeasuredHeight();
                    }

                    // Top-to-bottom maps sat 0 to 1 and left-to-right maps val 1 to 0: on a
                    // 200x200 square, x 50 and y 100 give val 0.75 and sat 0.5.
                    setSat((1f / viewSatVal.getMeasuredHeight()) * y1);
                    setVal(1f - (1f / viewSatVal.getMeasuredWidth()) * x1);

                    // Update target
                    moveTargetShadder();

                    isWhiteBackSelected = false;
                    IsStandardColorSet = false;
                    viewNewColor.setBackgroundColor(getColor());

                    return true;
                }
                return false;
            }
        });

        // move targets once the layout is done
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Sizes are measured by now and both first-time flags were already
                        // cleared, so these calls place the pointers at their real positions; the
                        // listener then removes itself so this runs once.
                        moveTarget();
                        moveTargetShadder();
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
    }

    // Below Shadder - (Hue)
    private void moveTarget() {
        // Inverse of the hue-touch mapping: sat across the width and 1 - val down the height.
        float x = getSatForHueView() * viewHue.getMeasuredWidth();
        float y = (1 - getValForHueView()) * viewHue.getMeasuredHeight();

        // Note: to get position of viewHue relative to its parent, we need to
        // calculate from between(margin of rl_ambilwarna_viewHueOuter and
        // margin of viewhue) margintop involved ambilwarna_spacer, so include
        // only margins between ambilwarna_spacer and parent
        RelativeLayout.LayoutParams lpFor_rl_ambilwarna_viewHueOuter = (RelativeLayout.LayoutParams) rl_ambilwarna_viewHueOuter
                .getLayoutParams();
        int diffBetweenMarginLeftAndMarginTopOfHueOuter = lpFor_rl_ambilwarna_viewHueOuter.leftMargin
                - lpFor_rl_ambilwarna_viewHueOuter.topMargin;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewTarget
                .getLayoutParams();

        // Calculate marginLeft & Top in Relative to Parent
        lp.leftMargin = (int) (
                viewHue.getLeft() + lpFor_rl_ambilwarna_viewHueOuter.leftMargin + x
                        - Math.floor(viewTarget.getMeasuredWidth() / 2)
                        - viewContainer.getPaddingLeft());
        // Centres the pointer on (x, y): e.g. viewHue left 10, outer left margin 20, x 150,
        // pointer width 30, padding 5 give 10 + 20 + 150 - 15 - 5 = 160.
        lp.topMargin = (int) (viewHue.getTop()
                + lpFor_rl_ambilwarna_viewHueOuter.topMargin + y
                - (Math.floor(viewTarget.getMeasuredHeight() / 2) + diffBetweenMarginLeftAndMarginTopOfHueOuter)
                - viewContainer.getPaddingTop());

        // This Condition is to avoid the view jumping somewhere above in the
        // screen when the dialog isn't fully rendered ( working as intended )
        if (bFirstTimeBelowShadderShown) {
            bFirstTimeBelowShadderShown = false;
            lp.leftMargin = 0;
            lp.topMargin = 0;
        }

        // Negative margins are clamped so the pointer stays inside its parent.
        if (lp.leftMargin < 0)
            lp.leftMargin = 0;
        if (lp.topMargin < 0)
            lp.topMargin = 0;

        viewTarget.setLayoutParams(lp);
    }

    // Update view shadder
    private void moveTargetShadder() {

        // Calculate pointer position
        float satPos = getSat() * viewSatVal.getMeasuredHeight();
        // Saturation runs down the square and value runs across it reversed; both positions are
        // kept in colorViewx/colorViewy for later hue-view touches.
        float valPos = (1.f - getVal()) * viewSatVal.getMeasuredWidth();
        colorViewx = valPos;
        colorViewy = satPos;

        RelativeLayout.LayoutParams lpFor_rl_ambilwarna_viewSatBri_inner = (RelativeLayout.LayoutParams) rl_ambilwarna_viewSatBri_inner
                .getLayoutParams();

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewTargetShadder
                .getLayoutParams();

        // Calculate marginLeft & Top in Relative to Parent
        lp.leftMargin = (int) (viewSatVal.getLeft()
                + lpFor_rl_ambilwarna_viewSatBri_inner.leftMargin + valPos
                - Math.floor(viewTargetShadder.getMeasuredWidth() / 2) - viewContainer
                .getPaddingLeft());

        // Same centring as moveTarget, using the square's inner layout margins and the shadder
        // pointer's size.
        lp.topMargin = (int) (viewSatVal.getTop()
                + lpFor_rl_ambilwarna_viewSatBri_inner.topMargin + satPos
                - Math.floor(viewTargetShadder.getMeasuredHeight() / 2) - viewContainer
                .getPaddingTop());

        // This Condition is to avoid the view jumping somewhere above in the
        // screen when the dialog isn't fully rendered ( working as intended )
        if (bFirstTimeAboveShadderShown) {
            bFirstTimeAboveShadderShown = false;
            lp.leftMargin = 0;
            lp.topMargin = 0;
        }

        if (lp.leftMargin < 0)
            lp.leftMargin = 0;
        if (lp.topMargin < 0)
            lp.topMargin = 0;

        viewTargetShadder.setLayoutParams(lp);
    }

    /**
     * Returns the white or black pick once and clears the flag; later calls convert
     * currentColorHsv, which those buttons also set to the same colour.
     */
    public static int getColors() {
        if (IsStandardColorSet) {
            IsStandardColorSet = false;
            return StandardColorSet;
        }

        return getColor();
    }

    public static int getColor() {
        return Color.HSVToColor(currentColorHsv);
    }

    /**
     * White while isWhiteBackSelected is set, even after the black button; otherwise the hue-view
     * triple as a colour.
     */
    public static int getHueViewColor() {
        if (isWhiteBackSelected) {
            return Color.WHITE;
        }
        return Color.HSVToColor(currenColorHueViewHsv);
    }

    /**
     * Index 0 is hue in degrees 0 to 360, index 1 saturation 0 to 1, index 2 value 0 to 1, as
     * android.graphics.Color expects.
     */
    private float getHue() {
        return currentColorHsv[0];
    }

    private float getSat() {
        return currentColorHsv[1];
    }

    private float getVal() {
        return currentColorHsv[2];
    }

    private void setHue(float hue) {
        currentColorHsv[0] = hue;
    }

    private void setSat(float sat) {
        currentColorHsv[1] = sat;
    }

    private void setVal(float val) {
        currentColorHsv[2] = val;
    }

    private void setHueForHueView(float hue) {
        currenColorHueViewHsv[0] = hue;
    }

    private void setSatForHueView(float sat) {
        currenColorHueViewHsv[1] = sat;
    }

    private void setValForHueView(float val) {
        currenColorHueViewHsv[2] = val;
    }

    private float getHueForHueView() {
        return currenColorHueViewHsv[0];
    }

    private float getSatForHueView() {
        return currenColorHueViewHsv[1];
    }

    private float getValForHueView() {
        return currenColorHueViewHsv[2];
    }

    /**
     * Adds the picker's inflated root view to the given layout.
     */
    public void show(RelativeLayout relativelayout) {
        relativelayout.addView(view);
    }

    /**
     * Stores the colour for restoring and paints it into the old-colour swatch in one step.
     */
    private void setPreviousColor(int previousColor) {
        this.previousColor = previousColor;

        viewOldColor.setBackgroundColor(previousColor);
    }
}
