// Stand-in for the BlurView library (Dimezis): a FrameLayout that draws, behind its children, a blurred copy of the part of the root view it covers.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {

    /** The snapshot is taken at this fraction of the view's size, then blurred and scaled back. */
    private static final int SCALE = 4;

    private ViewGroup rootView;
    private BlurAlgorithm algorithm;
    private Drawable frameClearDrawable;
    private float blurRadius = 16f;
    private boolean blurEnabled = true;
    private boolean snapshotting;

    public BlurView(Context context) {
        super(context);
    }

    /** Blurs what rootView draws under this view, with the given algorithm. */
    public BlurView setupWith(ViewGroup rootView, BlurAlgorithm algorithm) {
        this.rootView = rootView;
        this.algorithm = algorithm;
        setWillNotDraw(false);
        invalidate();
        return this;
    }

    public BlurView setBlurEnabled(boolean enabled) {
        blurEnabled = enabled;
        invalidate();
        return this;
    }

    /** Drawn first in each snapshot, under the root's content. */
    public BlurView setFrameClearDrawable(Drawable drawable) {
        frameClearDrawable = drawable;
        invalidate();
        return this;
    }

    public BlurView setBlurRadius(float radius) {
        blurRadius = radius;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (snapshotting || !blurEnabled || rootView == null || algorithm == null) {
            return;
        }
        int w = Math.max(1, getWidth() / SCALE);
        int h = Math.max(1, getHeight() / SCALE);
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int[] mine = new int[2];
        int[] root = new int[2];
        getLocationInWindow(mine);
        rootView.getLocationInWindow(root);
        Bitmap snapshot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas snapshotCanvas = new Canvas(snapshot);
        snapshotCanvas.scale(1f / SCALE, 1f / SCALE);
        snapshotCanvas.translate(root[0] - mine[0], root[1] - mine[1]);
        if (frameClearDrawable != null) {
            frameClearDrawable.setBounds(0, 0, rootView.getWidth(), rootView.getHeight());
            frameClearDrawable.draw(snapshotCanvas);
        }
        // The root draws this view too: skip it while the snapshot is taken.
        snapshotting = true;
        try {
            rootView.draw(snapshotCanvas);
        } finally {
            snapshotting = false;
        }
        Bitmap blurred = algorithm.blur(snapshot, blurRadius / SCALE);
        canvas.save();
        canvas.scale(SCALE, SCALE);
        canvas.drawBitmap(blurred, 0, 0, null);
        canvas.restore();
    }
}
