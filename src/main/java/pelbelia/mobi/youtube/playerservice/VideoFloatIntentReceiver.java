/*
 * Turns broadcast actions into commands for FloatVideoService: each recognised action, built as
 * this app's package name plus a suffix from IVideoFloatConstant, is re-sent to the service with
 * that same suffix. Media button broadcasts are handled apart: they stop the floating player when
 * nothing is playing, or when a headset hook or media stop key is pressed, and other keys are
 * ignored.
 */
package pelbelia.mobi.youtube.playerservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.galvilix.youtubeapi.manager.VideoDataMng;
import com.galvilix.youtubeapi.object.YoutubeObject;

import java.util.ArrayList;

import pelbelia.mobi.utils.StringUtils;

public class VideoFloatIntentReceiver extends BroadcastReceiver implements IVideoFloatConstant {

    public static final String TAG = VideoFloatIntentReceiver.class.getSimpleName();
    /**
     * Refreshed from the VideoDataMng singleton on every broadcast, and read only by the media
     * button branch.
     */
    private ArrayList<YoutubeObject> playingTrackObjects;


    @Override
    public void onReceive(Context context, Intent intent) {

        // A null intent or an empty action leads to no service call.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (StringUtils.isEmptyString(action)) {
            return;
        }
        playingTrackObjects = VideoDataMng.getInstance().getListPlayingTrackObjects();

        String packageName = context.getPackageName();

        // The match needs the full string, so a broadcast carrying only the ACTION_STOP suffix
        // without the package prefix matches none of the package-prefixed branches.
        if (action.equals(packageName + ACTION_STOP)) {
            sendServiceAction(context, ACTION_STOP);
        } else if (action.equals(packageName + ACTION_SHOW_FULL)) {
            sendServiceAction(context, ACTION_SHOW_FULL);
        } else if (action.equals(packageName + ACTION_TOGGLE)) {
            sendServiceAction(context, ACTION_TOGGLE);
            Log.d("DEVLOG", "FLoatIntentService");
        } else if (action.equals(packageName + ACTION_NEXT)) {
            sendServiceAction(context, ACTION_NEXT);
            Log.d("DEVLOG", "FLoatIntentService");
        } else if (action.equals(packageName + ACTION_PREVIOUS)) {
            sendServiceAction(context, ACTION_PREVIOUS);
        } else if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
            // Nothing is playing: any media button stops the floating player
            if (playingTrackObjects == null || playingTrackObjects.size() == 0) {
                sendServiceAction(context, ACTION_STOP);
                return;
            }

            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);

            // Only key-down counts, so a press followed by its release sends one stop, not two.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyEvent.getKeyCode()) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        sendServiceAction(context, ACTION_STOP);
                        break;
                }
            }
        }
    }


    // Forwards the action (suffix after the package name) to FloatVideoService
    private void sendServiceAction(Context context, String action) {
        Intent intent = new Intent(context, FloatVideoService.class);
        // Re-adds the package prefix so the service gets the same form of action that this
        // receiver matched.
        intent.setAction(context.getPackageName() + action);
        context.startService(intent);
    }

}
