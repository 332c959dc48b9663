/*
 * Shared setup for the Robolectric tests. The first setUp starts a YoutubeProxyServer over the
 * stubs directory and publishes its proxy prefix and theme list URL as the youtube.proxy and
 * temas.url system properties. Every setUp mounts external storage and clears the data singletons
 * and the image loader, so each test begins without state from the last one. startApp launches
 * through the splash as the app itself does, and idle and waitFor drive the main looper.
 */
package pelbelia.mobi;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvilix.youtubeapi.manager.VideoDataMng;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import pelbelia.mobi.dataMng.TotalDataManager;
import stubs.proxy.YoutubeProxyServer;

import static org.robolectric.Shadows.shadowOf;

// The host's part under Robolectric: the stand-in backend on loopback, mounted storage, a fresh app per test
public class TestHost {

    /**
     * Static, so one server serves every test in the JVM.
     */
    public static YoutubeProxyServer server;
    private static int port;

    public static void setUp() throws Exception {
        // Only the first call starts the server; later tests reuse it and the properties already
        // set.
        if (server == null) {
            startStandIn();
            System.setProperty("youtube.proxy", server.getProxyPrefix());
            System.setProperty("temas.url", server.getTemasUrl());
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Resetting the managers here keeps queues, playlists and favorites from leaking between
        // tests.
        TotalDataManager.getInstance().onDestroy();
        VideoDataMng.getInstance().onResetData();
        // Destroyed only when initialised, so the next app start can initialise it again.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    public static void startStandIn() throws Exception {
        // On the first call port is 0; afterwards it holds the bound port, read back from the
        // prefix. The greedy pattern keeps the digits after the last colon that is followed by a
        // slash, e.g. ":41234/" gives 41234.
        server = new YoutubeProxyServer(port, new File("stubs"));
        port = Integer.parseInt(server.getProxyPrefix().replaceAll(".*:(\\d+)/.*", "$1"));
    }

    // The launcher: SplashActivity, then the MainActivity it starts
    public static MainActivity startApp() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash's only job here is to supply the intent that opens MainActivity, including
        // any extras it sets.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        // Runs every task already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Lets background work and the main looper run until the condition holds
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times with 20 ms sleeps, about 10 seconds plus idling time, before
        // failing with "timed out".
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    public static void waitForVisible(final View view) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        });
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view hides its whole subtree, so children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Icon views are TextViews too; they are excluded so only readable labels are returned.
        if (view instanceof TextView && !(view instanceof pelbelia.mobi.view.MaterialDesignIconView)) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
