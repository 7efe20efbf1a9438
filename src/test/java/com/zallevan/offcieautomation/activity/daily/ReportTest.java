package com.zallevan.offcieautomation.activity.daily;

import static com.zallevan.offcieautomation.AppDriver.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.zallevan.offcieautomation.activity.mine.AttentionFragmentActivity;
import com.zallevan.officeautomation.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	@Before
	public void setUp() throws Exception {
		signIn("zhangsan");
	}

	@Test
	public void probe() throws Exception {
		final AttentionFragmentActivity main = start(AttentionFragmentActivity.class, new Intent());
		final ExpandableListView list = ((PullToRefreshExpandableListView) main.findViewById(R.id.attention_listview)).getRefreshableView();
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
		System.out.println("TEXTS " + texts(main));
	}
}
