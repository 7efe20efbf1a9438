package com.zallevan.offcieautomation;

import static com.zallevan.offcieautomation.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zallevan.offcieautomation.server.impl.DownlaodFile;
import com.zallevan.offcieautomation.service.FileDownloadService;
import com.zallevan.offcieautomation.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Downloads as attachments and updates fetch them: DownlaodFile and FileDownloadService. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Test
	public void aFileTheServerDoesNotHaveEndsInAnErrorAndIsNotSaved() throws Exception {
		String url = server().getUrl() + "/files/gone.doc";
		File file = FileUtil.getAppDownloadFile(url);
		List<Integer> states = new ArrayList<Integer>();
		DownlaodFile.requestUpdateProgress(url, new DownlaodFile.OnDownlaodUpdate() {
			@Override
			public void progressUpdate(int state, int present, String id) {
				states.add(state);
			}

			@Override
			public void downloadFinish(File local, String id) {
			}
		});
		DownlaodFile.downloadFile(url, file);
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(FileDownloadService.class, download).create().startCommand(0, 1);
		waitFor(() -> states.contains(FileDownloadService.STATUS_ERROR) || states.contains(FileDownloadService.STATUS_FINISH));
		assertEquals(FileDownloadService.STATUS_ERROR, (int) states.get(states.size() - 1));
		assertFalse(file.exists());
	}
}
