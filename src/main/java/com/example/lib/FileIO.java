/*
 * Reads and writes whole text files as UTF-8 and keeps a static context for callers that set one.
 * writeFileData creates the directory chain and overwrites the target file. readFileData returns
 * the full content, or an empty string when the file is missing or unreadable.
 */
package com.example.lib;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 读写本地缓存文件
 */
public class FileIO {
	private static Context context;

	public static void setContext(Context c) {
		context = c;
	}

	public static Context getContext() {
		return context;
	}

	public static void writeFileData(String dir, String fileName, String content) throws IOException {
		File folder = new File(dir);
		// The result is ignored; if the folder cannot be created, the FileOutputStream below
		// throws instead.
		folder.mkdirs();
		// Opened without the append flag, so an existing file is truncated and fully replaced.
		FileOutputStream out = new FileOutputStream(new File(folder, fileName));
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/** 文件不存在或读取失败时返回"" */
	public static String readFileData(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return "";
		}
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				// The buffer is sized from the length at open time, and the loop repeats because a
				// single read may return fewer bytes than asked.
				byte[] buffer = new byte[(int) file.length()];
				int length = 0;
				while (length < buffer.length) {
					int n = in.read(buffer, length, buffer.length - length);
					if (n < 0) {
						// The stream ended early, for example because the file shrank, so only the
						// bytes actually read are decoded.
						break;
					}
					length += n;
				}
				return new String(buffer, 0, length, "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A read error yields "" just like a missing file, so callers cannot tell the two
			// apart.
			return "";
		}
	}
}
