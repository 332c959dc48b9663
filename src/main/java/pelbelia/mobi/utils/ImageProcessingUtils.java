/*
 * Decodes a bitmap from a stream and, only when it is larger than a given box, shrinks it while
 * keeping the aspect ratio.
 */
package pelbelia.mobi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class ImageProcessingUtils {

	// Decodes the image and scales it to fit inside mWidth x mHeight
	public static Bitmap decodePortraitBitmap(InputStream mInputStream, int mWidth, int mHeight) {
		Bitmap mBitmap = BitmapFactory.decodeStream(mInputStream);
		if (mBitmap == null || (mBitmap.getWidth() <= mWidth && mBitmap.getHeight() <= mHeight)) {
			return mBitmap;
		}
		// The smaller ratio fits both sides. Example: a 2000x1000 image in a 500x500 box gives
		// min(0.25, 0.5) = 0.25, so 500x250.
		float mScale = Math.min((float) mWidth / mBitmap.getWidth(), (float) mHeight / mBitmap.getHeight());
		// Math.max(1, ...) keeps each side at least one pixel; the full-size bitmap is recycled
		// once the copy exists.
		Bitmap mScaled = Bitmap.createScaledBitmap(mBitmap, Math.max(1, Math.round(mBitmap.getWidth() * mScale)),
				Math.max(1, Math.round(mBitmap.getHeight() * mScale)), true);
		mBitmap.recycle();
		return mScaled;
	}
}
