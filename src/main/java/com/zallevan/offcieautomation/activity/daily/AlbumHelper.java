/*
 * Reads every image row from the MediaStore external images table, newest added first, and groups
 * the rows into albums keyed by bucket id. The single instance caches the album list, so every
 * screen that asks gets the same list until a refresh reads it again. init must be given a context
 * before the first call to getImagesBucketList, because the query goes through that context's
 * content resolver.
 */
package com.zallevan.offcieautomation.activity.daily;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zallevan.offcieautomation.model.WorkMomentPic;
import com.zallevan.offcieautomation.model.WorkMomentPicItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册: the device's images (MediaStore), grouped by the folder (bucket) they are in.
 */
public class AlbumHelper {

	/**
	 * Created on the first getHelper call and kept for the life of the process, so the cached
	 * bucket list outlives any one screen.
	 */
	private static AlbumHelper instance;
	private Context context;
	private List<WorkMomentPic> bucketList;

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	/**
	 * The albums, newest image first; read again when refresh is set or not read yet.
	 */
	public List<WorkMomentPic> getImagesBucketList(boolean refresh) {
		if (refresh || bucketList == null) {
			// A LinkedHashMap keeps buckets in the order they are first seen. Rows arrive newest
			// first, so the album that holds the newest image of all comes first in the result.
			Map<String, WorkMomentPic> buckets = new LinkedHashMap<String, WorkMomentPic>();
			String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					WorkMomentPicItem item = new WorkMomentPicItem();
					item.imageId = cursor.getString(0);
					item.imagePath = cursor.getString(1);
					// Column 2 is the bucket id. Images are grouped by id, not by display name, so
					// two folders with the same name stay separate albums.
					WorkMomentPic bucket = buckets.get(cursor.getString(2));
					if (bucket == null) {
						bucket = new WorkMomentPic();
						bucket.bucketName = cursor.getString(3);
						bucket.imageList = new ArrayList<WorkMomentPicItem>();
						buckets.put(cursor.getString(2), bucket);
					}
					bucket.imageList.add(item);
					bucket.count++;
				}
				cursor.close();
			}
			// When the query returns no cursor, the cache becomes an empty list, not null.
			bucketList = new ArrayList<WorkMomentPic>(buckets.values());
		}
		return bucketList;
	}
}
