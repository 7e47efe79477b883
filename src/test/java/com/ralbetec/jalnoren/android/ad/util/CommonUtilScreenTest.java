/*
 * Switches Robolectric's qualifiers between portrait and landscape and compares CommonUtil's
 * orientation check and its current screen width and height with the raw DisplayMetrics.
 */
package com.ralbetec.jalnoren.android.ad.util;

import static org.junit.Assert.*;

import android.app.Application;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilScreenTest {

    @Test
    public void screenSizeIsGivenInPortraitTermsInEitherOrientation() {
        Application app = RuntimeEnvironment.getApplication();
        // setQualifiers reconfigures the running application, so metrics read afterwards reflect
        // the new orientation.
        RuntimeEnvironment.setQualifiers("port");
        assertFalse(CommonUtil.isOrientationLandscape(app));
        DisplayMetrics metrics = CommonUtil.getDisplayMetrics(app);
        // In portrait the reported width and height are the metrics unchanged, and the width is
        // the shorter side.
        assertEquals(metrics.widthPixels, CommonUtil.getCurrentScreenWidth(app));
        assertEquals(metrics.heightPixels, CommonUtil.getCurrentScreenHeight(app));
        assertTrue(metrics.widthPixels < metrics.heightPixels);

        RuntimeEnvironment.setQualifiers("land");
        assertTrue(CommonUtil.isOrientationLandscape(app));
        metrics = CommonUtil.getDisplayMetrics(app);
        // The raw landscape metrics have the long side as width, which the swap below reverses.
        assertTrue(metrics.widthPixels > metrics.heightPixels);
        // as written, landscape swaps the metrics back: the short side is reported as the width
        assertEquals(metrics.heightPixels, CommonUtil.getCurrentScreenWidth(app));
        assertEquals(metrics.widthPixels, CommonUtil.getCurrentScreenHeight(app));
    }
}
