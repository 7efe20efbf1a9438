package com.zallevan.offcieautomation.activity.mine;

import static com.zallevan.offcieautomation.AppDriver.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.zallevan.officeautomation.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

	@Before
	public void setUp() throws Exception {
		signIn("zhangsan");
	}

	@Test
	public void probe() throws Exception {
		final MyFragmentActivity mine = start(MyFragmentActivity.class, new Intent());
		mine.findViewById(R.id.my_fragment_report).performClick();
		idle();
		final ExpandableListView list = ((PullToRefreshExpandableListView) mine.findViewById(R.id.my_report_listview)).getRefreshableView();
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
		Thread.sleep(500);
		idle();
		System.out.println("TEXTS " + texts(mine));
	}
}
