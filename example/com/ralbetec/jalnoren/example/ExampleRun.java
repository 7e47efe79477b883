/*
 * Drives ExampleActivity under Robolectric against a local AdServerStub built on the stubs
 * directory. It points the ad server base URL at the stub's port and adds an HttpClient
 * interceptor that turns each request's scheme into http. It also routes http traffic through the
 * stub as a proxy using system properties. It then pumps the main looper until both containers
 * hold views and the stub has counted a show, or until 20 seconds pass, and prints what each
 * container and list row displays. The finally block clears the proxy properties and stops the
 * stub even when the run fails.
 */
package com.ralbetec.jalnoren.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbetec.jalnoren.core.network.HttpClient;
import com.ralbetec.jalnoren.core.network.RetrofitClient;
import com.ralbetec.jalnoren.stub.AdServerStub;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the example under Robolectric against the stand-in servers: `mvn -B -Pexample test`.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        AdServerStub stub = new AdServerStub(Paths.get("stubs"));
        // The trailing slash matters because relative paths such as ad/getAllAdConfig in
        // AdCountRequest resolve against this base.
        RetrofitClient.getInstance().setBaseUrl("http://127.0.0.1:" + stub.port() + "/");
        // XM is asked over https; the stand-in takes its requests as plain HTTP through the proxy
        HttpClient.getInstance().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().scheme("http").build()).build()));
        // With these set, http requests addressed to other hosts, including the ones rewritten to
        // http above, are sent to the stub's port as a proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.port()));
        try {
            // setup() runs create, start, resume and visible, so onCreate has already started the
            // config request when this returns.
            ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
            ExampleActivity activity = controller.get();
            // The deadline is 20 s from now. The loop ends sooner once the banner and the splash
            // each hold a child view and the stub has recorded at least one show.
            long end = System.currentTimeMillis() + 20_000;
            while ((activity.banner.getChildCount() == 0 || activity.splash.getChildCount() == 0 || stub.xmShows.get() == 0)
                    && System.currentTimeMillis() < end) {
                // Idling the main looper runs whatever has been posted to it, such as view
                // updates. The 20 ms sleep lets work on other threads progress between passes.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            print("banner", activity.banner);
            print("splash", activity.splash);
            // No window lays the list out here, so it is measured at exactly 480 wide and at most
            // 800 high and then laid out in that box; the RecyclerView only creates row children
            // during layout.
            activity.list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            activity.list.layout(0, 0, 480, 800);
            for (int i = 0; i < activity.list.getChildCount(); i++) {
                print("list row " + i, activity.list.getChildAt(i));
            }
            System.out.println("stand-in counted: XM shows " + stub.xmShows.get() + ", XM clicks " + stub.xmClicks.get());
            // Driving the rest of the lifecycle reaches onDestroy, which detaches the presenter.
            controller.pause().stop().destroy();
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            stub.stop();
        }
    }

    /** Prints the shown texts and images of a container. */
    private static void print(String name, View view) {
        StringBuilder shown = new StringBuilder();
        collect(view, shown);
        System.out.println(name + " shows:" + shown);
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped together with its whole
     * subtree. A TextView with text adds that text in brackets, an ImageView with a drawable adds
     * [image], and a ViewGroup recurses into its children in order. For example, a container
     * holding an ImageView with a loaded drawable and a TextView reading Ad yields " [image]
     * [Ad]".
     */
    private static void collect(View view, StringBuilder shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            shown.append(" [image]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
