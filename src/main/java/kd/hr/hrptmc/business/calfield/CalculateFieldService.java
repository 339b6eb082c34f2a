package kd.hr.hrptmc.business.calfield;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * 计算字段：hrptmc_calfield 的记录（anobj 分析对象id，report 报表方案id、分析对象的计算字段为0，config 计算字段JSON），
 * 按计算顺序
 */
public class CalculateFieldService {

    private static final CalculateFieldService INSTANCE = new CalculateFieldService();

    public static CalculateFieldService getInstance() {
        return INSTANCE;
    }

    /**
     * 分析对象的计算字段
     */
    public List<CalculateFieldBo> loadCalFieldsByAnObjIdForBo(Long anObjId, boolean withRef) {
        return load(anObjId, 0L);
    }

    /**
     * 报表方案的计算字段
     */
    public List<CalculateFieldBo> loadCalFieldsByReportIdForBo(Long anObjId, Long rptManageId, List<QueryFieldBo> queryFields) {
        return load(anObjId, rptManageId);
    }

    private static List<CalculateFieldBo> load(Long anObjId, Long reportId) {
        return Store.query("hrptmc_calfield", List.of(new QFilter("anobj", "=", anObjId), new QFilter("report", "=", reportId))).stream()
                .map(dy -> SerializationUtils.fromJsonString(dy.getString("config"), CalculateFieldBo.class))
                .sorted(Comparator.comparingInt(CalculateFieldBo::getOrder)).collect(Collectors.toList());
    }
}
