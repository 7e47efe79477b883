/*
 * Stand-in for the GDT native-express interstitial manager. GDT is a third-party ad network whose
 * SDK no registry serves, so this class is on the test and example class path only, never in the
 * library: init answers that the network has no ad for the place; the rest does nothing.
 */
package com.ralbetec.jalnoren.android.ad.gdt;

import android.content.Context;

import com.ralbetec.jalnoren.android.ad.bean.AdParamBean;
import com.ralbetec.jalnoren.android.ad.manager.AdManagerInterface;
import com.ralbetec.jalnoren.android.ad.mvp.AdContract;

public class GdtNativeExpressInterstitialManager implements AdManagerInterface {

    @Override
    public void init(Context context, AdContract adContract, AdParamBean adParamBean) {
        adContract.onAdFailed(adParamBean.getPlaceId());
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void close() {
    }

    @Override
    public void release() {
    }
}
