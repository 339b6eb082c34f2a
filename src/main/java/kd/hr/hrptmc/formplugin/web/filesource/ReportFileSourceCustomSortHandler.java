/*
 * Stores a custom sort order for one field of a file-type analysis object. It looks up the
 * hrptmc_filesourcesort record keyed by the object id and the field number, creates the record if
 * it is absent, and overwrites its config with the field's custom sort serialized to JSON.
 */
package kd.hr.hrptmc.formplugin.web.filesource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;

/**
 * 文件数据源的自定义排序：文件的字段没有基础资料或枚举可排，自定义的顺序随分析对象保存
 * （hrptmc_filesourcesort：anobj 分析对象、field 字段编码、config 自定义排序JSON）
 */
public class ReportFileSourceCustomSortHandler {

    private static final String FILE_SOURCE = "filesource";

    private ReportFileSourceCustomSortHandler() {
    }

    /**
     * @param operateArea 行（row）时为行字段JSON，否则为字段JSON
     */
    public static void saveCustomSortConfig(AnObjDetailInfo anObjDetailInfo, String operateArea, String fieldInfoStr) {
        // Any other analysis object type returns without saving anything.
        if (!FILE_SOURCE.equals(anObjDetailInfo.getAnObjType())) {
            return;
        }
        // operateArea decides whether fieldInfoStr is parsed as a row field or as a plain field.
        FieldInfo fieldInfo = FieldInfoUtil.getFieldInfo(operateArea, fieldInfoStr);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_filesourcesort");
        // The object id arrives as a string and is parsed with Long.parseLong, so a non-numeric id
        // throws NumberFormatException.
        DynamicObject sortConfig = helper.queryOne("id,anobj,field,config", new QFilter[] {new QFilter("anobj", "=", Long.parseLong(anObjDetailInfo.getAnObj().getId())),
                new QFilter("field", "=", fieldInfo.getNumber())});
        // On the first save for an object and field pair, a new record is created with both keys
        // set. Later saves reuse the record found, so they update it instead of adding another.
        if (sortConfig == null) {
            sortConfig = helper.generateEmptyDynamicObject();
            sortConfig.set("anobj", Long.parseLong(anObjDetailInfo.getAnObj().getId()));
            sortConfig.set("field", fieldInfo.getNumber());
        }
        sortConfig.set("config", SerializationUtils.toJsonString(fieldInfo.getCustomSort()));
        helper.saveOne(sortConfig);
    }
}
