package com.zallevan.offcieautomation.activity.task;

import static com.zallevan.offcieautomation.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zallevan.offcieautomation.protocol.result.GroupList;
import com.zallevan.offcieautomation.protocol.result.GroupTaskReview;
import com.zallevan.officeautomation.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

	@Before
	public void setUp() throws Exception {
		signIn("zhangsan");
	}

	private static Intent detail(int taskId, int teamId) {
		GroupTaskReview task = new GroupTaskReview();
		task.setId(taskId);
		GroupList group = new GroupList();
		group.setId(teamId);
		return new Intent().putExtra("task", task).putExtra("group", group);
	}

	@Test
	public void openShowsTheTask() throws Exception {
		TaskDetailActivity a = start(TaskDetailActivity.class, detail(2, 1));
		waitFor(() -> texts(a).contains("接口开发"));
		System.out.println(texts(a));
	}
}
