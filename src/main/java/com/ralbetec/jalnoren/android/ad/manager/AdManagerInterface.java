/*
 * Declares an ad manager's lifecycle: init with a context, the AdContract it reports to and its ad
 * parameters, then pause, resume, close and release.
 */
package com.ralbetec.jalnoren.android.ad.manager;

import android.content.Context;
import android.support.annotation.Keep;

import com.ralbetec.jalnoren.android.ad.bean.AdParamBean;
import com.ralbetec.jalnoren.android.ad.mvp.AdContract;

@Keep
public interface AdManagerInterface {

    void init(Context context, AdContract adContract, AdParamBean adParamBean);

    void pause();

    void resume();

    void close();

    void release();

}
