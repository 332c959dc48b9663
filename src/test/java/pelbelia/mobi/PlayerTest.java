/*
 * Exercises the floating video player. Setup starts the app, waits for the top-chart list to fill
 * and taps its third row. It then runs the service start that tap requested, so every test begins
 * with a queue already playing in a PlayerViewWindow. Notification actions go through
 * VideoFloatIntentReceiver, and deliver feeds the service intents it starts back into the same
 * controller. Assertions read the shared VideoDataMng queue, the WebView's last loaded URL or
 * script, the window's flags and the foreground notification.
 */
package pelbelia.mobi;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvilix.youtubeapi.manager.VideoDataMng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Map;

import pelbelia.mobi.dataMng.TotalDataManager;
import pelbelia.mobi.youtube.playerservice.FloatVideoService;
import pelbelia.mobi.youtube.playerservice.VideoFloatIntentReceiver;
import pelbelia.mobi.youtube.view.PlayerViewWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Application context used to build action intents, which are the package name plus an action
     * suffix.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private ServiceController<FloatVideoService> service;
    private PlayerViewWindow window;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        activity = TestHost.startApp();
        // Fourteen rows are awaited so row 2 exists. Tapping it only records a service start,
        // because Robolectric does not run started services by itself; the next lines pick up that
        // intent and create the service.
        ListView topChart = YoutubeTest.waitForRows(activity.findViewById(R.id.view_pager), 14);
        topChart.getAdapter().getView(2, null, topChart).findViewById(R.id.layout_root).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(FloatVideoService.class, play).create().startCommand(0, 1);
        TestHost.idle();
        // The window and its WebView are looked up once here and reused by every test.
        window = playerWindow();
        webView = (WebView) window.findViewById(R.id.web_view);
    }

    /**
     * Scans the views held by the shadowed window manager for an attached player window. A removed
     * window is no longer attached, so null means the player has been closed.
     */
    private PlayerViewWindow playerWindow() {
        WindowManager windowManager = (WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof PlayerViewWindow && view.isAttachedToWindow()) {
                return (PlayerViewWindow) view;
            }
        }
        return null;
    }

    // The host's part: runs on the service what was started for it
    private void deliver() {
        Intent intent;
        // Drains every pending started-service intent, in order, into the one existing controller.
        // Chained starts therefore reach the running service instance instead of creating a new
        // one.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 2);
        }
        TestHost.idle();
    }

    private void press(String action) {
        // Simulates a notification button by calling the receiver directly with the prefixed
        // action, then delivers whatever service starts it made.
        new VideoFloatIntentReceiver().onReceive(app, new Intent(app.getPackageName() + action));
        deliver();
    }

    private String currentId() {
        // Id of the track the shared queue marks as current; checked against the WebView URL to
        // show the player loaded that track.
        return VideoDataMng.getInstance().getCurrentTrackObject().getId();
    }

    @Test
    public void aStartedListPlaysInTheWindowWithItsNotification() throws Exception {
        assertEquals("City Lights (Official Video)", VideoDataMng.getInstance().getCurrentTrackObject().getTitle());
        // The queue starts at the tapped top-chart row, and the embed URL for its id carries
        // autoplay and inline-play parameters.
        assertEquals("https://www.youtube.com/embed/Hx4jK7lMn6E?autoplay=1&playsinline=1", shadowOf(webView).getLastLoadedUrl());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("City Lights (Official Video)", notification.tickerText.toString());
        assertTrue(window.isPlaying());
    }

    @Test
    public void nextPreviousAndToggleFromTheNotificationMoveTheQueueAndThePlayer() throws Exception {
        // Playback began at top-chart index 2, so NEXT moves to index 3, which is why queue item 3
        // is expected to be selected below.
        press(".action.NEXT");
        assertEquals("Broken Strings (Official Video)", shadowOf(service.get()).getLastForegroundNotification().tickerText.toString());
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains(currentId()));
        press(".action.ACTION_SHOW_FULL");
        assertFalse(window.isMinimizePlayer());
        ListView queue = (ListView) window.findViewById(R.id.list_tracks);
        assertTrue(((com.galvilix.youtubeapi.object.YoutubeObject) queue.getAdapter().getItem(3)).isSelected());
        // Two PREVIOUS presses go from index 3 to index 1, so index 2 must no longer be marked
        // selected.
        press(".action.PREVIOUS");
        press(".action.PREVIOUS");
        assertEquals("Bailando Contigo (Official Video)", VideoDataMng.getInstance().getCurrentTrackObject().getTitle());
        assertFalse(((com.galvilix.youtubeapi.object.YoutubeObject) queue.getAdapter().getItem(2)).isSelected());
        // Tapping a queue row plays it directly, without going through the receiver or the
        // service.
        queue.getAdapter().getView(4, null, queue).findViewById(R.id.layout_root).performClick();
        assertEquals("Block Party (Official Video)", VideoDataMng.getInstance().getCurrentTrackObject().getTitle());
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains(currentId()));
        queue.getAdapter().getView(4, null, queue).findViewById(R.id.img_menu).performClick();
        assertEquals("Add to playlist", ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getTitle().toString());

        // TOGGLE pauses through JavaScript containing "pause" and changes the play button's icon
        // text; a second TOGGLE resumes playback.
        press(".action.ACTION_TOGGLE");
        assertFalse(window.isPlaying());
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("pause"));
        assertEquals("\uf3aa", ((TextView) window.findViewById(R.id.btn_play)).getText().toString());
        press(".action.ACTION_TOGGLE");
        assertTrue(window.isPlaying());

        // Screen-off and screen-on intents go straight to the service, pausing and resuming
        // playback; the start ids 3 to 5 only need to keep increasing.
        service.withIntent(new Intent(app.getPackageName() + ".action.ACTION_SCREEN_OFF")).startCommand(0, 3);
        assertFalse(window.isPlaying());
        service.withIntent(new Intent(app.getPackageName() + ".action.ACTION_SCREEN_ON")).startCommand(0, 4);
        assertTrue(window.isPlaying());
        service.withIntent(new Intent(app.getPackageName() + ".action.ACTION_THUMB")).startCommand(0, 5);
        assertTrue(window.isMinimizePlayer());
    }

    /**
     * Sends one down, move and up sequence to the thumbnail's touch view, all with the same
     * timestamp, moving the pointer vertically from y=10 by dy pixels.
     */
    private void drag(float dy) {
        View touch = window.getImgTouchTotal();
        long now = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
        TestHost.idle();
    }

    @Test
    public void lockKeepsTheThumbnailInPlaceAndDroppingItOnTheCloseAreaStops() throws Exception {
        // With the lock on, a 100-pixel drag must leave the window's y unchanged. Once unlocked,
        // the same drag moves it by exactly 100, e.g. a y of 50 becomes 150.
        int y = ((WindowManager.LayoutParams) window.getLayoutParams()).y;
        window.findViewById(R.id.btn_lock).performClick();
        deliver();
        drag(100);
        assertEquals(y, ((WindowManager.LayoutParams) window.getLayoutParams()).y);
        window.findViewById(R.id.btn_lock).performClick();
        deliver();
        drag(100);
        assertEquals(y + 100, ((WindowManager.LayoutParams) window.getLayoutParams()).y);

        // A 5000-pixel drag carries the thumbnail far past the bottom, onto the close area. This
        // removes the window, clears the queue and stops the service.
        drag(5000);
        assertNull(playerWindow());
        assertNull(VideoDataMng.getInstance().getListPlayingTrackObjects());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void stopFromTheNotificationRemovesTheWindowsAndResetsTheQueue() {
        press(".action.STOP");
        // STOP must leave the activity's manager as the live singleton instead of tearing it down.
        assertSame(activity.mTotalMng, TotalDataManager.getInstance());
        assertNull(playerWindow());
        assertNull(VideoDataMng.getInstance().getListPlayingTrackObjects());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aPlayerErrorIsToldByMainActivity() {
        // Feeds the WebView client a main-frame load error for the current URL. The anonymous
        // request answers only the request's own getters, and the error argument is null.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(shadowOf(webView).getLastLoadedUrl());
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        }, null);
        TestHost.idle();
        assertEquals("This video can't be played", ShadowToast.getTextOfLatestToast());
        assertNull(playerWindow());
    }

    @Test
    public void aMediaButtonWithNothingQueuedStopsThePlayer() {
        press(".action.STOP");
        assertNull(VideoDataMng.getInstance().getListPlayingTrackObjects());
        // With the queue cleared, a media button makes the receiver start the service with the
        // STOP action rather than resume playback.
        new VideoFloatIntentReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON));
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(app.getPackageName() + ".action.STOP", stop.getAction());
    }
}
