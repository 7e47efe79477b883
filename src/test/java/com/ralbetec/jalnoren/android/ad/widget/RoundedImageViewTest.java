/*
 * Builds a RoundedImageView from an attribute set covering scaleType, background and each ad_riv
 * attribute, then checks that the RoundedDrawable wrapping a set bitmap, and the wrapped
 * background, carry those values.
 */
package com.ralbetec.jalnoren.android.ad.widget;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader.TileMode;
import android.widget.ImageView.ScaleType;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.ralbetec.jalnoren.android.ad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoundedImageViewTest {

    @Test
    public void roundsTheImageAsItsXmlAttributesSay() {
        // Robolectric's attribute set builder supplies XML attributes without a layout file; px
        // dimensions are exact, so 10px and 3px compare as 10f and 3f.
        RoundedImageView view = new RoundedImageView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet()
                        .addAttribute(android.R.attr.scaleType, "centerCrop")
                        .addAttribute(android.R.attr.background, "#FF0000FF")
                        .addAttribute(R.attr.ad_riv_corner_radius, "10px")
                        .addAttribute(R.attr.ad_riv_border_width, "3px")
                        .addAttribute(R.attr.ad_riv_border_color, "#FF00FF00")
                        .addAttribute(R.attr.ad_riv_mutate_background, "true")
                        .addAttribute(R.attr.ad_riv_oval, "true")
                        .addAttribute(R.attr.ad_riv_tile_mode, "repeat")
                        .addAttribute(R.attr.ad_riv_tile_mode_y, "mirror")
                        .build());
        // Setting a bitmap makes the view wrap it in a RoundedDrawable, which getDrawable then
        // returns.
        view.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

        RoundedDrawable image = (RoundedDrawable) view.getDrawable();
        assertEquals(ScaleType.CENTER_CROP, image.getScaleType());
        assertEquals(10f, image.getCornerRadius(), 0f);
        assertEquals(3f, image.getBorderWidth(), 0f);
        // The border color attribute #FF00FF00 is opaque green, the same int as Color.GREEN.
        assertEquals(Color.GREEN, image.getBorderColor());
        assertTrue(image.isOval());
        // The x axis takes ad_riv_tile_mode, repeat, while the y axis takes ad_riv_tile_mode_y,
        // mirror.
        assertEquals(TileMode.REPEAT, image.getTileModeX());
        assertEquals(TileMode.MIRROR, image.getTileModeY());
        // ad_riv_mutate_background rounds the background given in XML as well
        RoundedDrawable background = (RoundedDrawable) view.getBackground();
        assertTrue(background.isOval());
        assertEquals(10f, background.getCornerRadius(), 0f);
    }
}
