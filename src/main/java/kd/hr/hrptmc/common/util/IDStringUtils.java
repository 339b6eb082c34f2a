package kd.hr.hrptmc.common.util;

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
        return id == null || id.trim().isEmpty() || "0".equals(id.trim());
    }
}
