/*
 * Implements a two-handle range bar: a left and a right handle image, with a top and a bottom line
 * spanning the gap between them, inflated from a layout by every constructor. One touch listener
 * serves both handles. A press records the finger's raw X and the handle's X; each move shifts the
 * handle by the finger's travel, clamps it against the screen edge and the other handle, then
 * moves and resizes both lines to fill the gap. After each move, a registered listener gets a
 * fraction of the track for the handle that moved; until setListener is called, moves only update
 * the layout.
 */
package com.evtalor.ezywatermarklite.newdesign.video.editing;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtalor.ezywatermark.R;

public class ThatChallengingView extends RelativeLayout {
    private static final String TAG = "ABCD";
    /**
     * Callback for handle drags: the left side reports the handle's position over the track width,
     * and the right side reports the gap width over the track width.
     */
    interface OnSeekChangeListener {
        void onLeftChanged(float factor);
        void onRightChanged(float factor);
    }

    /**
     * Null until setListener is called; drags are still laid out without it.
     */
    private OnSeekChangeListener seekChangeListener;
    private ImageView leftEndView;
    private ImageView rightEndView;

    public ThatChallengingView(Context context) {
        super(context);
        init();
    }

    public ThatChallengingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThatChallengingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setListener(OnSeekChangeListener listener) {
        this.seekChangeListener = listener;
    }

    private void init() {
        View root = inflate(getContext(), R.layout.view_challenging, this);
        leftEndView = root.findViewById(R.id.leftEndView);
        rightEndView = root.findViewById(R.id.rightEndView);
        final View topLineView = root.findViewById(R.id.topLineView);
        final View bottomLineView = root.findViewById(R.id.bottomLineView);

        OnTouchListener touchListener = new OnTouchListener() {

            // Both start values are set on ACTION_DOWN and cleared to null on ACTION_UP, and
            // because one listener instance serves both handles, they hold whichever handle was
            // pressed last.
            private Float initialX = null;
            private Float initialTinyEndX = null;
            // The track is measured against the display width in pixels, not this view's own
            // width, so the clamps below assume the bar spans the screen.
            private int parentWidth = getResources().getDisplayMetrics().widthPixels;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw screen X is used so the finger's offset stays fixed while the handle itself
                // moves under it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    initialX = event.getRawX();
                    initialTinyEndX = v.getX();
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    initialX = initialTinyEndX = null;
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Example: a press at raw X 300 with the handle at 100, then a move to raw X
                    // 380, gives dx 80 and a new position of 180 before clamping.
                    float dx = event.getRawX() - initialX;
                    float newPosition = initialTinyEndX + dx;

                    if (v.getId() == R.id.leftEndView) {
                        // The left handle is kept between the screen's left edge and the right
                        // handle's left edge, so the two can touch but never overlap.
                        if (newPosition < 0) {
                            newPosition = 0;
                        } else if (newPosition + v.getWidth() >= rightEndView.getX()) {
                            newPosition = rightEndView.getX() - v.getWidth();
                        }
                    } else if (v.getId() == R.id.rightEndView) {
                        // The right handle is kept between the left handle's right edge and the
                        // display edge; with a 1080 display and a 60 pixel handle, its X tops out
                        // at 1020.
                        if (newPosition < (leftEndView.getX() + leftEndView.getWidth())) {
                            newPosition = leftEndView.getX() + leftEndView.getWidth();
                        } else if (newPosition + v.getWidth() >= parentWidth) {
                            newPosition = parentWidth - v.getWidth();
                        }
                    } else {
                        throw new IllegalStateException("Seriously?! WTF dude/dudette");
                    }

                    // Set before the widths below are computed so they reflect the handle's new
                    // place.
                    v.setX(newPosition);

                    // The track excludes both handles: a 1080 display with two 60 pixel handles
                    // leaves 960.
                    float totalWidth = parentWidth - leftEndView.getWidth() - rightEndView.getWidth();
                    // Gap between the handles, truncated to whole pixels; it is 0 when they touch.
                    int width = (int)(rightEndView.getX() - (leftEndView.getX() + leftEndView.getWidth()));

                    //leftEndView[#][dragableLine][#]rightEndView

                    Log.d(TAG, "newPosition: " + newPosition + ", width: " + width);
                    // Both lines start at the left handle's right edge.
                    topLineView.setX(leftEndView.getX() + leftEndView.getWidth());
                    bottomLineView.setX(leftEndView.getX() + leftEndView.getWidth());

                    // Fresh params replace the old ones on each move, keeping only the height, so
                    // any rules from the layout file give way to the single rule added here; the
                    // width becomes the gap.
                    ViewGroup.LayoutParams params = topLineView.getLayoutParams();
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(width, params.height);
                    params1.addRule(RelativeLayout.END_OF, R.id.leftEndView);
                    topLineView.setLayoutParams(params1);

                    params = bottomLineView.getLayoutParams();
                    params1 = new RelativeLayout.LayoutParams(width, params.height);
                    params1.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.leftEndView);
                    bottomLineView.setLayoutParams(params1);

                    // Only the handle that moved reports, chosen by the view id.
                    if (seekChangeListener != null) {
                        if (v.getId() == R.id.leftEndView) {
                            // With a 1000 track, the left handle at 250 reports 0.25, and a 750
                            // gap reports 0.75 when dragging right. Both are 0 to 1 only while
                            // the handles stay inside the display width.
                            seekChangeListener.onLeftChanged(leftEndView.getX() / totalWidth);
                        } else if (v.getId() == R.id.rightEndView) {
                            seekChangeListener.onRightChanged(width / totalWidth);
                        }
                    }

                    return true;
                }
                // Other actions, such as a cancel, are consumed without change, so the start
                // values stay set until the next ACTION_UP.
                return true;
            }
        };

        // Both handles share this listener and its start fields, and it branches on the view id.
        leftEndView.setOnTouchListener(touchListener);
        rightEndView.setOnTouchListener(touchListener);
    }
}
