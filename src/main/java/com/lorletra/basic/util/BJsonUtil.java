/*
 * Converts between objects and fastjson types by going through a JSON string: each conversion
 * first serializes the source with toString, then parses the text into the requested form. So
 * clone and changeType give a fresh copy that carries only what fastjson serializes and reads
 * back.
 */
package com.lorletra.basic.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Type;
import java.util.List;

public class BJsonUtil {
	public static String toString(Object obj) {
		return JSON.toJSONString(obj);
	}
	
	public static <T> T clone(Object srcObj, Type classOfT) {
		return JSON.parseObject(toString(srcObj), classOfT);
	}
	
	public static <T> T changeType(Object srcObj, Type tagClass) {
		return BJsonUtil.clone(srcObj, tagClass);
	}
	
	public static <T> List<T> parseArray(Object srcObj, Class<T> clazz) {
	    return JSON.parseArray(toString(srcObj), clazz);
	}
	
	public static JSONObject toJSONObject(Object srcObj) {
		return JSON.parseObject(toString(srcObj));
	}
	
	public static JSONArray parseArray(Object srcObj) {
		return JSON.parseArray(toString(srcObj));
	}

	public static String[] toStringArr(JSONArray jsonArr) {
		// toArray copies elements as stored, so an element that is not already a String throws
		// ArrayStoreException; the same applies to Integer in toIntegerArr.
		return jsonArr.toArray(new String[jsonArr.size()]);
	}
	
	public static Integer[] toIntegerArr(JSONArray jsonArr) {
		return jsonArr.toArray(new Integer[jsonArr.size()]);
	}
	
}
