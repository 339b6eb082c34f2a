/*
 * Stand-in for the HR base platform's JSON helper; it hands on to fastjson.
 */
package kd.hr.hbp.common.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;

public class HRJSONUtils {

    public static String toString(Object value) throws IOException {
        return JSON.toJSONString(value);
    }

    /** A JSON array as a list of the element type. */
    @SuppressWarnings("unchecked")
    public static <T> T cast(String json, Class<T> collectionType, Class<?> elementType) {
        return (T) JSON.parseArray(json, elementType);
    }
}
