package app.util;

import com.google.gson.Gson;

import java.util.Map;

/**
 * Thin wrappers around one shared Gson instance. Since gson is never reassigned, the null branches
 * are not reached.
 */
public class JsonUtil {

    private static Gson gson = new Gson();

    /**
     * Untyped Map parsing gives Gson's default types, so JSON numbers come back as Double. For
     * example, "1" becomes 1.0, whatever T the caller expects.
     */
    public static <T> Map<String, T> fromJsonMap(String str) {
        Gson g = gson;
        if (g != null) {
            return g.fromJson(str, Map.class);
        }
        return null;
    }

    public static String toJson(Object src) {
        Gson g = gson;
        if (g != null) {
            return g.toJson(src);
        }
        return null;
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        Gson g = gson;
        if (g != null) {
            return g.fromJson(json, classOfT);
        }
        return null;
    }

}
