/*
 * Converts parsed JSON into plain Java collections by recursion. jsonToMap walks an object's keys
 * and passes each value to toJava, which sends nested objects back to jsonToMap and arrays to
 * jsonToList. For example, {"a":[1,{"b":null}]} becomes a Map from a to a List of 1 and a Map from
 * b to JSONObject.NULL.
 */
package com.privirix.qcsdk.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON to plain Java collections: objects become Maps, arrays become Lists, other values stay as
 * they are (JSONObject.NULL included).
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        // A HashMap does not keep the key order of the JSON text.
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toJava(json.get(key)));
        }
        return map;
    }

    private static List<Object> jsonToList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toJava(array.get(i)));
        }
        return list;
    }

    /**
     * This is the only place that chooses the branch, so nesting of any depth is handled by mutual
     * recursion. A JSONException from get is passed up to the caller.
     */
    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return jsonToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return jsonToList((JSONArray) value);
        }
        return value;
    }
}
