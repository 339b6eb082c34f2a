/*
 * Runs the report copy dialog from the example script with a new number and name filled in, then
 * checks the report head it returns. With copypolicy2 true, the analysis object is copied together
 * with its query fields, entity joins, calculated fields and side bars. With false, the head
 * points at the source object. The checks read the copy back through the analysis-object,
 * calculated-field and side-bar services and through the store.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostView;
import kd.bos.host.Runner;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.hrptmc.business.anobj.AnObjSideBarService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.calfield.CalculateFieldService;
import kd.hr.hrptmc.business.repdesign.info.ReportBillHeadInfo;
import kd.hr.hrptmc.common.model.anobj.EntityRelationBo;

/**
 * Copying a report on the example's report and analysis object.
 */
class ReportCopyEditPluginTest {

    static HostView enter(boolean copy) throws IOException {
        JSONObject script = JSON.parseObject(Files.readString(Path.of("examples/copyreport.json")));
        // Steps are removed so the tests fill the form and press enter themselves.
        script.remove("steps");
        HostView view = Runner.open(script);
        view.getModel().setValue("number", "kdhr_rpt01_copy");
        view.getModel().setValue("name", "入职报表副本");
        // copypolicy2 chooses whether the analysis object is copied (true) or kept as the source
        // (false).
        view.getModel().setValue("copypolicy2", copy);
        view.invokeOperation("enter");
        return view;
    }

    @Test
    void copyMakesANewAnalysisObjectWithItsFieldsJoinsAndCalculatedFields() throws IOException {
        // The dialog returns the new report head, which carries both the source report id and the
        // analysis object id the copy uses.
        ReportBillHeadInfo head = (ReportBillHeadInfo) enter(true).getReturnData();
        long newId = head.getAnObjId();
        DynamicObject copy = Store.load("hrptmc_analyseobject", newId);
        // The copy's name and number get the suffixes _复制1 and _copy1, while the pivot dimension
        // values carry over as 男,女.
        assertEquals("员工分析_复制1", copy.getLocaleString("name").getLocaleValue());
        assertEquals("kdhr_anobj01_copy1", copy.getString("number"));
        assertEquals("男,女", copy.getString("pivotdimval"));
        assertEquals(3000000001L, head.getSrcRptId());
        AnalyseObjectService anObjService = AnalyseObjectService.getInstance();
        assertEquals(2, anObjService.queryAndAssembleQueryFields(newId).size());
        EntityRelationBo relation = anObjService.queryAndAssembleEntityRelations(newId).get(0);
        // The join row is looked up by the new object's id and the alias dept, so the relation
        // must name the copy's own join entity row.
        DynamicObject joinEntity = Store.query("hrptmc_anobjjoinentity", List.of(new QFilter("anobj", "=", newId), new QFilter("entityalias", "=", "dept"))).get(0);
        assertEquals(joinEntity.getPkValue().toString(), relation.getJoinEntityId());
        assertEquals("bonus", CalculateFieldService.getInstance().loadCalFieldsByAnObjIdForBo(newId, false).get(0).getFieldNumber());
        assertEquals(0, AnObjSideBarService.getInstance().getSideBars(newId).get(0).getGroupFieldIndex());
    }

    @Test
    void originKeepsTheSourceAnalysisObject() throws IOException {
        ReportBillHeadInfo head = (ReportBillHeadInfo) enter(false).getReturnData();
        // With the origin policy, the head keeps source object 3100000001 and the store holds just
        // two analysis objects.
        assertEquals(3100000001L, head.getAnObjId());
        assertEquals(2, Store.query("hrptmc_analyseobject", List.of()).size());
    }
}
