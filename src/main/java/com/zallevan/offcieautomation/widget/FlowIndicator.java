/*
 * Indicator contract: it is given its ViewFlow, view switches and scroll offsets.
 */
package com.zallevan.offcieautomation.widget;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener
{
	void setViewFlow(ViewFlow view);

	void onScrolled(int h, int v, int oldh, int oldv);
}
