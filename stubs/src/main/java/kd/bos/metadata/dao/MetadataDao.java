/*
 * Stand-in for the host platform's designer metadata of a form: here only the apps it is
 * published to (its entity's permission dimension), the app of its bos_formmeta row.
 */
package kd.bos.metadata.dao;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public class MetadataDao {

    public static Map<String, Object> loadDesignerMetadata(String metaId) {
        DynamicObject meta = Store.load("bos_formmeta", metaId);
        List<String> apps = meta == null || meta.getString("bizappid") == null ? List.of() : List.of(meta.getString("bizappid"));
        Map<String, Object> permissionDimension = Map.of("PublishApps", JSON.toJSONString(apps));
        return Map.of("entitymeta", Map.of("Items", List.of(Map.of("PermissionDimension", permissionDimension))));
    }
}
