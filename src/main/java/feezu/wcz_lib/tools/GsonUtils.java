/*
 * Converts JSON text to objects and back with one shared Gson. Both parse methods return null
 * instead of throwing, for blank input and for any parse exception.
 */
package feezu.wcz_lib.tools;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gson 解析工具, 解析失败时返回 null
 */
public class GsonUtils {

    private static final Gson gson = new Gson();

    public static <T> T parse2Bean(String json, Class<T> clazz) {
        if (StrUtil.isEmpty(json)) return null;
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Needs an array class such as Foo[].class. The parsed array is copied into a mutable
     * ArrayList.
     */
    public static <T> List<T> parse2List(String json, Class<T[]> clazz) {
        T[] array = parse2Bean(json, clazz);
        if (array == null) return null;
        return new ArrayList<>(Arrays.asList(array));
    }

    public static String getString(Object obj) {
        return gson.toJson(obj);
    }
}
