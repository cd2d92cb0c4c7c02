/*
 * Sends every server call as one form-encoded POST to BASE_REQUEST_URL. ParamUtil turns the
 * interface enum and parameters into string pairs, these are URL-encoded and joined, and HttpUtil
 * reads the reply text. A single shared instance is created on first use.
 */
package com.calmevio.orderapp.http;

import android.content.Context;

import com.calmevio.orderapp.model.ServerInterEnum;
import com.calmevio.orderapp.util.HttpUtil;
import com.calmevio.orderapp.util.ParamUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步请求订单服务端。服务端地址取设置 orderapp.server, 默认是本机
 */
public class Httprequest {
	/** 订单服务端地址 */
	public static final String SERVER_URL = System.getProperty("orderapp.server", "http://127.0.0.1:18088/");
	/** 所有接口请求的地址, 接口由参数 method 区分 */
	public static final String BASE_REQUEST_URL = SERVER_URL + "service";

	private static Httprequest instance;
	private Context mContext;

	private Httprequest(Context context) {
		mContext = context;
	}

	/**
	 * The instance keeps the context from the first call; contexts passed later are ignored.
	 */
	public static synchronized Httprequest getInstance(Context context) {
		if (instance == null) {
			instance = new Httprequest(context);
		}
		return instance;
	}

	/**
	 * 以表单 POST 请求接口, 阻塞到返回; 失败时返回 null
	 */
	public String syncRequestString(ServerInterEnum serverInterEnum, Map<String, Object> paramMap) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// Pairs are joined in the map's iteration order, e.g. {a="x y", b="1"} gives
			// "a=x+y&b=1". A null key or value makes encode throw, which ends in the catch with a
			// null return.
			for (Map.Entry<String, String> entry : ParamUtil.warpParamMapForHttp(serverInterEnum, paramMap).entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(BASE_REQUEST_URL).openConnection();
			// Allows 10 s to connect and 20 s per read; a timeout throws and also returns null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return HttpUtil.readReply(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs after readReply has returned or failed, so the reply has already been read when
			// the connection closes.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
