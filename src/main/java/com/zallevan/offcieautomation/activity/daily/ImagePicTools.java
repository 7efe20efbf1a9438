package com.zallevan.offcieautomation.activity.daily;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.zallevan.offcieautomation.util.FileUtil;

public class ImagePicTools {

	/**
	 * The image is stored whatever resultCode is. The path is added to paths only for RESULT_OK
	 * while paths has fewer than 9 entries, and only when the image was stored.
	 */
	public static void saveCamera(Context context, Bitmap picbitmap, int resultCode) {
        String path = "";
        try {
            path = FileUtil.storeImageToFile(context, "", picbitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (path.length() > 0 && BimpTools.paths.size() < 9 && resultCode == Activity.RESULT_OK) {
            BimpTools.paths.add(path);
        }
    }

    /**
     * Returns the stored file path, or "" when storing throws.
     */
    public static String saveMsgCamera(Activity context, Bitmap bitmap, int resultCode) {
        String path = "";
        try {
            path = FileUtil.storeImageToFile(context, "", bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }
}
