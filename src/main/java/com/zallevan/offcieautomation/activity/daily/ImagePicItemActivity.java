/*
 * Shows a grid of the images passed in under EXTRA_IMAGE_LIST so the user can select several, with
 * the running count shown in the toolbar's right text. Tapping that right button reads the
 * selected paths from the adapter's map and converts each with BimpTools.revitionImageSize. It
 * stores each result through FileUtil and appends the stored paths to the shared BimpTools.paths
 * list before closing. The back button closes without adding anything.
 */
package com.zallevan.offcieautomation.activity.daily;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.zallevan.offcieautomation.adapter.ImagePicItemAdapter;
import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.model.WorkMomentPicItem;
import com.zallevan.offcieautomation.util.FileUtil;
import com.zallevan.offcieautomation.widget.ToolBar;
import com.zallevan.officeautomation.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImagePicItemActivity extends BaseActivity {

	public static Bitmap bimap;
	List<WorkMomentPicItem> dataList;
	ImagePicItemAdapter adapter;
	private GridView gridView;
	Button btn;
	ToolBar toolBar;
	/**
	 * Intent extra key under which callers pass the Serializable list of WorkMomentPicItem.
	 */
	public static final String EXTRA_IMAGE_LIST = "imagelist";

	AlbumHelper helper;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The handler is given only to the adapter; what 0 shows a toast, and other codes are
			// ignored.
			switch (msg.what) {
			case 0:
				Toast.makeText(ImagePicItemActivity.this, getString(R.string.work_moment_pic_item_photo), 400).show();
				break;
			default:
				break;
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_moment_pic_item);
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		initToolBar();

		// Must run before init(), which hands dataList to the adapter; a missing extra gives null,
		// passed on unchanged.
		dataList = (List<WorkMomentPicItem>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
		init();
		setListener();
	}

	private void initToolBar() {
		toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.work_moment_pic_title));
		ToolBar.hideRightButton();
		toolBar.showRightTextButton();
		toolBar.setToolbarRightText(getString(R.string.work_moment_pic_item_btn));
	}

	private void init() {
		gridView = (GridView) findViewById(R.id.work_moment_pic_item_gridview);
		btn = (Button) findViewById(R.id.work_moment_pic_item_bt);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImagePicItemAdapter(this, dataList, mHandler);
		gridView.setAdapter(adapter);
		adapter.setTextCallback(new ImagePicItemAdapter.TextCallback() {
			@Override
			public void onListen(int count) {
				// The label is rebuilt each time from the base string, so a count of 3 shows the
				// base text followed by "(3)".
				toolBar.setToolbarRightText(getString(R.string.work_moment_pic_item_btn) + "(" + count + ")");
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap only redraws the grid; this listener changes no state.
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void setListener() {
		ToolBar.left_btn.setOnClickListener(listener);
		btn.setOnClickListener(listener);
		// All three views share one listener, which dispatches on the clicked view's id.
		ToolBar.right_text_btn.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.toolbar_left_back_btn:
				finish();
				break;

			case R.id.toolbar_right_button:
				ArrayList<String> list = new ArrayList<String>();
				// The map's values are the image paths used below; they are copied into a list
				// first.
				Iterator<String> it = adapter.map.values().iterator();
				for (; it.hasNext();) {
					list.add(it.next());
				}

				// Leaves BimpTools.act_bool false whichever value it had.
				if (BimpTools.act_bool) {
					BimpTools.act_bool = false;
				}
				for (int i = 0; i < list.size(); i++) {
					// BimpTools.paths is shared and capped at 9. With 7 entries already there and 4
					// selected, only the first 2 are added. Images that throw are not added and
					// use none of the remaining space.
					if (BimpTools.paths.size() < 9) {
						try {
							// The path returned by storeImageToFile, not the original path, is
							// what goes into paths.
							Bitmap bitmap = BimpTools.revitionImageSize(list.get(i));
							String path = FileUtil.storeImageToFile(ImagePicItemActivity.this, "", bitmap);
							BimpTools.paths.add(path);
						} catch (IOException e) {
							// images that cannot be read or stored are skipped
						}
					}
				}
				// Results are kept only in the static BimpTools.paths, so they outlive this
				// activity.
				finish();

				break;

			default:
				break;
			}
		}
	};
}
