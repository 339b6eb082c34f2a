/*
 * Loads the side bar definitions of an analysis object from hrptmc_anobjsidebar, one per record,
 * each parsed from its config JSON.
 */
package kd.hr.hrptmc.business.anobj;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.common.model.anobj.AnObjSideBar;

/**
 * 分析对象侧边栏：hrptmc_anobjsidebar 的记录（anobj、config 侧边栏JSON）
 */
public class AnObjSideBarService {

    private static final AnObjSideBarService INSTANCE = new AnObjSideBarService();

    public static AnObjSideBarService getInstance() {
        return INSTANCE;
    }

    public List<AnObjSideBar> getSideBars(Long anObjId) {
        // Rows are returned in query order with no sorting.
        return Arrays.stream(new HRBaseServiceHelper("hrptmc_anobjsidebar").query("", new QFilter[] {new QFilter("anobj", "=", anObjId)}))
                .map(dy -> {
                    AnObjSideBar sideBar = SerializationUtils.fromJsonString(dy.getString("config"), AnObjSideBar.class);
                    // The id lives on the record, not in the JSON, so it is copied onto each
                    // parsed side bar to let callers refer back to the row.
                    sideBar.setId(dy.getString("id"));
                    return sideBar;
                }).collect(Collectors.toList());
    }
}
