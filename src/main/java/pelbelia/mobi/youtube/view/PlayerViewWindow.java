/*
 * Drives a floating video player that loads each track's YouTube embed URL in a WebView with
 * autoplay, and plays or pauses by running a small script on the page's video element. Track order
 * comes from the shared VideoDataMng: playVideo loads a track and rebuilds or refreshes the queue
 * list, while next and previous ask the manager which track comes next. updateLayout applies three
 * layouts derived from isMinimizePlayer and isFullScreen. Events go to an OnWindowPlayerListener,
 * and the play and lock buttons send actions to FloatVideoService.
 */
package pelbelia.mobi.youtube.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvilix.youtubeapi.manager.VideoDataMng;
import com.galvilix.youtubeapi.object.YoutubeObject;

import pelbelia.mobi.MainActivity;
import pelbelia.mobi.R;
import pelbelia.mobi.adapter.PlayerTrackAdapter;
import pelbelia.mobi.dataMng.TotalDataManager;
import pelbelia.mobi.youtube.playerservice.FloatVideoService;
import pelbelia.mobi.youtube.playerservice.IVideoFloatConstant;

// The floating player: the video's YouTube embed page in a WebView; in the full window, the controls and the queue
public class PlayerViewWindow extends FrameLayout implements IVideoFloatConstant, View.OnClickListener {

    public static final String TAG = PlayerViewWindow.class.getSimpleName();
    public static final String URL_EMBED = "https://www.youtube.com/embed/";
    /**
     * Format string for togglePlaying: %1$s becomes play or pause, and the if skips pages that
     * have no video element yet.
     */
    private static final String SCRIPT_VIDEO = "var v = document.querySelector('video'); if (v) { v.%1$s(); }";

    /**
     * Set through setOnWindowPlayerListener; the window reports layout changes, new tracks and
     * page errors through it.
     */
    public interface OnWindowPlayerListener {
        void onThumbnailVideo();

        void onFullScreenVideo(boolean isFullScreen);

        void onViewFullMode();

        void onShowNotification();

        void onErrorVideo();
    }

    private final VideoDataMng videoDataMng = VideoDataMng.getInstance();
    private final WebView webView;
    private final ImageView imgTouchTotal;
    private final View videoLayout;
    private final View fullLayout;
    private final ListView listView;
    private final TextView playButton;
    private final TextView lockButton;
    private OnWindowPlayerListener listener;
    private PlayerTrackAdapter adapter;

    /**
     * Minimized shows the touch overlay; full screen hides the full layout; both false is the full
     * window.
     */
    private boolean isMinimizePlayer;
    private boolean isFullScreen;
    /**
     * Kept here, not read back from the page: togglePlaying flips it and each load sets it to
     * true.
     */
    private boolean isPlaying;
    /**
     * True only when screenOff paused playback, so screenOn resumes only what it paused.
     */
    private boolean isPausedByScreen;
    /**
     * Each lock tap flips this and sends ACTION_LOCK or ACTION_UNLOCK to the service.
     */
    private boolean isLocked;

    public PlayerViewWindow(Context mContext) {
        super(mContext);
        LayoutInflater.from(mContext).inflate(R.layout.window_player, this);
        // The image loader is set up here, before playVideo builds any adapter.
        TotalDataManager.getInstance().initImageLoader(mContext);
        webView = (WebView) findViewById(R.id.web_view);
        // JavaScript must be on for the embed page and for evaluateJavascript in togglePlaying.
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets autoplay start without a tap inside the WebView.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame errors count, so a failed sub-resource inside the page does not
                // trigger onErrorVideo.
                if (request.isForMainFrame() && listener != null) {
                    listener.onErrorVideo();
                }
            }
        });
        imgTouchTotal = (ImageView) findViewById(R.id.img_touch_total);
        videoLayout = findViewById(R.id.layout_video);
        fullLayout = findViewById(R.id.layout_full);
        listView = (ListView) findViewById(R.id.list_tracks);
        playButton = (TextView) findViewById(R.id.btn_play);
        lockButton = (TextView) findViewById(R.id.btn_lock);
        // All six buttons share onClick, which switches on the view id.
        for (int mId : new int[]{R.id.btn_thumbnail, R.id.btn_previous, R.id.btn_play, R.id.btn_next, R.id.btn_full_screen, R.id.btn_lock}) {
            findViewById(mId).setOnClickListener(this);
        }
    }

    public void setOnWindowPlayerListener(OnWindowPlayerListener mListener) {
        this.listener = mListener;
    }

    // The first window plays the queue's current track
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // adapter is null only before the first playVideo, so attaching the view again does not
        // restart the track.
        if (adapter == null) {
            playVideo(videoDataMng.getCurrentTrackObject(), false);
        }
    }

    // isSameQueue: false when a new list was started, so the queue is shown again
    public void playVideo(YoutubeObject mTrackObject, boolean isSameQueue) {
        // A null track leaves the current video and queue unchanged.
        if (mTrackObject == null) {
            return;
        }
        // autoplay=1 starts playback on load; playsinline=1 asks the page to play inline rather
        // than in its own full-screen player.
        webView.loadUrl(URL_EMBED + mTrackObject.getId() + "?autoplay=1&playsinline=1");
        // Assumed to be playing as soon as the page loads, and any pause left by screenOff is
        // cleared.
        isPlaying = true;
        isPausedByScreen = false;
        updatePlayButton();
        // A new queue rebuilds the adapter; the same queue only refreshes it, so the list keeps
        // its scroll position.
        if (!isSameQueue || adapter == null) {
            adapter = new PlayerTrackAdapter(getContext(), videoDataMng.getListPlayingTrackObjects(), Typeface.DEFAULT_BOLD, Typeface.DEFAULT, null);
            adapter.setOnYoutubeTrackListener(new PlayerTrackAdapter.OnYoutubeTrackListener() {
                @Override
                public void onListenTrack(YoutubeObject mTrackObject, int mSelectedIndex) {
                    // Plays only when the manager accepts the index; passing true keeps the
                    // current adapter.
                    if (videoDataMng.setCurrentIndex(mSelectedIndex)) {
                        playVideo(mTrackObject, true);
                    }
                }

                @Override
                public void onShowMenu(View mView, YoutubeObject mTrackObject) {
                    MainActivity.showTrackMenu(getContext(), mView, mTrackObject, false, null);
                }
            });
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (listener != null) {
            // Runs after every load that reaches this point, so the notification can show the new
            // track.
            listener.onShowNotification();
        }
    }

    public void nextVideo() {
        // Both step through the manager's queue; if the manager returns null, playVideo returns
        // early.
        playVideo(videoDataMng.nextPlay(), true);
    }

    public void prevVideo() {
        playVideo(videoDataMng.prevPlay(), true);
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void togglePlaying() {
        // Flips the flag, then tells the page: through SCRIPT_VIDEO, playing becomes v.play() and
        // paused becomes v.pause().
        isPlaying = !isPlaying;
        webView.evaluateJavascript(String.format(SCRIPT_VIDEO, isPlaying ? "play" : "pause"), null);
        updatePlayButton();
    }

    private void updatePlayButton() {
        // Shows one of two icon-font glyphs, one for each isPlaying state.
        playButton.setText(isPlaying ? "\uf3a7" : "\uf3aa");
    }

    public void screenOff() {
        // Pauses only when playing and remembers doing so, so a track the user paused stays paused
        // after screenOn.
        if (isPlaying) {
            togglePlaying();
            isPausedByScreen = true;
        }
    }

    public void screenOn() {
        // Example: playing, then screenOff pauses and sets the flag; screenOn clears the flag and
        // togglePlaying resumes.
        if (isPausedByScreen) {
            isPausedByScreen = false;
            togglePlaying();
        }
    }

    public boolean isMinimizePlayer() {
        return isMinimizePlayer;
    }

    public void setMinimizePlayer(boolean isMinimize) {
        this.isMinimizePlayer = isMinimize;
        // Minimizing also leaves full screen.
        if (isMinimize) {
            isFullScreen = false;
        }
        updateLayout();
    }

    public void onShowFullWindow() {
        // Coming back to the full window clears full screen, then scrolls the queue to the current
        // track.
        isFullScreen = false;
        updateLayout();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // indexOf returns -1 when the current track is not in the list.
            listView.setSelection(videoDataMng.getListPlayingTrackObjects().indexOf(videoDataMng.getCurrentTrackObject()));
        }
    }

    private void updateLayout() {
        // Example on a screen 1080 pixels wide: the full window gives a video height of 1080 * 9 /
        // 16 = 607, a 16:9 box; otherwise the video fills its parent.
        boolean isFullWindow = !isMinimizePlayer && !isFullScreen;
        // The touch overlay covers the video only when minimized.
        imgTouchTotal.setVisibility(isMinimizePlayer ? View.VISIBLE : View.GONE);
        fullLayout.setVisibility(isFullWindow ? View.VISIBLE : View.GONE);
        // The cast requires layout_video's parent to be a LinearLayout.
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
        mParams.height = isFullWindow ? getResources().getDisplayMetrics().widthPixels * 9 / 16 : LayoutParams.MATCH_PARENT;
        videoLayout.setLayoutParams(mParams);
    }

    // Full screen -> full window -> thumbnail
    public void onBackPress() {
        // With no listener, back does nothing.
        if (listener == null) {
            return;
        }
        if (isFullScreen) {
            isFullScreen = false;
            // Only the flag is cleared here; updateLayout is not called, and the host is told
            // through onViewFullMode.
            listener.onViewFullMode();
        } else if (!isMinimizePlayer) {
            // A minimized player ignores back.
            listener.onThumbnailVideo();
        }
    }

    public ImageView getImgTouchTotal() {
        return imgTouchTotal;
    }

    public void onDestroy() {
        // Frees the WebView; it must not be used after this.
        webView.destroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_thumbnail:
                onBackPress();
                break;
            case R.id.btn_previous:
                prevVideo();
                break;
            case R.id.btn_next:
                nextVideo();
                break;
            case R.id.btn_play:
                // Play is routed through FloatVideoService rather than calling togglePlaying here.
                sendServiceAction(ACTION_TOGGLE);
                break;
            case R.id.btn_full_screen:
                // The layout changes before the listener is told; this branch needs listener to be
                // set.
                isFullScreen = true;
                updateLayout();
                listener.onFullScreenVideo(true);
                break;
            case R.id.btn_lock:
                isLocked = !isLocked;
                lockButton.setText(isLocked ? "\uf191" : "\uf18f");
                sendServiceAction(isLocked ? ACTION_LOCK : ACTION_UNLOCK);
                break;
        }
    }

    private void sendServiceAction(String mAction) {
        Intent mIntent = new Intent(getContext(), FloatVideoService.class);
        // The action is the package name with the constant appended.
        mIntent.setAction(getContext().getPackageName() + mAction);
        getContext().startService(mIntent);
    }
}
