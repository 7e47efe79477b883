/*
 * Converts lengths given in pixels of a 1080-pixel-wide design into pixels of the current screen
 * and applies them as padding, margins, text size or line spacing. Every setter goes through
 * scale, so one factor, screen width divided by 1080, applies to all of them.
 */
package com.jalnoren.util;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 按设计稿的像素（宽 1080）换算成屏幕像素后设置到控件上
 */
public class LayoutUtil {

    private static final float DESIGN_WIDTH = 1080.0f;

    /**
     * Multiplying before dividing keeps float precision. On a 720-pixel-wide screen, 30 design
     * pixels become 30 * 720 / 1080 = 20.
     */
    private static float scale(View view, float designPixels) {
        return designPixels * view.getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH;
    }

    public static void setPadding(View view, float left, float top, float right, float bottom) {
        view.setPadding(Math.round(scale(view, left)), Math.round(scale(view, top)),
                Math.round(scale(view, right)), Math.round(scale(view, bottom)));
    }

    public static void setMargins(View view, float left, float top, float right, float bottom) {
        // The layout params must be MarginLayoutParams, or the cast throws. They are set back so
        // the view requests a new layout with the changed margins.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(Math.round(scale(view, left)), Math.round(scale(view, top)),
                Math.round(scale(view, right)), Math.round(scale(view, bottom)));
        view.setLayoutParams(params);
    }

    public static void setTextSize(TextView view, int size) {
        // COMPLEX_UNIT_PX makes the scaled value a raw pixel size, so the system font scale is not
        // applied on top of it.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(view, size));
    }

    public static void setTextSizeAndLineSpacing(TextView view, int size, int lineSpacing) {
        setTextSize(view, size);
        // The spacing is added on top of a 1.0 line multiplier, so only the extra amount scales
        // with the screen.
        view.setLineSpacing(scale(view, lineSpacing), 1.0f);
    }
}
