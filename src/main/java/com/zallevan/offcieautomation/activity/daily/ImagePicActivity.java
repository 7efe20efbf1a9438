/*
 * Lists the gallery's albums, each with a cover thumbnail and an image count, once the read
 * permission is held. Picking an album passes its image list to the item picker. The screen
 * records how many paths BimpTools held when it opened. When the user comes back and that count
 * has changed, the screen finishes too. Albums are read again from the MediaStore on every load
 * rather than taken from the helper's cache.
 */
package com.zallevan.offcieautomation.activity.daily;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.model.WorkMomentPic;
import com.zallevan.offcieautomation.model.WorkMomentPicItem;
import com.zallevan.offcieautomation.widget.ToolBar;
import com.zallevan.officeautomation.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The gallery's albums. Picking one opens ImagePicItemActivity with its images; when that adds
 * images to BimpTools.paths this screen closes too, back to the report editor.
 */
public class ImagePicActivity extends BaseActivity {

	private ListView listView;
	private List<WorkMomentPic> dataList = new ArrayList<WorkMomentPic>();
	/**
	 * Compared with the current path count in onRestart to tell whether the item screen picked
	 * images.
	 */
	private int pathCount;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.nophoto).showImageForEmptyUri(R.drawable.nophoto)
			.cacheInMemory(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pic);
		initToolBar();
		pathCount = BimpTools.paths.size();
		listView = (ListView) findViewById(R.id.image_pic_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ImagePicActivity.this, ImagePicItemActivity.class);
				// The album's image list travels as a serializable extra under the item screen's
				// key.
				intent.putExtra(ImagePicItemActivity.EXTRA_IMAGE_LIST,
						(Serializable) dataList.get(position).imageList);
				startActivity(intent);
			}
		});
		// Reading the gallery needs the user's consent from Android 6 on.
		String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
				: Manifest.permission.READ_EXTERNAL_STORAGE;
		// From API 33 on, the permission asked for is READ_MEDIA_IMAGES, and below that it is
		// READ_EXTERNAL_STORAGE. Below API 23 permissions are granted at install, so the albums
		// load at once.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			// Until a grant arrives, dataList stays the empty list it started as, so the screen
			// shows no rows. A denial leaves it that way.
			requestPermissions(new String[] { permission }, 0);
		} else {
			loadAlbums();
		}
	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.image_pic_title));
		ToolBar.hideRightButton();
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only one permission is requested, so grantResults[0] is its answer. The array is empty
		// when the request is interrupted.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadAlbums();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs when the user comes back from the item screen. Any change in the path count means
		// that screen added images, so this screen closes as well.
		if (BimpTools.paths.size() != pathCount) {
			finish();
		}
	}

	private void loadAlbums() {
		AlbumHelper helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// true forces a fresh query, so images added since the helper last ran appear.
		dataList = helper.getImagesBucketList(true);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Assigned when the object is built, before onCreate runs, so setAdapter in onCreate already
	 * sees it.
	 */
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return dataList != null ? dataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ImagePicActivity.this).inflate(
						R.layout.activity_image_pic_row, parent, false);
			}
			WorkMomentPic pic = dataList.get(position);
			ImageView iv = (ImageView) convertView.findViewById(R.id.image_pic_row_iv);
			String path = null;
			if (pic.imageList != null && pic.imageList.size() > 0) {
				WorkMomentPicItem item = pic.imageList.get(0);
				// The cover is the album's first image, which is its newest because rows came
				// newest first. A non-empty thumbnail path wins over the full image. An album with
				// no images passes a null URI, which shows nophoto.
				path = "file://" + (item.thumbnailPath != null && item.thumbnailPath.length() > 0
						? item.thumbnailPath : item.imagePath);
			}
			ImageLoader.getInstance().displayImage(path, iv, options);
			((TextView) convertView.findViewById(R.id.image_pic_row_name)).setText(pic.bucketName
					+ "(" + pic.count + ")");
			return convertView;
		}
	};
}
