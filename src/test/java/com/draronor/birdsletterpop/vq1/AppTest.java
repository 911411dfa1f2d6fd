/*
 * Base for the app's Robolectric tests. Before each test it resets the statics the app keeps
 * between screens, empties FileProvider's cache and starts the MockWebServer behind the proxy
 * properties. After each test it clears the properties and stops the server. The dispatcher checks
 * answers first, then maps four endpoint names to JSON files and serves any other path as a file
 * under stubs/server/data, or 404. The helpers advance the paused main looper in small steps with
 * short real sleeps, so background threads can post their results back.
 */
package com.draronor.birdsletterpop.vq1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;


import androidx.core.content.FileProvider;

import com.draronor.birdsletterpop.vq1.activities.MainActivity;
import com.draronor.birdsletterpop.vq1.adsconfig.AdsConfig;
import com.draronor.birdsletterpop.vq1.rest.model.DataModel;
import com.draronor.birdsletterpop.vq1.rest.model.VersionData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Runs the app as it starts on a device: the server is a MockWebServer that the JVM's proxy
 * setting puts behind the code's addresses. It answers from the stand-in server's data
 * (stubs/server/data), or what a test puts in answers under the end of a path.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final MockWebServer server = new MockWebServer();
    protected final Map<String, MockResponse> answers = new HashMap<>();
    protected final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startHost() throws Exception {
        // The editor and the main screen animate without end; frames then run only as the clock
        // is moved on.
        ShadowChoreographer.setPaused(true);
        // Statics keep their values from one test to the next, so each test begins from these
        // values.
        MainActivity.resource = null;
        DataModel.homeAdsData = null;
        DataModel.fullAdData = null;
        AdsConfig.fullAdCount = 1;
        AdsConfig.adTurn = 0;
        AdsConfig.amcounter = 0;
        AdsConfig.blinkAdsCount = 0;
        AdsConfig.isUpdateAvailable = false;
        VersionData.isShownUpdateDialog = false;
        // FileProvider keeps the folders of the first test's app in a static cache.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A request line reads "METHOD target VERSION", and through a proxy the target is
                // the absolute URL, so it is parsed and only its path is kept.
                String path = HttpUrl.get(request.getRequestLine().split(" ")[1]).encodedPath();
                // Keys are matched as path suffixes in HashMap order.
                for (Map.Entry<String, MockResponse> answer : answers.entrySet()) {
                    if (path.endsWith(answer.getKey())) {
                        return answer.getValue();
                    }
                }
                // For example, a path ending "/Frames" reads frames.json, while
                // "/pip/frame301.png" is joined to the folder as
                // stubs/server/data/pip/frame301.png.
                String name = path.endsWith("/HomeAds") ? "home_ads.json" : path.endsWith("/Frames") ? "frames.json"
                        : path.endsWith("/NormalSticker") ? "stickers.json" : path.endsWith("/PipFrames") ? "pip_frames.json" : path;
                File file = new File("stubs/server/data", name);
                try {
                    return file.isFile() ? new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())))
                            : new MockResponse().setResponseCode(404);
                } catch (Exception e) {
                    // A failed read fails the test instead of being sent as an answer.
                    throw new AssertionError(e);
                }
            }
        });
        server.start();
        // These properties route only plain-http URLs through the server.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopHost() throws Exception {
        // Cleared, so the next test's server port takes effect.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    protected static void offline() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network means connectivity checks find no network.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Ten settle rounds follow the create, start and resume that setup runs.
        settle();
        return activity;
    }

    /**
     * Moves the clock on and lets the background threads finish what they were given.
     */
    protected static void settle() {
        // Ten rounds give 500 ms of looper time and at least 100 ms of real time.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            sleep(10);
        }
    }

    protected static void until(BooleanSupplier condition) {
        // At most 300 rounds, which is 6 s of looper time and at least 3 s of real time. The
        // condition is checked once more after the loop, so one met in the last round still
        // passes.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            sleep(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in time");
        }
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // An id missing from the layout makes view null, and the click then fails the test.
        view.performClick();
        settle();
    }

    protected static Intent nextStarted(Activity activity) {
        // Each call removes the intent it returns, so repeated calls walk through the started
        // activities and end with null.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
