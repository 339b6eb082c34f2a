/*
 * Exercises the report designer's analysis-object events by replaying numbered steps of the
 * reportanobj example through helpers shared with the report manage edit tests. Most checks read
 * the data the designer control receives for one step. Where a step's other host events matter,
 * the host queue is drained, the step is run directly with Runner.step, and the queue is drained
 * again. The first test builds calculated and preset indexes and then reopens report 500 to see
 * the same rows. The others cover a preset index taking the report filter, split dates, drilling,
 * jumps and a drilling path.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static kd.hr.hrptmc.formplugin.web.repdesign.ReportManageEditPluginTest.open;
import static kd.hr.hrptmc.formplugin.web.repdesign.ReportManageEditPluginTest.openReport;
import static kd.hr.hrptmc.formplugin.web.repdesign.ReportManageEditPluginTest.play;
import static kd.hr.hrptmc.formplugin.web.repdesign.ReportManageEditPluginTest.rows;
import static kd.hr.hrptmc.formplugin.web.repdesign.ReportManageEditPluginTest.steps;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Runner;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;

/**
 * The designer's analysis-object events (job 5, examples/reportanobj.json): calculated and preset indexes with their
 * dimension map, split date, drilling, jumps.
 */
class ReportDesignAnObjTest {

    /**
     * Lists the fieldAlias of each entry in the control data's indexList, in order.
     */
    static List<String> indexes(JSONObject data) {
        return data.getJSONArray("indexList").stream().map(index -> ((JSONObject) index).getString("fieldAlias")).collect(Collectors.toList());
    }

    /**
     * Reads the drawn body rows of a draw's reportInfo as pipe-joined strings such as HR|21000|3.
     */
    static List<String> body(JSONObject draw) {
        return rows(draw.getJSONObject("reportInfo").getJSONArray("body"));
    }

    @Test
    void calculatedAndPresetIndexesAreAddedMappedDrawnAndSaved() throws IOException {
        HostView view = open("reportanobj.json");
        for (int step = 0; step < 5; step++) {
            play(view, step);
        }
        // Step 5 must send an index list that includes the new calculated index double_salary.
        assertTrue(indexes(play(view, 5).get(0)).contains("double_salary"));
        for (int step = 6; step < 10; step++) {
            play(view, step);
        }
        // The cached expression multiplies salary by 3, which is why step 18 draws HR 21000 beside
        // 63000 and Sales 24500 beside 73500.
        ReportManageConfigInfo config = JSON.parseObject(view.getPageCache().get("reportManageConfigInfo"), ReportManageConfigInfo.class);
        assertEquals("$emp.salary$ * 3", config.getAssignObj().getReportCalFields().get(0).getExpr());
        play(view, 10);
        assertTrue(indexes(play(view, 11).get(0)).contains("kdhr_headcount"));
        play(view, 12);
        // Draining first clears earlier events, so the drain after step 13 holds only that step's
        // events, among them a tip naming Headcount.
        Host.drain();
        Runner.step(view, steps.getJSONObject(13));
        assertTrue(Host.drain().stream().anyMatch(event -> event.contains("\"tip\"") && event.contains("Headcount")));
        for (int step = 14; step < 17; step++) {
            play(view, step);
        }
        // Step 17 marks the preset index kdhr_headcount as fully configured with "1".
        assertEquals("1", play(view, 17).get(0).getJSONArray("preIndexConfigCompleteList").getJSONObject(0).getString("kdhr_headcount"));
        assertEquals(List.of("HR|21000|63000|4", "Sales|24500|73500|6"), body(play(view, 18).get(0)));
        play(view, 28);

        // Report 500, reopened after step 28, draws the same rows at step 30, so the rows do not
        // depend on the designer view that built them.
        assertEquals(List.of("HR|21000|63000|4", "Sales|24500|73500|6"), body(play(openReport(500L), 30).get(0)));
    }

    @Test
    void aPresetIndexFilterDimensionTakesTheValueOfTheReportsFilter() throws IOException {
        HostView view = open("reportanobj.json");
        for (int step = 0; step < 18; step++) {
            play(view, step);
        }
        // The data filter dialog is opened and closed with a hire date of at least 2020-01-01
        // before step 18 draws.
        view.customEvent("customcontrolap", "showDataFilter", "");
        view.closeShownForm("hrptmc_datafilter", "[{\"fieldAlias\": \"emp.hiredate\", \"compareType\": \">=\", \"value\": \"2020-01-01\"}]");
        Host.drain();
        Runner.step(view, steps.getJSONObject(18));
        // Only service events are kept. The second argument of each call is the dimension map, one
        // call per department, with period taking the filter's date.
        List<JSONObject> calls = Host.drain().stream().map(JSON::parseObject).filter(event -> "service".equals(event.getString("event")))
                .collect(Collectors.toList());
        assertEquals(List.of(Map.of("org", "HR", "period", "2020-01-01"), Map.of("org", "Sales", "period", "2020-01-01")),
                calls.stream().map(call -> call.getJSONArray("args").getJSONObject(1)).collect(Collectors.toList()));
    }

    @Test
    void splitDateDrillingAndJumps() throws IOException {
        HostView view = open("reportanobj.json");
        // This test starts from a fresh view and plays step 19 without steps 0 to 18.
        play(view, 19);
        JSONArray dimensions = play(view, 20).get(0).getJSONArray("dimensionList");
        // The split date appears as a dimension whose alias ends in !fn_year.
        assertTrue(dimensions.stream().anyMatch(dim -> "emp.hiredate!fn_year".equals(((JSONObject) dim).getString("fieldAlias"))));
        // Step 21 draws only HR; step 22 draws both departments.
        assertEquals(List.of("HR|21000|3"), body(play(view, 21).get(0)));
        assertEquals(List.of("HR|21000|3", "Sales|24500|4"), body(play(view, 22).get(0)));
        // Report 700 must be offered as a jump target of the current analysis object.
        assertTrue(play(view, 23).get(0).getJSONArray("currentAnObjJumpReportList").stream()
                .anyMatch(report -> "700".equals(((JSONObject) report).getString("id"))));
        play(view, 24);
        play(view, 25);
        Host.drain();
        // The first event of step 26 shows the preview form for report 700, filtered to the HR
        // department.
        Runner.step(view, steps.getJSONObject(26));
        JSONObject shown = JSON.parseObject(Host.drain().get(0));
        assertEquals("hrptmc_report_preview", shown.getString("formId"));
        assertEquals(700L, shown.getJSONObject("params").getLongValue("reportId"));
        assertEquals("[{\"field\":\"emp.dept.name\",\"values\":[\"HR\"]}]", shown.getJSONObject("params").getString("jumpFilter"));
        // Step 27 must produce a tip.
        Runner.step(view, steps.getJSONObject(27));
        assertTrue(Host.drain().stream().anyMatch(event -> event.contains("\"tip\"")));
    }

    @Test
    void drillingAlongADrillingPathShowsTheNextFieldOfThePath() throws IOException {
        // The example view is opened and discarded; the drilling runs on report 500.
        open("reportanobj.json");
        HostView view = openReport(500L);
        // Registers the drilling path deptToStaff, which goes from department name to employee
        // name.
        view.customEvent("customcontrolap", "drillingDrl", "{\"deptToStaff\": \"emp.dept.name,emp.name\"}");
        Host.drain();
        // Drilling on HR replaces the department field with the employee name. The first draw
        // therefore lists HR's three people, each with a count of 1, matching HR's 3 elsewhere.
        Runner.step(view, JSON.parseObject("{\"custom\": \"customcontrolap\", \"event\": \"drilling\", \"args\": "
                + "\"{\\\"replaceMap\\\": {\\\"emp.dept.name\\\": \\\"emp.name\\\"}, \\\"filterMap\\\": {\\\"emp.dept.name\\\": \\\"HR\\\"}}\"}"));
        JSONObject draw = Host.drain().stream().map(JSON::parseObject).filter(event -> "control".equals(event.getString("event")))
                .map(event -> event.getJSONObject("data")).filter(data -> "draw".equals(data.getString("method"))).findFirst().get();
        assertEquals(List.of("Alice|8000|1", "Bob|6000|1", "Carol|7000|1"), body(draw));
    }
}
