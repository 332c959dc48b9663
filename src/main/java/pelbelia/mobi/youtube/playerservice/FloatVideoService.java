/*
 * Runs a floating video player as a window drawn over other apps and keeps it alive as a
 * foreground service with a custom notification. Every command arrives through onStartCommand as
 * the package name followed by an action suffix. The first play adds a bottom close strip and the
 * player window in a small thumbnail layout. Later commands and player callbacks move the same
 * view between the thumbnail, portrait full-window and landscape full-screen layouts by calling
 * updateViewLayout with another params object. A touch listener drags the thumbnail, and dropping
 * it on the close strip stops everything. An inner receiver turns system screen and dialog
 * broadcasts back into commands for this same service.
 */
package pelbelia.mobi.youtube.playerservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.galvilix.youtubeapi.constants.IDBYoutubeConstants;
import com.galvilix.youtubeapi.manager.VideoDataMng;
import com.galvilix.youtubeapi.object.YoutubeObject;

import java.io.InputStream;
import java.util.ArrayList;

import pelbelia.mobi.R;
import pelbelia.mobi.dataMng.TotalDataManager;
import pelbelia.mobi.setting.SettingManager;
import pelbelia.mobi.task.DBTask;
import pelbelia.mobi.task.IDBTaskListener;
import pelbelia.mobi.utils.DBLog;
import pelbelia.mobi.utils.DownloadUtils;
import pelbelia.mobi.utils.ImageProcessingUtils;
import pelbelia.mobi.utils.StringUtils;
import pelbelia.mobi.youtube.view.PlayerViewWindow;

/**
 * Implements both constant interfaces so the ACTION_ and KEY_ strings can be used without
 * qualification.
 */
public class FloatVideoService extends Service implements IDBYoutubeConstants, IVideoFloatConstant {
    public static final String TAG = FloatVideoService.class.getSimpleName();


    /**
     * The same id is passed to every startForeground call, so each rebuild replaces the shown
     * notification instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Screen and player sizes are in pixels and are read only once, in onCreate; the drag clamping
     * and the close-area test both rely on them.
     */
    private int screenHeight;
    private int screenWidth;
    private int playerWidth;
    private int playerHeight;

    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews remoteViews;

    private RelativeLayout closeLayout;
    private WindowManager windowManager;

    /**
     * Largest raw-pixel distance between the last anchor and the lift point that still counts as a
     * tap.
     */
    public static final float DELTA_CHECK = 10.0f;
    /**
     * Smallest finger travel, on either axis, before a move is applied to the thumbnail window.
     */
    public static final float DELTA_MOVE = 15f;
    /**
     * The player view has one window whose params are swapped among thumbParams, fullWindowParams
     * and fullScreenParams; thumbParams also stores the current drag position.
     */
    private WindowManager.LayoutParams closeParams;
    private WindowManager.LayoutParams thumbParams;

    private WindowManager.LayoutParams fullWindowParams;
    private WindowManager.LayoutParams fullScreenParams;

    private View closeView;
    private PlayerViewWindow playerWindow;
    private int rowHeight;
    /**
     * Y coordinate past which the thumbnail's bottom edge counts as over the close strip; set in
     * onCreate.
     */
    private int thumbBottomLimit;
    private DBTask dbTask;
    private VideoDataMng videoDataMng;
    /**
     * Flipped by the screen on and off commands and passed to updateNotification as isShowName.
     */
    private boolean isScreenOff;
    /**
     * While true, the thumbnail cannot be dragged or tapped to full size and the close strip is
     * not shown.
     */
    public boolean isLockScreenApp;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered, so the service runs only through startService commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        isScreenOff = false;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Portrait window covering the whole screen, with everything behind it fully dimmed.
        fullWindowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        fullWindowParams.dimAmount = 1.0f;
        fullWindowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // The type and flags set after construction replace the values passed to the constructor.
        fullWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        fullWindowParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        fullWindowParams.gravity = Gravity.LEFT | Gravity.TOP;

        // Landscape full-screen layout with translucent status and navigation bars, also dimming
        // what lies behind it.
        fullScreenParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        fullScreenParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        fullScreenParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        fullScreenParams.gravity = Gravity.LEFT | Gravity.TOP;
        fullScreenParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        fullScreenParams.dimAmount = 1.0f;

        playerWidth = getResources().getDimensionPixelOffset(R.dimen.width_player_float);
        playerHeight = getResources().getDimensionPixelOffset(R.dimen.height_player_float);
        rowHeight = getResources().getDimensionPixelOffset(R.dimen.row_height_normal);


        // Sized to the float dimensions; FLAG_NOT_FOCUSABLE leaves key input and focus with the
        // app underneath.
        thumbParams = new WindowManager.LayoutParams(playerWidth, playerHeight,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        thumbParams.gravity = Gravity.LEFT | Gravity.TOP;
        thumbParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        thumbParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        screenHeight = outMetrics.heightPixels;
        screenWidth = outMetrics.widthPixels;

        // Full-width strip anchored bottom-left; FLAG_NOT_TOUCHABLE lets touches pass through it,
        // so a drag over it still reaches the thumbnail.
        closeParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        closeParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        closeParams.gravity = Gravity.LEFT | Gravity.BOTTOM;


        // For example, with a 1920 px screen and a 150 px row height, the limit is 1770.
        thumbBottomLimit = screenHeight - rowHeight;
        videoDataMng = VideoDataMng.getInstance();
        // Registered here and unregistered in onDestroy.
        registerScreenOnOffReceiver();
    }

    private PowerBroadcastOnOffReceiver screenReceiver;

    /**
     * The null check keeps repeated calls from registering a second receiver; any failure is only
     * printed.
     */
    public void registerScreenOnOffReceiver() {
        try {
            if (screenReceiver == null) {
                screenReceiver = new PowerBroadcastOnOffReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

                // The receiver maps both of these actions to ACTION_THUMB, which sends the player
                // back through onBackPress.
                intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                intentFilter.addAction("com.android.systemui.recent.action.TOGGLE_RECENTS");
                registerReceiver(screenReceiver, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call builds the windows; later calls reuse the existing window and play the
     * current track again.
     */
    private void showFloatingVideo() {
        try {
            if (playerWindow == null) {
                // The close strip is added before the player window exists, and updateCloseView
                // needs closeLayout to be set.
                addCloseView();
                playerWindow = new PlayerViewWindow(this);

                // The listener maps player events to layout swaps, the notification and teardown.
                playerWindow.setOnWindowPlayerListener(new PlayerViewWindow.OnWindowPlayerListener() {
                    @Override
                    public void onThumbnailVideo() {
                        showSystemUi();
                        playerWindow.setMinimizePlayer(true);
                        windowManager.updateViewLayout(playerWindow, thumbParams);
                    }

                    @Override
                    public void onFullScreenVideo(boolean isFullScreen) {
                        hideSystemUi();
                        // isFullScreen chooses the landscape full-screen params; otherwise the
                        // portrait full window is used.
                        windowManager.updateViewLayout(playerWindow, isFullScreen ? fullScreenParams : fullWindowParams);
                    }

                    @Override
                    public void onViewFullMode() {
                        showFullWindow();
                    }

                    @Override
                    public void onShowNotification() {
                        loadNotificationArtwork();
                    }

                    @Override
                    public void onErrorVideo() {
                        // Listeners are told about the error before stopFloatingVideo removes the
                        // windows and stops the service.
                        sendPlayerBroadcast(ACTION_ERROR);
                        stopFloatingVideo();
                    }
                });
                // The minimize flag, start position and touch listener are all set before addView,
                // so the window first appears as a draggable thumbnail.
                playerWindow.setMinimizePlayer(true);
                thumbParams.x = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
                thumbParams.y = getResources().getDimensionPixelOffset(R.dimen.pos_youtube_player);
                attachTouchListener();
                windowManager.addView(playerWindow, thumbParams);
                showSystemUi();
            } else {
                YoutubeObject currentVideo = videoDataMng.getCurrentTrackObject();
                playerWindow.playVideo(currentVideo, false);
                showSystemUi();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the status and navigation bars with sticky immersive mode; the version check is needed
     * because IMMERSIVE_STICKY exists only from KitKat on.
     */
    private void hideSystemUi() {
        if (playerWindow != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int uiOption = View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

                playerWindow.setSystemUiVisibility(uiOption);
            }
        }
    }

    /**
     * Brings the navigation bar back while keeping the status bar hidden.
     */
    private void showSystemUi() {
        if (playerWindow != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
                playerWindow.setSystemUiVisibility(uiOption);
            }
        }
    }


    /**
     * Runs only while no close strip exists; the strip starts hidden until a drag begins.
     */
    private void addCloseView() {
        if (closeLayout == null) {
            closeView = LayoutInflater.from(this).inflate(R.layout.item_window_close, null);
            closeLayout = (RelativeLayout) closeView.findViewById(R.id.layout_close);
            windowManager.addView(closeView, closeParams);
            updateCloseView(false, false);
        }
    }


    /**
     * Alpha and visibility change together; select chooses the brighter red when the thumbnail is
     * over the close area.
     */
    private void updateCloseView(boolean isVisible, boolean select) {
        closeLayout.setAlpha(isVisible ? 1 : 0);
        closeLayout.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        closeLayout.setBackgroundColor(getResources().getColor(select ? R.color.alpha_red : R.color.alpha_red_dark));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Each action is matched only with this app's package name in front, so a bare suffix or
        // another package's prefix falls through every branch.
        String action = intent.getAction();
        String pkgName = getPackageName();
        if (!StringUtils.isEmptyString(action)) {
            // Only PLAY and STOP run without an existing player window; every other command is
            // ignored until one exists.
            if (action.equals(pkgName + ACTION_PLAY)) {
                showFloatingVideo();
            } else if (action.equals(pkgName + ACTION_SCREEN_OFF)) {
                if (playerWindow != null) {
                    playerWindow.screenOff();
                    isScreenOff = true;
                }
            } else if (action.equals(pkgName + ACTION_SHOW_FULL)) {
                if (playerWindow != null) {
                    showFullWindow();
                }
            } else if (action.equals(pkgName + ACTION_PREVIOUS)) {
                if (playerWindow != null) {
                    playerWindow.prevVideo();
                }
            } else if (action.equals(pkgName + ACTION_NEXT)) {
                if (playerWindow != null) {
                    playerWindow.nextVideo();
                    Log.d("FLOATDEBUG", "Clique NEXT");
                }
            } else if (action.equals(pkgName + ACTION_LOCK)) {
                if (playerWindow != null) {
                    isLockScreenApp = true;
                    // Locking also snaps the thumbnail back to its starting position and size.
                    setPositionLock();
                    Log.d("FLOATDEBUG", "LOCK: " + this.isLockScreenApp);
                }
            } else if (action.equals(pkgName + ACTION_UNLOCK)) {
                if (playerWindow != null) {
                    isLockScreenApp = false;
                    Log.d("FLOATDEBUG", "UNLOCK: " + this.isLockScreenApp);
                }
            } else if (action.equals(pkgName + ACTION_UPDATE_NOTI)) {
                if (playerWindow != null) {
                    updateNotification(playerWindow.isPlaying(), isScreenOff);
                }
            } else if (action.equals(pkgName + ACTION_SCREEN_ON)) {
                if (playerWindow != null) {
                    playerWindow.screenOn();
                    isScreenOff = false;
                }
            } else if (action.equals(pkgName + ACTION_STOP)) {
                stopFloatingVideo();
            } else if (action.equals(pkgName + ACTION_TOGGLE)) {
                if (playerWindow != null) {
                    playerWindow.togglePlaying();
                    updateNotification(playerWindow.isPlaying(), isScreenOff);
                }
            } else if (action.equals(pkgName + ACTION_THUMB)) {
                if (playerWindow != null) {
                    playerWindow.onBackPress();
                }
            }
        }


        // START_NOT_STICKY: if the process is killed, the service is not restarted on its own.
        return START_NOT_STICKY;
    }

    /**
     * Resets the thumbnail to the same coordinates used on the first show. playerWindow must be
     * non-null, which the LOCK branch checks before calling.
     */
    public void setPositionLock(){
        thumbParams.x = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        thumbParams.y = getResources().getDimensionPixelOffset(R.dimen.pos_youtube_player);
        windowManager.updateViewLayout(playerWindow, thumbParams);
        playerWindow.setMinimizePlayer(true);
    }

    /**
     * Teardown order: listeners are notified, the foreground notification is removed, the artwork
     * task is cancelled and its bitmap recycled, the windows are removed, and then the data is
     * reset and the service stopped.
     */
    public void stopFloatingVideo() {
        sendPlayerBroadcast(ACTION_STOP);
        stopForeground(true);
        try {
            if (dbTask != null) {
                dbTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        recycleArtwork();
        try {
            if (playerWindow != null) {
                // Setting both references back to null lets a later PLAY rebuild the windows from
                // scratch.
                windowManager.removeViewImmediate(playerWindow);
                playerWindow.onDestroy();
                playerWindow = null;
            }
            if (closeLayout != null) {
                windowManager.removeViewImmediate(closeView);
                closeLayout = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoDataMng.onResetData();
        // When the online setting is off, the shared TotalDataManager is torn down as well.
        if (!SettingManager.getOnline(this)) {
            TotalDataManager.getInstance().onDestroy();
        }
        stopSelf();
    }

    /**
     * The touch target is the player's overlay image, and gestures are handled only while the
     * player is minimized.
     */
    private void attachTouchListener() {
        if (playerWindow != null) {
            ImageView imgTouchTotal = playerWindow.getImgTouchTotal();
            if (imgTouchTotal != null) {
                imgTouchTotal.setOnTouchListener(new View.OnTouchListener() {

                    // Per-gesture anchors: the raw finger position and the window position at the
                    // last applied move or at touch-down.
                    private float touchStartX;
                    private float touchStartY;
                    private int windowStartX;
                    private int windowStartY;
                    public boolean hasMoved;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        boolean handled = false;
                        if (playerWindow.isMinimizePlayer()) {
                            switch (event.getAction()) {
                                // Records the anchors and shows the close strip unless locked.
                                case MotionEvent.ACTION_DOWN: {
                                    windowStartX = thumbParams.x;
                                    windowStartY = thumbParams.y;
                                    touchStartX = event.getRawX();
                                    touchStartY = event.getRawY();
                                    boolean select = isOverCloseArea();
                                    if (!isLockScreenApp) {
                                        updateCloseView(true, select);
                                    }

                                    hasMoved = false;
                                    handled = true;
                                    break;
                                }
                                // Deltas are measured from the last anchor, and the anchor is
                                // reset after each applied move, so the window moves in steps of
                                // at least 15 px. For example, a 10 px drift is ignored, while at
                                // 20 px the window moves 20 px and the next 15 px is measured from
                                // there. While locked, the event returns unhandled.
                                case MotionEvent.ACTION_MOVE:
                                    if(!isLockScreenApp) {
                                        float currentX = event.getRawX() - touchStartX;
                                        float currentY = event.getRawY() - touchStartY;
                                        if (Math.abs(currentX) >= DELTA_MOVE || Math.abs(currentY) >= DELTA_MOVE) {
                                            thumbParams.x = windowStartX + (int) (currentX);
                                            thumbParams.y = windowStartY + (int) (currentY);
                                            // Clamps the window inside the screen. For example,
                                            // with a 1080 px width and a 400 px player, x = 800
                                            // becomes 680, and a negative x becomes 0.
                                            if (thumbParams.x + playerWidth >= screenWidth) {
                                                thumbParams.x = screenWidth - playerWidth;
                                            }
                                            if (thumbParams.x <= 0) {
                                                thumbParams.x = 0;
                                            }
                                            if (thumbParams.y + playerHeight >= screenHeight) {
                                                thumbParams.y = screenHeight - playerHeight;
                                            }
                                            if (thumbParams.y <= 0) {
                                                thumbParams.y = 0;
                                            }
                                            windowManager.updateViewLayout(playerWindow, thumbParams);
                                            boolean select = isOverCloseArea();
                                            if (!isLockScreenApp) {
                                                updateCloseView(true, select);
                                            }

                                            // Re-anchors so the next move is relative to where the
                                            // window now sits.
                                            windowStartX = thumbParams.x;
                                            windowStartY = thumbParams.y;
                                            touchStartX = event.getRawX();
                                            touchStartY = event.getRawY();
                                            hasMoved = true;
                                        }
                                        handled = true;
                                    }

                                    break;
                                case MotionEvent.ACTION_UP: {

                                    float dX = Math.abs(event.getRawX() - touchStartX);
                                    float dY = Math.abs(event.getRawY() - touchStartY);
                                    // The distance is measured from the last anchor, which moves
                                    // on every applied step, so hasMoved is what keeps the end of
                                    // a real drag from counting as a tap.
                                    if (dX <= DELTA_CHECK && dY <= DELTA_CHECK && !hasMoved && !isLockScreenApp) {
                                        showFullWindow();
                                    }

                                    // After a tap, showFullWindow clears the minimize flag, so
                                    // isOverCloseArea returns false and the same lift cannot also
                                    // stop playback.
                                    if (isOverCloseArea()) {
                                        stopFloatingVideo();
                                    } else {
                                        if (!isLockScreenApp) {
                                            updateCloseView(false, false);
                                        }
                                    }
                                    handled = true;
                                    break;
                                }
                            }

                        }

                        // Returns false for all events when not minimized, so the touch continues
                        // to the player's own views.
                        return handled;
                    }
                });
            }
        }
    }

    /**
     * Requires a non-null playerWindow; callers either check for it or run from its own callbacks.
     */
    private void showFullWindow() {
        playerWindow.setMinimizePlayer(false);
        windowManager.updateViewLayout(playerWindow, fullWindowParams);
        playerWindow.onShowFullWindow();
    }

    /**
     * True only when the thumbnail's bottom edge passes the limit. For example, with y = 1500 and
     * a 300 px player, 1800 > 1770, so it is over the close area.
     */
    private boolean isOverCloseArea() {
        return playerWindow.isMinimizePlayer() && thumbParams.y + playerHeight > thumbBottomLimit;
    }


    /**
     * The notification image. The service owns it and recycles it before each new load and on
     * stop.
     */
    private Bitmap artwork;

    private void recycleArtwork() {
        try {
            if (artwork != null) {
                artwork.recycle();
                artwork = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
                screenReceiver = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The old bitmap is recycled and any earlier load is cancelled. The notification is shown at
     * once with the default image, and then rebuilt when the background load finishes.
     */
    private void loadNotificationArtwork() {
        recycleArtwork();
        final YoutubeObject trackObject = videoDataMng.getCurrentTrackObject();
        if (trackObject == null)
            return;
        if (dbTask != null) {
            dbTask.cancel(true);
        }
        dbTask = new DBTask(new IDBTaskListener() {
            private Bitmap loadedArtwork;

            @Override
            public void onPreExcute() {
                // artwork was just cleared, so this first notification uses the default image.
                updateNotification(playerWindow != null && playerWindow.isPlaying(), isScreenOff);
            }

            @Override
            public void onDoInBackground() {
                String artworkUri = trackObject.getArtworkUrl();
                if (!StringUtils.isEmptyString(artworkUri)) {
                    // Only URLs starting with "http" are downloaded; empty or other URIs fall
                    // through to the bundled default.
                    if (artworkUri.startsWith("http")) {
                        try {

                            InputStream inputStream = DownloadUtils.download(artworkUri);
                            if (inputStream != null) {

                                // Decoded for a 100 by 100 target; the early return skips the
                                // default. If decoding yields null, updateNotification still shows
                                // the default because artwork is null.
                                loadedArtwork = ImageProcessingUtils.decodePortraitBitmap(inputStream, 100, 100);
                                inputStream.close();

                                return;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached when the URI is empty, is not http, fails to download or throws.
                loadedArtwork = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rect_music_default);


            }

            @Override
            public void onPostExcute() {
                // Ownership passes to the service field, where recycleArtwork can later release
                // it.
                artwork = loadedArtwork;
                updateNotification(playerWindow != null && playerWindow.isPlaying(), isScreenOff);
            }
        });
        dbTask.execute();
    }

    /**
     * Rebuilds the whole notification and calls startForeground again each time; it does nothing
     * when no track is current. When isShowName is true, the app message replaces the track title.
     */
    private void updateNotification(boolean isPlaying, boolean isShowName) {
        try {
            YoutubeObject currentVideo = videoDataMng.getCurrentTrackObject();
            if (currentVideo != null) {

                Intent maximizeIntent = new Intent(this, VideoFloatIntentReceiver.class);
                maximizeIntent.setAction(getPackageName() + ACTION_SHOW_FULL);
                // FLAG_CANCEL_CURRENT replaces any earlier maximize intent with request code 1.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, maximizeIntent, PendingIntent.FLAG_CANCEL_CURRENT);


                notification = new Notification(
                        R.drawable.ic_small_notification_24dp,
                        currentVideo.getTitle(),
                        System.currentTimeMillis());
                remoteViews = new RemoteViews(getPackageName(), R.layout.item_notification_music);
                remoteViews.setTextViewText(R.id.tv_song, Html.fromHtml(currentVideo.getTitle()));
                remoteViews.setImageViewResource(R.id.btn_play, !isPlaying ? R.drawable.ic_play_arrow_white_36dp : R.drawable.ic_pause_white_36dp);
                // The play, previous and next buttons are hidden, so only the stop button and a
                // tap on the body (maximize) can be used, though click intents are still attached
                // to all of them.
                remoteViews.setViewVisibility(R.id.btn_play, View.GONE);
                remoteViews.setViewVisibility(R.id.btn_previous, View.GONE);
                remoteViews.setViewVisibility(R.id.btn_next, View.GONE);
                remoteViews.setTextViewTextSize(R.id.tv_song, TypedValue.COMPLEX_UNIT_SP, 10);
                // When this branch runs, the notification and views built above are discarded and
                // built again with the generic message.
                if(isShowName) {
                     notification = new Notification(
                            R.drawable.ic_small_notification_24dp,
                            getString(R.string.msg_youtube_app),
                            System.currentTimeMillis());
                    remoteViews = new RemoteViews(getPackageName(), R.layout.item_notification_music);
                    remoteViews.setTextViewText(R.id.tv_song, getString(R.string.msg_youtube_app));
                    remoteViews.setImageViewResource(R.id.btn_play, !isPlaying ? R.drawable.ic_play_arrow_white_36dp : R.drawable.ic_pause_white_36dp);
                    remoteViews.setViewVisibility(R.id.btn_play, View.GONE);
                    remoteViews.setViewVisibility(R.id.btn_previous, View.GONE);
                    remoteViews.setViewVisibility(R.id.btn_next, View.GONE);
                    remoteViews.setTextViewTextSize(R.id.tv_song, TypedValue.COMPLEX_UNIT_SP, 10);

                }



                try {
                    // A bitmap that has already been recycled cannot be drawn, so the default
                    // image is used in that case or on any error.
                    if (artwork != null && !artwork.isRecycled()) {
                        remoteViews.setImageViewBitmap(R.id.img_play, artwork);

                    } else {
                        remoteViews.setImageViewResource(R.id.img_play, R.drawable.ic_rect_music_default);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    remoteViews.setImageViewResource(R.id.img_play, R.drawable.ic_rect_music_default);
                }
                Intent toggleIntent = new Intent(this, VideoFloatIntentReceiver.class);
                toggleIntent.setAction(getPackageName() + ACTION_TOGGLE);
                // Several broadcasts share request code 100; they stay separate PendingIntents
                // because their intent actions differ.
                PendingIntent pausePendingIntent = PendingIntent.getBroadcast(this, 100, toggleIntent, 0);
                remoteViews.setOnClickPendingIntent(R.id.btn_play, pausePendingIntent);

                Intent nextIntent = new Intent(this, VideoFloatIntentReceiver.class);
                nextIntent.setAction(getPackageName() + ACTION_NEXT);
                PendingIntent nextPendingIntent = PendingIntent.getBroadcast(this, 100, nextIntent, 0);
                remoteViews.setOnClickPendingIntent(R.id.btn_next, nextPendingIntent);

                Intent prevIntent = new Intent(this, VideoFloatIntentReceiver.class);
                prevIntent.setAction(getPackageName() + ACTION_PREVIOUS);
                PendingIntent prevPendingIntent = PendingIntent.getBroadcast(this, 100, prevIntent, 0);
                remoteViews.setOnClickPendingIntent(R.id.btn_previous, prevPendingIntent);

                Intent stopIntent = new Intent(this, VideoFloatIntentReceiver.class);
                stopIntent.setAction(getPackageName() + ACTION_STOP);
                PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 100, stopIntent, 0);
                remoteViews.setOnClickPendingIntent(R.id.btn_stop, stopPendingIntent);
                notification.contentView = remoteViews;
                notification.contentIntent = pendingIntent;
                // FLAG_NO_CLEAR keeps the notification from being swiped away or cleared.
                notification.flags |= Notification.FLAG_NO_CLEAR;
                startForeground(NOTIFICATION_ID, notification);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The broadcast action is shared by every command; the package-prefixed command itself travels
     * in the KEY_ACTION extra.
     */
    private void sendPlayerBroadcast(String cmd) {
        Intent intent = new Intent();
        intent.setAction(getPackageName() + ACTION_BROADCAST_PLAYER);
        intent.putExtra(KEY_ACTION, getPackageName() + cmd);
        sendBroadcast(intent);
    }

    /**
     * A non-static inner class, so it can read isScreenOff and call updateNotification on this
     * service directly.
     */
    public class PowerBroadcastOnOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    String action = intent.getAction();
                    DBLog.d(TAG, "==========>action=" + action);
                    if (!StringUtils.isEmptyString(action)) {
                        if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                            DBLog.d(TAG, "==========>Screen went OFF");
                            // isScreenOff still holds its old value here; it changes only when the
                            // service later handles the ACTION_SCREEN_OFF command sent next.
                            updateNotification(false, isScreenOff);
                            startMusicService(context, ACTION_SCREEN_OFF);
                        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                            DBLog.d(TAG, "==========>Screen went ON");
                            startMusicService(context, ACTION_SCREEN_ON);

                        } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                            startMusicService(context, ACTION_THUMB);
                        } else if (action.equals("com.android.systemui.recent.action.TOGGLE_RECENTS")) {
                            startMusicService(context, ACTION_THUMB);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Forwards the command only when a playing list exists and is non-empty, so screen events
         * with nothing queued do not start the service.
         */
        public void startMusicService(Context context, String action) {
            try {
                ArrayList<YoutubeObject> mListVideo = VideoDataMng.getInstance().getListPlayingTrackObjects();
                DBLog.d(TAG, "===========>mListVideo=" + (mListVideo != null ? mListVideo.size() : 0) + "===>action=" + action);
                if (mListVideo != null && mListVideo.size() > 0) {
                    Intent i = new Intent(context, FloatVideoService.class);
                    i.setAction(context.getPackageName() + action);
                    context.startService(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
