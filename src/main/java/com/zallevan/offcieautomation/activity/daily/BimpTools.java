/*
 * Holds the report editor's picked image paths and their decoded bitmaps in static lists that
 * every picker screen reads and changes. It also decodes a picked file at a reduced size. Because
 * the state is static, it stays until some code clears it.
 */
package com.zallevan.offcieautomation.activity.daily;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The images picked for the report being written, kept across the picker screens.
 */
public class BimpTools {

	/** 已选图片的路径 (at most 9) */
	public static List<String> paths = new ArrayList<String>();
	/** 已解码的图片, bmp[i] belongs to paths[i] */
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	/** 已解码的数量 */
	public static int decodedCount = 0;
	public static boolean act_bool = true;

	/**
	 * Decodes the image at path, halved until no side is over 1000 pixels.
	 *
	 * @throws IOException when it cannot be decoded
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int i = 0;
		// i counts halvings. For a 3000x2000 image, 3000>>1 is 1500, which is still too big, and
		// 3000>>2 is 750, so i becomes 2 and the sample size is 4. When the bounds pass fails, the
		// sizes are -1, i stays 0, and the second decode returns null.
		while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000) {
			i++;
		}
		// A power of two, which is the kind of sample size BitmapFactory honours exactly.
		options.inSampleSize = 1 << i;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("cannot decode " + path);
		}
		return bitmap;
	}
}
