/*
 * A data change only sets dataChanged and requests a layout. The next onMeasure rebuilds every
 * child from the adapter, in adapter order. onLayout then adds up the child widths, clamps
 * scrollOffset and places the children left to right, shifted by the offset. Gestures change only
 * scrollOffset and request a layout, so scrolling moves the children by laying them out again, not
 * by View scrolling. Children exist only after a measure pass.
 */
package com.evtalor.ezywatermarklite.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that lays its adapter's rows out side by side and scrolls them horizontally. Every row is
 * created once per data change (no recycling), which suits the short lists it shows. A tap on a row
 * goes to the OnItemClickListener set through AdapterView.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels the row content is shifted left, kept between 0 and contentWidth minus the visible
     * width.
     */
    private int scrollOffset = 0;
    /**
     * Recomputed on each layout. It is 0 before the first one, so any clamp before then pins the
     * offset to 0.
     */
    private int contentWidth = 0;
    private boolean dataChanged = true;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A change keeps the scroll position; an invalidation below resets it to the start.
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            scrollOffset = 0;
            requestLayout();
        }
    };

    private final GestureDetector gestureDetector;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true makes onTouchEvent claim ACTION_DOWN, so the view gets the rest
                // of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so the offset grows and the
                // rows move left.
                scrollBy((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A child's index equals its adapter position, because children are added in
                // adapter order after all old ones are removed.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        // Unregistering stops the old adapter's changes from rebuilding this list.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        scrollOffset = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            // getLeft already includes the offset, so adding it brings that row to the padded left
            // edge. With paddingLeft 0, offset 50 and a child at left 150, the offset becomes 200,
            // clamped near the end.
            scrollOffset += getChildAt(position).getLeft() - getPaddingLeft();
            clampScrollOffset();
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (dataChanged) {
            // The InLayout variants add and remove without requesting another layout from inside
            // measure.
            removeAllViewsInLayout();
            if (adapter != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    View child = adapter.getView(i, null, this);
                    LayoutParams params = child.getLayoutParams();
                    if (params == null) {
                        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    }
                    addViewInLayout(child, -1, params, true);
                }
            }
            dataChanged = false;
        }
        // Rows may be no taller than the height given, while their width is unbounded, so each row
        // takes its natural width.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
        int tallest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            tallest = Math.max(tallest, child.getMeasuredHeight());
        }
        // With a wrap_content height the list takes the height of its tallest row.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // An EXACTLY height keeps the height set by super.onMeasure.
            setMeasuredDimension(getMeasuredWidth(), tallest + getPaddingTop() + getPaddingBottom());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            contentWidth += getChildAt(i).getMeasuredWidth();
        }
        // Clamped here too, since the content or the view may have shrunk since the last scroll.
        clampScrollOffset();
        int childLeft = getPaddingLeft() - scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each row is top-aligned at its measured height, not centred.
            child.layout(childLeft, getPaddingTop(), childLeft + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            childLeft += child.getMeasuredWidth();
        }
    }

    private void scrollBy(int dx) {
        int oldOffset = scrollOffset;
        scrollOffset += dx;
        clampScrollOffset();
        // At either end the clamp undoes the move, and no layout is requested.
        if (scrollOffset != oldOffset) {
            requestLayout();
        }
    }

    private void clampScrollOffset() {
        // Content 600 wide in a 300 wide view with padding 10 on each side shows 280, so the
        // offset can reach at most 320.
        int maxOffset = Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Rows see their own touches; once a drag passes the touch slop the list takes over.
        return gestureDetector.onTouchEvent(ev) && ev.getAction() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
