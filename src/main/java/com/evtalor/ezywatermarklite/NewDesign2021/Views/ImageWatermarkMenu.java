/*
 * Drives an already-inflated watermark edit panel: it looks up the panel's child views, registers
 * itself as their click handler and forwards every user action to one ImageWatermarkMenuListener.
 * The alignment, resize and rotate sub-panels are shown one at a time; opening one hides the
 * others and resets the three button tints before tinting the chosen button pink. The rotate
 * sub-panel draws a wheel bitmap through an image matrix and turns it with the finger while a
 * separate 0–360 counter is stepped and reported. The host pushes values back in through the
 * public setters, and setListener must be called before any interaction or showMenu, since every
 * callback uses the listener field directly.
 */
package com.evtalor.ezywatermarklite.NewDesign2021.Views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.interfaces.OnRotationAngleChangedListener;

import java.util.EventListener;

/**
 * Acts as the single View.OnClickListener for all buttons in the panel, so onClick tells them
 * apart by view id.
 */
public class ImageWatermarkMenu implements View.OnClickListener {

    /**
     * Root of the inflated panel; every child view is found inside it, so it must already contain
     * the listed ids when the constructor runs.
     */
    private final View menuView;
    private View layoutImageWatermarkAlignmentMenuExpanded;
    private ImageView btnAlignImageWatermarkMenu;
    private ImageView btnResizeImageWatermarkMenu;
    private ImageView btnRotateImageWatermarkMenu;
    private Animation hideExpandedMenuAnimation;
    private Animation showExpandedMenuAnimation;
    private View layoutResizeImageWatermarkMenu;
    private AppCompatSeekBar seekBarResizeImageWatermarkValue;
    private TextView textImageWatermarkResizeValue;
    private TextView textImageWatermarkOpacityValue;
    /**
     * Stays null until setListener is called; nothing here checks it before use.
     */
    private ImageWatermarkMenuListener imageWatermarkMenuListener=null;
    private View layoutRotateImageWatermarkMenu;
    private ImageView imageRotateImageWatermark;

    /**
     * Image matrix of the wheel view; it holds the centering translation plus every rotation
     * applied during drags.
     */
    private Matrix matrix;
    /**
     * Wheel bitmap decoded from resources once and reused each time the rotate panel opens.
     */
    private Bitmap imageOriginal;
    private Bitmap imageScaled;
    /**
     * Wheel view size captured in the first layout pass after opening; getAngle and rotateWheel
     * use it as the rotation center.
     */
    private int wheelHeight;
    private int wheelWidth;

    /**
     * Base value for the next drag step; the wheel keeps it between 0 and 360, but
     * setImageWatermarkRotation stores any int it is given.
     */
    private int nCurrentWatermarkRotationValue = 0; // Degrees
    private TextView textImageRotationValue;


    private final Activity myContext;

    /**
     * init runs immediately, so the panel views and both animations are ready as soon as the
     * object exists.
     */
    public ImageWatermarkMenu(Activity ctx,View menuView){

        this.menuView=menuView;
        myContext=ctx;
        init();
    }

    /**
     * Slides the alignment panel out; the early return stops the animation from replaying on a
     * panel that is already hidden.
     */
    private void hideExpandedAnimationMenu() {

        if(layoutImageWatermarkAlignmentMenuExpanded.getVisibility()!=View.VISIBLE) return;

        hideExpandedMenuAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only after the slide ends, so the panel stays drawn while it
                // moves out.
                layoutImageWatermarkAlignmentMenuExpanded.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        layoutImageWatermarkAlignmentMenuExpanded.startAnimation(hideExpandedMenuAnimation);
    }

    private void showExpandedAlignmentMenu() {

        // The panel must be visible before the animation starts, otherwise the slide-in would not
        // be seen.
        layoutImageWatermarkAlignmentMenuExpanded.setVisibility(View.VISIBLE);
        layoutImageWatermarkAlignmentMenuExpanded.startAnimation(showExpandedMenuAnimation);
    }

    public void setImageWatermarkRotation(int nRotation){

        nCurrentWatermarkRotationValue=nRotation;
        // Shows the magnitude only, so a stored value of -30 displays as "30" while the sign is
        // kept in the field.
        textImageRotationValue.setText(String.valueOf(Math.abs(nRotation)));
    }

    public void setImageWatermarkOpacity(int nOpacity){

        textImageWatermarkOpacityValue.setText(String.valueOf(nOpacity));
    }

    /**
     * Looks up all views, registers this object as click handler on each button and loads both
     * slide animations once for reuse.
     */
    public void init(){

        layoutImageWatermarkAlignmentMenuExpanded=menuView.findViewById(R.id.layoutImageWatermarkAlignmentMenuExpanded);
        textImageWatermarkOpacityValue = menuView.findViewById(R.id.textImageWatermarkOpacityValue);

        /// Rotation Menu
        layoutRotateImageWatermarkMenu = menuView.findViewById(R.id.layoutRotateImageWatermarkMenu);
        imageRotateImageWatermark = menuView.findViewById(R.id.imageRotateImageWatermark);
        textImageRotationValue=menuView.findViewById(R.id.textImageRotationValue);
        /// Rotation Menu End

        /// Resize Menu
        layoutResizeImageWatermarkMenu = menuView.findViewById(R.id.layoutResizeImageWatermarkMenu);
        seekBarResizeImageWatermarkValue= menuView.findViewById(R.id.seekBarRotateImageWatermarkValue);
        textImageWatermarkResizeValue=menuView.findViewById(R.id.textImageWatermarkResizeValue);
        /// Resize Menu End

        /// Bottom Menu
        btnAlignImageWatermarkMenu=menuView.findViewById(R.id.btnAlignImageWatermarkMenu);
        btnResizeImageWatermarkMenu=menuView.findViewById(R.id.btnResizeImageWatermarkMenu);
        btnRotateImageWatermarkMenu=menuView.findViewById(R.id.btnRotateImageWatermarkMenu);
        /// Bottom Menu End


        View backgroundVerticalOpaqueView= menuView.findViewById(R.id.backgroundVerticalOpaqueView);

        View btnTickImageWatermarkMenu= menuView.findViewById(R.id.btnTickImageWatermarkMenu);

        //Alignment Menu Icons
        View btnImageWatermarkAlignTopLeft = menuView.findViewById(R.id.btnImageWatermarkAlignTopLeft);
        View btnImageWatermarkAlignCenterVertical = menuView.findViewById(R.id.btnImageWatermarkAlignCenterVertical);
        View btnImageWatermarkAlignTopRight= menuView.findViewById(R.id.btnImageWatermarkAlignTopRight);
        View btnImageWatermarkAlignCenter= menuView.findViewById(R.id.btnImageWatermarkAlignCenter);
        View btnImageWatermarkAlignBottomLeft= menuView.findViewById(R.id.btnImageWatermarkAlignBottomLeft);
        View btnImageWatermarkAlignCenterHorizontal= menuView.findViewById(R.id.btnImageWatermarkAlignCenterHorizontal);
        View btnImageWatermarkAlignBottomRight= menuView.findViewById(R.id.btnImageWatermarkAlignBottomRight);

        View btnPlusOpacityImageWatermarkMenu = menuView.findViewById(R.id.btnPlusOpacityImageWatermarkMenu);
        View btnMinusOpacityImageWatermarkMenu = menuView.findViewById(R.id.btnMinusOpacityImageWatermarkMenu);


        View btnDeleteImageWatermark= menuView.findViewById(R.id.btnDeleteImageWatermark);

        /// Set OnClickListener
        textImageRotationValue.setOnClickListener(this);

        btnAlignImageWatermarkMenu.setOnClickListener(this);
        btnResizeImageWatermarkMenu.setOnClickListener(this);
        btnRotateImageWatermarkMenu.setOnClickListener(this);

        btnTickImageWatermarkMenu.setOnClickListener(this);

        btnImageWatermarkAlignTopLeft.setOnClickListener(this);
        btnImageWatermarkAlignCenterVertical.setOnClickListener(this);
        btnImageWatermarkAlignTopRight.setOnClickListener(this);
        btnImageWatermarkAlignCenter.setOnClickListener(this);
        btnImageWatermarkAlignBottomLeft.setOnClickListener(this);
        btnImageWatermarkAlignCenterHorizontal.setOnClickListener(this);
        btnImageWatermarkAlignBottomRight.setOnClickListener(this);

        btnPlusOpacityImageWatermarkMenu.setOnClickListener(this);
        btnMinusOpacityImageWatermarkMenu.setOnClickListener(this);

        btnDeleteImageWatermark.setOnClickListener(this);

        // This view matches no branch in onClick, so a tap on it is handled here and does nothing
        // more.
        backgroundVerticalOpaqueView.setOnClickListener(this);

        // Animation
        hideExpandedMenuAnimation = AnimationUtils.loadAnimation(myContext,R.anim.slide_from_screen_left_outside);
        showExpandedMenuAnimation = AnimationUtils.loadAnimation(myContext,R.anim.slide_from_screen_left_outside_to_right);

        // Resize Watermark Listener
        setResizeWatermarkListener();
    }

    private void setResizeWatermarkListener() {

        seekBarResizeImageWatermarkValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Converts progress to a fraction of the bar's maximum, e.g. progress 50 with max
                // 200 gives 0.25. Android also calls this for programmatic setProgress, so
                // setResizeSeekbarValue sends a resize too.
                float ratio = (float)progress/seekBarResizeImageWatermarkValue.getMax();
                imageWatermarkMenuListener.onResizeImageWatermark(ratio);
                setImageWatermarkSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Start and end of a drag are signalled with -2 and -1, values outside the 0–1
                // ratio range so the listener can tell them apart from sizes.
                imageWatermarkMenuListener.onResizeImageWatermark(-2.0f);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                imageWatermarkMenuListener.onResizeImageWatermark(-1.0f);
            }
        });
    }

    public void setResizeSeekbarValue(int seekbarValue){

        seekBarResizeImageWatermarkValue.setProgress(seekbarValue);
    }

    public void setResizeSeekbarMaxValue(int seekbarValue){

        seekBarResizeImageWatermarkValue.setMax(seekbarValue);
    }

    public void setImageWatermarkSize(int nSize){

        textImageWatermarkResizeValue.setText(String.valueOf(nSize));
    }

    /**
     * Prepares the wheel each time the rotate panel opens: the matrix is reset to identity and a
     * fresh touch listener replaces the old one, which also clears its start point and angle.
     */
    private void initializeRotationWheel(){

        if(imageOriginal == null){
            imageOriginal = BitmapFactory.decodeResource(myContext.getResources(), R.drawable.wheel);
        }
        if (matrix == null) {
            matrix = new Matrix();
        } else {
            matrix.reset();
        }

        imageRotateImageWatermark.setOnTouchListener(new RotateWheelTouchListener());
        // Sizing waits for a layout pass because the view has just become visible and may not yet
        // have a width and height.
        imageRotateImageWatermark.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        wheelHeight = imageRotateImageWatermark.getHeight();
                        wheelWidth = imageRotateImageWatermark.getWidth();

                        Matrix resize = new Matrix();
                        // Scales the bitmap to fit the shorter side of the view, e.g. a 300x200
                        // view and a 400x400 bitmap give a scale of 0.5 and a 200x200 result.
                        resize.postScale((float)Math.min(wheelWidth, wheelHeight) / (float)imageOriginal.getWidth(),
                                         (float)Math.min(wheelWidth, wheelHeight) / (float)imageOriginal.getHeight());

                        imageScaled = Bitmap.createBitmap(imageOriginal, 0, 0, imageOriginal.getWidth(), imageOriginal.getHeight(), resize, false);

                        // Centers the scaled bitmap, e.g. (300 - 200) / 2 = 50 across and (200 -
                        // 200) / 2 = 0 down for the example above.
                        float translateX = wheelWidth / 2f - imageScaled.getWidth() / 2f;
                        float translateY = wheelHeight / 2f - imageScaled.getHeight() / 2f;

                        matrix.postTranslate(translateX, translateY);

                        imageRotateImageWatermark.setImageBitmap(imageScaled);
                        imageRotateImageWatermark.setImageMatrix(matrix);

                        // Removing the listener keeps the work to one pass; otherwise each later
                        // layout would rebuild the bitmap and add another translation to the
                        // matrix.
                        imageRotateImageWatermark.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    }
        });

    }// End of initializeRotationWheel Method()

    /**
     * The alignment panel becomes INVISIBLE, keeping its space, while the resize panel becomes
     * GONE; the rotate panel is left as it was.
     */
    public void showMenu(){

        menuView.setVisibility(View.VISIBLE);
        layoutImageWatermarkAlignmentMenuExpanded.setVisibility(View.INVISIBLE);
        layoutResizeImageWatermarkMenu.setVisibility(View.GONE);
        imageWatermarkMenuListener.onMenuShown();
    }

    /**
     * Handles drags on the wheel in two independent parts: the picture turns by the change in
     * touch angle, while the counter moves by one per move event.
     */
    private class RotateWheelTouchListener implements View.OnTouchListener{

        /**
         * This holds the x of the last down or move event, used only to choose the counter's
         * direction.
         */
        private float startX = 0;
        /**
         * Angle of the previous touch point in degrees, counterclockwise from the right-hand side
         * of the wheel center.
         */
        private double startAngle;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Works on a local copy and writes it back through setImageWatermarkRotation, which
            // also updates the label.
            int nRotateDegree = nCurrentWatermarkRotationValue;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startAngle = getAngle(event.getX(), event.getY());
                    startX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveX = event.getX();

                    // A move with no horizontal change leaves both the wheel and the counter
                    // untouched, even if the finger moved vertically.
                    if(moveX == startX){
                        return true;
                    }
                    // Moving left adds one and moving right subtracts one, whatever the distance.
                    // Wrapping: 360 then left gives 1, and 0 then right gives 359.
                    if(moveX < startX){
                        if(nRotateDegree >= 360) nRotateDegree = 0;
                        nRotateDegree++;
                    }else{
                        if(nRotateDegree <= 0) nRotateDegree = 360;
                        nRotateDegree--;
                    }

                    double currentAngle = getAngle(event.getX(), event.getY());
                    // Rotates by the difference of angles, e.g. from 355 to 5 gives 350, which
                    // turns the picture the same way as -10.
                    rotateWheel((float) (startAngle-currentAngle));
                    startAngle = currentAngle;
                    imageWatermarkMenuListener.onRotateWatermark(nRotateDegree);
                    setImageWatermarkRotation(nRotateDegree);
                    startX = event.getX();
                    break;
                case MotionEvent.ACTION_UP:

                    break;
                default:
                    break;
            }

            // Consuming every event keeps the following move events of the gesture coming to this
            // view.
            return true;
        }
    }

    public void hideMenu(){

        // Uses INVISIBLE for the alignment panel without animation, then hides the whole panel
        // with GONE.
        layoutImageWatermarkAlignmentMenuExpanded.setVisibility(View.INVISIBLE);
        menuView.setVisibility(View.GONE);
    }

    /**
     * Converts a touch point into an angle about the wheel center, flipping y so that up is
     * positive. With a 200x200 wheel, touches at (200,100), (100,0), (0,100) and (100,200) give 0,
     * 90, 180 and 270.
     */
    private double getAngle(double xTouch, double yTouch) {
        double x = xTouch - (wheelWidth / 2d);
        double y = wheelHeight - yTouch - (wheelHeight / 2d);

        switch (getQuadrant(x, y)) {
            case 1:
                return Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
            case 2:
                return 180 - (Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
            case 3:
                return 180 + (-1 * Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
            case 4:
                return 360 + Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
            default:
                return 0;
        }
    }

    private void rotateWheel(float degrees) {
        // Rotates about the view center, after the centering translation already in the matrix, so
        // repeated calls accumulate.
        matrix.postRotate(degrees, wheelWidth / 2f, wheelHeight / 2f);
        imageRotateImageWatermark.setImageMatrix(matrix);
    }

    /**
     * Points on the axes fall into quadrant 1 when x and y are both zero or positive, quadrant 4
     * when only y is negative and quadrant 2 when only x is negative.
     */
    private static int getQuadrant(double x, double y) {
        if (x >= 0) {
            return y >= 0 ? 1 : 4;
        } else {
            return y >= 0 ? 2 : 3;
        }
    }





/**
 * Callbacks from the panel to the host; the opacity callbacks receive the opacity label so the
 * host can write the new value into it.
 */
public interface ImageWatermarkMenuListener extends EventListener{
    void onImageWatermarkTick(View view);

    void onDecreaseOpacity(TextView tvOpacityPercentage);

    void onIncreaseOpacity(TextView tvOpacityPercentage);

    void onAlignImageTopLeft();

    void onAlignImageTopCenter();

    void onAlignImageTopRight();

    void onAlignImageCenter();

    void onAlignImageBottomLeft();

    void onAlignImageBottomCenter();

    void onAlignImageBottomRight();

    void onImageWatermarkDelete();

    /**
     * Receives a size ratio between 0 and 1, or the drag markers -2 (start) and -1 (end).
     */
    void onResizeImageWatermark(float fSize);

    /**
     * Receives the wheel counter after each horizontal move step, between 0 and 360.
     */
    void onRotateWatermark(int nDegree);

    void onMenuShown();

    /**
     * The argument stores a new angle and updates the rotation label when the host calls it.
     */
    void onTextImageRotationClicked(OnRotationAngleChangedListener listener);
}


    /**
     * Dispatches on view id; panel buttons change which sub-panel is shown, and every other button
     * passes straight through to the listener.
     */
    @Override
    public void onClick(View view) {

        if(view.getId() == R.id.btnTickImageWatermarkMenu){

            imageWatermarkMenuListener.onImageWatermarkTick(view);
        }else if(view.getId()==R.id.btnAlignImageWatermarkMenu){

            // Resets all three tints first, so at most one panel button stays pink after the
            // click.
            deselectAllSelectableViews();
            layoutResizeImageWatermarkMenu.setVisibility(View.GONE);
            layoutRotateImageWatermarkMenu.setVisibility(View.GONE);

            // Toggles the alignment panel; only opening it tints the button, so closing leaves it
            // white.
            if(layoutImageWatermarkAlignmentMenuExpanded.getVisibility()==View.VISIBLE){
                hideExpandedAnimationMenu();
            }else {
                btnAlignImageWatermarkMenu.setColorFilter(ContextCompat.getColor(myContext, R.color.new_design_pink), PorterDuff.Mode.MULTIPLY);
                showExpandedAlignmentMenu();
            }
        }
        else if(view.getId()==R.id.btnImageWatermarkAlignTopLeft){
            imageWatermarkMenuListener.onAlignImageTopLeft();
        }
        else if(view.getId()==R.id.btnImageWatermarkAlignCenterVertical){
            imageWatermarkMenuListener.onAlignImageTopCenter();
        }
        else if(view.getId()==R.id.btnImageWatermarkAlignTopRight){
            imageWatermarkMenuListener.onAlignImageTopRight();
        }
        else if(view.getId()==R.id.btnImageWatermarkAlignCenter){
            imageWatermarkMenuListener.onAlignImageCenter();
        }
        else if(view.getId()==R.id.btnImageWatermarkAlignBottomLeft){
            imageWatermarkMenuListener.onAlignImageBottomLeft();
        }
        else if(view.getId()==R.id.btnImageWatermarkAlignCenterHorizontal){
            imageWatermarkMenuListener.onAlignImageBottomCenter();
        }
        else if(view.getId()==R.id.btnImageWatermarkAlignBottomRight){
            imageWatermarkMenuListener.onAlignImageBottomRight();
        }
        else if(view.getId()==R.id.btnResizeImageWatermarkMenu){
            deselectAllSelectableViews();
            layoutRotateImageWatermarkMenu.setVisibility(View.GONE);
            // Slides the alignment panel out only when it is showing; hideExpandedAnimationMenu
            // returns early otherwise.
            hideExpandedAnimationMenu();
            // Toggle depends on GONE, the state that showMenu and hideAllHidableViews set.
            if(layoutResizeImageWatermarkMenu.getVisibility()==View.GONE) {
                layoutResizeImageWatermarkMenu.setVisibility(View.VISIBLE);
                btnResizeImageWatermarkMenu.setColorFilter(ContextCompat.getColor(myContext, R.color.new_design_pink), PorterDuff.Mode.MULTIPLY);
            }
            else
                layoutResizeImageWatermarkMenu.setVisibility(View.GONE);
        }
        else if(view.getId()==R.id.btnRotateImageWatermarkMenu) {
            deselectAllSelectableViews();
            layoutResizeImageWatermarkMenu.setVisibility(View.GONE);
            hideExpandedAnimationMenu();
            if (layoutRotateImageWatermarkMenu.getVisibility() == View.GONE) {
                layoutRotateImageWatermarkMenu.setVisibility(View.VISIBLE);
                // Runs after the panel becomes visible so the layout pass it waits for reports a
                // real size.
                initializeRotationWheel();
                btnRotateImageWatermarkMenu.setColorFilter(ContextCompat.getColor(myContext, R.color.new_design_pink), PorterDuff.Mode.MULTIPLY);
            } else
                layoutRotateImageWatermarkMenu.setVisibility(View.GONE);
        }
        else if(view.getId()==R.id.btnMinusOpacityImageWatermarkMenu) {
            imageWatermarkMenuListener.onDecreaseOpacity(textImageWatermarkOpacityValue);
        }
        else if(view.getId()==R.id.btnPlusOpacityImageWatermarkMenu) {
            imageWatermarkMenuListener.onIncreaseOpacity(textImageWatermarkOpacityValue);
        }
        else if(view.getId()==R.id.btnDeleteImageWatermark){
            imageWatermarkMenuListener.onImageWatermarkDelete();
        }else if(view.getId() == R.id.textImageRotationValue){

            // Passes setImageWatermarkRotation as the callback, so a value chosen by the host
            // updates both the stored counter and the label.
            imageWatermarkMenuListener.onTextImageRotationClicked(this::setImageWatermarkRotation);
        }

    }

    public void setListener(ImageWatermarkMenuListener listener){
        // Replaces any earlier listener; all callbacks from then on go to this one.
        imageWatermarkMenuListener=listener;
    }

    public void deselectAllSelectableViews(){
        // Multiplying by white leaves each pixel's color unchanged, which removes the pink tint.
        btnAlignImageWatermarkMenu.setColorFilter(Color.WHITE,PorterDuff.Mode.MULTIPLY);
        btnResizeImageWatermarkMenu.setColorFilter(Color.WHITE,PorterDuff.Mode.MULTIPLY);
        btnRotateImageWatermarkMenu.setColorFilter(Color.WHITE,PorterDuff.Mode.MULTIPLY);
    }

    public void hideAllHidableViews(){
        // Hides all three sub-panels at once with GONE and without the slide animation.
        layoutImageWatermarkAlignmentMenuExpanded.setVisibility(View.GONE);
        layoutResizeImageWatermarkMenu.setVisibility(View.GONE);
        layoutRotateImageWatermarkMenu.setVisibility(View.GONE);
    }

}
