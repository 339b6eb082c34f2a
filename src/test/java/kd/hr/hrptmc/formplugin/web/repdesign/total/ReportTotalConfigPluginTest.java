/*
 * Tests the total-row and total-column popups, each opened through RepDesignPopupPluginTest.open
 * with a form id and a custom-params JSON. The row popup takes its name from reportTotalConfig and
 * allows showtotalrow only when virtualEntityEnableTotalRow is true. The column popup fills the
 * dimension combo from dimFields, puts the index fields in an entry and applies algorithms from
 * the config. Enter returns the edited config as a JSON string and closes the popup.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.total;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static kd.hr.hrptmc.formplugin.web.repdesign.RepDesignPopupPluginTest.open;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.hr.hrptmc.common.model.repdesign.total.ReportTotalColConfigBo;
import kd.hr.hrptmc.common.model.repdesign.total.ReportTotalRowConfigBo;

/**
 * The total-row and total-column popups and their shared base.
 */
class ReportTotalConfigPluginTest {

    @Test
    void totalRowConfigIsLoadedEditedAndReturned() {
        // reportTotalConfig is a JSON string nested in the params, hence the escaped quotes.
        HostView view = open("hrptmc_totalrow", "{\"reportTotalConfig\":\"{\\\"totalRowName\\\":{\\\"zh_CN\\\":\\\"合计\\\"}}\",\"virtualEntityEnableTotalRow\":true}");
        assertEquals("合计", view.getModel().getDataEntity().getString("totalrowname"));
        view.getModel().setValue("showtotalrow", true);
        view.invokeOperation("enter");
        ReportTotalRowConfigBo config = JSON.parseObject((String) view.getReturnData(), ReportTotalRowConfigBo.class);
        assertTrue(config.isShowTotalRow());
        assertEquals("合计", config.getTotalRowName().getLocaleValue());
        assertTrue(view.isClosed());
    }

    @Test
    void totalRowIsRefusedWhenTheVirtualEntityHasNone() {
        HostView view = open("hrptmc_totalrow", "{\"virtualEntityEnableTotalRow\":false}");
        view.getModel().setValue("showtotalrow", true);
        // With the flag false, setting showtotalrow to true is reverted to false and a tip is
        // raised.
        assertEquals(Boolean.FALSE, view.getModel().getValue("showtotalrow"));
        assertTrue(Host.drain().contains("{\"event\":\"tip\",\"message\":\"当前分析对象不支持总计行。\"}"));
    }

    @Test
    void totalColumnOffersDimensionsAndIndexAlgorithms() {
        // dimField is stored wrapped in commas (",dept,") and can hold several dimensions; there
        // are three index fields, and only hc has an algorithm.
        HostView view = open("hrptmc_totalcolumn", "{\"reportTotalConfig\":\"{\\\"dimField\\\":\\\",dept,\\\",\\\"indexAlgorithmList\\\":[{\\\"indexField\\\":\\\"hc\\\",\\\"algorithm\\\":\\\"sum\\\"}]}\","
                + "\"dimFields\":\"[{\\\"numberAlias\\\":\\\"dept\\\"},{\\\"numberAlias\\\":\\\"job\\\"}]\","
                + "\"indexFields\":\"[{\\\"numberAlias\\\":\\\"hc\\\"},{\\\"numberAlias\\\":\\\"pay\\\"},{\\\"numberAlias\\\":\\\"age\\\"}]\"}");
        // The first drained event carries the dimension combo items, one per dimFields entry.
        assertTrue(Host.drain().get(0).contains("\"comboItems\":[{\"value\":\"dept\"},{\"value\":\"job\"}]"));
        assertEquals("sum", view.getModel().getEntryEntity("entryentity").get(0).getString("algorithm"));
        view.getModel().setValue("showtotalcol", true);
        view.getModel().setValue("dimfield", ",dept,job,");
        // Row 1 is pay; row 0 keeps the sum it took from the config.
        view.getModel().setValue("algorithm", "avg", 1);
        view.invokeOperation("enter");
        ReportTotalColConfigBo config = JSON.parseObject((String) view.getReturnData(), ReportTotalColConfigBo.class);
        assertTrue(config.getShowTotalCol());
        // The subtotal flag was never set and comes back false.
        assertFalse(config.getShowSubTotalCol());
        assertEquals(",dept,job,", config.getDimField());
        // Only hc and pay, the rows given an algorithm, are returned; age is absent.
        assertEquals(List.of(Map.of("indexField", "hc", "algorithm", "sum"), Map.of("indexField", "pay", "algorithm", "avg")),
                config.getIndexAlgorithmList());
    }
}
