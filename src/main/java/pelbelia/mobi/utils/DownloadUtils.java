/*
 * Passes a URL to YoutubeDownloadUtils.download and returns its InputStream.
 */
package pelbelia.mobi.utils;

import com.galvilix.youtubeapi.utils.YoutubeDownloadUtils;

import java.io.InputStream;

public class DownloadUtils {

	public static InputStream download(String mUrl) {
		return YoutubeDownloadUtils.download(mUrl);
	}
}
