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
}
