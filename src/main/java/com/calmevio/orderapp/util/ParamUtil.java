/*
 * Builds the form fields for server requests in a fixed order: "method" set to the enum constant's
 * name, then "sessionKey" once App.sessionKey is set, then the caller's parameters as strings.
 * initPostRequest copies the same fields onto a GalHttpRequest as post values, so both ways of
 * sending carry identical fields.
 */
package com.calmevio.orderapp.util;

import android.content.Context;

import com.galhttprequest.GalHttpRequest;
import com.calmevio.orderapp.App;
import com.calmevio.orderapp.model.ServerInterEnum;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 组装接口请求参数: method 为接口名, 登录后带上 sessionKey, 然后是各个参数
 */
public class ParamUtil {

	public static Map<String, String> warpParamMapForHttp(ServerInterEnum serverInterEnum, Map<String, Object> paramMap) {
		// LinkedHashMap keeps insertion order, so the fields go out in the order they were added.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("method", serverInterEnum.name());
		if (App.sessionKey != null) {
			fields.put("sessionKey", App.sessionKey);
		}
		if (paramMap != null) {
			for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
				// String.valueOf turns a null value into the text "null"; a caller key equal to
				// "method" or "sessionKey" replaces the value set above.
				fields.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		return fields;
	}

	public static void initPostRequest(GalHttpRequest request, ServerInterEnum serverInterEnum,
			Map<String, Object> paramMap, Context context) {
		for (Map.Entry<String, String> entry : warpParamMapForHttp(serverInterEnum, paramMap).entrySet()) {
			request.setPostValueForKey(entry.getKey(), entry.getValue());
		}
	}

	/** 把 \\uXXXX 转成对应的字符 */
	public static String unicodeToChinese(String str) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < str.length()) {
			char c = str.charAt(i);
			if (c == '\\' && i + 5 < str.length() && str.charAt(i + 1) == 'u') {
				try {
					sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				} catch (NumberFormatException e) {
					// 不是转义, 原样保留
				}
			}
			// Reached for ordinary characters and for a backslash-u whose next four characters
			// aren't hex, which are then copied one by one.
			sb.append(c);
			i++;
		}
		return sb.toString();
	}
}
