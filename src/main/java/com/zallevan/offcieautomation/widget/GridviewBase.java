/*
 * A grid of bitmap cells driven by a list of maps. initData stores the list and a
 * GridViewBaseAdapter, lets initAdapterData choose what is shown, passes sizes and the blank
 * count, and installs the grid as its own click listener. addBlankItem pads the shown list so the
 * last row is filled, and updateAdapter pushes changes to the adapter. Clicks go to an
 * IHandleGridView or, for a grid inside a list row, to an IHandleGridViewWithChild along with that
 * row's position.
 */
package com.zallevan.offcieautomation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GridviewBase extends MyGridView implements AdapterView.OnItemClickListener {
	/**
	 * The key under which every cell map holds its Bitmap; the adapter reads the same key.
	 */
	public static final String IMAGE = "icon";
	public static final String TEXT = "text";
	protected Context context;
	protected IHandleGridView handleGridView;
	protected float imageWidth;//显示图片的宽度，动态设置item的宽
	protected float imageHeight;//显示图片的高度
	protected GridViewBaseAdapter adapter;
	protected int imageSize = -1;
	protected boolean isAction = true;
	protected boolean isRemoved = false;
	protected boolean isChildItem = false;
	protected int blankItemCount = 0;// 空白图标个数
	/**
	 * Columns per row used by addBlankItem; taken from the layout attribute, default 5.
	 */
	protected int itemCountInRow = 5;// 每行显示的item个数
	protected List<HashMap<String, Object>> dataList;
	protected ArrayList<HashMap<String, Object>> data;
	protected IHandleGridViewWithChild handleGridViewWithChild;
	protected int childPosition;
	protected Bitmap bmp_add;
	protected int addResourceID;
	/** 设置加号图片 */
	public void setAddImage(final int resourceID) {
		this.addResourceID = resourceID;
		// Decoded at once, replacing the bitmap the constructor loaded.
		bmp_add = BitmapFactory.decodeResource(getResources(), resourceID);
	}
	
	protected int delResourceID;
	protected Bitmap bmp_del;
	/** 设置删除图片 */
	public void setDelImage(final int resourceID) {
		this.delResourceID = resourceID;
		bmp_del = BitmapFactory.decodeResource(getResources(), resourceID);
	}
	
	public GridviewBase(Context context) {
		super(context);
	}

	/**
	 * Only this constructor reads styled attributes and keeps the context. The others leave width
	 * and height at 0, so the adapter keeps the layout's image size.
	 */
	public GridviewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// 读取自定义属性
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GridviewBase);
		// Attributes are read by index: 0 is width and 1 is height (both default to 150 px), and 2
		// is items per row.
		imageWidth = typedArray.getDimension(0, 150);
		imageHeight = typedArray.getDimension(1, 150);
		itemCountInRow = typedArray.getInteger(2, 5);
		typedArray.recycle();//释放资源
		// Neither id is set yet during construction, so the bundled plus and delete icons load
		// here; setAddImage and setDelImage swap them later.
		if (addResourceID != 0) {
			bmp_add = BitmapFactory.decodeResource(getResources(), addResourceID);
		} else {
			bmp_add = BitmapFactory.decodeResource(getResources(), R.drawable.ico_plusphoto);
		}
		if (delResourceID != 0) {
			bmp_del = BitmapFactory.decodeResource(getResources(), delResourceID);
		} else {
			bmp_del = BitmapFactory.decodeResource(getResources(), R.drawable.ico_deletephoto);
		}
	}

	public GridviewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}

	public void setAction(boolean isAction) {
		this.isAction = isAction;
	}

	/**
	 * Returns null unless setDelImage was given a non-zero id.
	 */
	protected HashMap<String, Object> getDeleteItem() {
		HashMap<String, Object> map = null;
		if (delResourceID != 0) {
			map = new HashMap<String, Object>();
			map.put(IMAGE, bmp_del);
		}
		return map;
	}
	
	public void setHandleGridView(IHandleGridView handleGridView) {
		this.handleGridView = handleGridView;
	}

	/**
	 * @param childPostion 所在ListView的位置 
	 * @param handleGridViewWithChild
	 */
	public void setHandleGridViewWithChild(int childPostion,
			IHandleGridViewWithChild handleGridViewWithChild) {
		this.childPosition = childPostion;
		this.handleGridViewWithChild = handleGridViewWithChild;
	}

	/**
	 * @return 返回用于显示的图片数据
	 */
	public ArrayList<HashMap<String, Object>> getData() {
		return data;
	}

	/**
	 * @param data 设置用于显示的图片数据
	 */
	public void setData(ArrayList<HashMap<String, Object>> data) {
		this.data = data;
	}
	
	/**
	 * @param isChildItem true-用于ListView显示 false-用于普通显示
	 * @param data 图片数据
	 * @param adapter 适配器
	 */
	public void initData(boolean isChildItem, ArrayList<HashMap<String, Object>> data, GridViewBaseAdapter adapter) {
		this.isChildItem = isChildItem;
		this.data = data;
		this.adapter = adapter;
		// In this class, initAdapterData replaces this empty list with data itself, so both fields
		// share one list. The adapter must receive dataList after that call.
		this.dataList = new ArrayList<HashMap<String,Object>>();
		initAdapterData();
		adapter.setData(dataList);
		// This stays 0 unless addBlankItem ran before.
		adapter.setBlankItemCount(blankItemCount);
		adapter.setImageWidth(this.imageWidth);
		adapter.setImageHeight(this.imageHeight);

		this.setOnItemClickListener(this);
		// 去除点击item时的背景色
		this.setSelector(new ColorDrawable(Color.TRANSPARENT));
		this.setAdapter(adapter);
	}
	
	/**
	 * 初始化用于显示的数据
	 */
	protected void initAdapterData() {
		this.dataList = this.data;
	}
	
	/**
	 * 添加空白的图片<br>
	 */
	protected void addBlankItem(int itemCount) {
		// One blank bitmap is shared by every padding map.
		Bitmap bmp_blank = BitmapFactory.decodeResource(getResources(), R.drawable.ic_blank);

		if (isRemoved) {
			blankItemCount = (itemCount / itemCountInRow + 1) * itemCountInRow - itemCount;
		} else {
			blankItemCount = (itemCount % itemCountInRow == 0 ? itemCount / itemCountInRow : itemCount / itemCountInRow + 1)
					* itemCountInRow
					- itemCount;
		}
		for (int i = 0; i < blankItemCount; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(IMAGE, bmp_blank);
			dataList.add(map);
		}
	}
	
	public void updateAdapter() {
		// The adapter is handed the list again, since setData may have replaced it.
		initAdapterData();
		adapter.setData(dataList);
		// Keeps the adapter's blank count in step, so padding cells keep hiding the delete icon.
		adapter.setBlankItemCount(blankItemCount);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions include padding cells, so a tap on a blank reports its index like any other
		// cell; only queryImage is called here.
		if (isChildItem) {
			if (handleGridViewWithChild != null)
				handleGridViewWithChild.queryImage(childPosition, position);
		} else {
			if (handleGridView != null) {
				handleGridView.queryImage(position);
			}
		}
	}

	/**
	 * 普通(无嵌套ListView)表格固定式 表格响应接口
	 */
	public interface IHandleGridView {

		/**
		 * 点击 图片 回调
		 * 
		 * @param position
		 */
		public void queryImage(int position);

		/**
		 * 点击 删除键 回调
		 * 
		 * @param position
		 */
		public void delImage(int position);

		/**
		 * 点击 加号 回调
		 */
		public void addImage();
	}

	/**
	 * 普通(嵌套ListView)表格固定式 表格响应接口
	 */
	public interface IHandleGridViewWithChild {
		/**
		 * 点击 图片 回调
		 * 
		 * @param childPosition
		 * @param position
		 */
		public void queryImage(int childPosition, int position);

		/**
		 * 点击 删除键 回调
		 * 
		 * @param childPosition
		 * @param position
		 */
		public void delImage(int childPosition, int position);

		/**
		 * 点击 加号 回调
		 * 
		 * @param position
		 */
		public void addImage(int position);
	}

}
