/*
 * Static helpers that turn JSON text into maps or typed objects, and objects back into JSON text.
 */
package app.util;

import com.google.gson.Gson;

import java.util.Map;

/**
 * Thin wrappers around one shared Gson instance.
 */
public class JsonUtil {

    private static Gson gson = new Gson();

    /**
     * Parses into raw Map.class, so Gson gives JSON numbers as Double whatever T is.
     */
    public static <T> Map<String, T> fromJsonMap(String str) {
        return gson.fromJson(str, Map.class);
    }

    public static String toJson(Object src) {
        return gson.toJson(src);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

}
