/*
 * Keeps the Context given at construction and has no other behaviour.
 */
package com.zallevan.offcieautomation.groups;

import android.content.Context;

public class GroupDataUpdate {

	private Context mContext; 
	
	public GroupDataUpdate(Context context) {
		this.mContext = context;
	}
}
