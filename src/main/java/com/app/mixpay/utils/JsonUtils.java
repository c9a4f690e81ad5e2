/*
 * Wraps fastjson parsing and serialisation so that callers get a fallback value instead of an
 * exception. Each method catches any exception and prints its stack trace. parseType, parseObject
 * and toJson then return null, while parseList returns an empty list and parseMap an empty map.
 */
package com.app.mixpay.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonUtils {

    /**
     * json 字符串解析
     *
     * @param jsonStr    字符串
     * @param typeRef    类型
     * @param <T>
     * @return
     */
    public static <T> T parseType(String jsonStr, TypeReference<T> typeRef) {
        T t = null;
        try {
            t = JSON.parseObject(jsonStr, typeRef);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * 解析json对象
     *
     * @param jsonStr
     * @param clazz
     * @return
     */
    public static <T> T parseObject(String jsonStr, Class<T> clazz) {
        T t = null;
        try {
            t = JSON.parseObject(jsonStr, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * json 数组解析
     *
     * @param json
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> List<T> parseList(String json, Class<T> clazz) {
        // The empty list is only the failure fallback; on success it is replaced by whatever
        // parseArray returns.
        List<T> list = new ArrayList<>();
        try {
            list = JSON.parseArray(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 转化为json字符串
     *
     * @param object
     * @return
     */
    public static <T> String toJson(T object) {
        String jsonStr = null;
        try {
            jsonStr = JSON.toJSONString(object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonStr;
    }

    /**
     * 转化为map
     *
     * @param json
     * @return
     */
    public static Map<String, Object> parseMap(String json) {
        Map<String, Object> map = null;
        try {
            // The anonymous TypeReference subclass keeps the Map<String, Object> type argument
            // available to fastjson at runtime.
            map = JSON.parseObject(json, new TypeReference<Map<String, Object>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
            map = new HashMap<>();
        }

        return map;
    }
}
