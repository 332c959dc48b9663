/*
 * Preference keys read and written by SettingManager; KEY_ONLINE stores the online flag.
 */
package pelbelia.mobi.setting;

public interface ISettingConstants {

	String KEY_ONLINE = "online";
}
