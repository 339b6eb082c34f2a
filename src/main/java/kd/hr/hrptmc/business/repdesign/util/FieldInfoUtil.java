package kd.hr.hrptmc.business.repdesign.util;

import java.util.List;
import java.util.function.Consumer;

import kd.hr.hrptmc.business.repdesign.info.FieldInfo;

/**
 * 报表字段工具
 */
public class FieldInfoUtil {

    private FieldInfoUtil() {
    }

    /**
     * 深度优先访问字段及其下级字段
     */
    public static void recursive(List<FieldInfo> fields, Consumer<FieldInfo> consumer) {
        if (fields == null) {
            return;
        }
        for (FieldInfo field : fields) {
            consumer.accept(field);
            recursive(field.getFields(), consumer);
        }
    }
}
