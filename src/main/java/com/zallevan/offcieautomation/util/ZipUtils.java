/*
 * Extracts a zip with java.util.zip.ZipFile. Folder entries become folders, and file entries are
 * streamed out in 4096-byte chunks once their parent folders exist. The ZipFile is closed in
 * finally even when an entry fails.
 */
package com.zallevan.offcieautomation.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

	/**
	 * 解压缩: unpacks every entry of the zip into folderPath.
	 */
	public static void upZipFile(File zipFile, String folderPath) throws IOException {
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names are joined to folderPath as stored, so "a/b.txt" lands in
				// folderPath/a/b.txt.
				File file = new File(folderPath, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// A file entry can come without its own folder entry before it, so its parents are
				// made here.
				file.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				in.close();
				out.close();
			}
		} finally {
			zf.close();
		}
	}
}
