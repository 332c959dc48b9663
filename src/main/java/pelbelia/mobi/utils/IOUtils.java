/*
 * UTF-8 text helpers: write a string to a file, read a file or an asset back as a string, and pick
 * a cache directory. Failures are printed and swallowed. writeString returns silently and the
 * readers return null.
 */
package pelbelia.mobi.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class IOUtils {

	public static final String TAG = IOUtils.class.getSimpleName();

	public static void writeString(String mDirPath, String mFileName, String mContent) {
		Writer mWriter = null;
		try {
			// FileOutputStream truncates an existing file, so the content replaces it; the
			// directory must already exist.
			mWriter = new OutputStreamWriter(new FileOutputStream(new File(mDirPath, mFileName)), "UTF-8");
			mWriter.write(mContent);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (mWriter != null) {
					// Closing in finally flushes the writer; without close the text may never
					// reach the file.
					mWriter.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static String readString(String mDirPath, String mFileName) {
		File mFile = new File(mDirPath, mFileName);
		// A missing path or a directory returns null without an exception.
		if (!mFile.isFile()) {
			return null;
		}
		try {
			return readStream(new FileInputStream(mFile));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String readStringFromAssets(Context mContext, String mPath) {
		try {
			return readStream(mContext.getAssets().open(mPath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the whole stream into memory in 4096-byte chunks and always closes it, even when a
	 * read throws.
	 */
	private static String readStream(InputStream mInputStream) throws Exception {
		ByteArrayOutputStream mOutput = new ByteArrayOutputStream();
		byte[] mBuffer = new byte[4096];
		int count;
		try {
			while ((count = mInputStream.read(mBuffer)) != -1) {
				mOutput.write(mBuffer, 0, count);
			}
		} finally {
			mInputStream.close();
		}
		// Decoding runs after all bytes are read, so a multi-byte character split across two
		// chunks still decodes correctly.
		return mOutput.toString("UTF-8");
	}

	public static File getDiskCacheDir(Context mContext, String mUniqueName) {
		// The external cache is used when storage is mounted and getExternalCacheDir is non-null;
		// otherwise the internal cache is used.
		File mCacheDir = ApplicationUtils.hasSDcard() ? mContext.getExternalCacheDir() : null;
		if (mCacheDir == null) {
			mCacheDir = mContext.getCacheDir();
		}
		DBLog.d(TAG, "==========>cacheDir=" + mCacheDir);
		// The returned File is not created on disk here.
		return new File(mCacheDir, mUniqueName);
	}
}
