/*
 * Callback base whose handlers all do nothing by default, and getType returns null unless
 * overridden.
 */
package com.zallevan.offcieautomation.server;

import com.zallevan.offcieautomation.constants.ProtocolType;

public abstract class RequestResult {
	public void onSuccess(Object object) {}
	public void onFailure(CharSequence result) {}
	public void OnErrorResult(CharSequence result) {}
	public ProtocolType getType() {
		return null;
	}
}
