package pelbelia.mobi.object;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

// Universal Image Loader's downloader for the app: http(s), assets:// and drawable:// images
public class DBImageLoader extends BaseImageDownloader {

	/**
	 * Adds nothing to BaseImageDownloader. The context is passed on for asset and drawable
	 * sources.
	 */
	public DBImageLoader(Context mContext) {
		super(mContext);
	}
}
