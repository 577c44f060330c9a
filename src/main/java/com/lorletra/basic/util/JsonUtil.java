package com.lorletra.basic.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Type;
import java.util.List;

/**
 * @description: json 工具类
 */
public class JsonUtil {

    public static String toString(Object obj) {
        return JSON.toJSONString(obj);
    }

    /**
     * 深克隆对象, 范型类型自动推断
     * @param srcObj 源对象
     * @param classOfT 范型类型
     * @param <T> 范型
     * @return T
     */
    public static <T> T clone(Object srcObj, Type classOfT) {
        return JSON.parseObject(toString(srcObj), classOfT);
    }

    /**
     * 对象类型转化
     */
    public static <T> T changeType(Object srcObj, Type tagClass) {
        return clone(srcObj, tagClass);
    }

    /**
     * 对象类型转化, 剔除部分属性字段
     * @param srcObj 源数据
     * @param tagClass 目标数据范型
     * @param ignoreKeys 需要忽略属性字段集
     * @param <T> 范型
     * @return T
     */
    public static <T> T changeObjectType(Object srcObj, Type tagClass, String... ignoreKeys) {
        JSONObject object = clone(srcObj, JSONObject.class);
        for (String key : ignoreKeys) {
            object.remove(key);
        }
        return clone(object, tagClass);
    }

    public static <T> List<T> parseArray(Object srcObj, Class<T> clazz) {
        return JSON.parseArray(toString(srcObj), clazz);
    }

    /**
     * 将对象转化为 JSONObject
     */
    public static JSONObject toJSONObject(Object srcObj) {
        return JSON.parseObject(toString(srcObj));
    }

    /**
     * 将对象转化为 JSON 数组
     */
    public static JSONArray parseArray(Object srcObj) {
        return JSON.parseArray(toString(srcObj));
    }

    /**
     * 将 JSONArray 转化为 String 数组集, 注意这里假定数组内数据为 String
     */
    public static String[] toStringArr(JSONArray jsonArr) {
        return jsonArr.toArray(new String[0]);
    }

    /**
     * 将 JSONArray 转化为 Integer 数组集, 注意这里假定数组内数据为 Intger
     */
    public static Integer[] toIntegerArr(JSONArray jsonArr) {
        return jsonArr.toArray(new Integer[0]);
    }

    /**
     * 从 Object 中获取一个变量
     * Object taskObj
     * Json String: {
     *     "data": {
     *         "attributeMap": {
     *             "Agent": [{"subject": "LB"},{"subject": "A"}],
     *             "LB": "COCO",
     *             "Test": "example text"
     *         }
     *     }
     * }
     * 可以通过 key 动态获取 Json 任意值...
     * 1. key = "data.attributeMap.Agent[0].subject" ==> value = "LB"
     * 2. key = "data.attributeMap.LB" ==> value = "COCO"
     * 3. key = "data.attributeMap.Test" ==> value = "example text"
     * 4. key = "data.attributeMap.Agent[1].subject" ==> value = "A"
     * ......
     */
    public static <T> T get(Object object, String keys) {
        keys = keys.replace("[", ".[").replace("]", "].").replace("..", ".");
        keys = keys.startsWith(".") ? keys.substring(1) : keys;
        keys = keys.endsWith(".") ? keys.substring(0, keys.length()-1) : keys;
        String[] arr = keys.split("\\.");
        return get(object, arr);
    }
    public static <T> T get(Object object, String ... keys) {
        try {
            for (String key : keys) {
                object = JSON.toJSON(object);
                if (key.startsWith("[") && key.endsWith("]")) {
                    int idx = Integer.parseInt(key.substring(1, key.length()-1));
                    object = (((JSONArray)object).getObject(idx, Object.class));
                } else {
                    object = ((JSONObject)object).getObject(key, Object.class);
                }
            }
            return (T)object;
        } catch (Exception e) {
            return null;
        }
    }
}
