/*
 * Holds ad SDK settings in a builder that callers reach through one lazily created shared
 * instance. The toolbar color is static, so setting it through any Builder changes it for every
 * reader, while the two tt-prefixed fields belong to each instance.
 */
package com.ralbetec.jalnoren.android.ad.base;

/**
 * 广告SDK的设置
 */
public class BbAd {

    public static class Builder {

        private static Builder defaultBuilder;
        private static String toolBarColor = "#3F51B5";

        private String ttAppId;
        private String ttAppName;

        public static Builder getDefault() {
            // The null check is repeated under the lock so that two threads racing past the first
            // check still create only one Builder.
            if (defaultBuilder == null) {
                synchronized (Builder.class) {
                    if (defaultBuilder == null) {
                        defaultBuilder = new Builder();
                    }
                }
            }
            return defaultBuilder;
        }

        /**
         * WebViewActivity 标题栏的颜色，Color.parseColor 可读的字符串
         */
        public static String getToolBarColor() {
            return toolBarColor;
        }

        /**
         * This instance method writes a static field, so the value is shared by all Builders and
         * read back through getToolBarColor; it returns this for chaining.
         */
        public Builder setToolBarColor(String toolBarColor) {
            Builder.toolBarColor = toolBarColor;
            return this;
        }

        public Builder setTtAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }

        public Builder setTtAppName(String ttAppName) {
            this.ttAppName = ttAppName;
            return this;
        }
    }
}
