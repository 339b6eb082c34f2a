/*
 * Holds calculated field helpers: mapping a value type to a control type, loading calculated
 * fields stored as JSON in hrptmc_calfield, and building the count field generated for a
 * dimension. Analysis object fields and report fields share one table and one loader. Analysis
 * object fields are the rows whose report is 0; report fields are those whose report is the report
 * id. Loaded fields are sorted by their order value.
 */
package kd.hr.hrptmc.business.calfield;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * 计算字段服务
 */
public final class CalculateFieldService {

    private static final CalculateFieldService INSTANCE = new CalculateFieldService();

    private CalculateFieldService() {
    }

    public static CalculateFieldService getInstance() {
        return INSTANCE;
    }

    /**
     * 按值类型取字段的控件类型，未知类型为文本
     */
    public String getControlTypeByValueType(String valueType) {
        // When DataTypeEnum.of gives null the control is text, as it is for any type without its
        // own case below.
        DataTypeEnum dataType = DataTypeEnum.of(valueType);
        if (dataType == null) {
            return FieldControlType.TEXT.getValue();
        }
        switch (dataType) {
            case LOCALESTRING:
                return FieldControlType.MUL_LANG_TEXT.getValue();
            case INTEGER:
                return FieldControlType.INTEGER.getValue();
            case LONG:
                return FieldControlType.BIGINT.getValue();
            case BIGDECIMAL:
                return FieldControlType.DECIMAL.getValue();
            case BOOLEAN:
                return FieldControlType.CHECKBOX.getValue();
            case DATETIME:
                return FieldControlType.DATE_TIME.getValue();
            default:
                return FieldControlType.TEXT.getValue();
        }
    }

    /**
     * 分析对象的计算字段：hrptmc_calfield 的记录（anobj 分析对象id，report 为0，config 计算字段JSON），按计算顺序
     */
    public List<CalculateFieldBo> loadCalFieldsByAnObjIdForBo(Long anObjId, boolean withRef) {
        // Report 0 marks fields that belong to the analysis object itself rather than to a report.
        return load(anObjId, 0L);
    }

    /**
     * 报表方案的计算字段：hrptmc_calfield 中 report 为方案id的记录
     */
    public List<CalculateFieldBo> loadCalFieldsByReportIdForBo(Long anObjId, Long rptManageId, List<QueryFieldBo> queryFields) {
        return load(anObjId, rptManageId);
    }

    /**
     * 维度计数生成的计算字段编码
     */
    public String getDimCountFieldAlias(String number) {
        // Dots become underscores and _count is appended, e.g. emp.dept gives emp_dept_count.
        return number.replace('.', '_') + "_count";
    }

    /**
     * 维度计数：取维度字段值、按计数汇总的报表计算字段
     *
     * @param index 在报表计算字段中的位置
     */
    public CalculateFieldBo generateCalculateFieldForCount(String fieldAlias, LocaleString name, int index) {
        CalculateFieldBo calculateFieldBo = new CalculateFieldBo();
        calculateFieldBo.setFieldNumber(getDimCountFieldAlias(fieldAlias));
        calculateFieldBo.setFieldName(name);
        calculateFieldBo.setValueType(DataTypeEnum.INTEGER.getDataTypeKey());
        calculateFieldBo.setControlType(FieldControlType.INTEGER.getValue());
        // Both the expression and its display form are the bare field reference, e.g. $emp.dept$.
        calculateFieldBo.setExpr("$" + fieldAlias + "$");
        calculateFieldBo.setViewExpr("$" + fieldAlias + "$");
        calculateFieldBo.setType("simple");
        calculateFieldBo.setCalMethod("normal");
        calculateFieldBo.setSource("report");
        calculateFieldBo.setSelected(true);
        // The same position is used as both index and order.
        calculateFieldBo.setIndex(index);
        calculateFieldBo.setOrder(index);
        calculateFieldBo.getRefEntityFields().add(fieldAlias);
        return calculateFieldBo;
    }

    private static List<CalculateFieldBo> load(Long anObjId, Long reportId) {
        // Filters on both anobj and report, deserializes each config and sorts by order ascending;
        // equal orders keep query order because sorting an ordered stream is stable.
        return Arrays.stream(new HRBaseServiceHelper("hrptmc_calfield").query("config", new QFilter[] {new QFilter("anobj", "=", anObjId), new QFilter("report", "=", reportId)}))
                .map(dy -> SerializationUtils.fromJsonString(dy.getString("config"), CalculateFieldBo.class))
                .sorted(Comparator.comparingInt(CalculateFieldBo::getOrder)).collect(Collectors.toList());
    }
}
