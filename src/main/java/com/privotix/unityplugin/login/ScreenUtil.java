/*
 * Caches the real display size in two static fields, sorted so that the width is the longer side.
 * The Activity getters always measure again. The no-argument getters measure through the current
 * activity only while the cache is zero, and onLayoutChange sets it back to zero.
 * getHorizontalSize and getVerticalSize scale design units by the cached size, and setViewSize
 * writes pixel sizes into a view's layout params.
 */
package com.privotix.unityplugin.login;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.privotix.unityplugin.ActivityInstanceManager;

/**
 * Screen sizes in pixels, always as a landscape screen (the game runs in sensor landscape), and
 * design units scaled to pixels. The login screens are designed on a 1136x640 canvas, so on a
 * 1280-pixel-high screen getVerticalSize(13) gives 26.
 */
public class ScreenUtil {
    private static final float DESIGN_WIDTH = 1136f;
    private static final float DESIGN_HEIGHT = 640f;

    private static int screenWidth = 0;
    private static int screenHeight = 0;

    /**
     * Forgets the measured size, so the next getter measures the screen again.
     */
    public static void onLayoutChange() {
        screenWidth = 0;
        screenHeight = 0;
    }

    private static void measure(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics gives the full display including system bars, not just the app window's
        // area.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // Sorting the sides gives landscape values even for a display reported as portrait:
        // 1080x2340 becomes width 2340 and height 1080.
        screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
        screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getScreenWidth(Activity activity) {
        measure(activity);
        return screenWidth;
    }

    public static int getScreenHeight(Activity activity) {
        measure(activity);
        return screenHeight;
    }

    /**
     * The last measured width, or that of the current activity when nothing is measured.
     */
    public static int getScreenWidth() {
        // Zero means unmeasured, so this measures only on the first call or after onLayoutChange.
        if (screenWidth == 0) {
            measure(ActivityInstanceManager.GetCurrentActivity());
        }
        return screenWidth;
    }

    public static int getScreenHeight() {
        if (screenHeight == 0) {
            measure(ActivityInstanceManager.GetCurrentActivity());
        }
        return screenHeight;
    }

    public static int getHorizontalSize(int size) {
        // The result is truncated. On a 2340-wide screen, 100 units gives 100*2340/1136 = 205.98,
        // which becomes 205.
        return (int) (size * getScreenWidth() / DESIGN_WIDTH);
    }

    public static int getVerticalSize(int size) {
        return (int) (size * getScreenHeight() / DESIGN_HEIGHT);
    }

    public static void setViewSize(View view, int width, int height) {
        // The view must already have layout params, such as those it got by being inflated against
        // a parent; width and height are in pixels.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Tablets and the unfolded screens of foldables: 600dp or more on the short side.
     */
    public static boolean isFoldScreenOrPad(Activity activity) {
        // smallestScreenWidthDp is the short side in dp and does not change with orientation.
        return activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
