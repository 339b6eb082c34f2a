/*
 * Stand-in for the HR base platform's analysis-object helpers.
 */
package kd.hr.hbp.business.service.labelandreport;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;

import kd.bos.dataentity.entity.LocaleString;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;

public class AnalyseObjectUtil {

    /** A plain multilingual text copied from a field value (a multilingual value or a text). */
    public static LocaleString getLocaleString(Object value) {
        LocaleString text = new LocaleString();
        if (value instanceof LocaleString) {
            text.putAll((LocaleString) value);
        } else if (value != null) {
            text.setLocaleValue(value.toString());
        }
        return text;
    }

    /** Whether the control is a single or multiple combo. */
    public static boolean isEnumType(String controlType) {
        return FieldControlType.COMBO.getValue().equals(controlType) || FieldControlType.MUL_COMBO.getValue().equals(controlType);
    }

    /** Whether the complex type is a kind of base data (base data, admin org, historical base data). */
    public static boolean isBaseDataType(String complexType) {
        return complexType != null && !FieldComplexType.NORMAL.getValue().equals(complexType) && FieldComplexType.getEnum(complexType) != null;
    }

    /**
     * The property a field path ends at ("alias.prop" or "alias.ref.prop": its last part) in the entity's metadata,
     * or null when the metadata has none.
     */
    public static IDataEntityProperty parseFieldAliasGetProperty(String entityNumber, String fieldPath, MainEntityTypeUtil entityTypeUtil) {
        return EntityMetadataCache.getDataEntityType(entityNumber).findProperty(fieldPath.substring(fieldPath.lastIndexOf('.') + 1));
    }
}
