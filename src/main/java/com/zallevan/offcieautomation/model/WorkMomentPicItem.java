/*
 * Describes one album image by id, full path, thumbnail path and a selection flag, and can be
 * serialized.
 */
package com.zallevan.offcieautomation.model;

import java.io.Serializable;

public class WorkMomentPicItem implements Serializable {
	private static final long serialVersionUID = 5177080128812100944L;
	/**图片id*/
	public String imageId;
	/**图片大路径*/
	public String imagePath;
	/**图片缩略路径*/
	public String thumbnailPath;
	/**图片状态*/
	public boolean isSelected = false;
}
