/*
 * Command suffixes and the extra key shared by the float player's senders and receivers; each
 * suffix is put after the app's package name, both when an intent is sent and when it is matched.
 */
package pelbelia.mobi.youtube.playerservice;

public interface IVideoFloatConstant {


    /**
     * Extra key in player broadcasts that holds the package-prefixed command.
     */
    String KEY_ACTION = "action";
    String KEY_POSITION = "pos";
    String ACTION_PLAY = ".action.PLAY";
    String ACTION_TOGGLE = ".action.ACTION_TOGGLE";
    String ACTION_BROADCAST_PLAYER = ".action.ACTION_BROADCAST_PLAYER";
    String ACTION_POSITION = ".action.POSITION";
    String ACTION_SHOW_FULL = ".action.ACTION_SHOW_FULL";
    String ACTION_SCREEN_OFF = ".action.ACTION_SCREEN_OFF";
    String ACTION_SCREEN_ON = ".action.ACTION_SCREEN_ON";
    String ACTION_STOP = ".action.STOP";
    String ACTION_THUMB = ".action.ACTION_THUMB";
    String ACTION_ERROR = ".action.ERROR";
    String ACTION_PREVIOUS = ".action.PREVIOUS";
    String ACTION_NEXT = ".action.NEXT";
    String ACTION_UPDATE_NOTI = ".action.ACTION_UPDATE_NOTI";
    String ACTION_LOCK = ".action.LOCK";
    String ACTION_UNLOCK = ".action.UNLOCK";
}
