/*
 * Parses server JSON with one shared Gson and posts form fields with files as multipart/form-data.
 * httpPostWithFile writes every text field, then every non-null file, then the closing boundary,
 * and hands the connection to readReply, which returns the body only on HTTP 200. Parsing and
 * posting both turn failures into null, so callers check for null instead of catching exceptions.
 */
package com.calmevio.orderapp.util;

import android.graphics.Bitmap;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calmevio.orderapp.http.Httprequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * JSON 解析和带文件的表单上传
 */
public class HttpUtil {
	/** 上传地址 (优惠, 商品, 店铺信息), 接口由参数 method 区分 */
	public static final String POST_DISCOUNT_INFO_URL = Httprequest.SERVER_URL + "upload";

	/** 本地的文件和图片不属于服务端数据 */
	private static final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
		// No field is skipped by name; exclusion works by type in shouldSkipClass.
		@Override
		public boolean shouldSkipField(FieldAttributes f) {
			return false;
		}

		@Override
		public boolean shouldSkipClass(Class<?> clazz) {
			// Fields of type File or Bitmap are left out both when writing and when reading JSON.
			return clazz == File.class || clazz == Bitmap.class;
		}
	}).create();

	/** 解析 JSON 文本; 为空或无法解析时返回 null */
	public static <T> T getObjectFromGson(String json, Class<T> clazz) {
		// A Class is also a Type, so single objects get the same null and exception handling as
		// lists.
		return getListFromGson(json, clazz);
	}

	/** 解析 JSON 列表; 为空或无法解析时返回 null */
	public static <T> T getListFromGson(String json, Type type) {
		if (json == null) {
			return null;
		}
		try {
			return gson.fromJson(json, type);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * multipart/form-data 上传表单和文件, 值为 null 的文件不上传; 失败时返回 null
	 */
	public static String httpPostWithFile(String url, Map<String, String> params, Map<String, File> files) {
		// The timestamp makes the boundary differ per call; the boundary text must not occur
		// inside any part.
		String boundary = "----OrderAppBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting gives up after 10 s, and reading after 30 s.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Each part is a boundary line, its headers, a blank line, the value and a CRLF;
				// for example, a field x=1 writes "--" plus the boundary, the two header lines, an
				// empty line, "1", then CRLF.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
				out.write(entry.getValue().getBytes("UTF-8"));
				out.write("\r\n".getBytes("UTF-8"));
			}
			if (files != null) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					File file = entry.getValue();
					// A null file is skipped, so callers can pass an optional picture without
					// checking it first.
					if (file == null) {
						continue;
					}
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"; filename=\"" + file.getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					FileInputStream in = new FileInputStream(file);
					copy(in, out);
					in.close();
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			// The trailing "--" after the boundary marks the end of the multipart body.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			// Closing the output stream completes the request body; the response is read only
			// after that.
			out.close();
			// The disconnect in finally runs after readReply has read the whole body into a
			// string.
			return readReply(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 请求的回复文本; 不是 200 时为 null */
	public static String readReply(HttpURLConnection conn) throws java.io.IOException {
		// Any status other than 200 returns null without reading the body, which callers see the
		// same way as a failed upload.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		copy(in, bytes);
		in.close();
		// The body is decoded as UTF-8 whatever charset the response declares.
		return bytes.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buffer = new byte[4096];
		int len;
		// Copies in 4 KB chunks until read returns -1; neither stream is closed here.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
