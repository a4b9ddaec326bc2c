/*
 * Static JSON helpers built on one shared Gson created when the class loads, so the null check in
 * each method always finds it set. GsonToBean prints the error and returns null when parsing
 * fails; the other methods let Gson's exceptions reach the caller.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gson 封装类
 *
 */
public class GsonUtil {

    private static Gson gson = null;

    static {
        if (gson == null) {
            gson = new Gson();
        }
    }

    /**
     * 转成json
     *
     * @param object
     * @return
     */
    public static String GsonString(Object object) {
        String gsonString = "";
        if (gson != null) {
            gsonString = gson.toJson(object);
        }
        return gsonString;
    }

    /**
     * 转成bean
     *
     * @param gsonString
     * @param cls
     * @return
     */
    public static <T> T GsonToBean(String gsonString, Class<T> cls) {
        T t = null;
        try {
            if (gson != null) {
                t = gson.fromJson(gsonString, cls);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * 转成map的
     *
     * @param gsonString
     * @return
     */
    public static <T> Map<T, T> GsonToMaps(String gsonString) {
        Map<T, T> map = null;
        if (gson != null) {
            // T is only a type variable here, so Gson reads values with its default types: a JSON
            // number 3 comes back as the Double 3.0 and nested objects come back as maps.
            map = gson.fromJson(gsonString, new TypeToken<Map<T, T>>() {
            }.getType());
        }
        return map;
    }

    /**
     * 转成list
     *
     * @param gsonString
     * @param cls
     * @return
     */
    public static <T> List<T> GsonToList(String gsonString, Class<T> cls) {
        List<T> list = null;
        if (gson != null) {
            list = new ArrayList<T>();
            // Each element is converted with the given class, which gives real instances of cls,
            // unlike the type-variable helpers. An empty string parses to JsonNull, and
            // getAsJsonArray then throws IllegalStateException, as it does for any non-array.
            JsonElement el = new JsonParser().parse(gsonString);
            JsonArray jsonArray = el.getAsJsonArray();
            for (JsonElement element : jsonArray) {
                list.add(gson.fromJson(element, cls));
            }
        }
        return list;
    }

    /**
     * 转成list中有map的
     *
     * @param gsonString
     * @return
     */
    public static <T> List<Map<T, T>> GsonToListMaps(String gsonString) {
        List<Map<T, T>> list = null;
        if (gson != null) {
            list = gson.fromJson(gsonString, new TypeToken<List<Map<T, T>>>() {
            }.getType());
        }
        return list;
    }
}
