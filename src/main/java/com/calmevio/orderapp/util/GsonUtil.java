/*
 * Passes parsing on to HttpUtil, so both classes use the same configured Gson and give null on bad
 * input.
 */
package com.calmevio.orderapp.util;

/**
 * JSON 解析, 与 HttpUtil 相同
 */
public class GsonUtil {

	/** 解析 JSON 文本; 为空或无法解析时返回 null */
	public static <T> T getObjectFromGson(String json, Class<T> clazz) {
		return HttpUtil.getObjectFromGson(json, clazz);
	}
}
