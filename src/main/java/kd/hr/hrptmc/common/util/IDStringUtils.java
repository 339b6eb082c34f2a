/*
 * Tests and parses record ids that are held as numbers or as text.
 */
package kd.hr.hrptmc.common.util;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * id 工具：null、0 与空文本为空
 */
public class IDStringUtils {

    private IDStringUtils() {
    }

    public static boolean idEmpty(Long id) {
        return id == null || id == 0L;
    }

    public static boolean idEmpty(long id) {
        return id == 0L;
    }

    public static boolean idEmpty(String id) {
        // Trims before comparing, so " 0 " and "   " count as empty, but "00" does not.
        return id == null || id.trim().isEmpty() || "0".equals(id.trim());
    }

    /**
     * 逗号分隔的 id：数字为 Long，其余为文本，空项略去
     */
    public static List<Object> getIds(String ids) {
        // A null input throws because split is called directly. For example, "12, abc,,-3" gives
        // [12L, "abc", -3L]. A digit run too long for a long makes Long.valueOf throw.
        return Arrays.stream(ids.split(",")).map(String::trim).filter(id -> !id.isEmpty())
                .map(id -> isNumber(id) ? (Object) Long.valueOf(id) : id).collect(Collectors.toList());
    }

    /**
     * 逗号分隔的整数id
     */
    public static List<Long> getLongIds(String ids) {
        // Drops non-integer items instead of failing, so "1,a, 2" gives [1L, 2L].
        return Arrays.stream(ids.split(",")).map(String::trim).filter(IDStringUtils::isNumber).map(Long::valueOf).collect(Collectors.toList());
    }

    /**
     * 是否整数文本
     */
    public static boolean isNumber(String text) {
        return text != null && text.matches("-?\\d+");
    }
}
