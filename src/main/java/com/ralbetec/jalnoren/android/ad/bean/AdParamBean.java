/*
 * Carries the parameters for one ad load: target container, size, count, fill configuration, image
 * resources and load state. The nested Builder collects values through chained setters, and
 * build() copies every one of its twelve fields into a new bean. A second constructor sets only
 * placeId, isLoadFailed and showTime. After construction the bean stays mutable through its
 * setters.
 */
package com.ralbetec.jalnoren.android.ad.bean;

import android.view.ViewGroup;

public class AdParamBean {

    private String appName;                     // APP名称
    private int placeId;                        // 广告位ID
    /**
     * A live reference to the container view, held for as long as the bean is.
     */
    private ViewGroup adContainerView;          // 加载View
    private int width;                          // 广告位宽度
    private int height;                         // 广告位高度
    private int count;                          // 广告数量
    private AdFillBean adFillBean;              // 广告填充配置
    private String backgroundResource;          // 背景图片
    private String buttonResource;              // 按钮图片
    private boolean isNeedChangePlatform;       // 是否需要切换平台
    private boolean isLoadFailed;               // 是否加载失败
    private int showTime;                       // 展示时间

    /**
     * Copies each Builder field. Later changes to the Builder do not reach this bean, but the
     * container and AdFillBean objects are shared by reference, not copied.
     */
    public AdParamBean(Builder builder) {
        this.appName = builder.appName;
        this.placeId = builder.placeId;
        this.adContainerView = builder.adContainerView;
        this.width = builder.width;
        this.height = builder.height;
        this.count = builder.count;
        this.adFillBean = builder.adFillBean;
        this.backgroundResource = builder.backgroundResource;
        this.buttonResource = builder.buttonResource;
        this.isNeedChangePlatform = builder.isNeedChangePlatform;
        this.isLoadFailed = builder.isLoadFailed;
        this.showTime = builder.showTime;
    }

    /**
     * Every other field keeps its default, so for example getAdContainerView returns null and
     * getCount returns 0.
     */
    public AdParamBean(int placeId, boolean isLoadFailed, int showTime) {
        this.placeId = placeId;
        this.isLoadFailed = isLoadFailed;
        this.showTime = showTime;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getPlaceId() {
        return placeId;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    public ViewGroup getAdContainerView() {
        return adContainerView;
    }

    public void setAdContainerView(ViewGroup adContainerView) {
        this.adContainerView = adContainerView;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public AdFillBean getAdFillBean() {
        return adFillBean;
    }

    public void setAdFillBean(AdFillBean adFillBean) {
        this.adFillBean = adFillBean;
    }

    public String getBackgroundResource() {
        return backgroundResource;
    }

    public void setBackgroundResource(String backgroundResource) {
        this.backgroundResource = backgroundResource;
    }

    public String getButtonResource() {
        return buttonResource;
    }

    public void setButtonResource(String buttonResource) {
        this.buttonResource = buttonResource;
    }

    public boolean isNeedChangePlatform() {
        return isNeedChangePlatform;
    }

    /**
     * The setters drop the "is" prefix: setNeedChangePlatform pairs with isNeedChangePlatform()
     * and setLoadFailed with isLoadFailed().
     */
    public void setNeedChangePlatform(boolean needChangePlatform) {
        isNeedChangePlatform = needChangePlatform;
    }

    public boolean isLoadFailed() {
        return isLoadFailed;
    }

    public void setLoadFailed(boolean loadFailed) {
        isLoadFailed = loadFailed;
    }

    public int getShowTime() {
        return showTime;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public static class Builder {

        private String appName;
        private int placeId;
        private ViewGroup adContainerView;
        private int width;
        private int height;
        private int count;
        private AdFillBean adFillBean;
        private String backgroundResource;
        private String buttonResource;
        private boolean isNeedChangePlatform;
        private boolean isLoadFailed;
        private int showTime;

        /**
         * No field is required; build() on a fresh Builder gives placeId 0, null strings and false
         * flags.
         */
        public Builder() {

        }

        /**
         * Each setter returns the Builder, so a request reads as one chain, e.g. new
         * Builder().setPlaceId(3).setCount(1).build().
         */
        public AdParamBean.Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public AdParamBean.Builder setPlaceId(int placeId) {
            this.placeId = placeId;
            return this;
        }

        public AdParamBean.Builder setAdContainerView(ViewGroup adContainerView) {
            this.adContainerView = adContainerView;
            return this;
        }

        public AdParamBean.Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public AdParamBean.Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public AdParamBean.Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public AdParamBean.Builder setAdFillBean(AdFillBean adFillBean) {
            this.adFillBean = adFillBean;
            return this;
        }

        public AdParamBean.Builder setBackgroundResource(String backgroundResource) {
            this.backgroundResource = backgroundResource;
            return this;
        }

        public AdParamBean.Builder setButtonResource(String buttonResource) {
            this.buttonResource = buttonResource;
            return this;
        }

        public AdParamBean.Builder setNeedChangePlatform(boolean needChangePlatform) {
            this.isNeedChangePlatform = needChangePlatform;
            return this;
        }

        public AdParamBean.Builder setLoadFailed(boolean loadFailed) {
            this.isLoadFailed = loadFailed;
            return this;
        }

        public AdParamBean.Builder setShowTime(int showTime) {
            this.showTime = showTime;
            return this;
        }

        /**
         * Can be called repeatedly; each call returns a new, separate bean built from the current
         * values.
         */
        public AdParamBean build() {
            return new AdParamBean(this);
        }

    }
}
