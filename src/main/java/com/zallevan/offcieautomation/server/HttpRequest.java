/*
 * Fetches one file with HTTP GET through the client from HttpsUtil and streams it into the app's
 * cache folder. Every failure, thrown or not, becomes a null return.
 */
package com.zallevan.offcieautomation.server;

import com.zallevan.offcieautomation.util.FileUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

public class HttpRequest {

	/**
	 * Downloads the contacts zip into the cache folder and returns its path, or null on failure.
	 * Only ContactDataUpdate.updateContacts calls it, and nothing calls that, so the server's
	 * path for the zip is not known: this one is a guess.
	 */
	public static String downFile(String serverUrl, String token, String lang) {
		try {
			// Token and lang are URL-encoded as UTF-8 so characters such as & or = cannot break
			// the query; a null token throws and ends in the catch, which returns null.
			String url = serverUrl + "/taskhelper/treeData/downloadContacts?token="
					+ URLEncoder.encode(token, "UTF-8") + "&lang=" + URLEncoder.encode(lang, "UTF-8");
			HttpResponse response = HttpsUtil.getNewHttpClient().execute(new HttpGet(url));
			// Any status other than 200 returns before the file is opened, so an earlier
			// contacts.zip is left untouched.
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			// The name is fixed, so each successful download overwrites the previous one.
			File file = new File(FileUtil.getCacheFilePath() + "/contacts.zip");
			InputStream in = response.getEntity().getContent();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			// The copy runs in 4096-byte chunks until read returns -1 at the end of the stream.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
