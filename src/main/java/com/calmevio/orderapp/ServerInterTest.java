/*
 * A device test that calls the product-category endpoint synchronously through App.httpRequest for
 * one store ID, then prints the raw JSON and a ProductBO parsed from it. It asserts nothing, so it
 * fails only if an exception is thrown.
 */
package com.calmevio.orderapp;

import android.test.AndroidTestCase;

import com.google.gson.Gson;
import com.calmevio.orderapp.model.ProductBO;
import com.calmevio.orderapp.model.ServerInterEnum;

import java.util.HashMap;

/**
 * 服务端通用接口测试
 */

public class ServerInterTest extends AndroidTestCase {
	private HashMap<String, Object> paramMap;
	private String retJson;

	public void testLogin() throws Exception {		
		paramMap=new HashMap<String, Object>();
		paramMap.put("storeId", "1162738");
		retJson=App.httpRequest.syncRequestString(ServerInterEnum.GET_PRODUCT_CATEGORY, paramMap);
		
		System.out.println("retJson:"+retJson);
		Gson gson = new Gson();
		ProductBO productBo = gson.fromJson(retJson, ProductBO.class);
		System.out.println(productBo);
	}
	
	/**字符替换*/
	public static void getInfo(){
		String str = "abcdadfdfd"; 
        // replaceAll treats "b" as a regex; the result is "a1cdadfdfd".
        String strNew = str.replaceAll("b", "1"); 
        System.out.println(strNew); 
		
		String[] result = "The rain in Spain falls mainly in the plain.".split(" ");
		
		// A limit of 2 splits only at the first space, giving "The" and "rain in Spain falls
		// mainly in the plain."
		result = "The rain in Spain falls mainly in the plain.".split(" ",2);
		
		
	}

	public static void getStoreInfo() throws Exception {
	}
}
