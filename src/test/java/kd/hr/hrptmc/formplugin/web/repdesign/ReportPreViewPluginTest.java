/*
 * Tests the report preview page through the scripted steps of examples/preview.json and
 * examples/previewtools.json, loaded by the shared open of ReportManageEditPluginTest. Its own
 * play replays a range of steps. A step with pkId opens the stored report, a step with open opens
 * the named form, and any other step runs on the current view; only the events of the last step
 * are returned, parsed. of, drawn and body then pick events by name, the data the control
 * customcontrolap got, and that data's body rows. Since view is replaced whenever a step opens a
 * form, ranges must be played in the script's order.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static kd.hr.hrptmc.formplugin.web.repdesign.ReportManageEditPluginTest.open;
import static kd.hr.hrptmc.formplugin.web.repdesign.ReportManageEditPluginTest.rows;
import static kd.hr.hrptmc.formplugin.web.repdesign.ReportManageEditPluginTest.steps;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Runner;
import kd.bos.host.Store;

/**
 * The report preview page hrptmc_report_preview (ReportPreViewPlugin): jobs 1 and 2 on
 * examples/preview.json, jobs 3 to 6 on examples/previewtools.json.
 */
class ReportPreViewPluginTest {

    /**
     * The view that steps run on; a step that opens a report or a form replaces it, so later steps
     * act on that form.
     */
    private HostView view;

    /** Plays the example's steps from the first to the last given and returns the events of the last. */
    private List<JSONObject> play(int from, int to) {
        // Stays empty, and so returns no events, when from is greater than to.
        List<String> events = List.of();
        for (int step = from; step <= to; step++) {
            // Draining before each step makes the kept events belong to that step alone; each
            // step's events overwrite the previous step's.
            Host.drain();
            JSONObject json = steps.getJSONObject(step);
            if (json.containsKey("pkId")) {
                view = ReportManageEditPluginTest.openReport(json.getLongValue("pkId"));
            } else if (json.containsKey("open")) {
                view = new HostView(json.getString("open"), json.getJSONObject("params"), null).open();
            } else {
                Runner.step(view, json);
            }
            events = Host.drain();
        }
        return events.stream().map(JSON::parseObject).collect(Collectors.toList());
    }

    private static List<JSONObject> of(List<JSONObject> events, String event) {
        return events.stream().filter(e -> event.equals(e.getString("event"))).collect(Collectors.toList());
    }

    /** The data the report control got. */
    private static JSONObject drawn(List<JSONObject> events) {
        // Takes the first control event for key customcontrolap; get throws if the step drew
        // nothing.
        return of(events, "control").stream().filter(e -> "customcontrolap".equals(e.getString("key"))).findFirst().get().getJSONObject("data");
    }

    private static List<String> body(List<JSONObject> events) {
        return rows(drawn(events).getJSONObject("reportInfo").getJSONArray("body"));
    }

    @Test
    void previewBuildsTheFilterPanelWithItsDefaultsAndQueriesTheSeededRows() throws IOException {
        view = open("preview.json");
        List<JSONObject> opened = play(0, 0);
        // The panel's field keys are read from the items of the first item of the first
        // controlMetas event.
        List<Object> panel = of(opened, "controlMetas").get(0).getJSONArray("items").getJSONObject(0).getJSONArray("items").stream()
                .map(item -> ((JSONObject) item).getString("key")).collect(Collectors.toList());
        assertTrue(panel.containsAll(List.of("emp.name", "emp.dept.number", "emp.salary_opt", "emp.hiredate", "emp.dept.name", "containsub", "lastlevel")));
        HostView preview = HostView.find("hrptmc_report_preview");
        // Defaults are read from the preview form found by its form id, not from the designer
        // view.
        assertEquals(new BigDecimal("5000"), preview.getModel().getValue("emp.salary_beginnumber"));
        assertEquals("Company", ((DynamicObject) preview.getModel().getValue("emp.dept.name")).getString("name"));
        assertEquals("init", drawn(opened).getString("method"));
        // At init the config has no reportDetail; rows come only after the query steps.
        assertNull(drawn(opened).getJSONObject("reportManageConfigInfo").get("reportDetail"));

        assertEquals(List.of("HR|21000|3", "Sales|11500|2"), body(play(1, 2)));
        // a required filter left empty stops the query with its tip
        List<JSONObject> refused = play(19, 20);
        assertEquals("请选择必填筛选条件Department", of(refused, "tip").get(0).getString("message"));
        assertEquals("hideLoading", drawn(refused).getString("method"));
    }

    @Test
    void aPublishedReportPageOpenedToQueryDrawsItsDataAtOnce() throws IOException {
        view = open("preview.json");
        // Step 21 opens the published page, whose init already carries the queried reportDetail.
        JSONObject init = drawn(play(21, 21));
        assertEquals("init", init.getString("method"));
        assertTrue(init.getBooleanValue("publish"));
        // the company's own rows: the default company, without its sub-orgs, has none
        assertEquals(List.of(), rows(init.getJSONObject("reportManageConfigInfo").getJSONObject("reportDetail").getJSONArray("body")));
        assertEquals(List.of("HR|21000|3", "Sales|11500|2"), body(play(22, 23)));
    }

    @Test
    void filterValuesHeadFiltersDrillingPagesTotalsAndSheetsRequery() throws IOException {
        view = open("preview.json");
        play(0, 1);
        // Each range starts from the filters the previous one left: steps 2 to 5 narrow the rows
        // to Sales|6500|1, and later ranges change them again.
        assertEquals(List.of("Sales|6500|1"), body(play(2, 5)));
        assertEquals(List.of("HR|21000|3"), body(play(6, 8)));
        assertEquals(List.of("HR|21000|3", "Sales|11500|2"), body(play(9, 9)));
        assertEquals(List.of("Sales|11500|2"), body(play(10, 10)));
        JSONObject refreshed = drawn(play(11, 11));
        assertTrue(refreshed.getBooleanValue("refresh"));
        assertFalse(refreshed.getBooleanValue("drilling"));
        assertEquals(List.of("Sales|11500|2"), body(play(12, 12)));
        assertEquals("lazyLoad", drawn(play(13, 13)).getString("method"));
        // 32500 is 21000 + 11500 and 5 is 3 + 2, the sums of the two rows queried before.
        assertEquals(List.of("null|32500|5"), rows(drawn(play(14, 14)).getJSONObject("reportInfo").getJSONArray("totalRow")));
        assertEquals(2, drawn(play(15, 15)).getJSONObject("reportInfo").getIntValue("total"));
        assertEquals(List.of("Company|5"), body(play(16, 16)));
        assertEquals(List.of("HR|3", "Sales|2"), rows(drawn(play(17, 17)).getJSONArray("childNodes")));
        assertEquals(List.of("HR|3", "Sales|2"), body(play(18, 18)));
    }

    @Test
    void querySchemesAreSavedMadeDefaultAppliedSharedAndDeleted() throws IOException {
        view = open("previewtools.json");
        play(0, 0);
        // The saved scheme's id is only known at run time, so every 100000 in the args text of
        // steps 2 to 8 is replaced by it before those steps play.
        String id = of(play(1, 1), "control").get(0).getJSONObject("data").getString("id");
        for (int step = 2; step <= 8; step++) {
            JSONObject json = steps.getJSONObject(step);
            if (json.containsKey("args")) {
                json.put("args", json.getString("args").replace("100000", id));
            }
        }
        play(2, 2);
        // Scheme state is checked in the store itself, not in the page.
        assertTrue(Store.load("hrptmc_queryscheme", id).getBoolean("isdefault"));
        assertEquals(List.of("Sales|15500|2"), body(play(3, 3)));
        JSONObject shared = of(play(4, 7), "control").get(0).getJSONObject("data");
        assertEquals("sharescheme", shared.getString("type"));
        assertEquals(List.of(2), shared.getJSONArray("userIds"));
        assertTrue(Store.load("hrptmc_queryscheme", id).getBoolean("isshared"));
        play(8, 8);
        // After the delete step the store has no scheme with that id.
        assertNull(Store.load("hrptmc_queryscheme", id));
    }

    @Test
    void displaySchemeAndHelpOpenTheirForms() throws IOException {
        view = open("previewtools.json");
        play(0, 0);
        // The display scheme form is opened with the publish type appMenu in its params.
        JSONObject shown = of(play(9, 9), "showForm").get(0);
        assertEquals("hrptmc_userdispscm", shown.getString("formId"));
        assertEquals("appMenu", shown.getJSONObject("params").getString("CUSTOM_PARAM_PUBLISH_TYPE"));
        assertFalse(of(play(10, 10), "close").isEmpty());
        JSONObject help = of(play(11, 11), "showForm").get(0);
        assertEquals("hrptmc_reporthelp", help.getString("formId"));
        assertEquals("800", help.getJSONObject("params").getString("rptmanage"));
    }

    @Test
    void aPickedBaseDataFillsTheFilterAndAnAdminOrgRebuildsItsLevels() throws IOException {
        view = open("previewtools.json");
        play(0, 0);
        assertEquals("hrptmc_adminorghr", of(play(12, 12), "showForm").get(0).getString("formId"));
        JSONObject picked = of(play(13, 13), "control").get(0).getJSONObject("data");
        assertEquals("callback_basedata", picked.getString("type"));
        assertEquals("4", picked.getString("index"));
        assertEquals("HR", picked.getJSONArray("data").getJSONObject(0).getString("name"));
        // Picking an admin org sends new control data for lastlevel and enables containsub.
        List<JSONObject> org = play(14, 14);
        assertEquals("lastlevel", of(org, "control").get(0).getString("key"));
        assertTrue(of(org, "enable").stream().anyMatch(e -> e.getJSONArray("keys").contains("containsub") && e.getBooleanValue("enable")));
    }

    @Test
    void exportOpensTheProgressFormWithTheQueryAndRefusesAReportWithoutFields() throws IOException {
        view = open("previewtools.json");
        play(0, 0);
        JSONObject params = of(play(15, 15), "showForm").get(0).getJSONObject("params");
        assertEquals("kd.hr.hrptmc.formplugin.web.export.HRSheetExportDataTask", params.getString("taskClassName"));
        assertEquals("Employee overview", params.getString("rptname"));
        // The query param is carried as JSON text, so it is parsed to check report id 800.
        assertEquals(800L, JSON.parseObject(params.getString("reportQueryParamInfo")).getJSONObject("reportManageConfigInfo").getLongValue("id"));
        assertFalse(params.getJSONArray("serializeWhereQFilters").isEmpty());
        // Steps 16 to 19 lead to a report without query fields; only the last step's message is
        // checked.
        assertEquals("查询列不允许为空。", of(play(16, 19), "message").get(0).getString("message"));
    }

    @Test
    void splitDateValuesAreSummedUpByTheirSplitType() throws IOException {
        open("preview.json");
        // The stored filter 831's config text is rewritten before report 800 opens. The field the
        // later set step addresses as emp.dept.number then reads hire dates split by quarter
        // (sn_quarter).
        DynamicObject filter = Store.load("hrptmc_rptfilter", 831L);
        filter.set("config", filter.getString("config").replace("\"fieldPath\": \"emp.dept.number\"", "\"fieldPath\": \"emp.hiredate!sn_quarter\""));
        Store.save(filter);
        view = ReportManageEditPluginTest.openReport(800L);
        play(0, 0);
        HostView preview = HostView.find("hrptmc_report_preview");
        Runner.step(preview, JSON.parseObject("{\"set\": \"emp.dept.number\", \"value\": \"1,3\"}"));
        Host.drain();
        Runner.step(preview, JSON.parseObject("{\"op\": \"query\"}"));
        // Only the event for key filtercustomcontrolap is read; values 1 and 3 must come back
        // summed up as the text Q1,Q3, and the whole event is the failure message.
        JSONObject values = Host.drain().stream().map(JSON::parseObject).filter(e -> "filtercustomcontrolap".equals(e.getString("key"))).findFirst().get();
        assertTrue(values.getJSONArray("data").stream().anyMatch(value -> "Q1,Q3".equals(((JSONObject) value).getString("text"))), values.toJSONString());
    }
}
