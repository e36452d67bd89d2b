package com.evtalor.ezywatermarklite.newdesign.CommonClass;

import android.graphics.Rect;
import android.view.View;

/**
 * Tells the listener when the soft keyboard opens or closes over a root view. The keyboard
 * counts as open while the visible frame leaves more than 15% of the root view's height
 * uncovered at the bottom.
 */
public class KeyBoardUtils {

    public interface KeyBoardListener {
        void onKeyBoardOpen();

        void onKeyBoardClosed();
    }

    private static KeyBoardListener keyBoardListener;
    private static boolean isKeyBoardOpen = false;

    public static void setKeyBoardListener(KeyBoardListener listener) {
        keyBoardListener = listener;
    }

    /**
     * Watches root's layouts and calls the listener set by setKeyBoardListener on each change.
     */
    public static void assignKeyBoardListener(final View root) {
        isKeyBoardOpen = false;
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int screenHeight = root.getRootView().getHeight();
            int keypadHeight = screenHeight - visible.bottom;
            boolean open = keypadHeight > screenHeight * 0.15;
            if (open != isKeyBoardOpen) {
                isKeyBoardOpen = open;
                if (keyBoardListener != null) {
                    if (open)
                        keyBoardListener.onKeyBoardOpen();
                    else
                        keyBoardListener.onKeyBoardClosed();
                }
            }
        });
    }
}
