/*
 * Shows a web page inside the app, under a toolbar with a back button and a title. onCreate runs a
 * fixed sequence: it loads the layout, initView binds the fields, initBar colors the toolbar and
 * reads the "url" and "title" extras, then initWebView applies settings and loads url, so the load
 * depends on initBar having run. Page progress drives a progress bar, and links that do not start
 * with "http" leave the WebView as ACTION_VIEW intents. The WebView is paused and resumed with the
 * activity and is detached and destroyed in onDestroy.
 */
package com.ralbetec.jalnoren.android.ad;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralbetec.jalnoren.android.ad.base.BbAd;

public class WebViewActivity extends AppCompatActivity {

    private Toolbar       toolbar;         // 标题Bar
    private ImageView     back_button;     // 返回按钮
    private TextView      titleView;       // 标题
    private WebView       webView;         // Web页面
    private ProgressBar   progressBar;     // 进度条
    private String        title;           // 标题
    /**
     * Stays null when the intent carries no extras at all; a missing "url" key alone gives an
     * empty string.
     */
    private String        url;             // 地址

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*设置沉浸式状态栏*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A translucent status bar lets content draw beneath it; setFitsSystemWindows on the
            // toolbar in initBar pads the toolbar so it is not covered.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // 加载布局
        setContentView(R.layout.ad_activity_webview);
        // 初始化UI
        initView();
        // 设置标题栏
        initBar();
        // 初始化Web视图
        initWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            // pauseTimers and resumeTimers act on JavaScript timers for all WebViews in the
            // process, not just this one, so leaving this screen stops them app-wide until
            // onResume.
            webView.resumeTimers();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so the slide animations replace the default exit
        // transition; the back button goes through here too.
        overridePendingTransition(R.anim.pull_right_in, R.anim.pull_right_out);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The view is removed from its parent before destroy so it is destroyed while
            // detached. Setting the field to null makes the null checks in onPause and onResume
            // skip it.
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    private void initView() {
        // These ids must exist in ad_activity_webview; otherwise the fields are null and initBar
        // or initWebView throws.
        toolbar = findViewById(R.id.ad_tb);
        back_button = findViewById(R.id.ad_iv_back);
        titleView = findViewById(R.id.ad_tv_title);
        webView = findViewById(R.id.ad_web_view);
        progressBar = findViewById(R.id.ad_pb_state);
    }

    private void initBar() {
        // The empty title hides the action bar's own title; titleView shows the page title
        // instead.
        toolbar.setTitle("");// 去除标题
        // 设置颜色
        BbAd.Builder.getDefault();
        // The color is read from BbAd.Builder after getDefault() is called, in this order.
        String toolBarColor = BbAd.Builder.getToolBarColor();
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on text it cannot parse, which would stop onCreate.
        toolbar.setBackgroundColor(Color.parseColor(toolBarColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toolbar.setFitsSystemWindows(true);
        }
        setSupportActionBar(toolbar);
        // 获取标题和url
        if (getIntent().getExtras() != null) {
            // Each extra is read twice, and null is mapped to "" so later code gets a string.
            url = getIntent().getExtras().getString("url") == null ? "" : getIntent().getExtras().getString("url");
            title = getIntent().getExtras().getString("title") == null ? "" : getIntent().getExtras().getString("title");
            titleView.setText(title);
        }
        // 添加事件
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initWebView() {
        // 1.配置WebSetting
        configureWebView();
        // 2.加载链接
        webView.loadUrl(url);
    }

    private void configureWebView() {
        // 使用默认缓存策略
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        //以下两行代码能使网页自适应手机屏幕：
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // 3.开启JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Pages loaded from file URLs may not read other file URLs or content from any other
        // origin.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // 4.不阻止网络图片加载
        webView.getSettings().setBlockNetworkImage(false);
        // 5.允许存储
        webView.getSettings().setDomStorageEnabled(true);//开启 DOM storage API 功能
        // 6.设置滚动条
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
        // 7.设置Web客户端
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new InnerWebViewClient());
    }

    private class InnerWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            // 非http链接交给外部应用处理
            String requestUrl = request.getUrl() == null ? url : request.getUrl().toString();
            // The "http" prefix also matches "https", so both load inside the WebView; returning
            // false lets the WebView handle the link itself.
            if (requestUrl.startsWith("http") || requestUrl.startsWith("https")) {
                return false;
            } else {
                try {
                    // Any other scheme, for example "tel:123", becomes an ACTION_VIEW intent.
                    // BROWSABLE limits it to activities that accept links from a browser, and
                    // clearing the component and selector leaves resolution to action, category
                    // and data alone. Failures such as no matching activity are printed and
                    // dropped, and true is returned either way so the WebView never tries the URL
                    // itself.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestUrl));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    startActivity(intent);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return true;
            }
        }
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (progressBar != null) {
                // newProgress runs from 0 to 100. At 100 the bar is set to GONE, and nothing here
                // makes it visible again, so later navigations in this activity show no bar.
                progressBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

}
