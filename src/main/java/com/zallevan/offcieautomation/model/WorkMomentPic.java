/*
 * Groups the images of one album folder: its name, its image count and its image items.
 */
package com.zallevan.offcieautomation.model;

import java.util.List;

public class WorkMomentPic {
	/**selfalbum文件夹名称和相册名称*/
	public String bucketName;
	/**selfalbum文件夹图片数量*/
	public int count = 0;
	/**selfalbum文件夹导航图*/
	public List<WorkMomentPicItem> imageList;
}
