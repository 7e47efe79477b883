/*
 * Holds one Disposable and a list of AdManagerInterface objects. release calls release on each
 * listed interface in order and then empties the list. The Disposable is only stored and returned
 * here, so disposing of it is up to whoever reads it back.
 */
package com.ralbetec.jalnoren.android.ad.manager;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * AdPresenter 启动的广告管理接口和广告位配置请求，detachView 时一起释放
 */
public class AdManager {

    private Disposable disposable;
    private final List<AdManagerInterface> adManagerInterfaces = new ArrayList<>();

    public Disposable getDisposable() {
        return disposable;
    }

    public void setDisposable(Disposable disposable) {
        this.disposable = disposable;
    }

    public void addAdManagerInterface(AdManagerInterface adManagerInterface) {
        adManagerInterfaces.add(adManagerInterface);
    }

    /**
     * ArrayList.remove matches by equals and removes only the first matching entry.
     */
    public void removeAdManagerInterface(AdManagerInterface adManagerInterface) {
        adManagerInterfaces.remove(adManagerInterface);
    }

    public void release() {
        for (AdManagerInterface adManagerInterface : adManagerInterfaces) {
            adManagerInterface.release();
        }
        adManagerInterfaces.clear();
    }
}
