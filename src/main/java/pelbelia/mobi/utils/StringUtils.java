/*
 * isEmptyString treats null and whitespace-only strings as empty.
 */
package pelbelia.mobi.utils;

public class StringUtils {

	public static boolean isEmptyString(String mStr) {
		return mStr == null || mStr.trim().length() == 0;
	}
}
