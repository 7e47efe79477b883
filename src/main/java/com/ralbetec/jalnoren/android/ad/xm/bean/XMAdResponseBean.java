/*
 * Mirrors the JSON reply of the XM getAds call for Gson, which fills the private fields by name
 * because there are no setters. The reply holds an error code and a list of ads; each ad carries a
 * logo and text plus groups that each describe one creative with its title, texts, image and icon
 * URLs, click target and notice URL lists.
 */
package com.ralbetec.jalnoren.android.ad.xm.bean;

import java.util.List;

/**
 * XM getAds 的响应；creativeType 1 文字、2 图片、3 图标，interactionType 1 网页、2 下载
 */
public class XMAdResponseBean {

    /**
     * Stays 0 if the reply has no errorCode key, because Gson leaves absent primitives at their
     * default.
     */
    private int errorCode;
    /**
     * Null, not empty, when the reply has no ads key; the getter returns it as is.
     */
    private List<AdsBean> ads;

    public int getErrorCode() {
        return errorCode;
    }

    public List<AdsBean> getAds() {
        return ads;
    }

    public static class AdsBean {

        private String adlogo;
        private String adtext;
        /**
         * Like every list in these beans, null when its key is missing.
         */
        private List<MetaGroupBean> metaGroup;

        public String getAdlogo() {
            return adlogo;
        }

        public String getAdtext() {
            return adtext;
        }

        public List<MetaGroupBean> getMetaGroup() {
            return metaGroup;
        }

        public static class MetaGroupBean {

            private int creativeType;
            private String adTitle;
            private List<String> descs;
            private List<String> imageUrl;
            private List<String> iconUrls;
            private int interactionType;
            private String clickUrl;
            private String brandName;
            private List<String> winNoticeUrls;
            private List<String> winCNoticeUrls;

            public int getCreativeType() {
                return creativeType;
            }

            public String getAdTitle() {
                return adTitle;
            }

            public List<String> getDescs() {
                return descs;
            }

            public List<String> getImageUrl() {
                return imageUrl;
            }

            public List<String> getIconUrls() {
                return iconUrls;
            }

            public int getInteractionType() {
                return interactionType;
            }

            public String getClickUrl() {
                return clickUrl;
            }

            public String getBrandName() {
                return brandName;
            }

            public List<String> getWinNoticeUrls() {
                return winNoticeUrls;
            }

            public List<String> getWinCNoticeUrls() {
                return winCNoticeUrls;
            }
        }
    }
}
