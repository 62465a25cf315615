/*
 * Uploads files as one multipart/form-data POST, on a new thread for each call. toUploadFile first
 * builds the text parts and each file's header. It adds their sizes, the file lengths and the
 * closing boundary into the exact body length. It then writes the parts in that same order with
 * fixed-length streaming and reports progress after each chunk. The listener is read when the call
 * is made, so setOnUploadProcessListener must come first; one singleton serves all callers.
 */
package com.example.supermarket.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 用multipart/form-data上传文件(HttpURLConnection，在子线程)；params每项是一个文本字段，每个文件是一个名为fileKey的part。
 * 回调都在子线程：initUpload(文件总字节数)、onUploadProcess(已发送字节数)、onUploadDone(结果码, 信息)
 */
public class UploadUtil {
	/** 上传成功(HTTP 200)，信息是服务器返回的内容 */
	public static final int UPLOAD_SUCCESS_CODE = 1;
	/** 文件不存在 */
	public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
	/** 服务器出错或网络异常 */
	public static final int UPLOAD_SERVER_ERROR_CODE = 3;

	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";
	private static UploadUtil uploadUtil;
	private OnUploadProcessListener onUploadProcessListener;

	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/** 上传一个文件 */
	public void uploadFile(String filePath, String fileKey, String requestURL, Map<String, String> params) {
		List<String> filePaths = new ArrayList<String>();
		filePaths.add(filePath);
		uploadFiless(filePaths, fileKey, requestURL, params);
	}

	/** 上传多个文件，每个文件都用fileKey做字段名 */
	public void uploadFiless(final List<String> filePaths, final String fileKey, final String requestURL,
			final Map<String, String> params) {
		// Captured now, so a later setOnUploadProcessListener call does not redirect this upload's
		// callbacks.
		final OnUploadProcessListener listener = onUploadProcessListener;
		new Thread(new Runnable() {
			public void run() {
				toUploadFile(filePaths, fileKey, requestURL, params, listener);
			}
		}).start();
	}

	private void toUploadFile(List<String> filePaths, String fileKey, String requestURL, Map<String, String> params,
			OnUploadProcessListener listener) {
		List<File> files = new ArrayList<File>();
		for (String path : filePaths) {
			// One bad path aborts the whole upload before any network work, and nothing is sent.
			if (path == null || !new File(path).isFile()) {
				listener.onUploadDone(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
				return;
			}
			files.add(new File(path));
		}
		// A random UUID is used as the boundary so it is unlikely to appear inside file contents.
		String boundary = UUID.randomUUID().toString();
		try {
			// 先算出整个请求体的长度，按固定长度发送，进度才是真实发送的字节数
			byte[] textPart = textPart(boundary, params);
			List<byte[]> fileHeads = new ArrayList<byte[]>();
			int fileSize = 0;
			for (File file : files) {
				fileHeads.add(fileHead(boundary, fileKey, file.getName()));
				fileSize += (int) file.length();
			}
			byte[] end = (PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8");
			// The body length must match the bytes written below: the text part, plus header, file
			// bytes and CRLF for each file, plus the closing line. For example, no params, one
			// 1000-byte file with a 150-byte header and a 42-byte end line give 0 + 1000 + 42 +
			// 150 + 2 = 1194.
			int contentLength = textPart.length + fileSize + end.length;
			for (byte[] head : fileHeads) {
				// LINE_END.length() counts chars, and CRLF is also 2 bytes in UTF-8, which matches
				// the write after each file.
				contentLength += head.length + LINE_END.length();
			}
			// The reported total counts file bytes only, like the running count passed to
			// onUploadProcess.
			listener.initUpload(fileSize);

			HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// With a known length the body goes out as it is written instead of being buffered
			// whole, so progress follows the bytes handed to the connection.
			conn.setFixedLengthStreamingMode(contentLength);
			OutputStream out = conn.getOutputStream();
			out.write(textPart);
			int uploaded = 0;
			byte[] buffer = new byte[8 * 1024];
			// Same order as the length sum: header, file bytes, CRLF, for each file.
			for (int i = 0; i < files.size(); i++) {
				out.write(fileHeads.get(i));
				InputStream in = new FileInputStream(files.get(i));
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						uploaded += len;
						// Called once for each read chunk of up to 8 KB, with a running total
						// across all files.
						listener.onUploadProcess(uploaded);
					}
				} finally {
					in.close();
				}
				out.write(LINE_END.getBytes("UTF-8"));
			}
			out.write(end);
			out.close();

			// Blocks until the server replies; a read timeout after 30 seconds surfaces as an
			// IOException below.
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				listener.onUploadDone(UPLOAD_SUCCESS_CODE, readString(conn.getInputStream()));
			} else {
				listener.onUploadDone(UPLOAD_SERVER_ERROR_CODE, "上传失败：code=" + code);
			}
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			listener.onUploadDone(UPLOAD_SERVER_ERROR_CODE, "上传失败：error=" + e.getMessage());
		}
	}

	/** 所有文本字段 */
	private byte[] textPart(String boundary, Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Each field is a boundary line, a disposition header with the name, a UTF-8 text
				// type, a blank line, then the value and CRLF; a null map gives zero bytes.
				sb.append(PREFIX).append(boundary).append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
				sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
				sb.append(LINE_END);
				// A null value is written as the text "null" by StringBuilder.
				sb.append(entry.getValue()).append(LINE_END);
			}
		}
		return sb.toString().getBytes("UTF-8");
	}

	/** 一个文件part的头 */
	private byte[] fileHead(String boundary, String fileKey, String fileName) throws IOException {
		StringBuilder sb = new StringBuilder();
		// The file bytes and trailing CRLF are written by toUploadFile, so this header ends at the
		// blank line.
		sb.append(PREFIX).append(boundary).append(LINE_END);
		sb.append("Content-Disposition: form-data; name=\"").append(fileKey).append("\"; filename=\"")
				.append(fileName).append("\"").append(LINE_END);
		sb.append("Content-Type: application/octet-stream").append(LINE_END);
		sb.append(LINE_END);
		return sb.toString().getBytes("UTF-8");
	}

	private String readString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/** 上传状态的回调 */
	public interface OnUploadProcessListener {
		/** 上传完成：responseCode为1时message是服务器返回的内容，其他为失败信息 */
		void onUploadDone(int responseCode, String message);

		/** 已上传的字节数 */
		void onUploadProcess(int uploadSize);

		/** 开始上传，文件总字节数 */
		void initUpload(int fileSize);
	}
}
