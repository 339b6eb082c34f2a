/*
 * Drives the report-center publish dialog through the host. Each test builds a view from the
 * example script's data, presses enter, and checks three things: the dialog's return value,
 * whether it closed, and what the store then holds for form metadata, permission scheme 21 and
 * report 3000000001. The second test seeds a form metadata row first, so its publish runs on a
 * report that already has a page.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

/**
 * Adding a report to the report center, on the example's report, group and permission scheme.
 */
class ReportCenterPopPluginTest {

    static HostView open(String extraData) throws IOException {
        JSONObject script = JSON.parseObject(Files.readString(Path.of("examples/publish2rpt.json")));
        // The recorded steps are dropped so each test drives the dialog by itself.
        script.remove("steps");
        // putAll replaces whole top-level keys, so a key such as bos_formmeta replaces any rows
        // the example gives under that key; "{}" leaves the data as it is.
        script.getJSONObject("data").putAll(JSON.parseObject(extraData));
        return Runner.open(script);
    }

    private static DynamicObject report() {
        return Store.load("hrptmc_reportmanage", 3000000001L);
    }

    @Test
    void aFirstPublishMakesThePageDisablesThePermissionAndFilesTheReport() throws IOException {
        HostView view = open("{}");
        // Enter with no report group set returns nothing and leaves the dialog open. Only after
        // group 11 is chosen does enter return true and close it.
        view.invokeOperation("enter");
        assertNull(view.getReturnData());
        assertFalse(view.isClosed());
        view.getModel().setValue("reportgroup", 11);
        view.invokeOperation("enter");
        assertEquals(true, view.getReturnData());
        assertTrue(view.isClosed());
        assertEquals(1, Store.query("bos_formmeta", List.of()).size());
        assertEquals("0", Store.load("hrptmc_rptpermscheme", 21).get("enable"));
        assertEquals(11L, report().get("reportgroup"));
        assertEquals("A", report().get("publishrptstatus"));
    }

    @Test
    void aReportAlreadyPublishedKeepsItsPageAndPermission() throws IOException {
        // The seeded form metadata row numbered kdhr_rpt01 keeps the count at one and leaves the
        // permission scheme enabled.
        HostView view = open("{\"bos_formmeta\":[{\"id\":31,\"number\":\"kdhr_rpt01\"}]}");
        view.getModel().setValue("reportgroup", 11);
        view.invokeOperation("enter");
        assertEquals(1, Store.query("bos_formmeta", List.of()).size());
        assertEquals("1", Store.load("hrptmc_rptpermscheme", 21).get("enable"));
        assertEquals("A", report().get("publishrptstatus"));
    }
}
